/*
 * Builds a full-screen dialog of page thumbnails grouped into sections. getInstance stores the
 * title, the sections, the selected index, the size option and the callback on the new fragment.
 * onCreateView inflates one row per section and one item per entry, marks the entry whose index
 * matches and wires each item's tap to the callback. Thumbnails load through Glide, and label and
 * title views are hidden when their text is empty. After layout, a posted task scrolls the
 * selected item into view.
 */
package com.sollario.feedapp.pageBrowser;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.sollario.feedapp.R;
import com.sollario.feedapp.models.Size;

import java.util.List;

/**
 * A dialog that shows each section as a row of thumbnails, opens on the selected index and, on a
 * pick, tells the callback and closes.
 */
public class PageBrowserFragment extends DialogFragment {

    /**
     * Called on a tap, just before the dialog dismisses; clickCount is this dialog's running count
     * of taps, so the first pick reports 1.
     */
    public interface PageBrowserCallback {
        void onItemClicked(int clickCount, PagePickerData item);
    }

    /**
     * One labelled row of the dialog, with its items shown in list order.
     */
    public static class PagePickerSection {
        public String name;
        public List<PagePickerData> items;

        public PagePickerSection(String name, List<PagePickerData> items) {
            this.name = name;
            this.items = items;
        }
    }

    /**
     * index is compared with the selected index and is handed back on a tap; size is used only
     * when image sizes are on, and the constructor leaves it null, so it is set afterwards.
     */
    public static class PagePickerData {
        public int index;
        public String imageUrl;
        public String label;
        public String title;
        public Size size;

        public PagePickerData(int index, String imageUrl, String label, String title) {
            this.index = index;
            this.imageUrl = imageUrl;
            this.label = label;
            this.title = title;
        }
    }

    private String title;
    private List<PagePickerSection> sections;
    private int selectedIndex;
    // Thumbnails take their image's aspect ratio (from PagePickerData.size) instead of one width.
    private boolean useImageSizes;
    private PageBrowserCallback callback;
    /**
     * Starts at 0 and only grows, so each dialog instance counts its own taps.
     */
    private int clickCount;

    public static PageBrowserFragment getInstance(String title, List<PagePickerSection> sections, int selectedIndex, PageBrowserCallback callback) {
        // Passes false for useImageSizes, so every thumbnail keeps the width its layout gives it.
        return getInstance(title, sections, selectedIndex, false, callback);
    }

    public static PageBrowserFragment getInstance(String title, List<PagePickerSection> sections, int selectedIndex, boolean useImageSizes, PageBrowserCallback callback) {
        PageBrowserFragment fragment = new PageBrowserFragment();
        fragment.title = title;
        fragment.sections = sections;
        fragment.selectedIndex = selectedIndex;
        fragment.useImageSizes = useImageSizes;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's own title bar; the inflated layout shows the title
        // instead.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window exists by then; MATCH_PARENT on both sides
        // makes the dialog fill the screen instead of wrapping its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_browser_fragment, container, false);
        ((TextView) view.findViewById(R.id.page_browser_title)).setText(title);
        // Closing this way dismisses without calling the callback.
        view.findViewById(R.id.page_browser_close).setOnClickListener(v -> dismiss());

        LinearLayout sectionsView = view.findViewById(R.id.page_browser_sections);
        // Ends up holding the last item whose index matches; if several match, all are marked
        // selected but only the last one is scrolled to.
        View selectedView = null;
        for (PagePickerSection section : sections) {
            View sectionView = inflater.inflate(R.layout.page_browser_section, sectionsView, false);
            ((TextView) sectionView.findViewById(R.id.section_name)).setText(section.name);
            LinearLayout itemsView = sectionView.findViewById(R.id.section_items);
            for (PagePickerData item : section.items) {
                View itemView = inflater.inflate(R.layout.page_browser_item, itemsView, false);
                ImageView imageView = itemView.findViewById(R.id.item_image);
                // The width follows the layout's height and the image's aspect ratio: with a
                // 200-pixel height and a 600 by 400 image, the width is 200 * 600 / 400 = 300.
                // Integer division drops any fraction, and the checks for positive sizes keep the
                // division from being by zero.
                if (useImageSizes && item.size != null && item.size.width > 0 && item.size.height > 0) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = params.height * item.size.width / item.size.height;
                }
                // Glide.with(this) ties the load to this fragment's lifecycle.
                Glide.with(this).load(item.imageUrl).into(imageView);
                setTextOrHide(itemView.findViewById(R.id.item_label), item.label);
                setTextOrHide(itemView.findViewById(R.id.item_title), item.title);
                if (item.index == selectedIndex) {
                    itemView.setSelected(true);
                    selectedView = itemView;
                }
                // Each listener captures its own item; the count is raised before the callback, so
                // the callback sees the new total.
                itemView.setOnClickListener(v -> {
                    clickCount++;
                    callback.onItemClicked(clickCount, item);
                    dismiss();
                });
                itemsView.addView(itemView);
            }
            sectionsView.addView(sectionView);
        }

        // Once laid out, the rows scroll so that the selected thumbnail is in sight.
        if (selectedView != null) {
            final View selected = selectedView;
            // Posted so that it runs after layout, when the selected view has a real width and
            // height; the rectangle is in that view's own coordinates, and true asks for an
            // immediate scroll rather than an animated one.
            view.post(() -> selected.requestRectangleOnScreen(new Rect(0, 0, selected.getWidth(), selected.getHeight()), true));
        }
        return view;
    }

    /**
     * GONE removes the view from layout entirely, so an empty label or title takes no space in the
     * item.
     */
    private static void setTextOrHide(TextView textView, String text) {
        if (text == null || text.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }
}

/*
 * Shows a list of images passed in the launching intent as a swipeable pager. A bottom bar holds
 * previous and next buttons and an "Image N of M" label. onCreate must read the intent before the
 * adapter is built, and must find the views before listeners are wired. Each page change, whether
 * by swipe, button or page browser, goes through the ViewPager, whose selection listener refreshes
 * the bar. Tapping the label opens a page browser of all images that jumps the pager to the one
 * picked.
 */
package com.sollario.feedapp.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollario.feedapp.R;
import com.sollario.feedapp.models.Image;
import com.sollario.feedapp.models.Size;
import com.sollario.feedapp.pageBrowser.PageBrowserFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryActivity extends AppCompatActivity {

    private ViewPager galleryViewPager;


    private TextView bottomBarTextView;
    private View previousButton;
    private View nextButton;

    /**
     * Starts empty so the activity still works when the intent carries no images.
     */
    private List<Image> gallery = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Must run before setupViewPager, since the adapter is built from this list.
        handleIntent(getIntent());

        initViews();
        setupViewPager();
        setupGalleryPageBrowser();
        // Sets the bar for the first image; later updates come from the page-change listener.
        updatePageControl();
    }

    private void handleIntent(Intent intent) {
        if (intent.hasExtra("galleryItems")) {
            // The extra is cast unchecked to a list of Image, and its element types are not
            // verified here.
            gallery = (List<Image>) intent.getSerializableExtra("galleryItems");
        }
    }

    private void initViews(){
        galleryViewPager = findViewById(R.id.gallery_viewpager);

        View pageControl = findViewById(com.sollario.parkrapids.R.id.page_control);
        previousButton = pageControl.findViewById(com.sollario.parkrapids.R.id.previous_button);
        nextButton = pageControl.findViewById(com.sollario.parkrapids.R.id.next_button);
        bottomBarTextView = pageControl.findViewById(com.sollario.parkrapids.R.id.bottombar_text);

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> finish());

    }

    private void setupViewPager() {
        GalleryAdapter galleryAdapter = new GalleryAdapter(getSupportFragmentManager(), gallery);
        galleryViewPager.setAdapter(galleryAdapter);
        galleryViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePageControl();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void setupGalleryPageBrowser() {
        bottomBarTextView.setOnClickListener(v -> showGalleryPageBrowser());

        previousButton.setOnClickListener(v -> setViewPagerIndex(galleryViewPager.getCurrentItem()-1));

        nextButton.setOnClickListener(v -> setViewPagerIndex(galleryViewPager.getCurrentItem()+1));
    }

    private void updatePageControl() {

        // Example with 3 images, on the first: hasNext is 0 < 2, hasPrevious is false, and the
        // label reads "Image 1 of 3". With no images both buttons are hidden and the label reads
        // "Image 1 of 0".
        boolean hasNext = galleryViewPager.getCurrentItem() < gallery.size() - 1;
        boolean hasPrevious = galleryViewPager.getCurrentItem() > 0;
        // INVISIBLE rather than GONE keeps the buttons' space, so the label does not shift.
        int previousVisibility = hasPrevious ? View.VISIBLE : View.INVISIBLE;
        int nextVisibility = hasNext ? View.VISIBLE : View.INVISIBLE;

        String pageNumber = String.format(Locale.getDefault(), "Image %d of %d", galleryViewPager.getCurrentItem() + 1, gallery.size());

        bottomBarTextView.setText(pageNumber);
        nextButton.setVisibility(nextVisibility);
        previousButton.setVisibility(previousVisibility);
    }


    private void showGalleryPageBrowser() {
        // With no images there is nothing to pick, so the browser is not opened.
        if (gallery.isEmpty()) {
            return;
        }

        List<PageBrowserFragment.PagePickerData> pageContents =  new ArrayList<>();
        for (int i = 0; i < gallery.size(); i++) {
            Image image = gallery.get(i);
            // Each entry's index is its list position, which matches the pager position used by
            // the click callback.
            PageBrowserFragment.PagePickerData pagePickerData = new PageBrowserFragment.PagePickerData(i, image.image, null, null);
            if (image.properties != null) {
                // A size is given only when the image has properties.
                pagePickerData.size = new Size(image.properties.width, image.properties.height);
            }
            pageContents.add(pagePickerData);
        }

        PageBrowserFragment.PagePickerSection psSection = new PageBrowserFragment.PagePickerSection("All", pageContents);

        List<PageBrowserFragment.PagePickerSection> mSections = new ArrayList<>();
        mSections.add(psSection);


        // The browser opens on the current image, and picking an entry moves the pager to that
        // entry's index.
        PageBrowserFragment browser = PageBrowserFragment.getInstance("Image Gallery", mSections, galleryViewPager.getCurrentItem(), true, (clickCount, item) -> {
            if (item != null) {
                GalleryActivity.this.setViewPagerIndex(item.index);
            }
        });
        browser.show(getSupportFragmentManager(),"GALLERYBROWSER");
    }




    /**
     * Scrolls smoothly, and the page-change listener then updates the bar.
     */
    private void setViewPagerIndex(int newPageNumber) {
        galleryViewPager.setCurrentItem(newPageNumber, true);
    }

}

// Stand-in for the edition reader engine's reader container (a PDF replica reader): opens the
// edition given in its intent and shows its page groups, the cover alone and then two-page spreads,
// as plain pages in a pager; reports EDITION_LOADED and PAGE_CHANGED to handleAction.
package com.sollario.reader_sdk.activity.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PSReaderContainerActivity extends Activity {
    /** The intent extra holding the ReaderEdition to open. */
    public static final String EXTRA_EDITION = "edition";

    protected ReaderEdition mCurrentEdition;
    protected ReaderFragment mReaderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentEdition = (ReaderEdition) getIntent().getSerializableExtra(EXTRA_EDITION);
        mReaderFragment = new ReaderFragment(new PageGroups(mCurrentEdition.getPageCount()));
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(mReaderFragment);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                firePageAction(Action.ActionName.PAGE_CHANGED, position);
            }
        });
        setContentView(pager);
        firePageAction(Action.ActionName.EDITION_LOADED, pager.getCurrentItem());
    }

    private void firePageAction(Action.ActionName name, int index) {
        HashMap<Action.ActionParam, Object> params = new HashMap<>();
        params.put(Action.ActionParam.PAGE_NUM, mReaderFragment.getPageGroups().groups.get(index)[0]);
        handleAction(new Action(name, params));
    }

    /** Where every reader action arrives; the plain engine acts on none itself. */
    public boolean handleAction(Action action) {
        return false;
    }

    /** The reader view: one plain page per page group, labelled with its page numbers. */
    public static class ReaderFragment extends PagerAdapter {
        private final PageGroups mPageGroups;

        ReaderFragment(PageGroups pageGroups) {
            mPageGroups = pageGroups;
        }

        public PageGroups getPageGroups() {
            return mPageGroups;
        }

        /** "1" for the cover, "2 & 3" for a spread; "" for an index with no group. */
        public String getPageNumberString(int index) {
            if ((index < 0) || (index >= mPageGroups.groups.size())) {
                return "";
            }
            int[] group = mPageGroups.groups.get(index);
            return (group.length == 1) ? String.valueOf(group[0]) : group[0] + " & " + group[1];
        }

        @Override
        public int getCount() {
            return mPageGroups.groups.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setGravity(Gravity.CENTER);
            page.setText(getPageNumberString(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /** The edition's pages as shown: page 1 alone, then pairs, a last odd-out page alone. */
    public static class PageGroups {
        private final List<int[]> groups = new ArrayList<>();

        PageGroups(int pageCount) {
            for (int page = 1; page <= pageCount; page += (page == 1) ? 1 : 2) {
                groups.add(((page == 1) || (page == pageCount)) ? new int[]{page} : new int[]{page, page + 1});
            }
        }

        /** The index of the group showing the page, or -1. */
        public int getIndexForPnum(int pnum) {
            for (int i = 0; i < groups.size(); i++) {
                int[] group = groups.get(i);
                if ((pnum >= group[0]) && (pnum <= group[group.length - 1])) {
                    return i;
                }
            }
            return -1;
        }
    }
}

/*
 * Pages through a list of article images in a fragment pager, one image fragment per position,
 * with the list's size fixing the page count.
 */
package com.sollario.feedapp.gallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.feedapp.models.Image;

import java.util.List;

/**
 * One GalleryImageFragment a gallery image.
 */
public class GalleryAdapter extends FragmentStatePagerAdapter {

    private final List<Image> images;

    public GalleryAdapter(FragmentManager fragmentManager, List<Image> images) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the shown page resumed, while the
        // neighbouring pages the pager holds stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        return GalleryImageFragment.getInstance(images.get(position));
    }

    @Override
    public int getCount() {
        return images.size();
    }
}

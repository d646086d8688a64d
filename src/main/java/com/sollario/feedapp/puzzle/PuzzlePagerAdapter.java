/*
 * Feeds a fragment pager with puzzle pages. The item list fixes the count, and each position gets
 * a new PuzzleFragment with its item, its position (which it matches against print events) and the
 * shared font and palette names.
 */
package com.sollario.feedapp.puzzle;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.feedapp.model.Item;

import java.util.List;

/**
 * One PuzzleFragment per item, each given the font and palette names.
 */
public class PuzzlePagerAdapter extends FragmentStatePagerAdapter {

    private final List<Item> items;
    private final String fontName, paletteName;

    public PuzzlePagerAdapter(FragmentManager fragmentManager, Context context, List<Item> items, String fontName, String paletteName) {
        // Only the shown page is resumed; the other pages the pager keeps are merely started, yet
        // they still hear print events.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = items;
        this.fontName = fontName;
        this.paletteName = paletteName;
    }

    @Override
    public Fragment getItem(int position) {
        return PuzzleFragment.getInstance(items.get(position), position, fontName, paletteName);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}

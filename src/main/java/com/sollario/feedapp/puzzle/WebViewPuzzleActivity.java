/*
 * Shows a pager of puzzle items that arrive as a serialized PuzzleModel in the launching intent,
 * with the top and bottom bars tinted from hex colors in that model. onCreate runs its steps in a
 * fixed order: it finds the views, reads the model, applies colors, asks for the starting item's
 * bookmark state, builds the pager, then syncs the counter and arrows. Page changes refresh the
 * counter and ask again, through a Flutter MethodChannel, whether the shown item is bookmarked.
 * The bookmark, share and print actions all act on the item at currentPosition.
 */
package com.sollario.feedapp.puzzle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sollario.feedapp.PuzzlerSDKLauncher;
import com.sollario.feedapp.R;
import com.sollario.feedapp.event.PrintEvent;
import com.sollario.feedapp.model.Item;
import com.sollario.feedapp.model.PuzzleModel;
import com.sollario.reader_sdk.widget.PSViewPager;

import io.flutter.plugin.common.MethodChannel;

import org.greenrobot.eventbus.EventBus;

public class WebViewPuzzleActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private TextView tvCount, tvNext, tvPrev;
    private ImageView imgBack, imgPrint, imgBookmark, imgShare, imgPrev, imgNext;
    private LinearLayout linearNext, linearPrev;
    private RelativeLayout relativeLayout;
    private PuzzleModel puzzleModel;
    private String storageUrl;
    private PuzzlePagerAdapter adapter;
    private PSViewPager viewPager;
    private Toolbar mTopToolbar;
    private Context mContext;
    /**
     * Whether the item at currentPosition is bookmarked; set from the channel reply and flipped
     * locally when the bookmark icon is tapped.
     */
    private boolean isBookmark = false;
    // current position
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_puzzle);
        mContext = this;
        initUI();
        // Every later step reads puzzleModel, so this must run before them.
        getDataFromExtendedDataHolder();
        setToolbar();
        // Runs before the pager exists, using the currentPosition already taken from the model.
        setBookmarkImage();
        initialiseViewPager();
        // Reads the pager's current item, so it must follow initialiseViewPager.
        setTvCount();
        addListener();
    }

    void initUI(){
        mTopToolbar = findViewById(com.sollario.parkrapids.R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        tvNext = findViewById(R.id.tvNext);
        tvPrev = findViewById(R.id.tvPrev);
        tvCount = findViewById(R.id.tvCount);
        linearNext = findViewById(R.id.linearNext);
        linearPrev = findViewById(R.id.linearPrev);
        imgBack = findViewById(R.id.imgBack);
        imgPrint = findViewById(R.id.imgPrint);
        imgBookmark = findViewById(R.id.imgBookmark);
        imgShare = findViewById(R.id.imgShare);
        relativeLayout = findViewById(R.id.relativeLayout);
        imgPrev = findViewById(R.id.imgPrev);
        imgNext = findViewById(R.id.imgNext);
    }

    void getDataFromExtendedDataHolder(){
        if(getIntent().hasExtra("data")){
            puzzleModel = (PuzzleModel) getIntent().getSerializableExtra("data");
            currentPosition = puzzleModel.getPosition();
        }
    }

    void setToolbar(){
        // Colors are stored as hex digits without "#", which setDrawableTint and the parseColor
        // calls below prepend; Color.parseColor throws IllegalArgumentException on a value it
        // cannot parse.
        String toolbarIconColor = puzzleModel.getToolbarIconColor();
        String toolbarColor = puzzleModel.getToolbarColor();
        String bottombarIconColor = puzzleModel.getBottombarIconColor();
        String bottombarColor = puzzleModel.getBottombarColor();
        setDrawableTint(toolbarIconColor, imgBack);
        setDrawableTint(toolbarIconColor, imgShare);
        setDrawableTint(toolbarIconColor, imgBookmark);
        setDrawableTint(toolbarIconColor, imgPrint);
        setDrawableTint(bottombarIconColor, imgPrev);
        setDrawableTint(bottombarIconColor, imgNext);
        // Only the gradient layer is pulled out of the layer list, recolored and set as the
        // background.
        LayerDrawable toolbarLayerDrawable = (LayerDrawable)ContextCompat.getDrawable(this, R.drawable.puzzle_toolbar);
        if(toolbarLayerDrawable != null){
            GradientDrawable gradientDrawable = (GradientDrawable) toolbarLayerDrawable.findDrawableByLayerId(R.id.toolbarGradientDrawable);
            gradientDrawable.setColor(Color.parseColor("#"+toolbarColor));
            mTopToolbar.setBackground(gradientDrawable);
        }
        LayerDrawable bottomLayerDrawable = (LayerDrawable)ContextCompat.getDrawable(this, R.drawable.bottom_menu);
        if(bottomLayerDrawable != null){
            GradientDrawable gradientDrawable = (GradientDrawable) bottomLayerDrawable.findDrawableByLayerId(R.id.bottomGradientDrawable);
            gradientDrawable.setColor(Color.parseColor("#"+bottombarColor));
            relativeLayout.setBackground(gradientDrawable);
        }

    }

    void initialiseViewPager(){
        // The adapter receives the model's items plus the font and palette names used to render
        // them.
        adapter = new PuzzlePagerAdapter(getSupportFragmentManager(), this, puzzleModel.getPuzzle().getItems(), puzzleModel.getFontName(), puzzleModel.getPaletteName());
        viewPager.setAdapter(adapter);
        // Opens on the item the caller chose, and keeps currentPosition in step with it.
        viewPager.setCurrentItem(puzzleModel.getPosition(), true);
        currentPosition = puzzleModel.getPosition();
    }

    /**
     * Tints the whole image with one color for every state.
     */
    void setDrawableTint(String color, ImageView imageView){
        String colorValue = "#"+color;
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(Color.parseColor(colorValue)));
    }

    /**
     * Shows a 1-based counter and hides the arrows at the ends. With 5 items, position 0 shows
     * "Puzzle 1 of 5" and hides Prev, and position 4 shows "Puzzle 5 of 5" and hides Next. A
     * single item hides both. Also syncs currentPosition to the pager.
     */
    void setTvCount(){
        int totalSize = puzzleModel.getPuzzle().getItems().size();
        int pos = viewPager.getCurrentItem();
        currentPosition = pos;
        tvCount.setText("Puzzle "+(pos+1)+" of "+totalSize);
        if (pos == 0) {
            linearPrev.setVisibility(View.GONE);
        } else {
            linearPrev.setVisibility(View.VISIBLE);
        }
        if (pos == (totalSize-1)) {
            linearNext.setVisibility(View.GONE);
        } else {
            linearNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the Gson JSON of the current item as "isBookmark" and updates the flag and icon when
     * the reply comes back. A non-Boolean reply, an error or notImplemented leaves both unchanged.
     */
    void setBookmarkImage(){
        Item item = puzzleModel.getPuzzle().getItems().get(currentPosition);
        String json = new Gson().toJson(item);
        PuzzlerSDKLauncher.channel.invokeMethod("isBookmark", json, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                if(result instanceof Boolean){
                    isBookmark = (boolean) result;
                    if (isBookmark) {
                        imgBookmark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bookmarkactive));
                    } else {
                        imgBookmark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bookmarkinactive));
                    }
                }

            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

    void addListener(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setTvCount();
                setBookmarkImage();
            }

            @Override
            public void onPageScrollStateChanged(int i) {


            }
        });
        linearPrev.setOnClickListener(view -> {
            // The pos > 0 guard keeps the index from going negative; the row is hidden on the
            // first page anyway.
            int pos = viewPager.getCurrentItem();
            if (pos > 0) {
                viewPager.setCurrentItem(pos-1, true);
            }

            setTvCount();
            adapter.notifyDataSetChanged();
        });
        linearNext.setOnClickListener(view -> {
            // setTvCount hides the Next row on the last page, so clicks normally come from an
            // earlier page.
            int totalItem = puzzleModel.getPuzzle().getItems().size();
            int pos = viewPager.getCurrentItem();
            if (totalItem > pos) {
                viewPager.setCurrentItem(pos+1, true);
            }
            setTvCount();
            adapter.notifyDataSetChanged();
        });
        imgBack.setOnClickListener(view -> finish());
        // The flag and icon change at once, without waiting for the Flutter side to confirm.
        imgBookmark.setOnClickListener(view -> {
            Item item = puzzleModel.getPuzzle().getItems().get(currentPosition);
            String json = new Gson().toJson(item);
            if (!isBookmark) {
                PuzzlerSDKLauncher.channel.invokeMethod("bookmarkPuzzle", json);
                imgBookmark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bookmarkactive));
                isBookmark = true;
            } else {
                PuzzlerSDKLauncher.channel.invokeMethod("removeBookmark", json);
                imgBookmark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bookmarkinactive));
                isBookmark = false;
            }
        });
        imgShare.setOnClickListener(view -> {
            Item item = puzzleModel.getPuzzle().getItems().get(currentPosition);
            String json = new Gson().toJson(item);
            // Sends the current item's JSON to the Flutter side as "share".
            PuzzlerSDKLauncher.channel.invokeMethod("share", json);
            imgShare.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.share));
        });
        // Hands printing to whichever EventBus subscriber handles PrintEvent, passing the current
        // index.
        imgPrint.setOnClickListener(view -> EventBus.getDefault().post(new PrintEvent(currentPosition)));
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
}

/*
 * Shows one puzzle page in a WebView and prints it on request. getInstance packs the item, the
 * position and the font and palette names into the arguments; onCreateView reads them back and
 * loads the item's URL with the two names added as query parameters. Between onStart and onStop
 * the fragment is registered on the default EventBus, so a PrintEvent reaches it only while it is
 * started, and it prints only when the event's position equals its own.
 */
package com.sollario.feedapp.puzzle;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.sollario.feedapp.R;
import com.sollario.feedapp.event.PrintEvent;
import com.sollario.feedapp.model.Item;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows one puzzle's web page, with the font and palette names as query parameters, and prints it
 * when a PrintEvent names its position.
 */
public class PuzzleFragment extends Fragment {

    private Item item;
    private int position;
    private WebView webView;

    public static PuzzleFragment getInstance(Item item, int position, String fontName, String paletteName) {
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putInt("position", position);
        args.putString("fontName", fontName);
        args.putString("paletteName", paletteName);
        PuzzleFragment fragment = new PuzzleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments Bundle, which the framework keeps when it recreates the
        // fragment.
        Bundle args = requireArguments();
        item = (Item) args.getSerializable("item");
        position = args.getInt("position");
        webView = new WebView(requireContext());
        // Page script and DOM storage are both switched on; a plain WebViewClient makes links open
        // in this WebView instead of leaving the app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Any query the item URL already has is kept, and the two parameters are encoded and
        // appended after it.
        webView.loadUrl(Uri.parse(item.getUrl()).buildUpon()
                .appendQueryParameter("fontName", args.getString("fontName"))
                .appendQueryParameter("paletteName", args.getString("paletteName"))
                .build().toString());
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with registering in onStart, so a stopped page receives no
        // print events.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // Every started page hears the event; only the page at its position prints.
    @Subscribe
    public void onPrintEvent(PrintEvent event) {
        if (event.position != position) {
            return;
        }
        // Falls back to a numbered name when the title is empty, using position + 1, so the page
        // at position 0 becomes job 1.
        String jobName = TextUtils.isEmpty(item.getTitle()) ? getString(R.string.puzzle_print_job, position + 1) : item.getTitle();
        PrintManager printManager = (PrintManager) requireActivity().getSystemService(Context.PRINT_SERVICE);
        // Prints whatever the WebView currently shows, through its own print adapter, with default
        // print attributes.
        printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
    }
}

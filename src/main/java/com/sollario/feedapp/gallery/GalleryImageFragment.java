/*
 * Fragment that shows one gallery image, loaded by Glide into a zoomable PhotoView, with its
 * caption below. The image travels through the fragment arguments: getInstance stores it there and
 * onCreate reads it back, so instances must be made through getInstance.
 */
package com.sollario.feedapp.gallery;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.sollario.feedapp.R;
import com.sollario.feedapp.models.Image;

public class GalleryImageFragment extends Fragment {

    private Context context;

    private Image image;

    /**
     * The image is kept in the arguments too, so a fragment the system recreates has it again.
     */
    public static GalleryImageFragment getInstance(Image image) {
        GalleryImageFragment galleryImageFragment = new GalleryImageFragment();
        galleryImageFragment.setImage(image);
        return galleryImageFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // requireArguments throws when no arguments were set, so a fragment created without
        // getInstance fails here.
        image = (Image) requireArguments().getSerializable("image");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_image_fragment, container, false);

        PhotoView imageView = view.findViewById(R.id.image_view);
        TextView captionView = view.findViewById(R.id.caption_view);

        // Uses the context saved in onCreate, which runs before onCreateView.
        Glide.with(context).load(image.image).into(imageView);

        // With a null or empty caption, the text view keeps its layout default.
        if (image.imageCaption != null && !image.imageCaption.isEmpty()) {
            captionView.setText(image.imageCaption);
        }

        // A minimum scale of 1.0 stops the image being zoomed out below its fitted size.
        imageView.setMinimumScale(1.0f);
        imageView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> Log.e("ScaleFactor", scaleFactor + ""));

        Log.e("GalleryImageFragment", "onCreateView");
        return view;

    }

    /**
     * Sets both the field and the arguments, replacing any arguments already present.
     */
    private void setImage(Image image) {
        this.image = image;
        Bundle arguments = new Bundle();
        arguments.putSerializable("image", image);
        setArguments(arguments);
    }

}

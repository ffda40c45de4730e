/*
 * Builds its view in code rather than from a layout: a black vertical LinearLayout holding an
 * ImageView above a TextView. Both views are kept in fields, and subclasses reach them through the
 * getters once the view exists.
 */
package com.melvonix.ui.photo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one photo with a caption under it. Subclasses fill the two views.
 */
public class APTPhotoFragment extends Fragment {

    private ImageView mPhotoImageView;
    private TextView mCaptionTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        // Because the layout is clickable it takes touches itself, so taps do not fall through to
        // the views beneath it.
        layout.setClickable(true);

        mPhotoImageView = new ImageView(getActivity());
        mPhotoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A height of 0 with weight 1 gives the image all the height left over after the caption's
        // wrapped height.
        layout.addView(mPhotoImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mCaptionTextView = new TextView(getActivity());
        mCaptionTextView.setTextColor(Color.WHITE);
        mCaptionTextView.setGravity(Gravity.CENTER);
        layout.addView(mCaptionTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * Null until onCreateView has run; each newly created view replaces the stored references.
     */
    public ImageView getPhotoImageView() {
        return mPhotoImageView;
    }

    public TextView getCaptionTextView() {
        return mCaptionTextView;
    }
}

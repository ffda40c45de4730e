/*
 * Shows one image loaded from a URL, with a caption, in the photo and caption views inherited from
 * APTPhotoFragment. newInstance stores both strings in the arguments bundle, and onViewCreated
 * reads them back, loads the image through APTVolleyImageUtils and sets the caption.
 */
package com.melvonix.qreeting.ui.inbox;

import android.os.Bundle;
import android.view.View;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.ui.photo.APTPhotoFragment;

public class VDTPhotoFragment extends APTPhotoFragment {

    public static final String TAG = "VDTPhotoFragment";

    /**
     * Argument keys shared by newInstance, which writes the values, and onViewCreated, which reads
     * them.
     */
    private static final String PARAM_IMAGE_URL = "PARAM_IMAGE_URL";
    private static final String PARAM_CAPTION_TEXT = "PARAM_CAPTION_TEXT";

    public static VDTPhotoFragment newInstance(String url, String captionText) {
        VDTPhotoFragment fragment = new VDTPhotoFragment();
        Bundle args = new Bundle();

        args.putString(PARAM_IMAGE_URL, url);
        args.putString(PARAM_CAPTION_TEXT, captionText);
        fragment.setArguments(args);

        return fragment;
    }

    public VDTPhotoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are missing only when the fragment was built without newInstance; the views
        // are then left unfilled.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            String imageUrl = bundle.getString(PARAM_IMAGE_URL);
            String caption = bundle.getString(PARAM_CAPTION_TEXT);

            APTVolleyImageUtils.setImage(imageUrl, getPhotoImageView());
            getCaptionTextView().setText(caption);
        }
    }
}

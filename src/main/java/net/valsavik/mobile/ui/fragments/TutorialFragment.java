/*
 * Shows one tutorial image. newInstance stores a drawable resource id under "image", and
 * onActivityCreated sets that resource on the image view found in onCreateView.
 */
package net.valsavik.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;

public final class TutorialFragment extends BaseFragment {
    private ImageView tutorialImage;

    public TutorialFragment() {
    }


    /**
     * The value is passed straight to setImageResource, so it must be a drawable resource id.
     */
    public static TutorialFragment newInstance(int imageRessourceId) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("image", imageRessourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        tutorialImage = (ImageView) view.findViewById(R.id.image_tutorial);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getInt yields 0 when "image" was never stored, for example when the fragment is built
        // with the public constructor instead of newInstance.
        int imageRessouceId = getArguments().getInt("image");

        tutorialImage.setImageResource(imageRessouceId);
    }
}

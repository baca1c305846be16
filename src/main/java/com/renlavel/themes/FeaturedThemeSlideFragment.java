/*
 * Shows one full-screen slide image for a featured theme. The fragment builds a bare ImageView
 * that loads its picture from a URL when one was given, and otherwise from a local drawable
 * resource.
 */
package com.renlavel.themes;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.json.JSONObject;

public class FeaturedThemeSlideFragment extends Fragment {

	int imageResourceId;
	String url;
	JSONObject theme;

	public FeaturedThemeSlideFragment() {

	}

	public FeaturedThemeSlideFragment(String imageUrl, JSONObject themeobj) {
		this.url = imageUrl;
		this.theme = themeobj;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ImageView image = new ImageView(getActivity());

		// A null url, as left by the no-argument constructor, selects the local resource held in
		// imageResourceId.
		if (url != null) {
			CustUrlImageViewHelper.setUrlDrawable(image, url);
		}
		else {
			image.setImageResource(imageResourceId);
		}

		// Filling the parent with center-crop scaling covers the whole slide, cropping the edges
		// instead of letterboxing when the aspect ratios differ.
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);

		return image;
	}
}

/*
 * Finds a row's name, network image and arrow views once, so later updates skip repeated lookups.
 */
package net.valsavik.mobile.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import net.valsavik.mobile.R;

/**
 * A simple ViewHolder with a name, an image and an arrow
 */
public final class ImageItemHolder {

	public TextView nameView;
	public NetworkImageView imageView;

	public ImageView arrowView;

	/**
	 * Each cast assumes the view with that id has that type; a missing id leaves the field null.
	 */
	public ImageItemHolder(View stub) {
		this.nameView = (TextView) stub.findViewById(R.id.name);
		this.imageView = (NetworkImageView) stub.findViewById(R.id.image);
		this.arrowView = (ImageView) stub.findViewById(R.id.arrow);
	}
}

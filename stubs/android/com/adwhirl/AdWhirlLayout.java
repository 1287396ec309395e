/*
 * Stand-in for the AdWhirl ad layout, which can't be had here: an empty RelativeLayout with the
 * constructor the app calls. It fetches and shows no ads.
 */
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
	}
}

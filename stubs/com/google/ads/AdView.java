// Plain stand-in for the Google ad library: a banner view that stays empty.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {

	public AdView(Activity activity, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}

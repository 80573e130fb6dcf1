/*
 * Stand-in for the ad service's banner view: ad services are not rebuilt here. It is an empty
 * frame that Item can size, add to its layout and ask to load; it never fetches or shows an ad, so
 * it takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}
}

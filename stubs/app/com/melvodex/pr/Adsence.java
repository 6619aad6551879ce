package com.melvodex.pr;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the glue to the ad networks (util's ADKEY_* keys), which is not part of this
 * project. It holds the five members that MainActivity calls and shows no ad.
 */
public class Adsence {
	public Adsence(Activity activity, RelativeLayout adLayout) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onShowFullScreen() {
	}

	public void onLinkMore() {
	}
}

// Stand-in for Google Mobile Ads' AdView: the ad service is not rebuilt here. It is an empty
// view in the banner layout; it loads and shows no ad and uses no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {}

	public void setAdUnitId(String id) {}

	/**
	 * Nothing checks that the size and unit id are set.
	 */
	public void loadAd(AdRequest request) {}

	public void pause() {}

	public void resume() {}

	public void destroy() {}
}

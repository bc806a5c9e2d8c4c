/*
 * Shows the help layout without a title bar and adds a banner ad to the container with id
 * banner_ayuda. The ad is created in onCreate and then paused, resumed and destroyed along with
 * the activity. The other three callbacks use bannerAd without a null check, so they rely on
 * onCreate having run first.
 */
package com.melvivia.forpadel;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Muestra la ayuda de la aplicación (string ayuda).
 */
public class ActivityAyuda extends Activity {
	private AdView bannerAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android only accepts requestWindowFeature before content is added, so this call must
		// stay above setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ayuda);

		bannerAd = new AdView(this);
		bannerAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/EEEEEEEEEE");
		bannerAd.setAdSize(AdSize.e);
		LinearLayout layout = (LinearLayout) findViewById(R.id.banner_ayuda);
		layout.addView(bannerAd);
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);
	}

	@Override
	public void onDestroy() {
		// The ad is released before the activity's own teardown, while the view it sits in still
		// exists.
		bannerAd.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		bannerAd.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		bannerAd.resume();
	}
}

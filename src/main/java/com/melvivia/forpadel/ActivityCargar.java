/*
 * Lists the app's private files as saved competitions and opens the tapped one in ActivityLiga,
 * passing the extras "file" and "clave". The list leaves out the licence file and the player-pool
 * files and is sorted by name. Opening a competition finishes this screen. A banner ad follows the
 * activity's pause, resume and destroy callbacks.
 */
package com.melvivia.forpadel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Lista las competiciones guardadas; al tocar una se abre su resumen en ActivityLiga.
 */
public class ActivityCargar extends Activity {
	private AdView bannerAd;

	/** Los ficheros de la aplicación menos la licencia y la bolsa de jugadores. */
	private ArrayList<String> leagueFiles() {
		// fileList returns every file in the app's files directory, so any file not named in the
		// exclusion list below is shown as a competition.
		ArrayList<String> names = new ArrayList<String>(Arrays.asList(fileList()));
		names.removeAll(Arrays.asList("EULA.lic", "BolsaJug.bdj", "BolsaJug.old"));
		// This is plain String order, so "Liga10" sorts before "Liga2".
		Collections.sort(names);
		return names;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cargar);

		// The click listener captures this same list, so position maps to the name shown in that
		// row only while the list and the adapter stay in step.
		final ArrayList<String> names = leagueFiles();
		ListView listView = (ListView) findViewById(R.id.lista_ligas);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				Bundle b = new Bundle();
				b.putString("file", names.get(position));
				b.putString("clave", "MI");
				Intent intent = new Intent(getApplicationContext(), ActivityLiga.class);
				intent.putExtras(b);
				startActivity(intent);
				// Finishing removes this list from the back stack, so leaving ActivityLiga does
				// not return here.
				finish();
			}
		});

		bannerAd = new AdView(this);
		bannerAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/DDDDDDDDDD");
		bannerAd.setAdSize(AdSize.e);
		LinearLayout layout = (LinearLayout) findViewById(R.id.banner_cargar);
		layout.addView(bannerAd);
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);
	}

	@Override
	public void onDestroy() {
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

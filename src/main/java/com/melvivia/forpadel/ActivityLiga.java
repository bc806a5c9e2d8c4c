/*
 * Shows a summary of one stored league (its start and end dates and times, and its number of
 * pairs) and routes to the pairs or matches screens. onCreate reads the Bracket named by the
 * "file" extra through loadLeague and fills the labels. If any of that fails, it shows a bad-file
 * toast and keeps the screen open. Both buttons pass the file name under "name" plus the key, then
 * close this screen. A banner ad is created last in onCreate and follows pause, resume and
 * destroy.
 */
package com.melvivia.forpadel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import padel.data.model.Bracket;
import padel.data.model.Group;
import padel.data.model.Pair;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class ActivityLiga extends Activity {
	private String key;
	private String fileName;
	private Bracket league;
	private AdView bannerAd;

	/**
	 * Reads a serialized Bracket from fich in the app's files directory when clave equals "MI" and
	 * returns it with no toast. A NullPointerException during the read builds a new Bracket named
	 * fich from the dates, times, pairs and groups of the league field as it stands. I/O and class
	 * errors leave league unchanged. Every path except the successful read ends with a toast, and
	 * the method returns the league field, which is null if nothing was ever loaded.
	 */
	private Bracket loadLeague(String fich, String clave) {

		Context applicationContext = getApplicationContext();
		CharSequence text;

		if (!clave.equals("MI")) {
			text = "E.N.H.M.";
			Toast.makeText(applicationContext, text, Toast.LENGTH_LONG).show();
		} else {
			try {
				File f = new File(getFilesDir(), fich);
				try (FileInputStream fis = new FileInputStream(f);
						ObjectInputStream ois = new ObjectInputStream(fis)) {
					league = (Bracket) ois.readObject();
				}
				return league;
			} catch (NullPointerException e) {

				// Rebuild the league object from the data already loaded
				String finicio = league.getStartDate(), ffin = league.getEndDate(), hinicio = league.getStartTime(), hfin = league.getEndTime();
				ArrayList<Pair> equipos = new ArrayList<Pair>(league.getPairs());
				ArrayList<Group> partidos = new ArrayList<Group>(league.getGroups());
				league = new Bracket(fich, finicio, ffin, hinicio, hfin, equipos, partidos);
				text = "archivo convertido";

			} catch (IOException e) {
				text = "Excepcion E.A.A.MI ";
			} catch (ClassNotFoundException e) {
				text = "Excepcion C.N.F.E ";
			}

			Toast.makeText(applicationContext, text, Toast.LENGTH_LONG).show();
		}
		return league;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_liga);

		TextView finicio = (TextView) findViewById(R.id.FIni), ffin = (TextView) findViewById(R.id.FFin),
				hinicio = (TextView) findViewById(R.id.HIni), hfin = (TextView) findViewById(R.id.HFin),
				nparejas = (TextView) findViewById(R.id.NParejas);

		Bundle extras = getIntent().getExtras();
		key = extras.getString("clave");
		fileName = extras.getString("file");
		league = loadLeague(fileName, key);
		// Any exception while filling the labels, a null league included, only shows the bad-file
		// toast; the buttons below are still wired.
		try {
			finicio.setText(league.getStartDate());
			ffin.setText(league.getEndDate());
			hinicio.setText(league.getStartTime());
			hfin.setText(league.getEndTime());
			nparejas.setText(Integer.toString(league.getPairs().size()));
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.malfile), Toast.LENGTH_LONG).show();
		}

		// Both buttons send the file under "name", the key ActivityEquipos and ActivityPartidos
		// read, and finish this screen after starting the target.
		final Button botEditar = (Button) findViewById(R.id.boton_editar);
		botEditar.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Bundle b = new Bundle();
				b.putString("name", fileName);
				b.putString("clave", key);

				Intent intent = new Intent();
				intent.putExtras(b);
				intent.setClass(getApplicationContext(), ActivityEquipos.class);
				startActivity(intent);
				finish();
			}

		});
		final Button botPartidos = (Button) findViewById(R.id.boton_partidos);
		botPartidos.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Bundle b = new Bundle();
				b.putString("name", fileName);
				b.putString("clave", key);

				Intent intent = new Intent();
				intent.putExtras(b);
				intent.setClass(getApplicationContext(), ActivityPartidos.class);
				startActivity(intent);
				finish();
			}

		});
		bannerAd = new AdView(this);
		bannerAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BBBBBBBBBB");
		bannerAd.setAdSize(AdSize.e);
		LinearLayout layout = (LinearLayout) findViewById(R.id.banner_liga);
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

/*
 * Shows the pairs of a stored league as a list and lets the user pick one to edit. onCreate reads
 * the league file named by the "name" extra, copies its pairs into teams and binds them through
 * PairAdapter; if the read fails, the screen closes. Tapping a row passes that pair's player
 * names, row index, key and file name to ActivitySelecJug and closes this screen. Back returns to
 * ActivityLiga with the file and key. A banner ad is created in onCreate and follows the
 * activity's pause, resume and destroy calls.
 */
package com.melvivia.forpadel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.app.Activity;

import padel.data.model.Bracket;
import padel.data.model.Pair;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class ActivityEquipos extends Activity {
	private String key;
	private String fileName;
	private ArrayList<Pair> teams;
	/**
	 * storedLeague is the field loadLeague fills and returns, so it stays null until a read
	 * succeeds; league keeps that result for this screen.
	 */
	private Bracket league, storedLeague;
	private AdView bannerAd;
	private final Context context = this;

	/**
	 * Deserializes a Bracket from fich in the app's files directory, but only when clave equals
	 * "MI"; any other key shows a toast and reads nothing. On an I/O or class error it shows a
	 * toast and returns whatever storedLeague already held, which is null on the first call, so
	 * callers must check for null.
	 */
	private Bracket loadLeague(String fich, String clave) {
		Context applicationContext = getApplicationContext();
		CharSequence text;

		if (!clave.equals("MI")) {
			text = "No SD, no MI";
			Toast.makeText(applicationContext, text, Toast.LENGTH_LONG).show();
		} else {
			try {
				File f = new File(getFilesDir(), fich);
				try (FileInputStream fis = new FileInputStream(f);
						ObjectInputStream ois = new ObjectInputStream(fis)) {
					storedLeague = (Bracket) ois.readObject();
				}
			} catch (IOException e) {
				text = "IOExcepcion: Reading error M.I.";
				Toast.makeText(applicationContext, text, Toast.LENGTH_LONG).show();
			} catch (ClassNotFoundException e) {
				text = "ClassNotFoundExcepcion: Internal error M.I.";
				Toast.makeText(applicationContext, text, Toast.LENGTH_LONG).show();
			}
		}
		return storedLeague;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_equipos);

		bannerAd = new AdView(this);
		bannerAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/AAAAAAAAAA");
		bannerAd.setAdSize(AdSize.e);
		LinearLayout layout = (LinearLayout) findViewById(R.id.banner_equipos);
		layout.addView(bannerAd);
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);

		Bundle extras = getIntent().getExtras();
		fileName = extras.getString("name");
		key = extras.getString("clave");

		// PairAdapter is built on teams, so the list must exist before the adapter is created and
		// be filled before the list is shown.
		teams = new ArrayList<Pair>();

		league = loadLeague(fileName, key);

		// A league that could not be read closes the screen after loadLeague's toast.
		if (league == null) {
			finish();
			return;
		}
		teams.addAll(league.getPairs());

		final PairAdapter adapter = new PairAdapter(this);
		ListView listView = (ListView) findViewById(R.id.listado);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				Bundle b = new Bundle();
				// The extras come from the pair at the tapped row in league's pair list, which
				// lines up with teams because addAll filled teams from it in the same order. A
				// blank name is passed on as an empty string.
				if (!league.getPairs().get(position).getPlayerA().getName().equals(""))
					b.putString("JUGADOR1", league.getPairs().get(position).getPlayerA().getName());
				else
					b.putString("JUGADOR1", "");
				if (!league.getPairs().get(position).getPlayerB().getName().equals(""))
					b.putString("JUGADOR2", league.getPairs().get(position).getPlayerB().getName());
				else
					b.putString("JUGADOR2", "");
				b.putInt("posicion", position);
				b.putString("clave", key);
				b.putString("archivo", fileName);
				Intent intent = new Intent(context, ActivitySelecJug.class);
				intent.putExtras(b);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Caches the five labels of one row, so a recycled row view skips the findViewById lookups.
	 */
	private static class PairHolder {
		TextView teamLabel;
		TextView player1Label;
		TextView nick1Label;
		TextView player2Label;
		TextView nick2Label;
	}

	private class PairAdapter extends ArrayAdapter<Pair> {
		final Activity activity;

		PairAdapter(Activity a) {
			super(a, R.layout.listitem_pareja, teams);
			this.activity = a;
		}

		/**
		 * Reuses a recycled row when one is given, taking its labels from the tag set when it was
		 * first inflated. For a pair numbered 3, the row shows the team string plus 3, then "A3"
		 * and "B3" beside the two player names.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			PairHolder holder;
			if (view == null) {
				view = activity.getLayoutInflater().inflate(R.layout.listitem_pareja, parent, false);
				holder = new PairHolder();
				holder.teamLabel = (TextView) view.findViewById(R.id.lblPareja);
				holder.player1Label = (TextView) view.findViewById(R.id.lblJugador1);
				holder.nick1Label = (TextView) view.findViewById(R.id.lblNick1);
				holder.player2Label = (TextView) view.findViewById(R.id.lblJugador2);
				holder.nick2Label = (TextView) view.findViewById(R.id.lblNick2);

				view.setTag(holder);
			} else {
				holder = (PairHolder) view.getTag();
			}
			String label = getString(R.string.txequipo) + teams.get(position).getNumber();
			holder.teamLabel.setText(label);
			holder.player1Label.setText(teams.get(position).getPlayerA().getName());
			label = "A" + teams.get(position).getNumber();
			holder.nick1Label.setText(label);
			holder.player2Label.setText(teams.get(position).getPlayerB().getName());
			label = "B" + teams.get(position).getNumber();
			holder.nick2Label.setText(label);

			return view;
		}
	}

	@Override
	public void onDestroy() {
		bannerAd.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens ActivityLiga with the extra key "file", the key that screen reads, not the
		// "name" key used to reach this one. The event then still goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle b = new Bundle();
			b.putString("file", fileName);
			b.putString("clave", key);
			Intent i = new Intent(context, ActivityLiga.class);
			i.putExtras(b);
			startActivity(i);
			finish();

		}
		return super.onKeyDown(keyCode, event);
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

package com.melvivia.forpadel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.app.Activity;

import padel.data.model.Bracket;
import padel.data.model.Group;
import padel.data.model.Pair;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.melvivia.utiles.MatchAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityPartidos extends Activity {

	private Bracket league, storedLeague;
	private String fileName, key;
	private AdView bannerAd;
	private ListView listado;

	private ArrayList<Group> partidos;
	private int contador;
	/**
	 * Holds selected row indices taken from the adapter; the delete and cancel handlers empty it.
	 */
	private ArrayList<Integer> positions;
	private final Context context = this;

	/**
	 * Reads the Bracket from fich in the app's files directory with no key check. Any exception
	 * only shows a toast. The method returns storedLeague, which is null if no read has succeeded,
	 * and onCreate treats that as a failed load.
	 */
	private Bracket loadLeague(String fich) {
		try {
			File f = new File(getFilesDir(), fich);
			try (FileInputStream fis = new FileInputStream(f);
					ObjectInputStream ois = new ObjectInputStream(fis)) {
				storedLeague = (Bracket) ois.readObject();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "MIaAP Exception ", Toast.LENGTH_LONG).show();

		}
		return storedLeague;
	}

	/**
	 * Overwrites the file named by the fileName field, not by a parameter, with the serialized
	 * league, and only when clave equals "MI". With any other key nothing is written and no
	 * message is shown. Write errors are reported by toast only.
	 */
	private void saveLeague(String clave, Bracket league) {

		if (clave.equals("MI")) {
			try {
				File f = new File(getFilesDir(), fileName);
				try (FileOutputStream fos = new FileOutputStream(f);
						ObjectOutputStream oos = new ObjectOutputStream(fos)) {
					oos.writeObject(league);
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Exception E.G.MI", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * A kind of 1 shows the champion dialog for team number winner. A kind above 1 shows the tie
	 * dialog listing tiedPairs. Any other kind shows nothing. The dialog cannot be dismissed with
	 * Back; confirming also finishes the activity.
	 */
	private void showResultDialog(int kind, int winner, String tiedPairs) {

		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		if (kind == 1) {
			dialog.setContentView(R.layout.dialogo_campeon);
			TextView winnertotal = (TextView) dialog.findViewById(R.id.winnertotal);
			winnertotal.setText("E" + winner);

			View yes = dialog.findViewById(R.id.botGuard);
			yes.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
					finish();
				}
			});
			View no = dialog.findViewById(R.id.botCanc);
			no.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else if (kind > 1) {
			dialog.setContentView(R.layout.dialog_empate);
			TextView tv = (TextView) dialog.findViewById(R.id.empatados);
			tv.setText(tiedPairs);

			View yes = dialog.findViewById(R.id.botGuard);
			yes.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
					finish();
				}
			});
			View no = dialog.findViewById(R.id.botCanc);
			no.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			return;
		}

		dialog.show();
	}

	/**
	 * Walks the view tree depth first, unchecking each CheckBox and descending into any other
	 * ViewGroup. Called on the list, it reaches only the rows that currently exist as views.
	 */
	private void uncheckAll(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);

			if (child instanceof CheckBox) {
				((CheckBox) child).setChecked(false);
			} else if (child instanceof ViewGroup) {

				uncheckAll((ViewGroup) child);
			}

		}
	}

	/**
	 * Sorts the list returned by league.getPairs() in place, highest points first;
	 * Collections.sort is stable, so tied pairs keep their prior order. With tope at 1, only the
	 * first pair is compared against the rest. For points 10, 10, 7 on pairs numbered 4, 1, 2, the
	 * winners are 4 and 1, giving the tie text "E4, E1". For points 10, 8, 7, only pair 4 wins and
	 * the champion dialog shows it.
	 */
	private void allWinners() {

		ArrayList<Pair> winners = new ArrayList<Pair>();
		ArrayList<Pair> equipos = league.getPairs();
		Collections.sort(equipos, new Comparator<Pair>() {
			@Override
			public int compare(Pair p1, Pair p2) {
				return Integer.compare(p2.getPoints(), p1.getPoints());
			}
		});
		// Collect the leading team and every team tied with it on points
		int tope = 1;
		for (int i = 0; i < tope; i++) {
			winners.add(equipos.get(i));
			for (int k = 1; k < equipos.size() - i; k++) {
				if (equipos.get(i).getPoints() == equipos.get(k).getPoints()) {
					winners.add(equipos.get(k));
				}
			}
		}
		if (winners.size() > 1) {
			String clasifi = "E" + winners.get(0).getNumber();
			for (int l = 1; l < winners.size(); l++) {
				clasifi += ", E" + winners.get(l).getNumber();
			}
			showResultDialog(2, 0, clasifi);
		} else if (winners.size() == 1) {
			showResultDialog(1, equipos.get(0).getNumber(), "E");
		}
	}

	/**
	 * Counts finished groups into contador and reports whether that count equals the number of
	 * groups. Because contador keeps its value, the answer holds only for the first call on an
	 * instance, which onCreate makes. An empty group list gives 0 == 0, so the result is true.
	 */
	private boolean todos() {
		for (int i = 0; i < league.getGroups().size(); i++) {
			if (league.getGroups().get(i).isFinished()) {
				contador++;
			}
		}
		return contador == league.getGroups().size();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_partidos);
		bannerAd = new AdView(this);
		bannerAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/AAAAAAAAAA");
		bannerAd.setAdSize(AdSize.e);

		LinearLayout layout = (LinearLayout) findViewById(R.id.banner_partidos);
		layout.addView(bannerAd);
		AdRequest adRequest = new AdRequest.Builder().build();

		bannerAd.loadAd(adRequest);

		Bundle extras = getIntent().getExtras();
		fileName = extras.getString("name");
		key = extras.getString("clave");

		league = loadLeague(fileName);
		// A league that could not be read closes the screen after loadLeague's toast.
		if (league == null) {
			finish();
			return;
		}
		// partidos feeds the adapter and is written back with setGroups before each save.
		partidos = league.getGroups();

		listado = (ListView) findViewById(R.id.lista_partidos);
		listado.requestFocus();

		final MatchAdapter adaptador = new MatchAdapter(this, partidos);

		listado.setAdapter(adaptador);

		listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// This screen sends upper-case extra keys: NUMPARTIDO for the tapped row index,
				// plus NOMBRE and CLAVE.
				Bundle b = new Bundle();
				b.putInt("NUMPARTIDO", position);
				b.putString("NOMBRE", fileName);
				b.putString("CLAVE", key);
				Intent i = new Intent();
				i.putExtras(b);
				i.setClass(getApplicationContext(), ActivityMarca.class);
				startActivity(i);
				finish();
			}
		});

		// This runs during onCreate, so the result dialog appears over the list as soon as the
		// screen opens with every match finished.
		if (todos()) {
			allWinners();
		}


		positions = adaptador.getSelectedPositions();

		Button boton = (Button) findViewById(R.id.borralos);
		boton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {

				// With no selection the button does nothing; otherwise a two-button dialog asks to
				// confirm the deletion.
				if (positions.size() > 0) {
					final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Translucent);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.dialog_dosbotones);
					TextView titulo = (TextView) dialog.findViewById(R.id.titulo);
					titulo.setText(getResources().getString(R.string.borrarpartidos));
					TextView mensaje = (TextView) dialog.findViewById(R.id.mensaje);
					mensaje.setText(getResources().getString(R.string.seguro2));
					Button botPositivo = (Button) dialog.findViewById(R.id.botpositivo);
					botPositivo.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// Sort selected positions in descending order so removals keep the remaining indices valid
							int myposition = -1;
							// Example: selected rows 1, 4, 2 become 4, 2, 1, so removing index 4
							// first leaves rows 1 and 2 where they were.
							for (int k = 0; k < positions.size() - 1; k++) {
								for (int i = k + 1; i < positions.size(); i++) {
									if (positions.get(k) < positions.get(i)) {
										myposition = positions.get(k);
										int tempos = positions.get(i);
										positions.set(k, tempos);
										positions.set(i, myposition);
									}
								}
							}
							for (int j = 0; j < positions.size(); j++) {
								// myposition is an int, so remove takes it as an index. Passing
								// the Integer from positions directly would call remove(Object)
								// and look for an equal element instead.
								myposition = positions.get(j);
								partidos.remove(myposition);
							}
							adaptador.notifyDataSetChanged();
							positions.clear();

							// The shortened list goes back into the league and is saved;
							// saveLeague writes only with the "MI" key.
							league.setGroups(partidos);
							saveLeague(key, league);

							dialog.dismiss();
						}
					});

					Button botNegativo = (Button) dialog.findViewById(R.id.botnegativo);
					botNegativo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Cancel unchecks every checkbox and every match in the list, forgets the
							// selection and deletes nothing.
							uncheckAll(listado);
							for (Group partido : partidos) partido.setChecked(false);
							positions.clear();
							dialog.cancel();
						}
					});
					dialog.show();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		bannerAd.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to ActivityLiga with the lower-case "file" key that screen reads, then
		// still passes the event to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle b = new Bundle();
			b.putString("clave", key);
			b.putString("file", fileName);
			Intent intent = new Intent(getApplicationContext(), ActivityLiga.class);
			intent.putExtras(b);
			startActivity(intent);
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

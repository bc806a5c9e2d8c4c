/*
 * Collects a competition's name, number of pairs, start and end dates and start and end times. On
 * save it builds a league Bracket in which every pair meets every other pair once. The Bracket is
 * serialized to a file named after the competition in the app's files directory, and ActivityLiga
 * is then opened on that file. Each date and time view opens a picker dialog when tapped. The
 * public setters write the chosen values into those views, and createLeague later reads the text
 * back from them.
 */
package com.melvivia.forpadel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.app.Activity;
import android.app.DialogFragment;

import padel.data.model.Bracket;
import padel.data.model.Game;
import padel.data.model.Group;
import padel.data.model.Pair;
import padel.data.model.Player;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.melvivia.utiles.DatePickerFragment;
import com.melvivia.utiles.TimePickerFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Crea una competición: nombre, número de parejas, fechas y horas. Se guarda como liga (cada
 * pareja juega una vez contra cada otra) y se abre su resumen en ActivityLiga.
 */
public class ActivityCrear extends Activity {
	private EditText nameField, pairsField;
	private TextView startDateView, endDateView, startTimeView, endTimeView;
	private AdView bannerAd;

	/** Abre el selector de fecha (DATE) u hora (TIME) del tipo dado. */
	private void showPicker(DialogFragment picker, String key, int type) {
		// The bundle carries one int under "DATE" or "TIME": 1 for a start field and 2 for an end
		// field, as wired in onCreate.
		Bundle args = new Bundle();
		args.putInt(key, type);
		picker.setArguments(args);
		picker.show(getFragmentManager(), "activity_crear");
	}

	/**
	 * A single factory serves all four fields; date chooses between the date picker and the time
	 * picker.
	 */
	private View.OnClickListener pickerListener(final boolean date, final int type) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (date) showPicker(new DatePickerFragment(), "DATE", type);
				else showPicker(new TimePickerFragment(), "TIME", type);
			}
		};
	}

	/** month llega como lo da el selector, contando desde 0. */
	public void setStartDate(int year, int month, int day) {
		startDateView.setText(formatDate(year, month, day));
	}

	public void setEndDate(int year, int month, int day) {
		endDateView.setText(formatDate(year, month, day));
	}

	public void setStartTime(int hour, int minute) {
		// Locale.ROOT keeps ASCII digits on any device locale; hour 18 and minute 0 give "18:00".
		startTimeView.setText(String.format(Locale.ROOT, "%02d:%02d", hour, minute));
	}

	public void setEndTime(int hour, int minute) {
		endTimeView.setText(String.format(Locale.ROOT, "%02d:%02d", hour, minute));
	}

	private static String formatDate(int year, int month, int day) {
		// month is zero-based, so +1 is needed: (2027, 2, 1) gives "01/03/2027". The year is not
		// padded.
		return String.format(Locale.ROOT, "%02d/%02d/%d", day, month + 1, year);
	}

	/**
	 * Parejas numeradas desde 1, con sus dos jugadores sin nombre, y un partido por cada dos
	 * parejas, numerados desde 1.
	 */
	static Bracket buildLeague(String name, int numPairs, String startDate, String endDate,
			String startTime, String endTime) {
		// The pair number i runs from 1 to numPairs, and the player ids are 2i-1 and 2i; pair 3,
		// for example, holds players 5 and 6.
		ArrayList<Pair> pairs = new ArrayList<Pair>();
		for (int i = 1; i <= numPairs; i++) {
			// Cada jugador de pareja lleva su propio id: los ganadores se buscan por el id del
			// jugador A.
			pairs.add(new Pair(i, new Player(2 * i - 1, "", "1", "", 0, new ArrayList<Game>()),
					new Player(2 * i, "", "1", "", 0, new ArrayList<Game>())));
		}
		ArrayList<Group> groups = new ArrayList<Group>();
		// Each unordered pair of pairs appears once, with the lower index as side A, which gives
		// n(n-1)/2 matches. For 4 pairs that is 6 matches in the order 1-2, 1-3, 1-4, 2-3, 2-4,
		// 3-4.
		for (int a = 0; a < numPairs; a++)
			for (int b = a + 1; b < numPairs; b++)
				groups.add(new Group(groups.size() + 1, pairs.get(a), pairs.get(b)));
		return new Bracket(name, startDate, endDate, startTime, endTime, pairs, groups);
	}

	private void createLeague() {
		// The trimmed name becomes the file name under getFilesDir.
		String name = nameField.getText().toString().trim();
		// The count stays 0 when the text is not a number, so blank or non-numeric input fails the
		// check below.
		int numPairs = 0;
		try {
			numPairs = Integer.parseInt(pairsField.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Sin número no hay parejas.
		}
		// An empty name or fewer than 2 pairs shows the avisocrear toast, keeps the screen open
		// and writes nothing.
		if (name.equals("") || numPairs < 2) {
			Toast.makeText(getApplicationContext(), R.string.avisocrear, Toast.LENGTH_LONG).show();
			return;
		}
		// Dates and times are stored as the text shown in the views, in whatever state the user
		// left them.
		Bracket league = buildLeague(name, numPairs, startDateView.getText().toString(),
				endDateView.getText().toString(), startTimeView.getText().toString(),
				endTimeView.getText().toString());
		try {
			File f = new File(getFilesDir(), name);
			// FileOutputStream truncates an existing file, so saving a second competition under
			// the same name replaces the first one.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
			oos.writeObject(league);
			oos.close();
		} catch (Exception e) {
			// On any failure while writing, a toast is shown and the method returns without
			// opening ActivityLiga.
			Toast.makeText(getApplicationContext(), "Exception E.G.MI", Toast.LENGTH_LONG).show();
			return;
		}
		Bundle b = new Bundle();
		b.putString("file", name);
		b.putString("clave", "MI");
		Intent intent = new Intent(getApplicationContext(), ActivityLiga.class);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crear);

		nameField = (EditText) findViewById(R.id.nombrecomp);
		pairsField = (EditText) findViewById(R.id.numparejas);
		startDateView = (TextView) findViewById(R.id.fechaini);
		endDateView = (TextView) findViewById(R.id.fechafin);
		startTimeView = (TextView) findViewById(R.id.horaini);
		endTimeView = (TextView) findViewById(R.id.horafin);
		// The int passed to each listener is 1 for a start field and 2 for an end field; it is
		// handed on to the picker by showPicker.
		startDateView.setOnClickListener(pickerListener(true, 1));
		endDateView.setOnClickListener(pickerListener(true, 2));
		startTimeView.setOnClickListener(pickerListener(false, 1));
		endTimeView.setOnClickListener(pickerListener(false, 2));

		Button create = (Button) findViewById(R.id.boton_guardar);
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createLeague();
			}
		});

		bannerAd = new AdView(this);
		bannerAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/CCCCCCCCCC");
		bannerAd.setAdSize(AdSize.e);
		LinearLayout layout = (LinearLayout) findViewById(R.id.banner_crear);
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

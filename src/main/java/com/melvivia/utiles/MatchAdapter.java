/*
 * Shows a list of Group objects as match rows, each with a checkbox, and tracks which rows the
 * user has checked. getView inflates a new row or reuses one through a ViewHolder. It fills in the
 * match number, "E" plus each pair's number, and each side's sets; a finished match gets a star
 * after B's sets. Each checkbox carries its row position as its tag, and the adapter itself
 * handles the clicks. A click writes the checked state back into the Group and updates
 * selectedPositions, which callers read through getSelectedPositions. Finished matches are never
 * added to that list.
 */
package com.melvivia.utiles;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import padel.data.model.Group;

import com.melvivia.forpadel.R;

import java.util.ArrayList;

public class MatchAdapter extends ArrayAdapter<Group>
		implements OnClickListener{
	private final ArrayList<Group> items;
	private final LayoutInflater inflater;
	/**
	 * Holds the positions of checked, unfinished rows in the order they were clicked. It is handed
	 * out as the live list, not a copy.
	 */
	private final ArrayList<Integer> selectedPositions;
	/**
	 * A working field rebuilt by each getView call to hold the text for B's score.
	 */
	private String mascara;
	
	private static class ViewHolder {
		private CheckBox checkBox;
		TextView matchId;
		TextView teamAView;
		TextView teamBView;
		TextView scoreAView;
		TextView scoreBView;
		
		CheckBox getCheckBox() {
			return checkBox;
		}
		void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}
	}
	
	public MatchAdapter(Context context, ArrayList<Group> objects) {
		// The resource id is 0 because getView inflates listitem_partido itself.
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
		// This is the same list the superclass holds, so items.get(position) and getItem(position)
		// return the same Group.
		items = objects;
		selectedPositions  = new ArrayList<Integer>();
	}
	
	
	/**Infla los datos de la columna.
	 * 
	 */
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder vh;

		// The views are looked up only once per new row and cached in the tag. Reused rows read
		// the holder back instead.
		if (convertView == null) {
			vh = new ViewHolder();
			view = inflater.inflate(R.layout.listitem_partido, parent, false);
			vh.matchId = (TextView) view.findViewById(R.id.id_partido);
			vh.teamAView = (TextView) view.findViewById(R.id.eqpA);
			vh.teamBView = (TextView) view.findViewById(R.id.eqpB);
			vh.scoreAView = (TextView) view.findViewById(R.id.stA);
			vh.scoreBView = (TextView) view.findViewById(R.id.stB);
			vh.setCheckBox((CheckBox) view.findViewById(R.id.paborrar));
			view.setTag(vh);
			view.requestFocus();
			
		} else {
			view = convertView;
			vh = (ViewHolder) view.getTag();
		}
		if(items.get(position).isFinished()){
			InputFilter[] fArray = new InputFilter[1];
			// A length of 2 fits a starred score. For example, setsB 3 becomes "3*".
			fArray[0] = new InputFilter.LengthFilter(2);
			vh.scoreBView.setFilters(fArray);
			mascara = Integer.toString(items.get(position).getSetsB())+"*";
			
		}else {
			mascara = Integer.toString(items.get(position).getSetsB());
		}
		vh.matchId.setText(Integer.toString(items.get(position)
				.getNumber()));
		vh.teamAView.setText("E"
				+ items.get(position).getPairA()
						.getNumber());
		vh.teamBView.setText("E"
				+ items.get(position).getPairB()
						.getNumber());
		vh.scoreAView.setText(Integer.toString(items.get(position)
				.getSetsA()));
		vh.scoreBView.setText(mascara);

		Group element = getItem(position);
		// The tag is reset on every bind because reused rows move between positions, and onClick
		// reads it to find its Group.
		vh.getCheckBox().setTag(position);
		// The check state is restored from the model, so a reused row does not keep the previous
		// row's tick. setChecked does not fire the click listener.
		vh.getCheckBox().setChecked(element.isChecked());
		vh.getCheckBox().setOnClickListener(this);
		return view;
	}
	/**Devuelve las posiciones seleccionadas de la columna.
	 * 
	 */
	public ArrayList<Integer> getSelectedPositions() {
		return selectedPositions;
	}
	
	/**Selecciona las posiciones y las guarda en selectedPositions.
	 * 
	 */
	@Override
	public void onClick(View v) {
		CheckBox cb = (CheckBox) v;
		int position = (Integer) v.getTag();
		// The Group is updated first, whether or not the selection list changes.
		getItem(position).setChecked(cb.isChecked());
		// Only checking an unfinished match adds its position. Unchecking, or checking a finished
		// match, goes to the removal branch.
		if (cb.isChecked() && !items.get(position).isFinished()) {
			selectedPositions.add(position);
		} else {
			for (int i = 0; i < selectedPositions.size(); i++) {
				if (selectedPositions.get(i) == position)
					selectedPositions.remove(i);
			}
		}
	}
}

package com.melvivia.utiles;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.melvivia.forpadel.ActivityCrear;

import java.util.Calendar;

/**
 * Shows a date picker for the competition start (DATE=1) or end (DATE=2).
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private int dialogType;
	
	/**Guarda el tipo de fecha que se ajusta, Inicio(=1) o Fin (=2).
	 * 
	 */
	private int targetType=0;

	/**Calcula la fecha que hay en el momento en que abre el DatePickerDialog y lo muestra.
	 * 
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Create a new instance of DatePickerDialog and return it
		Bundle args=getArguments();
		// A missing "DATE" key means 1. With no arguments at all, dialogType stays 0 and no dialog
		// is built.
		if(args!=null)dialogType=args.getInt("DATE",1);
	
		switch (dialogType){
		case 0:
			return null;
		case 1:
			targetType=1;
			// Calendar.MONTH is zero-based (January = 0), and that is the convention the picker
			// uses and passes back.
			return new DatePickerDialog(getActivity(), this, year, month, day);
		case 2:
			targetType=2;
			return new DatePickerDialog(getActivity(), this, year, month, day);

		default:
			return null;
		}
	}

	/**Envía la fecha en que comienza o acaba la competición a la actividad.
	 * 
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// getActivity() must return an ActivityCrear or the cast throws. With targetType 0, nothing
		// is sent.
		if(targetType==1)((ActivityCrear) getActivity()).setStartDate(year,month,day);
		else if(targetType==2)((ActivityCrear) getActivity()).setEndDate(year,month,day);
	}
}

package com.melvivia.utiles;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import com.melvivia.forpadel.ActivityCrear;
import com.melvivia.forpadel.ActivityMarca;

import java.util.Calendar;

/**
 * Time picker. Types 1 and 2 set the start and end on ActivityCrear; 3 and 4 set them on
 * ActivityMarca.
 */
public class TimePickerFragment extends DialogFragment
                            implements TimePickerDialog.OnTimeSetListener {
   private int dialogType;
   int targetType=0;

   /**Construye y devuelve un objeto que contenga el dialogo para poner la hora final e inicial de la jornada.
    * 
    */
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
	// Use the current time as the default values for the picker
       final Calendar c = Calendar.getInstance();
       int hour = c.get(Calendar.HOUR_OF_DAY);
       int minute = c.get(Calendar.MINUTE);

	   Bundle args=getArguments();
	   // A missing "TIME" key means 1. With no arguments, dialogType stays 0 and nothing is built.
	   if(args!=null)dialogType=args.getInt("TIME",1);

	// Create a new instance of TimePickerDialog and return it
	   switch (dialogType){
	   case 0:
		   return null;
	   case 1:
		   targetType=1;
		   // Shown in 24-hour format, so hourOfDay arrives as 0–23.
		   return new TimePickerDialog(getActivity(), this, hour, minute, true);
	   case 2:
		   targetType=2;
		   return new TimePickerDialog(getActivity(), this, hour, minute, true);
	   case 3:
		   targetType=3;
		   return new TimePickerDialog(getActivity(), this, hour, minute, true);
	   case 4:
		   targetType=4;
		   return new TimePickerDialog(getActivity(), this, hour, minute, true);

	   default:
		   return null;
	   }

   }

   /**Datos que recibe si se ha creado un diálogo desde la creación de la copetición o desde el inicio marcador.
    * 
    */
   public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	   // Each type casts getActivity() to a different activity, so a type paired with the wrong host throws
	   // ClassCastException.
	   if(targetType==1) {((ActivityCrear) getActivity()).setStartTime(hourOfDay,minute);

           dismiss();
       }
	   if(targetType==2) {((ActivityCrear) getActivity()).setEndTime(hourOfDay,minute);
           dismiss();
       }
	   if(targetType==3) {((ActivityMarca) getActivity()).setStartTime(hourOfDay,minute);
           dismiss();
       }
	   if(targetType==4) {((ActivityMarca) getActivity()).setEndTime(hourOfDay,minute);
           dismiss();
       }

   }

}

/*
 * Runs the main menu screen. On creation it reads a serialized License from the app's private
 * files; if that read fails with an I/O error, it shows a license dialog that must be accepted. It
 * then wires four buttons to start other activities and adds a banner ad view to a layout
 * container. Accepting the dialog writes a new License(true) to the same file, so later launches
 * read it and skip the dialog, while declining closes the activity. The ad view is paused, resumed
 * and destroyed from the matching lifecycle callbacks, all of which need onCreate to have created
 * it first.
 */
package com.melvivia.forpadel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.data.model.License;

import com.melvivia.bagPlayers.ActivityBDJug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MainActivity extends Activity{

	/**
	 * Set only from loadLicense. It stays null after a failed read, because loadLicense assigns it
	 * only after readObject succeeds.
	 */
	private License licencia;
	/**
	 * Created in onCreate and then used by onPause, onResume and onDestroy.
	 */
	private com.google.android.gms.ads.AdView adView;
	/**Carga la licencia y crea los listeners de los botones.
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// On a first run this shows the dialog, but onCreate keeps going. The buttons and the ad
		// are set up behind the dialog, which cannot be cancelled.
		licencia=loadLicense();

		Button botonCrear=(Button)findViewById(R.id.boton_crear);
		botonCrear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it=new Intent(MainActivity.this,ActivityCrear.class);
				startActivity(it);
			}

		});
		Button botonCargar=(Button)findViewById(R.id.boton_cargar);
		botonCargar.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				openLoad();
			}
		});
		Button botonListar=(Button)findViewById(R.id.boton_listar);
		botonListar.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				openDatabase();
			}
		});
		
		Button botonAyuda=(Button)findViewById(R.id.boton_ayuda);
		botonAyuda.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				openHelp();
			}
		});
		// ID de unidad de anuncio y muestra el anuncio
	    adView = new com.google.android.gms.ads.AdView(this);
	    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    adView.setAdSize(com.google.android.gms.ads.AdSize.e);
	    final LinearLayout layout = (LinearLayout)findViewById(R.id.banner_main);
	    // The view with id banner_main must be a LinearLayout in activity_main, or the cast
	    // throws.
	    layout.addView(adView);
	    
	    // Builds a request with no extra options. loadAd then fetches the ad in the background and
	    // does not block onCreate.
	    com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
	    // Start loading the ad in the background.
		    adView.loadAd(adRequest);
		
		
	} 
	/** Abre la actividad ActivityBDJug y pasa como extra "limpiado" con valor 0.
	 */
	private void openDatabase() {
		Bundle extras=new Bundle();
		// The int extra "limpiado" is sent as 0 to ActivityBDJug through a Bundle attached with
		// putExtras.
		extras.putInt("limpiado",0);

		Intent it=new Intent(MainActivity.this,ActivityBDJug.class);
		it.putExtras(extras);
		startActivity(it);
	}
	/** Carga la licencia. Muestra el Eula solo en la primera ejecución.
	 * @return la licencia cargada
	 */
	private License loadLicense(){
		try {
	    // This is the same file name in getFilesDir() that saveLicense writes, so the two methods
	    // share it.
	    final File licenseFile = new File(getFilesDir(), "EULA.lic");
	    final FileInputStream fis = new FileInputStream(licenseFile);
	    final ObjectInputStream ois=new ObjectInputStream(fis);
	    // Any IOException raised here, including a missing file on first run or an unreadable
	    // stream, leads to the license dialog.
	    licencia=(License) ois.readObject();
	    
	    ois.close();
	    return licencia;
		}catch (IOException e){
			showLicenseDialog();
			
		}catch (ClassNotFoundException e) {
			// A class mismatch only shows a toast and does not open the dialog. The field is
			// returned unchanged.
			Toast.makeText(getApplicationContext(), "ClassNotFoundExcepcion: Internal Error M.I.",Toast.LENGTH_LONG).show();
		}
		return licencia;		
	}

	/**Abre el ActivityAyuda.
	 * 
	 */
	private void openHelp() {
		Intent it=new Intent(this,ActivityAyuda.class);
		startActivity(it);
		
	}

	/**Guarda la licencia.
	 * 
	 */
	private void saveLicense() {
		// The saved object is a local License(true), so the licencia field is not changed by this
		// method.
		License licencia=new License(true);
		
	    final File licenseFile;
	    try{licenseFile = new File(getFilesDir(), "EULA.lic");
	    // FileOutputStream replaces any existing file contents.
	    final ObjectOutputStream fos=new ObjectOutputStream(new FileOutputStream(licenseFile));
		fos.writeObject(licencia);
	    fos.close();
	    }catch(Exception e){
	    	// Failures are reported only as a toast showing the exception text and are not
	    	// rethrown. The dialog still dismisses afterwards.
	    	Toast.makeText(getApplicationContext(),String.valueOf(e), Toast.LENGTH_LONG).show();
	    }
		
	}
	/**Lanza el ActivityCargar.
	 * 
	 */
	private void openLoad() {
		Intent in = new Intent(this,ActivityCargar.class);
		startActivity(in);
	}

	/**Muestra el Eula de la licencia. Se debe aceptar obligatoriamente.
	 * 
	 */
	private void showLicenseDialog(){
		final Dialog dialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       // The back key cannot close the dialog, so only its two buttons can.
       dialog.setCancelable(false);
       dialog.setContentView(R.layout.dialog_unboton2);
       final Button bot2=(Button)dialog.findViewById(R.id.botpositivo);
       bot2.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
				// The file is written before the dialog is dismissed.
				saveLicense();
				dialog.dismiss();

           }
       });
       final Button bot3=(Button)dialog.findViewById(R.id.botnegativo);
       bot3.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {

				// Declining ends the activity without saving, so the dialog appears again on the
				// next launch.
				finish();
           }
       });
       dialog.show();
		
	}
	/**Controla el AdView.
	 * 
	 */
	@Override
	public void onDestroy() {
	  // The ad view is destroyed before the activity's own teardown.
	  adView.destroy();
	  super.onDestroy();
	}
	
	/**Controla el AdView.
	 * 
	 */
	@Override
	public void onPause() {
	  adView.pause();
	  super.onPause();
	}
	/**Controla el AdView.
	 * 
	 */
	@Override
	public void onResume() {
	  // This runs in the reverse order of onPause: super first, then the ad view resumes.
	  super.onResume();
	  adView.resume();
	}
}

/*
 * Edits one player of a bag that is stored as a serialized object file in app storage, and lets
 * the user wipe that player's game history. onCreate reads the launch extras, loads the bag for
 * modes 3 and 4, fills the form through showPlayer and appends a blank player when no existing one
 * is shown. The back key opens showSaveDialog. Its save button copies the form into the bag and
 * writes it with saveBag, and both of its buttons then return to the list activity. The bag,
 * position, mode and cleared flag are shared by all these steps, and the clear button can move
 * position by re-sorting.
 */
package com.melvivia.bagPlayers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import padel.data.model.Game;
import padel.data.model.Player;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melvivia.forpadel.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ActivityEditJug extends Activity {
	
	private final Context context = this;

	/**
	 * bag is the list being edited; loadedBag keeps the last object read by loadBag, which returns
	 * it even after a read error, so a failed read yields the earlier value, null on the first
	 * call.
	 */
	private PlayerBag bag, loadedBag;
	/**
	 * Set to false by the save button before each name check and only ever set to true by
	 * playerNameExists.
	 */
	private Boolean nameExists;
	/**
	 * mode comes from the "r" extra and picks how saveBag writes; position is the index of the
	 * shown player, with -1 meaning a new one is being added.
	 */
	private int mode, position;
    
	private EditText nameField, levelField, ageField, phoneField;
	private TextView classificationView, gamesPlayedView, gamesWonView, packsWonView, packsPlayedView;
	private AdView adView;
	private String fileName;
	/**
	 * Stays 0 until the clear button sets it to 1; from then on a changed name is not applied on
	 * save, and the value is passed back under "limpiado".
	 */
	private int cleared;

	/**
	 * Deserializes the whole bag from app-private storage; read errors are only reported with a
	 * toast.
	 */
	private PlayerBag loadBag(String fileName) {
		try {
			File f = new File(getFilesDir(), fileName);
			try (FileInputStream fis = new FileInputStream(f);
					ObjectInputStream ois = new ObjectInputStream(fis)) {
				loadedBag = (PlayerBag) ois.readObject();
			}
        } 
        catch (IOException ioe){ 
        	Toast.makeText(getApplicationContext(), "IOExcepcion: Read error MI", Toast.LENGTH_LONG).show(); 
        }
        catch (ClassNotFoundException cnfe) { 
        	Toast.makeText(getApplicationContext(), "ClassNotFoundExcepcion: Internal error. Class not found", Toast.LENGTH_LONG).show(); 
        } 
		return loadedBag;	
	}

	// Orders the players by classification, highest first.
	private void sortPlayers() {
        for (int i = 0 ; i < bag.getPlayers().size()-1 ; i++) 
       	 	for (int j = i + 1 ; j < bag.getPlayers().size() ; j++) 
       		 if (bag.getPlayer(i).getClassification() < bag.getPlayer(j).getClassification()) { 
                Player aux = bag.getPlayer(i);
                bag.getPlayers().set(i, bag.getPlayer(j));
                bag.getPlayers().set(j, aux);
                i = 0;
            } 
	}
	
	 private void showPlayer(int i) {
	    	nameField.setText (bag.getPlayer(i).getName());
			levelField.setText(bag.getPlayer(i).getLevel());
			phoneField.setText(bag.getPlayer(i).getPhone());
	    // Players without a games list are replaced by a copy with an empty one.
	    try   
	    {  
	      // Calling size() probes whether the games list is usable; any exception sends control to
	      // the rebuild below.
	      bag.getPlayer(i).getGames().size();  
	    } 
	    catch (Exception e)   
	    {  
	    	ArrayList<Game> box = new ArrayList<Game>();
	        Player jugador = new Player(bag.getPlayer(i).getId(), bag.getPlayer(i).getName(), bag.getPlayer(i).getLevel(), bag.getPlayer(i).getPhone(), 0, box);	         
	        // Removing and then inserting at the same index keeps the order of the other players.
	        bag.getPlayers().remove(i);      
	        bag.getPlayers().add(i, jugador);
	    }
		// With no games, the statistics are blanked and the stored age is not shown either.
		if (bag.getPlayer(i).getGames().size() == 0) {
			classificationView.setText("");
			gamesPlayedView.setText("");	
			gamesWonView.setText("");
			packsWonView.setText("");
			packsPlayedView.setText("");
		}
		else {
			String str = Integer.toString(bag.getPlayer(i).getAge());
			// An age of 0 is treated as unset and leaves the field empty.
			if (!str.equals("0"))
				ageField.setText(str);
	        str = Integer.toString(bag.getPlayer(i).getClassification());
			classificationView.setText(str);
			str = Integer.toString(bag.getPlayer(i).getGamesPlayed());
			gamesPlayedView.setText(str);	        	        
			str = Integer.toString(bag.getPlayer(i).getGamesWon());
			gamesWonView.setText(str);									
			str = Integer.toString(bag.getPlayer(i).getPacksWon());
			packsWonView.setText(str);									
			// Packs played is the length of the games list, not a stored counter.
			str = Integer.toString(bag.getPlayer(i).getGames().size());
			packsPlayedView.setText(str);												
		}
  }
	 
	// Mode 3 keeps the previous file as BolsaJug.old before writing.
	private void saveBag(PlayerBag bag, int mode){
			
		switch (mode) {
		case 3:
			File f1 = new File(getFilesDir(), "BolsaJug.old");
			File f2 = new File(getFilesDir(), fileName);
			// File.renameTo returns false when the data file does not exist yet, among other
			// cases, and then nothing is written.
			if (!f2.renameTo(f1))
				return;
			try {
				File f = new File(getFilesDir(), fileName);
				try (FileOutputStream fos = new FileOutputStream(f);
						ObjectOutputStream oos = new ObjectOutputStream(fos)) {
					oos.writeObject(bag);
				}
			} 
			catch (Exception e){
				Toast.makeText(getApplicationContext(), "Exception F.S.3", Toast.LENGTH_LONG).show();
			}
			break;
		// Mode 4 overwrites the file directly without a backup; any other mode writes nothing.
		case 4:
			try {
				File f = new File(getFilesDir(), fileName);
			  	try (FileOutputStream fos = new FileOutputStream(f);
			  			ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				  	oos.writeObject(bag);
			  	}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Exception F.S.4", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;				
		}			
	}
		
	private void returnToBagActivity(){
		Bundle bundle = new Bundle();	
        bundle.putInt("limpiado", cleared);	        
		Intent act = new Intent (getApplicationContext(), ActivityBDJug.class);
		act.putExtras(bundle);
		startActivity(act);								
		// finish() keeps this screen from staying under the list activity on the back stack.
		finish();
	}

	/**
	 * Compares names exactly, case included; it never resets the flag, so the caller must clear it
	 * first.
	 */
	private boolean playerNameExists (String playerName){
		for (int i = 0 ; i < bag.getPlayers().size() ; i++)					
			if (bag.getPlayer(i).getName().equals(playerName))
				nameExists = true;
		return nameExists;
	}

	private void showSaveDialog (){
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Translucent);		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the user has to pick one of the two buttons.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_dosbotones);
		
		TextView titulo = (TextView)dialog.findViewById(R.id.titulo);
		titulo.setText(getResources().getString(R.string.alerta));
		TextView text = (TextView) dialog.findViewById(R.id.mensaje);
		text.setText(getResources().getString(R.string.aviso4));
		Button positiveButton = (Button) dialog.findViewById(R.id.botpositivo);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Cleared here so that an earlier duplicate hit does not carry over to this
				// attempt.
				nameExists = false;

				if (bag.getPlayers().size() > 0){
					
                	// An empty name leaves the dialog open and saves nothing.
                	if (TextUtils.isEmpty(nameField.getText().toString())) {
                		Toast toast = Toast.makeText(context, R.string.napaguardar, Toast.LENGTH_LONG);
						toast.show();
						return;
                		}
                	
                	else if (position >= 0) {
						String oldName = bag.getPlayer(position).getName();
						String oldAge = Integer.toString(bag.getPlayer(position).getAge());
						String oldLevel = bag.getPlayer(position).getLevel();
						String oldPhone = bag.getPlayer(position).getPhone();

						String newName = nameField.getText().toString();
						String newAge = ageField.getText().toString();
						String newLevel = levelField.getText().toString();
						String newPhone = phoneField.getText().toString();

						// Same name: only the changed fields are written, with no duplicate check.
						if (oldName.equals(newName)){	    
							if (!oldLevel.equals(newLevel))
								bag.getPlayer(position).setLevel(levelField.getText().toString());
							if (!oldPhone.equals(newPhone))
								bag.getPlayer(position).setPhone(phoneField.getText().toString());
							// An empty or unchanged age field keeps the stored age.
							if ((!newAge.equals("")) && !oldAge.equals(newAge))
								bag.getPlayer(position).setAge(Integer.parseInt(ageField.getText().toString()));
						}
						else if (cleared != 1) {	
							// Only this player holds the old name, and the new name differs from
							// it, so any match is another player.
							if (playerNameExists(newName)) {
								dialog.dismiss();
								Toast toast = Toast.makeText(context, getResources().getString(R.string.nombrexiste), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								return;
							}	                					
							bag.getPlayer(position).setName(newName);
							if (!oldLevel.equals(newLevel))
								bag.getPlayer(position).setLevel(newLevel);
							if (!oldPhone.equals(newPhone))
								bag.getPlayer(position).setPhone(newPhone);
							if ((!newAge.equals("")) && !oldAge.equals(newAge))
								bag.getPlayer(position).setAge(Integer.parseInt(ageField.getText().toString()));
						}		                				
	                } 					
	                else { 		              				                				
		                // Adding a new player: onCreate appended a blank one at the end, and its
		                // fields are filled here.
		                if (TextUtils.isEmpty(nameField.getText().toString()) || position != -1)
		                	return;
	                	String tempName = nameField.getText().toString();
	                	playerNameExists(tempName);
	                	// A duplicate name returns silently with the dialog still open.
	                	if (nameExists)
	                		return;
	                	else {
	                		int last = bag.getPlayers().size()-1;
		                	bag.getPlayer(last).setName(nameField.getText().toString());
		                	if (!TextUtils.isEmpty(levelField.getText().toString()))                	    			                	
		                		bag.getPlayer(last).setLevel(levelField.getText().toString());	
		                	if (!TextUtils.isEmpty(ageField.getText().toString()))  		                	    			                	
		                		bag.getPlayer(last).setAge(Integer.parseInt(ageField.getText().toString()));
		                	if (!TextUtils.isEmpty(phoneField.getText().toString()))  		                	    			                	
		                		bag.getPlayer(last).setPhone(phoneField.getText().toString());
		                	else if (TextUtils.isEmpty(levelField.getText().toString()))
		                		bag.getPlayer(last).setLevel("1");
	                	}
	                }	                			            
				}
				else{
					if (TextUtils.isEmpty(nameField.getText().toString())) {
						Toast toast = Toast.makeText(context, R.string.napaguardar, Toast.LENGTH_LONG);
						toast.show();
						return;
					}
					// This branch stores the name trimmed and upper-cased, unlike the others, and
					// defaults an empty level to "1".
					String name = nameField.getText().toString().trim().toUpperCase();
					String level;
					     				    	
                	bag.getPlayer(0).setName(name);
                	if (TextUtils.isEmpty(levelField.getText()))
                		level = "1";
					else
						level = levelField.getText().toString();
					bag.getPlayer(0).setLevel(level);
					if (!TextUtils.isEmpty(phoneField.getText()))
					bag.getPlayer(0).setPhone(phoneField.getText().toString());	
					if (!TextUtils.isEmpty(ageField.getText()))
					bag.getPlayer(0).setAge(Integer.parseInt(ageField.getText().toString()));   								
				}						               	    	            	    	    		            	    	    			
				// The bag is written before leaving, so the list activity starts only after the
				// file write has been attempted.
				saveBag(bag, mode);
				dialog.dismiss();
		        returnToBagActivity();	        				
			}
		});
		Button negativeButton = (Button) dialog.findViewById(R.id.botnegativo);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        dialog.dismiss();
		        returnToBagActivity();
			}
		});
		dialog.show();        
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editjug);

		Bundle extras = getIntent().getExtras(); 	   
		position   = extras.getInt("posicion");
		mode   = extras.getInt("r");
	    
		// The load and both save modes all use this one file name in app storage.
		fileName = "BolsaJug.bdj";
		ArrayList<Game> box = new ArrayList<Game>();
		nameField = (EditText) findViewById(R. id.editplayer);		
		ageField = (EditText) findViewById(R. id.editedad);		
		levelField = (EditText)findViewById(R.id.editnivel); 
		classificationView = (TextView)findViewById(R.id.clasific);
		phoneField = (EditText) findViewById(R.id.editelef);		
		gamesPlayedView = (TextView) findViewById(R.id.editpjug);		
		gamesWonView = (TextView) findViewById(R.id.editganad);		
		packsWonView = (TextView) findViewById(R.id.editpacgan);		
		packsPlayedView = (TextView)findViewById(R.id.editpacjug); 
		
		if (mode == 3 || mode == 4){
			bag = loadBag(fileName);
			if (position >=0)
				showPlayer(position);
		}
		
		// A new, empty player is appended when no existing player is shown.
		if (TextUtils.isEmpty(nameField.getText()) && bag.getPlayers() != null){
			int size = bag.getPlayers().size();
			// The new player's id is the list size before adding, e.g. 5 with five players, and it
			// starts at level "1".
			Player jugador= new Player(size, "", "", "", 0, box);
			jugador.setLevel("1");
			bag.getPlayers().add(jugador);
		}
		
		Button botLimpiar = (Button) findViewById(R.id.botLlamar);
		// Clears the shown player's games and resets the statistics.
		botLimpiar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				if (position == -1)
					return;
				Player shown = bag.getPlayer(position);
				// Clearing through subList empties the player's own list in place, so the bag
				// written on save holds no games for it.
				int size = bag.getPlayer(position).getGames().size();
				if (size > 0)
					bag.getPlayer(position).getGames().subList(0, size).clear();
				gamesPlayedView.setText("0");	
				gamesWonView.setText("0");
				packsWonView.setText("0");
				packsPlayedView.setText("0");
				classificationView.setText("0");
				// Marks the clear so a name change is skipped on save and the list activity is
				// told through "limpiado". The sort moves players, so position follows the shown one.
				cleared = 1;	
				sortPlayers();
				position = bag.getPlayers().indexOf(shown);
			}
		});	
	
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.e);
 
		// The banner is built in code and placed into the layout's container.
		LinearLayout layout = (LinearLayout) findViewById(R.id.banner_editjug);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
	    
	}
	
	@Override
	public void onDestroy() {
	    // The banner follows the activity lifecycle: pause, resume and destroy are all forwarded
	    // to it.
	    adView.destroy();
	    super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			// The back key asks whether to save; the dialog's buttons leave the screen.
			showSaveDialog();
			return true;
		}		
		// Every other key keeps its default handling.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPause() {
	    adView.pause();
	    super.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    adView.resume();
	}
}

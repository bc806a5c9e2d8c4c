package com.melvivia.forpadel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import padel.data.model.Bracket;
import padel.data.model.Game;
import padel.data.model.Player;

import com.melvivia.bagPlayers.PlayerBag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Edits the two players of the pair at "posicion" in a bracket. Players are picked from the bag
 * list or typed in, the bag and bracket are read from and written to internal storage, and then
 * the teams screen is reopened.
 */
public class ActivitySelecJug extends Activity{
	private String fileName;
	private String key;
	private Bracket bracket;
	private PlayerBag savedBag;
	private Bracket savedBracket;
	private PlayerBag bag;
	private Player pair1Player;
	private Player pair2Player;
	private EditText player1Input;
	private EditText player2Input;
	private Player selectedPlayer;
	private boolean started;
	private int slot1Index;
	private int slot2Index;
	private int completedGroups;
	private int position;
	private int slot1Chosen = -1;
	private int slot2Chosen = -1;
	private String player1Name;
	private String player2Name;
	/*-------------------------------------------------------------------
    * Método: loadBracket              Tipo devuelto: Bracket  
    *-------------------------------------------------------------------
    * Carga el fichero bracket obteniendolo desde el
    * directorio de ficheros de la aplicación en el almacenamiento
    * interno.
    -------------------------------------------------------------------*
    * Recibe: String filename, String key - clave - de estructura de almacenamiento
    * Devuelve: Bracket - variable - con datos cargados
    -----------------------------------------------------------------*/
    private Bracket loadBracket(String filename, String key) {
//		La clave de acceso indica el tipo de almacenamiento (MI). Solo se lee del almacenamiento interno.
		File f;
		//Procedemos a comprobar la clave de almacenamiento
		if ((key.equals("MI"))) {
			f = new File(getFilesDir(), filename);
		} else {
			Toast.makeText(getApplicationContext(),
					"No SD, no MI",
					Toast.LENGTH_LONG).show();
			// Any key other than "MI" returns the current field value, or null if nothing has been
			// loaded yet.
			return savedBracket;
		}
//		Preparamos la lectura del fichero en el almacenamiento interno
		try (FileInputStream fis = new FileInputStream(f);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			// The result is kept in the field, so on any read error the method returns whatever
			// was loaded before, which is null on the first call.
			savedBracket = (Bracket)ois.readObject();
		} catch(IOException e) {
			Toast.makeText(getApplicationContext(),
					"IOExcepcion: Read error",
					Toast.LENGTH_LONG).show();
		} catch (ClassNotFoundException ex) {
		      Toast.makeText(getApplicationContext(),
		    		  "ClassNotFoundExcepcion: Internal error. Class not found",
		    		  Toast.LENGTH_LONG).show();
		}
		return savedBracket;
	}//loadBracket
	
	/*-------------------------------------------------------------------
    * Método: loadBag                Tipo devuelto: PlayerBag  
    *-------------------------------------------------------------------
    * Carga el fichero bag obteniendolo desde el
    * directorio de ficheros de la aplicación en el almacenamiento
    * interno.
    -------------------------------------------------------------------*
    * Recibe: String key
    * Devuelve: PlayerBag - variable - con datos cargados
    -----------------------------------------------------------------*/
    private PlayerBag loadBag(String key) {
//		La clave de acceso indica el tipo de almacenamiento (MI). Solo se lee del almacenamiento interno.
		File f;
		//Procedemos a comprobar la clave de almacenamiento
		if ((key.equals("MI"))) {
			f = new File(getFilesDir(), "BolsaJug.bdj");
			// A missing file is not an error. The method returns the field, null on the first
			// call, and onCreate then builds an empty bag.
			if (!(f.exists())) {
				Toast.makeText(getApplicationContext(), R.string.aviso3,
						Toast.LENGTH_LONG).show();
				return savedBag;
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"No SD, no MI",
					Toast.LENGTH_LONG).show();
			return savedBag;
		}
//		Preparamos la lectura del fichero en el almacenamiento interno
		try (FileInputStream fis = new FileInputStream(f);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			savedBag = (PlayerBag)ois.readObject();
		} catch(IOException e) {
			Toast.makeText(getApplicationContext(),
					"IOExcepcion: Read error",
					Toast.LENGTH_LONG).show();
		} catch (ClassNotFoundException ex) {
		      Toast.makeText(getApplicationContext(),
		    		  "ClassNotFoundExcepcion: Error interno. No encuentra la clase",
		    		  Toast.LENGTH_LONG).show();
		} catch (NullPointerException num) {
			Toast.makeText(getApplicationContext(),
					"NullPointerException: Está vacío",
					Toast.LENGTH_LONG).show();
		}
		return savedBag;
	}//loadBag
	
	/*-------------------------------------------------------------------
    * Método: saveBag	              Tipo devuelto: void  
    *-------------------------------------------------------------------
    * Guarda el fichero que almacena las jugadoras en el almacenamiento interno.
    * El fichero anterior se renombra como backup .old y solo si el
    * renombrado tiene éxito se escribe el nuevo.
    -------------------------------------------------------------------*
    * Recibe: PlayerBag, String - estructura de almacenamiento
    * Devuelve: nada
    -----------------------------------------------------------------*/
    private void saveBag(PlayerBag bagToSave, String key) {
    	File f;
    	File old;
		// Any key other than "MI" writes nothing and shows no message.
		if ((key.equals("MI"))) {
			f = new File(getFilesDir(), "BolsaJug.bdj");
			old = new File(getFilesDir(), "BolsaJug.old");
			// The previous content is kept as BolsaJug.old, and the new file is written only when
			// that rename succeeds. The first save, with no BolsaJug.bdj yet, writes it directly.
			if (!f.exists() || f.renameTo(old)) {
				try {
					// File holds only a path, so f still names BolsaJug.bdj after the rename.
					f = new File(getFilesDir(), "BolsaJug.bdj");
					try (FileOutputStream fos = new FileOutputStream(f);
							ObjectOutputStream oos = new ObjectOutputStream(fos)) {
						oos.writeObject(bagToSave);
					}
					} catch (Exception ef) {
						Toast.makeText(getApplicationContext(),
								"Exception F.S.3",
								Toast.LENGTH_LONG).show();
					}//try-catch
			}//Renamed BD String
		}
	}//saveBag
    /*-------------------------------------------------------------------
     * Method:           saveBracket              Return type: void  
     *-------------------------------------------------------------------
     * Save the file to the location specified by the key received.
     *-------------------------------------------------------------------
     * Receive: String (key - storage structure)
     * 			Bracket bracketToSave - object to save
     * Return: Nothing
     -----------------------------------------------------------------*/
     private void saveBracket(String key, Bracket bracketToSave)
     {
			if ((key.equals("MI"))) {
    		    try {
		    		// The bracket file is overwritten in place, with no backup copy of the kind
		    		// saveBag keeps.
		    		File f = new File(getFilesDir(), fileName);
    	    	    try (FileOutputStream fos = new FileOutputStream(f);
    	            		ObjectOutputStream oos = new ObjectOutputStream(fos)) {
    	            	oos.writeObject(bracketToSave);
    	            }
 	    	    } catch (Exception ef) {
					Toast.makeText(getApplicationContext(),
							"Excepcion al guardar",
							Toast.LENGTH_LONG).show();
 	    	    }//try-catch
 	    	}
     }//saveBracket
     /*-------------------------------------------------------------------
      * Method:           hasMatches        Return type: boolean  
      *-------------------------------------------------------------------
      * Check if the group is started.
      *-------------------------------------------------------------------
      * Receive: nothing
      * Return: boolean
      -----------------------------------------------------------------*/
      private boolean hasMatches()
      {
  		//
  		//	Busqueda para ver si alguno de los grupos ya tiene partidos (no se puede editar)
  		//
		for (int i = 0; i < bracket.getGroups().size(); i++) {
			if (bracket.getGroups().get(i).getSets().size() > 0) {
		        // started is a field that is never cleared, so once a match is found it stays true
		        // for the life of the activity.
		        started = true;
		        break;
			}
		}
		return (started);
      }//hasMatches
      /*-------------------------------------------------------------------
       * Method:           allGroupsDone        Return type: boolean  
       *-------------------------------------------------------------------
       * Traverse the groups and determine whether all groups are over.
       *-------------------------------------------------------------------
       * Receive: nothing
       * Return: boolean
       -----------------------------------------------------------------*/
       private boolean allGroupsDone()
       {
  		//
  		//	Busqueda para todos los grupos si se han completado (no se puede editar)
  		//
  		for (int i = 0; i < bracket.getGroups().size(); i++) {
  			if (bracket.getGroups().get(i).isFinished()) {
  				// completedGroups is a field and is never reset here, so the count is right only
  				// on the first call; onCreate calls this once.
  				completedGroups++;
  			}
  		}//for
  		// With no groups at all, 0 equals 0 and every group counts as finished, which locks the
  		// screen.
  		return completedGroups == bracket.getGroups().size();
       }//allGroupsDone
       /*-------------------------------------------------------------------
        * Method:           isNameFree        Return type: boolean  
        *-------------------------------------------------------------------
        * Check if the value entered in the field is already being used
        *-------------------------------------------------------------------
        * Receive: name
        * Return: boolean
        -----------------------------------------------------------------*/
       private boolean isNameFree(String name)
       {
    	 // Identical text in both fields, including both empty, clears both fields before the
    	 // check.
    	 if (player1Input.getText().toString().equals(player2Input.getText().toString())) {
 			player1Input.setText("");
 			player2Input.setText("");
 		 }//reset
  		boolean isFree = true;
 		// The name is compared with every name in every pair, including the pair being edited,
 		// using exact, case-sensitive equals.
 		for (int i = 0; i < bracket.getPairs().size(); i++) {
 			if (bracket.getPairs().get(i).getPlayerA().getName().equals(name)) {
 				isFree = false;
 				break;
 			} else if (bracket.getPairs().get(i).getPlayerB().getName().equals(name)) {
 				isFree = false;
 				break;
 			}
 		}//for
 		return isFree;
       }//isNameFree
       
       /**
        * The file name and key are passed back under "name" and "clave". finish() keeps this
        * screen from staying below the teams screen.
        */
       private void openTeams() {
			Bundle bundle = new Bundle();
			bundle.putString("name", fileName);
			bundle.putString("clave", key);
			Intent i = new Intent();
			i.putExtras(bundle);
			i.setClass(getApplicationContext(), 
					ActivityEquipos.class);
			startActivity(i);
			finish();
		}
       /*-------------------------------------------------------------------
 	   * Método: playerExists            Tipo devuelto: boolean  
 	   *-------------------------------------------------------------------
 	   * Verifica si una jugadora con ese nombre se encuentra ya en la bolsa
 	   * de jugadoras
 	   -------------------------------------------------------------------*
 	   * Recibe: String nombreJugadora
 	   * Devuelve: exists - jugadora ya existe o no
 	   -------------------------------------------------------------------
 	   * Envía: nada
 	   -----------------------------------------------------------------*/
 	    private boolean playerExists(String playerName){
 			boolean exists = false;
 			if (bag != null) {
 				// This is an exact, case-sensitive match over the whole bag; a null bag means no
 				// player exists.
 				for (int posi = 0; posi < bag.getPlayers().size(); posi++) {
 					if (bag.getPlayers().get(posi).getName()
 							.equals(playerName)) {
 						exists = true;
 					}//if-else
 				}//for
 			}//if else
 			return exists;
 		}//playerExists

 	    /**
 	     * Gives the first bag player with that name an entry for this bracket, unless it already
 	     * has one.
 	     */
 	    private void addBracketGame(String playerName) {
 	    	for (Player player : bag.getPlayers()) {
 	    		if (player.getName().equals(playerName)) {
 	    			if (player.getGameIndex(fileName) < 0)
 	    				player.getGames().add(new Game(fileName, 0, 0, false, 0));
 	    			break;
 	    		}
 	    	}
 	    }//addBracketGame

 	    // Muestra un aviso largo centrado en la pantalla
 	    private void showCenteredToast(String message) {
 	    	Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
 	    	toast.setGravity(Gravity.CENTER, 0, 0);
 	    	toast.show();
 	    }//showCenteredToast

       private class PlayerAdapter extends ArrayAdapter<Player>
       {
   			final Activity activity;
   			PlayerAdapter(Activity activity){
   				// Passing bag.getPlayers() itself keeps list positions equal to bag indexes, which
   				// slot1Index and slot2Index rely on. The layout given here is not used for rows,
   				// because getView inflates its own.
   				super(
					activity,
					R.layout.listitem_jugador_bd,
					bag.getPlayers()
   					);
   				this.activity = activity;
   			}//PlayerAdapter
   			
   			class ViewHolder{//ViewHolder
   				TextView nameView;
   				TextView levelView;
   				TextView rankingView;
   			}//View Holder
   			
   			@Override
   		    public View getView(int position, View convertView, ViewGroup parent) 
   		    {
   				View rowView = convertView;
   				ViewHolder viewHolder;
   				
   				// Rows are recycled, and the ViewHolder saves the findViewById lookups on reused
   				// rows.
   				if (rowView == null){
   					//Inflate
   					LayoutInflater inflater =
   							activity.getLayoutInflater();
   					rowView =
   							inflater.inflate(
   									R.layout.listitem_selecjug,
   									parent,
   									false);
   					//ViewHolder to applicate for positions
   					viewHolder = new ViewHolder();
   					viewHolder.nameView =
   							(TextView)
   							rowView.findViewById(
   									R.id.nombreJ);
   					viewHolder.levelView =
   							(TextView)
   							rowView.findViewById(
   									R.id.nivelValor);
   					viewHolder.rankingView =
   							(TextView)
   							rowView.findViewById(
   									R.id.rankinValor);
   					rowView.setTag(viewHolder);
   				}else{
   					viewHolder = (ViewHolder)
   							rowView.getTag();
   				}//if else
   				
   				viewHolder.nameView.setText(
   						bag.getPlayers().get(position).getName());
   				viewHolder.levelView.setText(
   						bag.getPlayers().get(position).getLevel());
   				// The ranking is turned into text because setText with an int would look it up as
   				// a string resource id.
   				String rank = Integer.toString(
   						bag.getPlayers().get(position).getRanking());
   			    viewHolder.rankingView.setText(rank);
   			    
   			    return rowView;
   		    }//getView
   		}//Adaptador
      
      
      @Override
	  protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_selec_jug);
			//
			//	Recoger los parametros enviados mediante Bundle con el Intent
			//
			Bundle bundle = getIntent().getExtras();
			position = bundle.getInt("posicion");
			key = bundle.getString("clave");
			fileName = bundle.getString("archivo");
			// JUGADOR1 and JUGADOR2 are later compared with equals(""), so the caller must send
			// them, as an empty string when the slot has no player.
			player1Name = bundle.getString("JUGADOR1");
			player2Name = bundle.getString("JUGADOR2");
			/*
			 *  Carga la bolsa desde el fichero almacenado. Y despues carga el objeto bracket, que contiene las
			 *  parejas y los grupos. Finalmente se inicializan todos los objetos que recogen literales.
			 * 
			 * */
			bag = loadBag(key);//Recuperamos el objeto Bag
	 		// The bag must exist so that typed names can be added to it. This empty one lives only
	 		// in memory until a save writes it.
	 		if (bag == null) {//SavedBag = null al no existir.
	 			//Debe existir para poder realizar modificaciones
	 			ArrayList<Player>	bolsa = new ArrayList<Player>();
				bag = new PlayerBag(bolsa);
	 		}//null
			// Everything below needs a loaded bracket that holds a pair at position.
			bracket = loadBracket(fileName, key);//Recuperamos el objeto bracket
			Button teamsSaveButton =
					(Button) findViewById(R.id.salvaequipo);
			ListView lSelecJugadora = (ListView) findViewById(R.id.listaselec);
			TextView teamTitleLabel = (TextView) findViewById(R.id.titulo_equipos);
			// The title shows the 1-based pair number, so position 0 shows 1.
			teamTitleLabel.setText((teamTitleLabel.getText().toString()) +
					(position + 1));
			player1Input = (EditText) findViewById(R.id.textJ1);
			player2Input = (EditText) findViewById(R.id.textJ2);
			//
			//	Escribir en los hints para que se sepa in situ el equipo seleccionado
			//
			String jugadora1 = bracket.getPairs().get(position).getPlayerA().getName();
			// The current names go into the hints, not the text, so the fields start empty and an
			// empty field means that player is kept.
			player1Input.setHint(jugadora1);
			String jugadora2 = bracket.getPairs().get(position).getPlayerB().getName();
			player2Input.setHint(jugadora2);
			//
			//	Recogemos de la pareja las jugadoras del equipo para ahora poder
			//	escribir en los editText cada una si queremos cambiar los miembros del equipo
			//
			pair1Player = bracket.getPairs().get(position).getPlayerA();
			pair2Player = bracket.getPairs().get(position).getPlayerB();
			//
			//	En estas condiciones de grupos terminados o empezados:
			//	1.- Los buttons-EditText-list se bloquean.
			//	2.- No se puede editar texto.
			//
			if ((allGroupsDone()) || (hasMatches())) {
				// Once any group has matches or all groups are finished, the players of a pair
				// cannot be changed.
				player1Input.setEnabled(false);
				player2Input.setEnabled(false);
				lSelecJugadora.setEnabled(false);
				teamsSaveButton.setEnabled(false);
				// started is set only inside hasMatches, which the || skips once allGroupsDone is
				// true, so this notice appears only when some group has matches but not every
				// group is finished.
				if (started) {
			    	String empezado = getResources().getString(
			    			R.string.empezada);
			    	showCenteredToast(empezado);
				}
			}

			
			
			//Botón Guardar Equipos
			teamsSaveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Typed names are trimmed and upper-cased before they are used as bag names.
					final String j1 = player1Input.getText().toString().trim();
					final String j2 = player2Input.getText().toString().trim();
					String jugadora1 = j1.toUpperCase();
					String jugadora2 = j2.toUpperCase();

					// An empty field keeps the current player of that slot; with both fields empty
					// nothing changes.
					if ((!TextUtils.isEmpty(player1Input.getText()))
							|| (!TextUtils.isEmpty(player2Input.getText()))) {
						if ((!TextUtils.isEmpty(player1Input.getText()))
							&& (!TextUtils.isEmpty(player2Input.getText()))) {

							// Quitar el partido de las jugadoras anteriores si han cambiado
							if ((!(player1Name).equals("")) && (!(player2Name).equals(""))
									&& (bag != null) && (bag.getPlayers().size() > 0)) {
								// When the slot now names another player, the game entry for this
								// bracket file is removed from the previous player, if it has one.
								// The raw field text is compared, so a change of case alone counts
								// as a change.
								if (!(player1Input.getText().toString().equals(player1Name))) {

									for (int i = 0; i < bag.getPlayers().size(); i++) {

										if (bag.getPlayers().get(i).getName().equals(player1Name)) {
											int j = bag.getPlayers().get(i).getGameIndex(fileName);
											if (j >= 0) bag.getPlayers().get(i).getGames().remove(j);
											// Only the first player with that name loses the
											// entry.
											break;
										}
									}
								}
								if ((!(player2Input.getText().toString().equals(player2Name)))
										&& (bag != null) && (bag.getPlayers().size() > 0)) {

									for (int i = 0; i < bag.getPlayers().size(); i++) {
										if (bag.getPlayers().get(i).getName().equals(player2Name)) {
											int j = bag.getPlayers().get(i).getGameIndex(fileName);
											if (j >= 0) bag.getPlayers().get(i).getGames().remove(j);
											break;
										}
									}
								}
								// The bag is saved here after the old entries are removed, and
								// again at the end of this branch with the new ones.
								saveBag(bag, key);
							}
							// -1 means the name was typed. Any other value means it was picked
							// from the list, and slot1Index or slot2Index gives its bag index.
							if ((slot1Chosen == -1) && (slot2Chosen == -1)) {
								Game partido = new Game(fileName,
										0, 0, false,
										0);
								ArrayList<Game> juegos =
										new ArrayList<Game>();
								juegos.add(partido);
								bracket.getPairs().get(position).getPlayerA().setName(jugadora1);
								if (!playerExists(jugadora1)) {
									// The first argument is the bag size before adding. For a bag
									// of 5 the new player gets 5, which matches its index as long
									// as players are only appended.
									Player player = new Player(bag.getPlayers().size(),
											jugadora1, "1", "", 0,
											juegos);
									bag.addPlayer(player);
								} else addBracketGame(jugadora1);
								// Each new player gets a fresh Game and a fresh list, so the two
								// players never share one games list.
								partido = new Game(fileName,
										0, 0, false,
										0);
								juegos =
										new ArrayList<Game>();
								juegos.add(partido);
								bracket.getPairs().get(position).getPlayerB().setName(jugadora2);
								if (!playerExists(jugadora2)) {
									Player player = new Player(bag.getPlayers().size(),
											jugadora2, "1", "", 0,
											juegos);
									bag.addPlayer(player);
								} else addBracketGame(jugadora2);
							} else if ((slot1Chosen == -1) && (slot2Chosen != -1)) {
								bracket.getPairs().get(position).getPlayerA().setName(jugadora1);
								if (!playerExists(jugadora1)) {
									Game partido = new Game(fileName,
											0, 0, false,
											0);
									ArrayList<Game> juegos =
											new ArrayList<Game>();
									juegos.add(partido);
									Player player = new Player(bag.getPlayers().size(),
											jugadora1, "1", "", 0,
											juegos);
									bag.addPlayer(player);
								} else addBracketGame(jugadora1);
								Game partido = new Game(fileName,
										0, 0, false,
										0);
								// slot2Index is the bag index of the player picked for slot B.
								bag.getPlayers().get(slot2Index).getGames().add(partido);
							} else if ((slot1Chosen != -1) && (slot2Chosen == -1)) {
								bracket.getPairs().get(position).getPlayerB().setName(jugadora2);
								Game partido = new Game(fileName,
										0, 0, false,
										0);
								bag.getPlayers().get(slot1Index).getGames().add(partido);
								if (!playerExists(jugadora2)) {
									partido = new Game(fileName,
											0, 0, false,
											0);
									ArrayList<Game> juegos =
											new ArrayList<Game>();
									juegos.add(partido);
									Player player = new Player(bag.getPlayers().size(),
											jugadora2, "1", "", 0,
											juegos);
									bag.addPlayer(player);
								} else addBracketGame(jugadora2);
							} else if ((slot1Chosen != -1) && (slot2Chosen != -1)) {
								// The loop adds one new game entry for this bracket file to each
								// picked player, slot A on the first pass and slot B on the
								// second.
								for (int i = 1; i < 3; i++) {

									if (i == 1) {
										Game partido = new Game(fileName,
												0, 0, false,
												0);
										bag.getPlayers().get(slot1Index).getGames().add(partido);
									} else if (i == 2) {
										Game partido = new Game(fileName,
												0, 0, false,
												0);
										bag.getPlayers().get(slot2Index).getGames().add(partido);
									}
								}
							}
							saveBag(bag, key);
						} else if ((!TextUtils.isEmpty(player1Input.getText()))
								&& (TextUtils.isEmpty(player2Input.getText()))) {

							if (!(player1Name).equals("")) {
								if (!(player1Input.getText().toString().equals(player1Name))){


									for (int i = 0; i < bag.getPlayers().size(); i++) {

										if (bag.getPlayers().get(i).getName().equals(player1Name)) {
											int j = bag.getPlayers().get(i).getGameIndex(fileName);
											if (j >= 0) bag.getPlayers().get(i).getGames().remove(j);
											break;
										}
									}
								}
							}
							if (slot1Chosen == -1) {
								Game partido = new Game(fileName,
										0, 0, false,
										0);
								ArrayList<Game> juegos =
										new ArrayList<Game>();
								juegos.add(partido);
								bracket.getPairs().get(position).getPlayerA().setName(jugadora1);
								if (!playerExists(jugadora1)) {
									Player player = new Player(bag.getPlayers().size(),
											jugadora1, "1", "", 0, juegos);
									bag.addPlayer(player);
									saveBag(bag, key);
								} else {
									addBracketGame(jugadora1);
									saveBag(bag, key);
								}

							} else {
								Game partido = new Game(fileName, 0, 0, false,
										0);
								bag.getPlayers().get(slot1Index).getGames().add(partido);
								saveBag(bag, key);
							}
						} else if ((TextUtils.isEmpty(player1Input.getText()))
								&& (!TextUtils.isEmpty(player2Input.getText()))) {

							if (!(player2Name).equals("")) {
								if (!(player2Input.getText().toString().equals(player2Name))) {

									for (int i = 0; i < bag.getPlayers().size(); i++) {
										if (bag.getPlayers().get(i).getName().equals(player2Name)) {
											int j = bag.getPlayers().get(i).getGameIndex(fileName);
											if (j >= 0) bag.getPlayers().get(i).getGames().remove(j);
											break;
										}
									}
								}
							}
							if (slot2Chosen == -1) {
								Game partido = new Game(fileName,
										0, 0, false,
										0);
								ArrayList<Game> juegos =
										new ArrayList<Game>();
								juegos.add(partido);
								bracket.getPairs().get(position).getPlayerB().setName(jugadora2);
								if (!playerExists(jugadora2)) {
									Player player = new Player(bag.getPlayers().size(),
											jugadora2, "1", "", 0, juegos);
									bag.addPlayer(player);
									saveBag(bag, key);
								} else {
									addBracketGame(jugadora2);
									saveBag(bag, key);
								}

							} else {
								Game partido = new Game(fileName, 0, 0, false,
										0);
								bag.getPlayers().get(slot2Index).getGames().add(partido);
								saveBag(bag, key);
							}
						}
						// The bracket is saved only when at least one field has text; otherwise
						// nothing is written.
						saveBracket(key, bracket);
					}//if nested

					// This returns to the teams screen in every case, whether anything was saved
					// or not.
					openTeams();
				}//onClick
			}//implements
                    );
			//If the bag exists
			if (bag != null) {				
				PlayerAdapter adaptador =
						new PlayerAdapter(this);
				lSelecJugadora.setAdapter(adaptador);
				/*
				 * Seleccionaremos una jugadora del listview y 
				 * antes de rellenar comprobamos que no está
				 * en otro hueco
				 * */
				lSelecJugadora.setOnItemClickListener(
					new AdapterView.OnItemClickListener(){
					
						
						@Override
						public void onItemClick(AdapterView<?> paren,
								View view, int posicion,
								long number) {
								// posicion indexes the same list the adapter shows, so it is also
								// the player's index in the bag.
								selectedPlayer = bag.getPlayers().get(posicion);
								String jugadora1Ex =
										getResources().getString(
												R.string.jugadoraexiste);
								String jugadora2Ex =
										getResources().getString(
												R.string.jugadorbexiste);
								String jugadoraO =
										getResources().getString(
												R.string.jugadoraob);
								//
								//	Se comprueba en que editText esta el foco para saber
								//	en que hueco va el nombre seleccionado del listView.
								//	Si el hueco-EditText para la jugadora A tiene el foco
								//	se rellena con el nombre seleccionado del listView.
								//	Se verifica si el nombre no esta utilizado ya en alguna plaza (sea A o B).
								//	
								if (player1Input.hasFocus()) {
									if (isNameFree(selectedPlayer.getName())) {
										slot1Index = posicion;
										player1Input.setText(selectedPlayer.getName());
										// This renames the player taken from the pair in onCreate
										// right away, so isNameFree now sees this name as used.
										// The change reaches the file only when the save button
										// runs saveBracket.
										pair1Player.setName(selectedPlayer.getName());
										// Only -1 versus any other value matters; 1 and 2 just
										// mark the slot as picked from the list.
										slot1Chosen = 1;
										// Focus moves to slot B so that the next pick from the
										// list fills it.
										player2Input.requestFocus();
									}else{
										showCenteredToast(jugadora1Ex);
									}//if-else
								} else if (player2Input.hasFocus()){
									if (isNameFree(selectedPlayer.getName())) {
										slot2Index = posicion;
										player2Input.setText(selectedPlayer.getName());
										pair2Player.setName(selectedPlayer.getName());
										slot2Chosen = 2;
									}else{
										showCenteredToast(jugadora2Ex);
									}//if-else
								} else {
									//En caso de no estar ninguno de los dos seleccionados
									//se avisa a la usuaria.
									Toast.makeText(ActivitySelecJug.this, jugadoraO,
											Toast.LENGTH_LONG).show();
								}
						}
					}
				);
			}//bag != null
		}//onCreate

		@Override
		public boolean onKeyDown(int keyCode,KeyEvent event){
			// Back goes to the teams screen the same way openTeams does, without saving.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				Bundle bundle = new Bundle();
				bundle.putString("name", fileName);
				bundle.putString("clave", key);
				Intent i = new Intent();
				i.putExtras(bundle);
				i.setClass(getApplicationContext(), ActivityEquipos.class);
				startActivity(i);
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
}//CLASS ActivitySelecJug

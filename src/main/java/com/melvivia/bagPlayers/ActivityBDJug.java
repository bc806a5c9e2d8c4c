/*
 * Shows the saved bag of padel players as a list. From it the user can open a player for editing,
 * add a player, delete one after confirming, or phone one. onCreate checks whether the bag file
 * exists in internal storage and reads it or creates an empty one. It then sorts the players by
 * level, writes them back and binds the shared player list to an adapter. The mode code from the
 * existence check (3 for an existing file, 4 for a new one) is kept in permiso and decides how
 * each later save writes the file.
 */
package com.melvivia.bagPlayers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import padel.data.model.Player;

import com.melvivia.forpadel.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ActivityBDJug extends Activity {
    /**
     * Kept so the anonymous listeners below can reach the activity as a Context for dialogs and
     * toasts.
     */
    private final Context context = this;
    private String nombreFichero;
    /**
     * bolsa is the bag shown and saved; bolsaLeida is only the target of leerBolsa, whose returned
     * value onCreate copies into bolsa.
     */
    private PlayerBag bolsa, bolsaLeida;
    private ArrayList<Player> jugadores;
    /**
     * Set by comprobarBolsa to 3 when the file is found and to 4 otherwise.
     */
    private int estadoFichero;
    /**
     * Holds that 3 or 4 for the life of the screen. Each salvarBolsa call that uses it takes it as
     * the write mode, and it is also forwarded as "r" to the edit screen.
     */
    private int permiso;

    /**
     * On a read or class error this shows a toast and returns whatever bolsaLeida already held,
     * which is null if nothing was read before. onCreate then closes the screen.
     */
    private PlayerBag leerBolsa(String file) {
        try {
            // Resolves the name against the app's internal files directory, the same directory
            // whose names comprobarBolsa lists.
            File basDat = new File(getFilesDir(), file);
            try (FileInputStream fl = new FileInputStream(basDat);
                    ObjectInputStream os = new ObjectInputStream(fl)) {
                bolsaLeida = (PlayerBag) os.readObject();
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(),"IOExcepcion: Read error MI", Toast.LENGTH_LONG).show();
        } catch (ClassNotFoundException e) {
            Toast.makeText(getApplicationContext(),"ClassNotFoundExcepcion: Internal error. Class not found", Toast.LENGTH_LONG).show();
        }
        return bolsaLeida;
    }
    /**
     * Scans the app's internal file names for an exact match. Inside the loop, 4 is written after
     * each name that does not match, and the break on a match leaves 3. The result is therefore 3
     * only if some name equals dirEntera, while an empty directory gives 4 through the else
     * branch. Example: files a and BolsaJug.bdj give 4 after a, then 3 at the match.
     */
    private int comprobarBolsa(String dirEntera){
        String [] listaFich = this.fileList();

        if (this.fileList().length > 0 && this.fileList() != null){

            for (int i = 0; i < this.fileList().length; i++){
                if (dirEntera.equals(listaFich[i])){
                    estadoFichero = 3;
                    break;
                }
                estadoFichero = 4;
            }
        }
        else{
            estadoFichero = 4;
        }

        return estadoFichero;
    }

    /**
     * Writes the bag with Java serialization according to the mode. Mode 2 writes to app-specific
     * external storage, 3 first moves the existing internal file aside and then writes a new one,
     * and 4 writes the internal file directly. Any other mode writes nothing. A failed write shows
     * a toast and returns without rethrowing, so the caller carries on with the changes only in
     * memory.
     */
    private void salvarBolsa(PlayerBag bolsa, int rpermiso, String nombreFichero){

        switch (rpermiso){
            case 2:
                try {
                    File basdatex = new File(getExternalFilesDir(null), nombreFichero);
                    try (FileOutputStream fos = new FileOutputStream(basdatex);
                            ObjectOutputStream os = new ObjectOutputStream(fos)) {
                        os.writeObject(bolsa);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.nopermiso), Toast.LENGTH_LONG).show();
                    return;
                }
                break;
            case 3:
                // Moving the current file aside first keeps the previously saved bag under the
                // name BolsaJug.old.
                File rfile = new File(getFilesDir(), "BolsaJug.old");
                File sfile = new File(getFilesDir(), nombreFichero);
                // If the rename fails, nothing is written and no message is shown, so the file
                // keeps its previous contents.
                if (!sfile.renameTo(rfile)) {
                    return;
                }else{
                    try {
                        File basDat = new File(getFilesDir(), nombreFichero);
                        try (FileOutputStream fos = new FileOutputStream(basDat);
                                ObjectOutputStream os = new ObjectOutputStream(fos)) {
                            os.writeObject(bolsa);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(),"Exception F.S.3", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                break;
            case 4:
                try {
                    File basDat = new File(getFilesDir(), nombreFichero);
                    try (FileOutputStream fos = new FileOutputStream(basDat);
                            ObjectOutputStream os = new ObjectOutputStream(fos)) {
                        os.writeObject(bolsa);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),"Exception F.S.4", Toast.LENGTH_LONG).show();
                    return;
                }
                break;
        }
    }

    /**
     * Sorts the bag in place by descending level value with an exchange sort. Each position i is
     * swapped with every later player whose level is higher, so after pass i the highest remaining
     * level sits at i. Example: levels 2, 5, 3 become 5, 2, 3 after i = 0 and 5, 3, 2 after i = 1.
     * Equal levels are never swapped directly, though their order can still change through other
     * swaps. The sorted bag is then saved with the current mode.
     */
    private void ordenar_grabar(){
        // ordenar jugadores por nivel
        Player temp ;
        for (int i = 0; i < bolsa.getPlayers().size() - 1; i++){
            for (int j = i + 1; j < bolsa.getPlayers().size(); j++){
                if (bolsa.getPlayer(i).getLevelValue() < bolsa.getPlayer(j).getLevelValue()){
                    temp = bolsa.getPlayer(i);
                    bolsa.getPlayers().set(i,bolsa.getPlayer(j));
                    bolsa.getPlayers().set(j,temp);
                }
            }
        }
        // grabar
        salvarBolsa(bolsa, permiso, nombreFichero);
    }

    /**
     * Wraps the still-empty jugadores list in a new bag and writes it with mode 4, a plain write
     * with no backup, since no file exists yet.
     */
    private void creabolsa(){
        // crear y grabar una bolsa sin jugadores
        bolsa = new PlayerBag(jugadores);
        salvarBolsa(bolsa, 4, nombreFichero);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bdjug);

        jugadores = new ArrayList<Player>();
        bolsa = new PlayerBag(jugadores);

        nombreFichero = "BolsaJug.bdj";
        // comprobar si el fichero existe.  Devuelve 3 o 4
        permiso = comprobarBolsa(nombreFichero);

        // si existe el fichero leerlo
        if (permiso == 3){bolsa = leerBolsa(nombreFichero);}
        // A file that cannot be read closes the screen after leerBolsa's toast.
        if (bolsa == null) {finish(); return;}
        // Si hay que crear el fichero por primera vez
        if (permiso == 4) {creabolsa();}

        // After creabolsa the bag is empty, so only a bag read from the file is sorted and
        // rewritten at start.
        if (bolsa != null) {
            if (bolsa.getPlayers().size() > 0) {
                ordenar_grabar();
            }
        }

        final ListView listView = (ListView) findViewById(R.id.listBasDat);
        // The adapter is built on the same list object that bolsa holds, so a removal from
        // bolsa.getPlayers() appears after notifyDataSetChanged without building a new adapter.
        final PlayerAdapter adapter = new PlayerAdapter(this);
        listView.setAdapter(adapter);

        // onItemClick
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is the row index in the level-sorted list, which matches the saved
                // order because ordenar_grabar wrote that order at start. finish then closes this
                // screen instead of leaving it open behind the editor.
                Bundle paquete = new Bundle();
                paquete.putString("clave", "MI");
                paquete.putInt("posicion", position);
                paquete.putInt("r", permiso);
                Intent it = new Intent(getApplicationContext(), ActivityEditJug.class);
                it.putExtras(paquete);
                startActivity(it);
                finish();
            }
        });

        // onItemLongClick
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                                                    // The dialog cannot be cancelled with back or an
                                                    // outside tap, so it closes only through its two
                                                    // buttons.
                                                    final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Translucent);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setCancelable(false);
                                                    dialog.setContentView(R.layout.dialog_dosbotones);
                                                    TextView texto = (TextView) dialog.findViewById(R.id.titulo);
                                                    texto.setText(getResources().getString(R.string.borrarplayer));
                                                    texto = (TextView) dialog.findViewById(R.id.mensaje);
                                                    texto.setText(getResources().getString(R.string.seguro) + " " + bolsa.getPlayers().get(position).getName() + "?");
                                                    Button botonPositivo = (Button) dialog.findViewById(R.id.botpositivo);
                                                    botonPositivo.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // Removes the player, saves with the current mode,
                                                            // then refreshes the list. With mode 3, each
                                                            // deletion also moves the previous file to
                                                            // BolsaJug.old.
                                                            bolsa.getPlayers().remove(position);
                                                            salvarBolsa(bolsa, permiso, nombreFichero);
                                                            adapter.notifyDataSetChanged();
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    Button botonNegativo = (Button) dialog.findViewById(R.id.botnegativo);
                                                    botonNegativo.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                                    dialog.show();
                                                    // Handled, so lifting the finger is not also a tap.
                                                    return true;
                                                }
                                            }
        );

        // Boton nuevo jugador
        Button bt = (Button)findViewById(R.id.nuevojug);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle paquete = new Bundle();
                paquete.putString("clave", "MI");
                // -1 cannot be a row index. It goes in the same slot where onItemClick sends a
                // real index, which keeps adding apart from editing.
                paquete.putInt("posicion", -1);
                paquete.putInt("r", permiso);
                Intent it = new Intent(getApplicationContext(), ActivityEditJug.class);
                it.putExtras(paquete);
                startActivity(it);
                finish();
            }
        });
    }

    /**
     * Renders each player row from bolsa's list. The constructor hands that list to ArrayAdapter,
     * so the row count and the items follow it.
     */
    private class PlayerAdapter extends ArrayAdapter<Player> {

        Activity activity;

        PlayerAdapter(Activity a) {
            // bolsa must already hold its final bag here, because replacing bolsa later would
            // leave the adapter on the old list.
            super(a, R.layout.listitem_jugador_bd, bolsa.getPlayers());
            activity = a;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int rnk= 0;
            ViewHolder holder;
            // Rows are recycled. A new row is inflated and its views are cached once in a
            // ViewHolder stored as its tag, and a reused row takes the cached views instead of
            // searching again.
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.listitem_jugador_bd, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.nombreJ);
                holder.levelView = (TextView) convertView.findViewById(R.id.nivelValor);
                holder.rankingView = (TextView) convertView.findViewById(R.id.rankinValor);
                holder.phoneButton = (Button) convertView.findViewById(R.id.telefon);
                convertView.setTag(holder);
            } else {holder= (ViewHolder) convertView.getTag();}
            holder.nameView.setText( bolsa.getPlayer(position).getName());
            holder.levelView.setText( bolsa.getPlayer(position).getLevel() );
            // The ranking is the sum of points over the player's games; for example, games worth
            // 3, 1 and 2 points show 6. Any exception during the sum, such as from a missing games
            // list, shows 0 instead.
            try {
                for (int i = 0; i < bolsa.getPlayer(position).getGames().size(); i++) {
                    rnk = rnk + bolsa.getPlayer(position).getGames().get(i).getPoints();
                }
                holder.rankingView.setText(Integer.toString(rnk));
            } catch (Exception e) {
                holder.rankingView.setText("0");
            }
            // The listener is set again on every bind because otherwise a recycled row's button
            // would still call the player from its previous position.
            holder.phoneButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String telefon = bolsa.getPlayer(position).getPhone();
                    // An empty number shows a message instead of dialing.
                    if(telefon.equals("") )
                    {
                        Toast.makeText(context, R.string.nonumero,Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + telefon));
                        // ACTION_CALL dials directly and needs the CALL_PHONE permission at
                        // runtime from API 23 on. Without it, the permission is requested and the
                        // intent built for this tap is dropped, so no call is placed.
                        if (context.checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED &&
                                Build.VERSION.SDK_INT >= 23) {
                            requestCallPermission();
                        } else {
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Requests CALL_PHONE with request code 2. When Android reports that an explanation should be
     * shown, an explanatory dialog appears first and the request is made from its button.
     */
    private void requestCallPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(ActivityBDJug.this,android.Manifest.permission.CALL_PHONE)) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.titpertelef))
                    .setMessage(getResources().getString(R.string.pertelef))
                    .setPositiveButton(getResources().getString(R.string.vale), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE},2);
                        }
                    })
                    .show();

        } else {
            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE},2);
        }
    }

    /**
     * Caches one row's views; getView stores it as the row's tag.
     */
    private class ViewHolder {
        TextView nameView;
        TextView levelView;
        TextView rankingView;
        Button phoneButton;
    }
}

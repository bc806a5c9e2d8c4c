/*
 * Robolectric tests for ActivityCargar and ActivityAyuda. The first test saves two competitions
 * alongside the licence and player-pool files and checks that the list shows only the
 * competitions, and that tapping one opens it. The second test checks that the help screen shows
 * the ayuda string.
 */
package com.melvivia.forpadel;

import static com.melvivia.forpadel.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Loading a saved competition (ActivityCargar) and the help screen (ActivityAyuda). */
@RunWith(RobolectricTestRunner.class)
public class LoadAndHelpTest {

    @Test
    public void loadListsOnlySavedCompetitionsAndOpensTheTappedOne() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // Accepting the EULA writes EULA.lic, one of the files the list must hide.
        tap(dialog(), R.id.botpositivo);
        createLeague("Liga1", 4);
        createLeague("Liga2", 3);
        // Opening the player list writes BolsaJug.bdj, and BolsaJug.old is created by hand, so all
        // three excluded names exist on disk.
        openPlayerList();
        assertTrue(file("BolsaJug.bdj").exists());
        assertTrue(file("BolsaJug.old").createNewFile());

        tap(main, R.id.boton_cargar);
        ActivityCargar cargar = follow(main, ActivityCargar.class);
        ListView list = cargar.findViewById(R.id.lista_ligas);
        ArrayList<Object> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(list.getAdapter().getItem(i));
        assertEquals(Arrays.asList("Liga1", "Liga2"), shown);

        // Position 1 is Liga2 after sorting, which was created with 3 pairs.
        list.performItemClick(null, 1, 1);
        ActivityLiga liga = follow(cargar, ActivityLiga.class);
        assertEquals("3", text(liga, R.id.NParejas));
    }

    @Test
    public void helpShowsItsText() {
        ActivityAyuda ayuda = start(ActivityAyuda.class, new Intent());
        // The help text is reached through the layout's structure: the banner's parent, its first
        // child (a ScrollView), and that view's first child. Reordering the layout breaks this
        // lookup.
        ViewGroup root = (ViewGroup) ayuda.findViewById(R.id.banner_ayuda).getParent();
        TextView help = (TextView) ((ScrollView) root.getChildAt(0)).getChildAt(0);
        assertEquals(ayuda.getString(R.string.ayuda), help.getText().toString());
        // The length check fails if the string resource is empty or very short.
        assertTrue(help.getText().length() > 100);
    }
}

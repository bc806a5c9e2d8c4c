/*
 * Drives a new league's pairs screens and checks what each save leaves in the league model and in
 * the player bag file. The static helpers chain the screens: pairs() goes from the league summary
 * to the pairs list, openPair() clicks a row to reach that pair's editor, setPlayers() types both
 * names and saves, and pick() fills a name field from the bag's list instead of typing. Each
 * helper returns the screen its last step reaches, so the caller must use the returned activity
 * for the next step. bag() and inBag() reread BolsaJug.bdj on every call, so they see only what a
 * save has written.
 */
package com.melvivia.forpadel;

import static com.melvivia.forpadel.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.melvivia.bagPlayers.PlayerBag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import padel.data.model.Pair;
import padel.data.model.Player;

/** A competition's pairs and their players (ActivityEquipos, ActivitySelecJug). */
@RunWith(RobolectricTestRunner.class)
public class PairsTest {

    static ActivityEquipos pairs(ActivityLiga liga) {
        // Tapping the edit button on the league summary is what opens the pairs list.
        tap(liga, R.id.boton_editar);
        return follow(liga, ActivityEquipos.class);
    }

    static ActivitySelecJug openPair(ActivityEquipos equipos, int position) {
        ListView list = equipos.findViewById(R.id.listado);
        // The position is also passed as the row id, so position 0 opens the first pair.
        list.performItemClick(null, position, position);
        return follow(equipos, ActivitySelecJug.class);
    }

    /** Types the two names of a pair and saves; returns the pairs list it goes back to. */
    static ActivityEquipos setPlayers(ActivityEquipos equipos, int position, String a, String b) {
        ActivitySelecJug selec = openPair(equipos, position);
        type(selec, R.id.textJ1, a);
        type(selec, R.id.textJ2, b);
        // Saving closes the editor and lands on a new pairs list, which callers must keep using in
        // place of the one they passed in.
        tap(selec, R.id.salvaequipo);
        return follow(selec, ActivityEquipos.class);
    }

    /** Puts the field's cursor in it and picks the named player from the bag's list. */
    static void pick(ActivitySelecJug selec, int field, String name) {
        // Focus decides which name field the clicked bag row goes into; with no name field focused
        // the editor refuses the pick, as the test on players already in a pair shows.
        selec.findViewById(field).requestFocus();
        ListView list = selec.findViewById(R.id.listaselec);
        // Rows are matched by the exact stored name, which is upper case, so a player typed as
        // "dora" is found as "DORA"; a name not in the list clicks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Player) list.getAdapter().getItem(i)).getName().equals(name)) list.performItemClick(null, i, i);
    }

    static PlayerBag bag() throws Exception {
        // Reads the bag file from disk rather than from a screen, so it reflects only changes that
        // have been saved.
        return (PlayerBag) read("BolsaJug.bdj");
    }

    static Player inBag(String name) throws Exception {
        // Returns null when no player has that exact name, so a caller that chains getGameIndex on
        // it fails with a NullPointerException rather than an assertion.
        for (Player player : bag().getPlayers()) if (player.getName().equals(name)) return player;
        return null;
    }

    @Test
    public void pairsListShowsTypedPlayersAndBackReturnsToSummary() throws Exception {
        ActivityEquipos equipos = pairs(createLeague("Liga1", 4));
        openPlayerList();
        // The stray spaces check that names are trimmed and upper-cased: " ana" is stored as ANA
        // and "bea " as BEA.
        equipos = setPlayers(equipos, 0, " ana", "bea ");

        ListView list = equipos.findViewById(R.id.listado);
        android.view.View row = list.getAdapter().getView(0, null, list);
        // Row 0 is titled with the team label followed by 1, so pair labels count from one while
        // list positions count from zero.
        assertEquals(equipos.getString(R.string.txequipo) + "1", ((android.widget.TextView) row.findViewById(R.id.lblPareja)).getText().toString());
        assertEquals("ANA", ((android.widget.TextView) row.findViewById(R.id.lblJugador1)).getText().toString());
        assertEquals("BEA", ((android.widget.TextView) row.findViewById(R.id.lblJugador2)).getText().toString());
        assertEquals("A1", ((android.widget.TextView) row.findViewById(R.id.lblNick1)).getText().toString());
        assertEquals("B1", ((android.widget.TextView) row.findViewById(R.id.lblNick2)).getText().toString());
        // Index 0 means each player holds Liga1 as a competition; -1, asserted in other tests,
        // means they hold no entry for it.
        assertEquals(0, inBag("ANA").getGameIndex("Liga1"));
        assertEquals(0, inBag("BEA").getGameIndex("Liga1"));

        back(equipos);
        // Going back lands on the league summary, which still reports the four pairs the league
        // was created with.
        assertEquals("4", text(follow(equipos, ActivityLiga.class), R.id.NParejas));
    }

    @Test
    public void pickingFromTheBagRefusesPlayersAlreadyInAPair() throws Exception {
        ActivityEquipos equipos = pairs(createLeague("Liga1", 4));
        openPlayerList();
        equipos = setPlayers(equipos, 0, "ana", "bea");
        // Changing a player takes this competition off the one who leaves the pair.
        equipos = setPlayers(equipos, 0, "ANA", "eva");
        assertEquals(-1, inBag("BEA").getGameIndex("Liga1"));
        assertEquals("EVA", league("Liga1").getPairs().get(0).getPlayerB().getName());

        // Position 1 is the second pair, and its editor title ends in 2.
        ActivitySelecJug selec = openPair(equipos, 1);
        assertEquals(selec.getString(R.string.txequipo) + "2", text(selec, R.id.titulo_equipos));
        ListView list = selec.findViewById(R.id.listaselec);
        int ana = -1, bea = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = ((Player) list.getAdapter().getItem(i)).getName();
            if (name.equals("ANA")) ana = i;
            if (name.equals("BEA")) bea = i;
        }
        EditText first = selec.findViewById(R.id.textJ1);
        // With the list itself focused, neither name field is the target, so clicking ANA only
        // raises the jugadoraob toast.
        list.setFocusableInTouchMode(true);
        list.requestFocus();
        list.performItemClick(null, ana, ana);
        assertEquals(selec.getString(R.string.jugadoraob), ShadowToast.getTextOfLatestToast());

        first.requestFocus();
        // ANA already sits in the first pair, so the pick is refused with jugadoraexiste and the
        // field stays empty.
        list.performItemClick(null, ana, ana);
        assertEquals(selec.getString(R.string.jugadoraexiste), ShadowToast.getTextOfLatestToast());
        assertEquals("", first.getText().toString());

        // BEA left the first pair when EVA replaced her, so she is free again and fills the first
        // field.
        list.performItemClick(null, bea, bea);
        assertEquals("BEA", first.getText().toString());
        // One picked and one typed name in the same save: the typed FRAN is added to the bag as a
        // new player.
        type(selec, R.id.textJ2, "fran");
        tap(selec, R.id.salvaequipo);
        follow(selec, ActivityEquipos.class);
        Pair second = league("Liga1").getPairs().get(1);
        assertEquals("BEA", second.getPlayerA().getName());
        assertEquals("FRAN", second.getPlayerB().getName());
        assertTrue(inBag("BEA").getGameIndex("Liga1") >= 0);
        assertNotNull(inBag("FRAN"));
    }

    @Test
    public void onlyOneTypedNameIsStoredAsTheBagStoresIt() throws Exception {
        ActivityEquipos equipos = pairs(createLeague("Liga1", 2));
        openPlayerList();
        // Only the first field has a name; it is trimmed and upper-cased as in a full pair, and
        // the empty second field adds nobody.
        equipos = setPlayers(equipos, 0, " ana ", "");
        assertEquals("ANA", league("Liga1").getPairs().get(0).getPlayerA().getName());
        assertNotNull(inBag("ANA"));
    }

    @Test
    public void playersTypedBeforeThereIsABagAreKept() throws Exception {
        // No openPlayerList() call here, yet the save still writes both players into the bag file
        // with Liga1 at index 0.
        setPlayers(pairs(createLeague("Liga1", 2)), 0, "ana", "bea");
        assertEquals(0, inBag("ANA").getGameIndex("Liga1"));
        assertEquals(0, inBag("BEA").getGameIndex("Liga1"));
    }

    @Test
    public void everyPlayerOfASavedPairJoinsTheCompetition() throws Exception {
        String[] names = {"ANA", "BEA", "CARLA", "DORA", "EVA", "FRAN", "GALA"};
        com.melvivia.bagPlayers.ActivityBDJug players = PlayersTest.players();
        // Seven players go into the bag first through the players screen, all at level 3, so every
        // name below already has a bag entry.
        for (String name : names) players = PlayersTest.add(players, name, "3", "");
        // The four pairs cover each way a name can arrive: both typed, typed plus picked, picked
        // plus typed, and one typed name alone.
        ActivityEquipos equipos = setPlayers(pairs(createLeague("Liga1", 4)), 0, "ana", "bea");
        ActivitySelecJug selec = openPair(equipos, 1);
        type(selec, R.id.textJ1, "carla");
        pick(selec, R.id.textJ2, "DORA");
        tap(selec, R.id.salvaequipo);
        selec = openPair(follow(selec, ActivityEquipos.class), 2);
        pick(selec, R.id.textJ1, "EVA");
        type(selec, R.id.textJ2, "fran");
        tap(selec, R.id.salvaequipo);
        setPlayers(follow(selec, ActivityEquipos.class), 3, "gala", "");
        // The name is the assertion message, so a failure says which player missed the
        // competition.
        for (String name : names) assertEquals(name, 0, inBag(name).getGameIndex("Liga1"));
    }

    @Test
    public void replacingATypedPlayerTheBagAlreadyHeld() throws Exception {
        // CARLA exists before the league does, so saving the second pair reuses her bag entry.
        PlayersTest.add(PlayersTest.players(), "CARLA", "3", "");
        ActivityEquipos equipos = setPlayers(pairs(createLeague("Liga1", 4)), 1, "carla", "dora");
        assertEquals(0, inBag("CARLA").getGameIndex("Liga1"));
        // Limpiar leaves her in the pair with no entry for it.
        com.melvivia.bagPlayers.ActivityEditJug edit = PlayersTest.edit(PlayersTest.players(), 0);
        // botLlamar is the clear button on the edit screen; leaving with botpositivo stores the
        // cleared player.
        tap(edit, R.id.botLlamar);
        PlayersTest.leave(edit, R.id.botpositivo);
        assertEquals(-1, inBag("CARLA").getGameIndex("Liga1"));

        // The pair's first player no longer holds an entry for Liga1, yet replacing both names
        // must still register the newcomers and take Liga1 off DORA.
        equipos = setPlayers(equipos, 1, "irene", "juana");
        Pair second = league("Liga1").getPairs().get(1);
        assertEquals("IRENE", second.getPlayerA().getName());
        assertEquals("JUANA", second.getPlayerB().getName());
        assertEquals(0, inBag("IRENE").getGameIndex("Liga1"));
        assertEquals(0, inBag("JUANA").getGameIndex("Liga1"));
        assertEquals(-1, inBag("DORA").getGameIndex("Liga1"));
        ListView list = equipos.findViewById(R.id.listado);
        // The list shown right after the save already has IRENE in row 1.
        assertEquals("IRENE", text(list.getAdapter().getView(1, null, list).findViewById(R.id.lblJugador1)));
    }

    @Test
    public void playersAreLockedOnceAMatchHasStarted() {
        ActivityPartidos partidos = MatchesTest.matches(createLeague("Liga1", 3));
        ActivityMarca marca = MatchesTest.openMatch(partidos, 0);
        // Unlocking, scoring one point and saving on the way out is enough to count the match as
        // started.
        tap(marca, R.id.bot_bloqueo);
        tap(marca, R.id.puntosA);
        back(marca);
        tap(dialog(), R.id.botpositivo);
        partidos = follow(marca, ActivityPartidos.class);
        back(partidos);

        ActivitySelecJug selec = openPair(pairs(follow(partidos, ActivityLiga.class)), 2);
        // The third pair's editor opens with the empezada toast and disables both name fields, the
        // bag list and the save button.
        assertEquals(selec.getString(R.string.empezada), ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.textJ1, R.id.textJ2, R.id.listaselec, R.id.salvaequipo})
            assertFalse(selec.findViewById(id).isEnabled());
    }
}

/*
 * Exercises the player bag screens: the sorted list, the editor reached from a row or from the
 * new-player button, long-press deletion and phone calls. Helpers chain the screens: players()
 * opens the list, edit() clicks a row, add() fills a new player and saves, and leave() presses
 * back and answers the unsaved-changes dialog with the given button. Each helper returns the
 * screen the step reaches, and calling players() again rebuilds the list from the bag file, which
 * is how the tests check what was stored. Some tests first build a league through PairsTest, so
 * the players carry competition data.
 */
package com.melvivia.forpadel;

import static com.melvivia.forpadel.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melvivia.bagPlayers.ActivityBDJug;
import com.melvivia.bagPlayers.ActivityEditJug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The player database (ActivityBDJug, ActivityEditJug). */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    static ActivityBDJug players() {
        // Every list in these tests is started with the extra limpiado set to 0.
        return start(ActivityBDJug.class, new Intent().putExtra("limpiado", 0));
    }

    /**
     * Each entry joins a row's name and level with one space, e.g. "BEA 5", so order and levels
     * are checked by one list comparison.
     */
    static ArrayList<String> names(ActivityBDJug players) {
        ListView list = players.findViewById(R.id.listBasDat);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than taken from the laid-out list, so every
            // row is read.
            View row = list.getAdapter().getView(i, null, list);
            names.add(text(row.findViewById(R.id.nombreJ)) + " " + text(row.findViewById(R.id.nivelValor)));
        }
        return names;
    }

    static ActivityEditJug edit(ActivityBDJug players, int position) {
        ((ListView) players.findViewById(R.id.listBasDat)).performItemClick(null, position, position);
        // The position is the row's place after sorting by level, not the order the players were
        // added in.
        return follow(players, ActivityEditJug.class);
    }

    /** Back on the edit screen, then the answer to aviso4. */
    static void leave(ActivityEditJug edit, int answer) {
        back(edit);
        // Back must not close the editor by itself: the aviso4 dialog shows and the activity waits
        // for the answer.
        assertEquals(edit.getString(R.string.aviso4), text(dialog().findViewById(R.id.mensaje)));
        assertFalse("the dialog decides", edit.isFinishing());
        // In these tests botpositivo saves and botnegativo leaves without writing.
        tap(dialog(), answer);
    }

    static ActivityBDJug add(ActivityBDJug players, String name, String level, String phone) {
        // The new-player button opens an empty editor; name, level and phone are typed in that
        // order and saved on leaving.
        tap(players, R.id.nuevojug);
        ActivityEditJug edit = follow(players, ActivityEditJug.class);
        type(edit, R.id.editplayer, name);
        type(edit, R.id.editnivel, level);
        type(edit, R.id.editelef, phone);
        leave(edit, R.id.botpositivo);
        // Saving lands on a new list screen, which callers must use in place of the one they
        // passed in.
        return follow(edit, ActivityBDJug.class);
    }

    /** A finger held on a row past the long-press time, then lifted. */
    static void longPress(ListView list, int position) {
        // getChildAt counts laid-out rows only, so the position must be a row currently on screen.
        View row = list.getChildAt(position);
        // The touch lands a quarter of the way across the row and halfway down it.
        float x = row.getWidth() / 4f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper for two seconds lets the pending long-press callback run before
        // the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The up event keeps the same down time, so it ends the same gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static View phoneButton(ActivityBDJug players, int position) {
        ListView list = players.findViewById(R.id.listBasDat);
        // Like longPress, this reads a laid-out child, so the row must be on screen.
        return list.getChildAt(position).findViewById(R.id.telefon);
    }

    @Test
    public void playersAreListedByLevelAndEditsAreKept() {
        ActivityBDJug players = players();
        // Opening the list creates the bag file even when it holds no players.
        assertTrue(file("BolsaJug.bdj").exists());
        assertEquals(0, names(players).size());

        players = add(players, "ANA", "3", "");
        players = add(players, "BEA", "5", "600111222");
        // Rows are ordered by level, highest first: BEA at 5 comes before ANA at 3 although ANA
        // was added first.
        assertEquals(Arrays.asList("BEA 5", "ANA 3"), names(players));

        // Row 1 is ANA because of that order; raising her to 6 moves her to the top.
        ActivityEditJug edit = edit(players, 1);
        assertEquals("ANA", text(edit, R.id.editplayer));
        type(edit, R.id.editnivel, "6");
        leave(edit, R.id.botpositivo);
        assertEquals(Arrays.asList("ANA 6", "BEA 5"), names(follow(edit, ActivityBDJug.class)));
        // A save leaves a BolsaJug.old file beside the bag.
        assertTrue(file("BolsaJug.old").exists());
        // A freshly started list shows the same order, so the change reached the file.
        assertEquals(Arrays.asList("ANA 6", "BEA 5"), names(players()));

        edit = edit(players(), 1);
        type(edit, R.id.editelef, "");
        // Row 1 is now BEA; leaving with botnegativo drops the cleared phone, and reopening her
        // still shows the old number.
        leave(edit, R.id.botnegativo);
        assertEquals("not written", "600111222", text(edit(follow(edit, ActivityBDJug.class), 1), R.id.editelef));
    }

    @Test
    public void savingRefusesEmptyAndTakenNames() {
        ActivityBDJug players = add(add(players(), "ANA", "3", ""), "BEA", "5", "");

        tap(players, R.id.nuevojug);
        ActivityEditJug edit = follow(players, ActivityEditJug.class);
        // A player with no name is refused with napaguardar, and the dialog stays up for another
        // answer.
        leave(edit, R.id.botpositivo);
        assertEquals(edit.getString(R.string.napaguardar), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.editplayer, "ANA");
        // The same dialog is answered again after typing a name the bag already holds; no screen
        // starts and the bag keeps two players.
        tap(dialog(), R.id.botpositivo);
        assertNull("a taken name is not added", shadowOf(edit).getNextStartedActivity());
        assertEquals(2, names(players()).size());

        // Row 1 is ANA, as level 3 sorts below BEA at 5; renaming her to BEA is refused with
        // nombrexiste and both names stay as they were.
        edit = edit(players(), 1);
        type(edit, R.id.editplayer, "BEA");
        leave(edit, R.id.botpositivo);
        assertEquals(edit.getString(R.string.nombrexiste), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("BEA 5", "ANA 3"), names(players()));
    }

    @Test
    public void clearingEmptiesAPlayersCompetitions() throws Exception {
        openPlayerList();
        // ANA gets a competition by being saved into the first pair of a two-pair league.
        PairsTest.setPlayers(PairsTest.pairs(createLeague("Liga1", 2)), 0, "ana", "bea");
        ActivityEditJug edit = edit(players(), 0);
        // The test takes row 0 to be ANA; editpacjug counts her one competition.
        assertEquals("1", text(edit, R.id.editpacjug));

        // Clearing zeroes every statistic field at once, before anything is saved.
        tap(edit, R.id.botLlamar);
        for (int id : new int[] {R.id.clasific, R.id.editpjug, R.id.editganad, R.id.editpacgan, R.id.editpacjug})
            assertEquals("0", text(edit, id));
        // Saving the cleared player removes all her competitions from the bag, not only the
        // counters on screen.
        leave(edit, R.id.botpositivo);
        assertEquals(0, PairsTest.inBag("ANA").getGames().size());
    }

    @Test
    public void anAgeKeptUnlessRetyped() throws Exception {
        ActivityBDJug players = players();
        tap(players, R.id.nuevojug);
        ActivityEditJug edit = follow(players, ActivityEditJug.class);
        type(edit, R.id.editplayer, "ANA");
        // The age is typed only on creation; the next edit types a level and leaves the age field
        // alone.
        type(edit, R.id.editedad, "25");
        leave(edit, R.id.botpositivo);
        edit = edit(follow(edit, ActivityBDJug.class), 0);
        type(edit, R.id.editnivel, "6");
        leave(edit, R.id.botpositivo);
        // An edit that doesn't retype the age keeps 25.
        assertEquals(25, PairsTest.inBag("ANA").getAge());
        edit = edit(follow(edit, ActivityBDJug.class), 0);
        type(edit, R.id.editedad, "30");
        leave(edit, R.id.botpositivo);
        // Retyping the age replaces it with 30.
        assertEquals(30, PairsTest.inBag("ANA").getAge());
    }

    @Test
    public void editsAfterClearingLandOnTheShownPlayer() throws Exception {
        openPlayerList();
        ActivityEquipos equipos = PairsTest.setPlayers(PairsTest.pairs(createLeague("Liga1", 2)), 0, "ana", "bea");
        equipos = PairsTest.setPlayers(equipos, 1, "carmen", "dani");
        back(equipos);
        // Recording a match through MatchesTest.notPlayed gives the players results that clearing
        // can remove.
        MatchesTest.notPlayed(MatchesTest.matches(follow(equipos, ActivityLiga.class)), 0, 2, 0);
        ActivityBDJug players = players();
        // The test depends on CARMEN being row 2 and checks that before editing that row.
        assertEquals("CARMEN", names(players).get(2).split(" ")[0]);

        ActivityEditJug edit = edit(players, 2);
        // Clearing first and editing afterwards checks that the typed phone and level land on
        // CARMEN, the player the editor shows.
        tap(edit, R.id.botLlamar);
        type(edit, R.id.editelef, "600111222");
        type(edit, R.id.editnivel, "4");
        leave(edit, R.id.botpositivo);
        assertEquals(0, PairsTest.inBag("CARMEN").getGames().size());
        assertEquals("600111222", PairsTest.inBag("CARMEN").getPhone());
        assertEquals("4", PairsTest.inBag("CARMEN").getLevel());
    }

    @Test
    public void longPressDeletesOnlyWhenConfirmed() {
        ActivityBDJug players = add(add(players(), "ANA", "3", ""), "BEA", "5", "");
        ListView list = players.findViewById(R.id.listBasDat);

        longPress(list, 0);
        // Row 0 is BEA, the higher level, so the confirmation names her.
        assertEquals(players.getString(R.string.seguro) + " BEA?", text(dialog().findViewById(R.id.mensaje)));
        // Lifting the finger after the long press must not also count as a click that opens the
        // editor.
        assertNull("no tap on lifting", shadowOf(players).getNextStartedActivity());
        assertFalse(players.isFinishing());
        // Cancelling keeps both players in the stored bag.
        tap(dialog(), R.id.botnegativo);
        assertEquals(2, names(players()).size());

        // The same list is reused; after confirming, both the list on screen and a freshly loaded
        // one hold only ANA.
        longPress(list, 0);
        tap(dialog(), R.id.botpositivo);
        assertEquals(Arrays.asList("ANA 3"), names(players));
        assertEquals(Arrays.asList("ANA 3"), names(players()));
    }

    @Test
    public void anUnreadableBagClosesTheList() throws Exception {
        // The bag is overwritten with bytes that can't be read as a bag before the list opens.
        java.nio.file.Files.write(file("BolsaJug.bdj").toPath(), new byte[] {1, 2, 3});
        // The list closes itself at once and reports the read error as a toast.
        assertTrue(players().isFinishing());
        assertEquals("IOExcepcion: Read error MI", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callingAsksForThePermissionFirst() {
        // Only BEA has a phone; by level she is row 0 and ANA row 1.
        ActivityBDJug players = add(add(players(), "ANA", "3", ""), "BEA", "5", "600111222");

        phoneButton(players, 1).performClick();
        // A row with no number shows nonumero instead of calling.
        assertEquals(players.getString(R.string.nonumero), ShadowToast.getTextOfLatestToast());

        phoneButton(players, 0).performClick();
        // Without the CALL_PHONE grant the click asks for it and starts no call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(players).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(players).getNextStartedActivity().getAction());

        // Once the permission is granted, the same click starts ACTION_CALL with a tel: URI
        // holding the stored number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        phoneButton(players, 0).performClick();
        Intent call = shadowOf(players).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:600111222", call.getDataString());
    }
}

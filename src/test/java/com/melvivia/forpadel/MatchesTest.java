/*
 * Robolectric tests for a competition's match list. They cover deleting ticked matches only after
 * confirmation, finished matches that can never be ticked, and the final champion or tie dialog.
 * The helpers open the list, enter a match as not played through ActivityMarca, read row
 * checkboxes and read the saved match numbers back from the file.
 */
package com.melvivia.forpadel;

import static com.melvivia.forpadel.Screens.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import padel.data.model.Group;

/** A competition's matches: list, delete, champion (ActivityPartidos, MatchAdapter, Nuevobox). */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest {

    static ActivityPartidos matches(ActivityLiga liga) {
        tap(liga, R.id.boton_partidos);
        return follow(liga, ActivityPartidos.class);
    }

    static ActivityMarca openMatch(ActivityPartidos partidos, int position) {
        ((ListView) partidos.findViewById(R.id.lista_partidos)).performItemClick(null, position, position);
        return follow(partidos, ActivityMarca.class);
    }

    /** Enters a match as not played with the given sets and goes back to the list. */
    static ActivityPartidos notPlayed(ActivityPartidos partidos, int position, int setsA, int setsB) {
        // The sets for A go into ttsetA and those for B into parcialsetB. The Done action is sent
        // from parcialsetB before tapping the finish button and the save button of the dialog that
        // follows.
        ActivityMarca marca = openMatch(partidos, position);
        type(marca, R.id.ttsetA, Integer.toString(setsA));
        type(marca, R.id.parcialsetB, Integer.toString(setsB));
        ((EditText) marca.findViewById(R.id.parcialsetB)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        tap(marca, R.id.botterminar);
        tap(dialog(), R.id.botGuard);
        return follow(marca, ActivityPartidos.class);
    }

    static CheckBox box(ActivityPartidos partidos, int row) {
        // getChildAt counts laid-out rows, so row must be among the rows the ListView has created.
        ListView list = partidos.findViewById(R.id.lista_partidos);
        return list.getChildAt(row).findViewById(R.id.paborrar);
    }

    static ArrayList<Integer> numbers(String league) throws Exception {
        ArrayList<Integer> numbers = new ArrayList<>();
        // Numbers come from the saved file through league(), not from the adapter.
        for (Group match : league(league).getGroups()) numbers.add(match.getNumber());
        return numbers;
    }

    @Test
    public void tickedMatchesAreDeletedOnlyWhenConfirmed() throws Exception {
        ActivityPartidos partidos = matches(createLeague("Liga1", 4));
        ListView list = partidos.findViewById(R.id.lista_partidos);
        android.view.View row = list.getChildAt(0);
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.id_partido)).getText().toString());
        assertEquals("E1", ((android.widget.TextView) row.findViewById(R.id.eqpA)).getText().toString());
        assertEquals("E2", ((android.widget.TextView) row.findViewById(R.id.eqpB)).getText().toString());

        // Row 2 is match 3. Cancelling must clear its tick and keep all six matches.
        box(partidos, 2).performClick();
        tap(partidos, R.id.borralos);
        tap(dialog(), R.id.botnegativo);
        assertFalse(box(partidos, 2).isChecked());
        assertEquals(6, list.getAdapter().getCount());
        // With nothing ticked, the delete button should open no new dialog, so the latest dialog
        // stays the same object.
        Dialog asked = dialog();
        tap(partidos, R.id.borralos);
        assertSame("nothing ticked: no question", asked, dialog());

        // Rows 1 and 4 are matches 2 and 5. After confirming, the remaining numbers keep their
        // gaps, 1, 3, 4, 6, because matches are not renumbered.
        box(partidos, 1).performClick();
        box(partidos, 4).performClick();
        tap(partidos, R.id.borralos);
        assertEquals(partidos.getString(R.string.seguro2),
                ((android.widget.TextView) dialog().findViewById(R.id.mensaje)).getText().toString());
        tap(dialog(), R.id.botpositivo);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(Arrays.asList(1, 3, 4, 6), numbers("Liga1"));
    }

    @Test
    public void finishedMatchIsNeverMarkedForDeletion() throws Exception {
        // Match 1 (E1-E2) is entered as not played at 2-1, and its B set cell shows "1*".
        ActivityPartidos partidos = notPlayed(matches(createLeague("Liga1", 3)), 0, 2, 1);
        assertEquals("1*", ((android.widget.TextView) ((ListView) partidos.findViewById(R.id.lista_partidos))
                .getChildAt(0).findViewById(R.id.stB)).getText().toString());
        Dialog before = dialog();
        // Ticking the finished match and pressing delete opens no question, and all three matches
        // stay saved.
        box(partidos, 0).performClick();
        tap(partidos, R.id.borralos);
        assertSame(before, dialog());
        assertEquals(3, numbers("Liga1").size());
    }

    @Test
    public void championOrTieShowsWhenEveryMatchIsFinished() throws Exception {
        // With 3 pairs the matches are E1-E2, E1-E3 and E2-E3. Entering 2-1, 2-0 and 0-2 gives E1
        // two wins and E3 one, so E1 is shown as champion.
        ActivityPartidos partidos = notPlayed(matches(createLeague("Liga1", 3)), 0, 2, 1);
        partidos = notPlayed(partidos, 1, 2, 0);
        partidos = notPlayed(partidos, 2, 0, 2);
        assertEquals("E1", ((android.widget.TextView) dialog().findViewById(R.id.winnertotal)).getText().toString());

        // Here 2-1, 0-2 and 2-0 give E1, E3 and E2 one win each, so all three are listed as tied.
        partidos = notPlayed(matches(createLeague("Liga2", 3)), 0, 2, 1);
        partidos = notPlayed(partidos, 1, 0, 2);
        partidos = notPlayed(partidos, 2, 2, 0);
        assertEquals("E1, E2, E3", ((android.widget.TextView) dialog().findViewById(R.id.empatados)).getText().toString());
    }
}

/*
 * Robolectric tests that create a competition through ActivityCrear's fields and pickers and then
 * follow it into ActivityLiga, ActivityPartidos and ActivityEquipos. They check the summary, the
 * generated matches, the handling of an unreadable file and the rejection of bad input. Helpers
 * such as start, tap, type, dialog, follow, file and createLeague come from Screens through the
 * static import.
 */
package com.melvivia.forpadel;

import static com.melvivia.forpadel.Screens.*;
import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Creating a competition and seeing its summary (ActivityCrear, ActivityLiga). */
@RunWith(RobolectricTestRunner.class)
public class LeagueTest {

    private static void pickDate(ActivityCrear crear, int id, int year, int month, int day) {
        // Tapping the field opens the picker; dialog() is taken to be that latest dialog. Pressing
        // OK applies the date, and idle runs any posted work so the field's text is set before the
        // next step.
        tap(crear, id);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickTime(ActivityCrear crear, int id, int hour, int minute) {
        // Same steps as pickDate but for the time picker.
        tap(crear, id);
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void createdLeagueShowsItsSummaryPairsAndMatches() throws Exception {
        ActivityCrear crear = start(ActivityCrear.class, new Intent());
        type(crear, R.id.nombrecomp, "Liga1");
        type(crear, R.id.numparejas, "4");
        pickDate(crear, R.id.fechaini, 2027, 2, 1);
        pickDate(crear, R.id.fechafin, 2027, 2, 31);
        pickTime(crear, R.id.horaini, 18, 0);
        pickTime(crear, R.id.horafin, 20, 30);
        tap(crear, R.id.boton_guardar);
        // The activity finishes only after a successful save, so isFinishing confirms that the
        // league was written.
        assertTrue(crear.isFinishing());

        ActivityLiga liga = follow(crear, ActivityLiga.class);
        assertEquals("01/03/2027", text(liga, R.id.FIni));
        assertEquals("31/03/2027", text(liga, R.id.FFin));
        assertEquals("18:00", text(liga, R.id.HIni));
        assertEquals("20:30", text(liga, R.id.HFin));
        assertEquals("4", text(liga, R.id.NParejas));

        tap(liga, R.id.boton_partidos);
        ActivityPartidos partidos = follow(liga, ActivityPartidos.class);
        ListView matches = partidos.findViewById(R.id.lista_partidos);
        // Four pairs give six matches, in the order produced by the nested loops of buildLeague.
        String[] expected = {"E1-E2", "E1-E3", "E1-E4", "E2-E3", "E2-E4", "E3-E4"};
        assertEquals(expected.length, matches.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            padel.data.model.Group match = (padel.data.model.Group) matches.getAdapter().getItem(i);
            assertEquals(i + 1, match.getNumber());
            assertEquals(expected[i], "E" + match.getPairA().getNumber() + "-E" + match.getPairB().getNumber());
            // Times not yet set hold Group's default "-0".
            assertEquals("-0", match.getStartTime());
            assertEquals("-0", match.getEndTime());
        }

        // Going back from the match list is expected to start a new ActivityLiga, which follow
        // then picks up.
        back(partidos);
        liga = follow(partidos, ActivityLiga.class);
        tap(liga, R.id.boton_editar);
        ActivityEquipos equipos = follow(liga, ActivityEquipos.class);
        assertEquals(4, ((ListView) equipos.findViewById(R.id.listado)).getAdapter().getCount());
    }

    @Test
    public void anUnreadableLeagueClosesItsPairsAndMatches() throws Exception {
        ActivityLiga liga = createLeague("Liga1", 2);
        // Overwriting the saved file with three bytes makes deserializing it fail.
        java.nio.file.Files.write(file("Liga1").toPath(), new byte[] {1, 2, 3});
        tap(liga, R.id.boton_editar);
        // ActivityEquipos is expected to finish at once and show the reading-error toast.
        assertTrue(follow(liga, ActivityEquipos.class).isFinishing());
        assertEquals("IOExcepcion: Reading error M.I.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A freshly started ActivityLiga on the broken file shows the malfile toast, and the match
        // list it opens also finishes.
        liga = start(ActivityLiga.class, new Intent().putExtra("file", "Liga1").putExtra("clave", "MI"));
        assertEquals(liga.getString(R.string.malfile), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        tap(liga, R.id.boton_partidos);
        assertTrue(follow(liga, ActivityPartidos.class).isFinishing());
    }

    @Test
    public void emptyNameOrFewerThanTwoPairsCreatesNothing() {
        ActivityCrear crear = start(ActivityCrear.class, new Intent());
        // Three failing attempts follow: a count without a name, a name with only 1 pair, and a
        // blank count, which parses to 0.
        type(crear, R.id.numparejas, "4");
        tap(crear, R.id.boton_guardar);
        type(crear, R.id.nombrecomp, "Liga1");
        type(crear, R.id.numparejas, "1");
        tap(crear, R.id.boton_guardar);
        type(crear, R.id.numparejas, "");
        tap(crear, R.id.boton_guardar);

        assertFalse(crear.isFinishing());
        // fileList being empty shows that none of the attempts wrote a file.
        assertEquals(0, crear.fileList().length);
        assertEquals(crear.getString(R.string.avisocrear), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}

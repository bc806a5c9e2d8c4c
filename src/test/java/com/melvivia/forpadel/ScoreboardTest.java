package com.melvivia.forpadel;

import static com.melvivia.forpadel.MatchesTest.*;
import static com.melvivia.forpadel.Screens.*;
import static org.junit.Assert.*;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvivia.bagPlayers.ActivityBDJug;
import com.melvivia.bagPlayers.ActivityEditJug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import padel.data.model.Group;

/** The scoreboard (ActivityMarca). */
@RunWith(RobolectricTestRunner.class)
public class ScoreboardTest {

    static final int LOCK_ON = 2131165288, LOCK_OFF = 2131165289, BALL1 = 2131165556;

    static ActivityMarca open(String league, int pairs, int match) {
        return openMatch(matches(createLeague(league, pairs)), match);
    }

    static ActivityMarca unlocked(String league, int pairs, int match) {
        ActivityMarca marca = open(league, pairs, match);
        tap(marca, R.id.bot_bloqueo);
        return marca;
    }

    /** Taps the point buttons: 'A' for the first pair, 'B' for the second. */
    static void play(ActivityMarca marca, String points) {
        for (char side : points.toCharArray()) tap(marca, side == 'A' ? R.id.puntosA : R.id.puntosB);
    }

    static void games(ActivityMarca marca, String winners) {
        for (char side : winners.toCharArray()) play(marca, "" + side + side + side + side);
    }

    static boolean firstBallServes(ActivityMarca marca) {
        return ((ImageView) marca.findViewById(R.id.bola1)).getDrawable().getConstantState()
                == marca.getDrawable(BALL1).getConstantState();
    }

    static boolean shows(ActivityMarca marca, int id, int drawable) {
        return marca.findViewById(id).getBackground().getConstantState()
                == marca.getDrawable(drawable).getConstantState();
    }

    @Test
    public void newMatchOpensLockedWithItsTimesAndTheLockToggles() {
        Calendar start = Calendar.getInstance();
        ActivityMarca marca = open("Liga1", 2, 0);
        start.add(Calendar.MINUTE, 1);
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.getDefault());
        assertEquals(marca.getString(R.string.partido) + " 1", text(marca, R.id.titcabeza));
        assertEquals("E1", text(marca, R.id.puntosA));
        assertEquals("E2", text(marca, R.id.puntosB));
        assertEquals("Set 1", text(marca, R.id.numeroset));
        assertEquals(marca.getString(R.string.txjuego) + " 1", text(marca, R.id.textojuego));
        assertEquals(hhmm.format(start.getTime()), text(marca, R.id.hora_inicio));
        start.add(Calendar.MINUTE, 90);
        assertEquals(hhmm.format(start.getTime()), text(marca, R.id.hora_final));

        play(marca, "A");
        assertEquals(marca.getString(R.string.candado), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(marca, R.id.parcial));
        tap(marca, R.id.bot_bloqueo);
        assertTrue(shows(marca, R.id.bot_bloqueo, LOCK_ON));
        play(marca, "A");
        assertEquals("15|0", text(marca, R.id.parcial));
        tap(marca, R.id.bot_bloqueo);
        assertTrue(shows(marca, R.id.bot_bloqueo, LOCK_OFF));
        play(marca, "A");
        assertEquals("15|0", text(marca, R.id.parcial));
    }

    @Test
    public void pointsDeuceAdvantageGameAndUndo() {
        ActivityMarca marca = unlocked("Liga1", 2, 0);
        play(marca, "A");
        tap(marca, R.id.bola1);
        assertEquals("0|0", text(marca, R.id.parcial));
        play(marca, "AAA");
        assertEquals("40|0", text(marca, R.id.parcial));
        tap(marca, R.id.bola1);
        tap(marca, R.id.bola1);
        assertEquals("one undo per point", "30|0", text(marca, R.id.parcial));
        play(marca, "ABBB");
        assertEquals("40|40", text(marca, R.id.parcial));
        play(marca, "A");
        assertEquals("AV|40", text(marca, R.id.parcial));
        play(marca, "B");
        assertEquals("40|40", text(marca, R.id.parcial));
        play(marca, "B");
        assertEquals("40|AV", text(marca, R.id.parcial));
        assertTrue(firstBallServes(marca));
        play(marca, "B");
        assertEquals("0/1", text(marca, R.id.juegos));
        assertEquals("0|0", text(marca, R.id.parcial));
        assertEquals(marca.getString(R.string.txjuego) + " 2", text(marca, R.id.textojuego));
        assertFalse("the serve changes", firstBallServes(marca));
    }

    @Test
    public void setClosesAtSixByTwoOrSevenFiveAndTieBreakAtSixAll() {
        ActivityMarca marca = unlocked("Liga1", 2, 0);
        games(marca, "AAAAABBBBB");
        assertEquals("5/5", text(marca, R.id.juegos));
        games(marca, "A");
        assertEquals("Set 1", text(marca, R.id.numeroset));
        games(marca, "A");
        assertEquals("7/5", text(marca, R.id.set1));
        assertEquals("1", text(marca, R.id.ttsetA));
        assertEquals("0", text(marca, R.id.parcialsetB));
        assertEquals("Set 2", text(marca, R.id.numeroset));

        games(marca, "AAAAABBBBBAB");
        assertEquals("Tie-Break", text(marca, R.id.textojuego));
        assertEquals("00|00", text(marca, R.id.parcial));
        boolean serve = firstBallServes(marca);
        play(marca, "B");
        assertEquals("00|1", text(marca, R.id.parcial));
        assertNotEquals("first tie-break point changes the serve", serve, firstBallServes(marca));
        play(marca, "A");
        assertEquals("1|1", text(marca, R.id.parcial));
        assertNotEquals("then every two points", serve, firstBallServes(marca));
        play(marca, "BBBBB");
        assertEquals("1|6", text(marca, R.id.parcial));
        play(marca, "AAAAA");
        assertEquals("6|6", text(marca, R.id.parcial));
        play(marca, "B");
        assertEquals("Set 2", text(marca, R.id.numeroset));
        play(marca, "BB");
        assertEquals("won by two", "6/7", text(marca, R.id.set2));
        assertEquals("1", text(marca, R.id.parcialsetB));
        assertEquals("Set 3", text(marca, R.id.numeroset));
    }

    @Test
    public void finishEarlyFollowsItsRules() throws Exception {
        ActivityMarca marca = unlocked("Liga1", 2, 0);
        tap(marca, R.id.botterminar);
        assertEquals(marca.getString(R.string.aviso6), ShadowToast.getTextOfLatestToast());
        games(marca, "AB");
        tap(marca, R.id.botterminar);
        assertEquals(marca.getString(R.string.desempatar), ShadowToast.getTextOfLatestToast());
        games(marca, "AAAAABA");
        assertEquals("Set 2", text(marca, R.id.numeroset));
        games(marca, "B");
        tap(marca, R.id.botterminar);
        assertEquals(marca.getString(R.string.aviso5), text(dialog().findViewById(R.id.mensaje)));
        tap(dialog(), R.id.botpositivo);
        assertEquals("E1", text(dialog().findViewById(R.id.winnerparcial)));
        Group match = league("Liga1").getGroups().get(0);
        assertTrue(match.isFinished());
        assertFalse(marca.findViewById(R.id.bot_bloqueo).isClickable());
        assertEquals(1, league("Liga1").getPairs().get(0).getPoints());
    }
}

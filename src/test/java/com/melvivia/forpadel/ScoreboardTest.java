/*
 * Plays matches on the scoreboard screen and checks the score display, the stored results and the
 * dialogs that end or leave a match. Each test opens a match of a new league with open() or
 * unlocked(), then feeds points with play(), where each character taps one pair's point button,
 * and games(), which turns each character into four straight points, one whole game from a fresh
 * score. The scoreboard refuses points while its lock is on, which is why most tests start from
 * unlocked(). firstBallServes() and shows() compare drawables by constant state to tell which ball
 * marks the serve and which lock icon is up.
 */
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
import android.widget.TextView;

import com.melvivia.bagPlayers.ActivityBDJug;
import com.melvivia.bagPlayers.ActivityEditJug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import padel.data.model.Group;

/** The scoreboard (ActivityMarca). */
@RunWith(RobolectricTestRunner.class)
public class ScoreboardTest {

    /**
     * LOCK_ON is the icon shown while points are accepted, LOCK_OFF while they are refused; BALL1
     * marks the first ball as serving.
     */
    static final int LOCK_ON = R.drawable.candado_abierto, LOCK_OFF = R.drawable.candado_cerrado,
            BALL1 = R.drawable.pelota1;

    static ActivityMarca open(String league, int pairs, int match) {
        // Builds a fresh league with the given number of pairs, opens its matches and then the
        // chosen match by list position.
        return openMatch(matches(createLeague(league, pairs)), match);
    }

    static ActivityMarca unlocked(String league, int pairs, int match) {
        ActivityMarca marca = open(league, pairs, match);
        // One tap on the lock lets the point buttons score.
        tap(marca, R.id.bot_bloqueo);
        return marca;
    }

    /** Taps the point buttons: 'A' for the first pair, 'B' for the second. */
    static void play(ActivityMarca marca, String points) {
        for (char side : points.toCharArray()) tap(marca, side == 'A' ? R.id.puntosA : R.id.puntosB);
    }

    static void games(ActivityMarca marca, String winners) {
        // Four straight points from 0|0 take a game (15, 30, 40, game), so "AB" plays AAAA then
        // BBBB and leaves 1/1; this holds only from the start of a game.
        for (char side : winners.toCharArray()) play(marca, "" + side + side + side + side);
    }

    static boolean firstBallServes(ActivityMarca marca) {
        // Constant states are compared because drawables loaded from the same resource share one
        // while being separate objects.
        return ((ImageView) marca.findViewById(R.id.bola1)).getDrawable().getConstantState()
                == marca.getDrawable(BALL1).getConstantState();
    }

    static boolean shows(ActivityMarca marca, int id, int drawable) {
        // Same comparison on the view's background, which is where the lock button shows its icon.
        return marca.findViewById(id).getBackground().getConstantState()
                == marca.getDrawable(drawable).getConstantState();
    }

    @Test
    public void newMatchOpensLockedWithItsTimesAndTheLockToggles() {
        // The clock is read before opening and moved one minute on, matching the start time the
        // screen sets; the end time is 90 minutes after that.
        Calendar start = Calendar.getInstance();
        ActivityMarca marca = open("Liga1", 2, 0);
        start.add(Calendar.MINUTE, 1);
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.getDefault());
        assertEquals(marca.getString(R.string.partido) + " 1", text(marca, R.id.titcabeza));
        // Before any point the score buttons show the pair labels E1 and E2.
        assertEquals("E1", text(marca, R.id.puntosA));
        assertEquals("E2", text(marca, R.id.puntosB));
        assertEquals("Set 1", text(marca, R.id.numeroset));
        assertEquals(marca.getString(R.string.txjuego) + " 1", text(marca, R.id.textojuego));
        assertEquals(hhmm.format(start.getTime()), text(marca, R.id.hora_inicio));
        start.add(Calendar.MINUTE, 90);
        assertEquals(hhmm.format(start.getTime()), text(marca, R.id.hora_final));

        play(marca, "A");
        // While locked, a point only raises the candado toast and the point score stays empty.
        assertEquals(marca.getString(R.string.candado), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(marca, R.id.parcial));
        tap(marca, R.id.bot_bloqueo);
        assertTrue(shows(marca, R.id.bot_bloqueo, LOCK_ON));
        play(marca, "A");
        assertEquals("15|0", text(marca, R.id.parcial));
        // Locking again makes further points ignored, so the score stays 15|0.
        tap(marca, R.id.bot_bloqueo);
        assertTrue(shows(marca, R.id.bot_bloqueo, LOCK_OFF));
        play(marca, "A");
        assertEquals("15|0", text(marca, R.id.parcial));
    }

    @Test
    public void pointsDeuceAdvantageGameAndUndo() {
        ActivityMarca marca = unlocked("Liga1", 2, 0);
        play(marca, "A");
        // Tapping the first ball undoes the last point: 15|0 goes back to 0|0.
        tap(marca, R.id.bola1);
        assertEquals("0|0", text(marca, R.id.parcial));
        play(marca, "AAA");
        assertEquals("40|0", text(marca, R.id.parcial));
        // After AAA gives 40|0, two undo taps leave 30|0: only the last point can be undone.
        tap(marca, R.id.bola1);
        tap(marca, R.id.bola1);
        assertEquals("one undo per point", "30|0", text(marca, R.id.parcial));
        // From 30|0, A gives 40|0 and BBB brings it to 40|40.
        play(marca, "ABBB");
        assertEquals("40|40", text(marca, R.id.parcial));
        // At deuce the next point gives AV, and losing the following point returns to 40|40.
        play(marca, "A");
        assertEquals("AV|40", text(marca, R.id.parcial));
        play(marca, "B");
        assertEquals("40|40", text(marca, R.id.parcial));
        play(marca, "B");
        assertEquals("40|AV", text(marca, R.id.parcial));
        assertTrue(firstBallServes(marca));
        // B wins from advantage: games read 0/1, points reset, the game number moves on and the
        // serve passes to the other side.
        play(marca, "B");
        assertEquals("0/1", text(marca, R.id.juegos));
        assertEquals("0|0", text(marca, R.id.parcial));
        assertEquals(marca.getString(R.string.txjuego) + " 2", text(marca, R.id.textojuego));
        assertFalse("the serve changes", firstBallServes(marca));
    }

    @Test
    public void setClosesAtSixByTwoOrSevenFiveAndTieBreakAtSixAll() {
        ActivityMarca marca = unlocked("Liga1", 2, 0);
        // Games reach 5/5; at 6/5 the set goes on because the lead is one, and 7/5 closes it and
        // gives the first pair a set.
        games(marca, "AAAAABBBBB");
        assertEquals("5/5", text(marca, R.id.juegos));
        games(marca, "A");
        assertEquals("Set 1", text(marca, R.id.numeroset));
        games(marca, "A");
        assertEquals("7/5", text(marca, R.id.set1));
        assertEquals("1", text(marca, R.id.ttsetA));
        assertEquals("0", text(marca, R.id.parcialsetB));
        assertEquals("Set 2", text(marca, R.id.numeroset));

        // Set 2 goes 5/5, 6/5, 6/6, and 6/6 starts a tie-break that counts single points.
        games(marca, "AAAAABBBBBAB");
        assertEquals("Tie-Break", text(marca, R.id.textojuego));
        // In the tie-break a zero shows as 00.
        assertEquals("00|00", text(marca, R.id.parcial));
        boolean serve = firstBallServes(marca);
        // The serve changes after the first tie-break point and then after every second one.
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
        // At 6|7 the set goes on, since the tie-break needs a two-point lead.
        play(marca, "B");
        assertEquals("Set 2", text(marca, R.id.numeroset));
        play(marca, "BB");
        // Once B leads by two the set is written 6/7 and play moves to set 3.
        assertEquals("won by two", "6/7", text(marca, R.id.set2));
        assertEquals("1", text(marca, R.id.parcialsetB));
        assertEquals("Set 3", text(marca, R.id.numeroset));
    }

    @Test
    public void finishEarlyFollowsItsRules() throws Exception {
        ActivityMarca marca = unlocked("Liga1", 2, 0);
        // Finishing with nothing played is refused with aviso6.
        tap(marca, R.id.botterminar);
        assertEquals(marca.getString(R.string.aviso6), ShadowToast.getTextOfLatestToast());
        games(marca, "AB");
        // At 1/1 finishing is refused with desempatar, as neither pair leads.
        tap(marca, R.id.botterminar);
        assertEquals(marca.getString(R.string.desempatar), ShadowToast.getTextOfLatestToast());
        // From 1/1, five A games close set 1 at 6/1; B and A then leave set 2 at 1/1.
        games(marca, "AAAAABA");
        assertEquals("Set 2", text(marca, R.id.numeroset));
        games(marca, "B");
        // With the first pair a set up and set 2 at 1/2, finishing asks aviso5 and, once
        // confirmed, names E1 winner.
        tap(marca, R.id.botterminar);
        assertEquals(marca.getString(R.string.aviso5), text(dialog().findViewById(R.id.mensaje)));
        tap(dialog(), R.id.botpositivo);
        assertEquals("E1", text(dialog().findViewById(R.id.winnerparcial)));
        Group match = league("Liga1").getGroups().get(0);
        assertTrue(match.isFinished());
        // The finished match stops the lock button responding and gives the first pair one league
        // point.
        assertFalse(marca.findViewById(R.id.bot_bloqueo).isClickable());
        assertEquals(1, league("Liga1").getPairs().get(0).getPoints());
    }

    @Test
    public void twoSetsWonByOnePairEndTheMatchForItWhateverTheThirdSet() throws Exception {
        // Set 1 ends 6/0 and set 2 6/1 after 5/0; the third string adds no game or one B game, and
        // in both rounds E1 wins alone. Each round gets its own league name so it starts from a
        // new league.
        for (String third : new String[] {"", "B"}) {
            String name = "Liga" + third;
            ActivityMarca marca = unlocked(name, 2, 0);
            games(marca, "AAAAAA" + "AAAAABA" + third);
            tap(marca, R.id.botterminar);
            assertEquals("E1", text(dialog().findViewById(R.id.winnerparcial)));
            assertTrue(league(name).getGroups().get(0).isFinished());
            assertEquals(1, league(name).getPairs().get(0).getPoints());
            assertEquals(0, league(name).getPairs().get(1).getPoints());
        }
    }

    /** Drawn for real, so that text is measured as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void winnerAndChampionDialogsKeepEachLabelOnOneLine() {
        ActivityMarca marca = unlocked("Liga1", 2, 0);
        // A 6/0 set and an early finish bring up the winner dialog; saving it leads to the
        // champion dialog on the matches screen, and both are checked the same way.
        games(marca, "AAAAAA");
        tap(marca, R.id.botterminar);
        assertButtonsOnOneLine();
        tap(dialog(), R.id.botGuard);
        follow(marca, ActivityPartidos.class);
        assertNotNull(dialog().findViewById(R.id.winnertotal));
        assertButtonsOnOneLine();
    }

    static void assertButtonsOnOneLine() {
        // Both dialogs use the ids botGuard and botCanc for their two buttons.
        for (int id : new int[] {R.id.botGuard, R.id.botCanc})
            assertEquals(1, ((TextView) dialog().findViewById(id)).getLineCount());
    }

    @Test
    public void aReopenedMatchCountsClosedSetsAndKeepsItsEndTime() {
        ActivityMarca marca = unlocked("Liga1", 3, 0);
        // Set 1 ends 6/0, then set 2 stops at 1/2.
        games(marca, "AAAAAA" + "ABB");
        String end = text(marca, R.id.hora_final);
        back(marca);
        tap(dialog(), R.id.botpositivo);
        ActivityPartidos partidos = follow(marca, ActivityPartidos.class);
        ListView list = partidos.findViewById(R.id.lista_partidos);
        // The match row shows the sets won, one to nothing, before the match is reopened.
        assertEquals("1 0", text(list.getChildAt(0).findViewById(R.id.stA)) + " " + text(list.getChildAt(0).findViewById(R.id.stB)));

        marca = openMatch(partidos, 0);
        assertEquals("1 0", text(marca, R.id.ttsetA) + " " + text(marca, R.id.parcialsetB));
        assertEquals("1/2", text(marca, R.id.juegos));
        // Reopening keeps the saved end time.
        assertEquals(end, text(marca, R.id.hora_final));
    }

    @Test
    public void everyTieBreakPointMovesTheServeCountOnce() {
        ActivityMarca marca = unlocked("Liga1", 2, 0);
        games(marca, "AAAAABBBBBAB");
        // Alternating points then one B reach 6|7; since the serve changes after points 1, 3, 5
        // and so on, the 14th point leaves it where it is.
        play(marca, "ABABABABABAB" + "B");
        assertEquals("6|7", text(marca, R.id.parcial));
        boolean serve = firstBallServes(marca);
        play(marca, "A");
        assertEquals("7|7", text(marca, R.id.parcial));
        assertEquals("the 14th point keeps the serve", serve, firstBallServes(marca));
    }

    @Test
    public void theTieBreakIsAGameOfItsOwnAndASetLeftAtSixAllResumesInIt() throws Exception {
        ActivityMarca marca = unlocked("Liga1", 3, 0);
        games(marca, "AAAAABBBBBAB");
        // Seven straight points win the tie-break 7-0, and the set reads 7/6.
        play(marca, "AAAAAAA");
        assertEquals("7/6", text(marca, R.id.set1));
        games(marca, "AAAAABBBBBAB");
        back(marca);
        tap(dialog(), R.id.botpositivo);
        padel.data.model.Set first = league("Liga1").getGroups().get(0).getSets().get(0);
        // The stored first set has 13 games: the twelve regular ones plus the tie-break counted as
        // a game.
        assertEquals(13, first.getGameCount());
        assertEquals("the 12th game keeps its score", 41, first.getGames().get(11).getPointsB());

        marca = openMatch(follow(marca, ActivityPartidos.class), 0);
        // Reopened, the match resumes inside the set 2 tie-break, and seven B points close it at
        // 6/7.
        assertEquals("Tie-Break", text(marca, R.id.textojuego));
        tap(marca, R.id.bot_bloqueo);
        play(marca, "BBBBBBB");
        assertEquals("6/7", text(marca, R.id.set2));
    }

    @Test
    public void notPlayedDropsThePlayAndNeedsUnequalSets() throws Exception {
        ActivityMarca marca = unlocked("Liga1", 2, 0);
        games(marca, "A");
        // Tapping the set count asks aviso9; confirming drops the play and set 1 shows nadanada.
        tap(marca, R.id.ttsetA);
        assertEquals(marca.getString(R.string.aviso9), text(dialog().findViewById(R.id.mensaje)));
        tap(dialog(), R.id.botpositivo);
        assertEquals(marca.getString(R.string.nadanada), text(marca, R.id.set1));

        // The typed set counts are committed with the done action.
        type(marca, R.id.ttsetA, "1");
        type(marca, R.id.parcialsetB, "1");
        ((EditText) marca.findViewById(R.id.ttsetA)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        tap(marca, R.id.botterminar);
        // Equal counts are refused with aviso8 and the match stays unfinished.
        assertEquals(marca.getString(R.string.aviso8), ShadowToast.getTextOfLatestToast());
        assertFalse(league("Liga1").getGroups().get(0).isFinished());

        // Unequal counts 1 and 2 finish the match for E2, flag it as not played and store those
        // counts.
        type(marca, R.id.ttsetA, "1");
        type(marca, R.id.parcialsetB, "2");
        tap(marca, R.id.botterminar);
        assertEquals("E2", text(dialog().findViewById(R.id.winnerparcial)));
        Group match = league("Liga1").getGroups().get(0);
        assertTrue(match.isFinished() && match.isNotPlayed());
        assertEquals(1, match.getSetsA());
        assertEquals(2, match.getSetsB());
    }

    @Test
    public void leavingWithSaveResumesTheSameSetGamesAndServe() throws Exception {
        ActivityMarca marca = unlocked("Liga1", 3, 1);
        // The second match reaches 3/2 through games A, A, B, A, B, plus one point into game 6.
        games(marca, "AABAB");
        play(marca, "A");
        boolean serve = firstBallServes(marca);
        back(marca);
        assertEquals(marca.getString(R.string.aviso4), text(dialog().findViewById(R.id.mensaje)));
        assertFalse("the dialog decides", marca.isFinishing());
        // Saving on the way out stores the score and returns to the match list.
        tap(dialog(), R.id.botpositivo);
        ActivityPartidos partidos = follow(marca, ActivityPartidos.class);

        marca = openMatch(partidos, 1);
        // Reopened, it shows the same games, set, game number and serve.
        assertEquals("3/2", text(marca, R.id.juegos));
        assertEquals("Set 1", text(marca, R.id.numeroset));
        assertEquals(marca.getString(R.string.txjuego) + " 6", text(marca, R.id.textojuego));
        assertEquals(serve, firstBallServes(marca));
        tap(marca, R.id.bot_bloqueo);
        games(marca, "A");
        assertEquals("4/2", text(marca, R.id.juegos));

        back(marca);
        // Leaving with botnegativo drops the game that made 4/2, so the reopened match shows 3/2.
        tap(dialog(), R.id.botnegativo);
        marca = openMatch(follow(marca, ActivityPartidos.class), 1);
        assertEquals("not stored", "3/2", text(marca, R.id.juegos));
    }

    @Test
    public void finishedMatchOpensReadOnly() {
        ActivityPartidos partidos = notPlayed(matches(createLeague("Liga1", 3)), 0, 2, 0);
        ActivityMarca marca = openMatch(partidos, 0);
        // A match recorded as not played shows F for games and points, disables finishing and
        // ignores point taps.
        assertEquals("F/F", text(marca, R.id.juegos));
        assertEquals("F|F", text(marca, R.id.parcial));
        assertFalse(marca.findViewById(R.id.botterminar).isEnabled());
        play(marca, "A");
        assertEquals("F|F", text(marca, R.id.parcial));
    }

    @Test
    public void timePickersOpenOnlyWhileTheTimeIsUnset() {
        ActivityMarca marca = open("Liga1", 2, 0);
        Object before = dialog();
        tap(marca, R.id.hora_inicio);
        // The start time is set when the match opens, so tapping it opens no picker and the same
        // dialog is still current.
        assertSame("the start is set on opening", before, dialog());
        tap(marca, R.id.hora_final);
        // The end time is still unset, so its tap opens a TimePickerDialog; choosing 21:05 and
        // confirming writes it.
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("21:05", text(marca, R.id.hora_final));

        // setStartTime puts the end 90 minutes later, wrapping past midnight: 22:45 gives 00:15
        // and 9:05 gives 10:35.
        marca.setStartTime(22, 45);
        assertEquals("22:45", text(marca, R.id.hora_inicio));
        assertEquals("00:15", text(marca, R.id.hora_final));
        marca.setStartTime(9, 5);
        assertEquals("10:35", text(marca, R.id.hora_final));
    }

    @Test
    public void wonCompetitionReachesThePlayersStatistics() throws Exception {
        ActivityLiga liga = createLeague("Liga1", 2);
        openPlayerList();
        ActivityEquipos equipos = PairsTest.setPlayers(PairsTest.pairs(liga), 0, "ana", "bea");
        equipos = PairsTest.setPlayers(equipos, 1, "carla", "dani");
        back(equipos);
        ActivityMarca marca = openMatch(matches(follow(equipos, ActivityLiga.class)), 0);
        tap(marca, R.id.bot_bloqueo);
        // AAA then BBB make 40|40, A gives AV, B back to 40|40, A gives AV again; the ball tap
        // undoes that point and AA wins the game, so 1/0.
        play(marca, "AAABBBABA");
        tap(marca, R.id.bola1);
        play(marca, "AA");
        games(marca, "AAAAA");
        assertEquals("6/0", text(marca, R.id.set1));
        // Games alternate to 3/3, B takes 3/4 and A the last three for 6/4.
        games(marca, "ABABABBAAA");
        assertEquals("6/4", text(marca, R.id.set2));
        // A leads 2/0, games trade to 4/2, then two A games make 6/2; the winner dialog is already
        // up without a finish tap.
        games(marca, "AABABAAA");
        assertEquals("6/2", text(marca, R.id.set3));
        assertEquals("E1", text(dialog().findViewById(R.id.winnerparcial)));
        tap(dialog(), R.id.botGuard);

        ActivityPartidos partidos = follow(marca, ActivityPartidos.class);
        ListView list = partidos.findViewById(R.id.lista_partidos);
        assertEquals("0*", text(list.getChildAt(0).findViewById(R.id.stB)));
        // The match row credits the first pair with 3 sets.
        assertEquals("3", text(list.getChildAt(0).findViewById(R.id.stA)));

        // Each bag player's editor is opened and checked, and the list is then restarted, since
        // opening the editor leaves the list screen.
        ActivityBDJug players = start(ActivityBDJug.class, new Intent().putExtra("limpiado", 0));
        ListView bag = players.findViewById(R.id.listBasDat);
        for (int i = 0; i < bag.getAdapter().getCount(); i++) {
            String name = ((padel.data.model.Player) bag.getAdapter().getItem(i)).getName();
            bag.performItemClick(null, i, i);
            ActivityEditJug edit = follow(players, ActivityEditJug.class);
            boolean won = name.equals("ANA") || name.equals("BEA");
            // ANA and BEA, the winners, show one competition won; all four show one competition
            // and one match played, and clasific differs between winners and losers.
            assertEquals(name, won ? "1" : "0", text(edit, R.id.editpacgan));
            assertEquals(name, "1", text(edit, R.id.editpacjug));
            assertEquals(name, "1", text(edit, R.id.editpjug));
            assertEquals(name, won ? "6" : "3", text(edit, R.id.clasific));
            players = start(ActivityBDJug.class, new Intent().putExtra("limpiado", 0));
        }
    }
}

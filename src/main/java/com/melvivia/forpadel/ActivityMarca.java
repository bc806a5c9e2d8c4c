package com.melvivia.forpadel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.app.Activity;

import com.melvivia.utiles.TimePickerFragment;

import padel.data.model.Bracket;
import padel.data.model.Game;
import padel.data.model.Group;
import padel.data.model.Pair;
import padel.data.model.Player;
import padel.data.model.Set;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ActivityMarca extends Activity {

    /**
     * matchList and currentMatchList refer to the same Bracket read in onCreate, so ranking code
     * working on currentMatchList sees what saveMatches wrote from matchList; loadedMatchList is
     * only the holder that loadMatches returns.
     */
    private Bracket currentMatchList, matchList, loadedMatchList;
    /**
     * Text scratch: pairALabel and pairBLabel are "E" plus the pair number, pointsA and pointsB
     * hold the last point values put on screen, and setsAEntry/setsAHint (and the B pair) carry a
     * sets field's text into its hint when the field is tapped.
     */
    private String matchKey, competitionName, startTime, endTime, startHour, startMinute, endHour, endMinute, setsAEntry, setsBEntry,
    pairALabel, pairBLabel, pointsA, pointsB, setScoreA, setScoreB, setsAHint, setsBHint;
    /**
     * gamesA and gamesB are refreshed from currentSet inside updateScore; endHourValue and
     * endMinuteValue are worked out by setStartTime and setEndTime; serveCount counts mode 2 calls
     * to toggleServeImage; remainingCount and lastRankedPoints are working values for rankPairs.
     */
    private int matchIndex, setNumber, gamesB, gamesA, endHourValue, endMinuteValue, serveCount, remainingCount, lastRankedPoints;
    /**
     * Game list backing the first Set that onCreate creates; each later set gets a fresh setList
     * instead.
     */
    private ArrayList<Game> setGames;
    /**
     * Pairs found level on points with the top pair. rankPairs fills it and assignWinners reads
     * and extends it; nothing in this class clears it, and finishMatch calls rankPairs before
     * assignWinners.
     */
    private ArrayList<Pair> winnersList;
    /**
     * Backing list for each Set that updateScore creates after a set closes; a new list is made
     * every time so the closed set keeps its own games.
     */
    private ArrayList<Game> setList;
    /**
     * scoringEnabled follows the lock button and gates scoring and undo; tieBreak routes pair taps
     * to scoreTieBreak or scorePoint; ballTapped lets a ball tap undo only once after each scoring
     * tap; newSetPending is set by a won tie-break so updateScore's 7-6 branch closes the set;
     * notPlayed means the result comes from typed set counts; matchLocked stops pair taps and
     * makes back skip the exit dialog.
     */
    private boolean scoringEnabled, tieBreak, ballTapped, newSetPending = false, notPlayed, matchLocked;
    /**
     * playersBag is read from the bag file at creation and is updated and saved by
     * savePlayerStats; loadedBag is only the holder that loadBag returns.
     */
    private com.melvivia.bagPlayers.PlayerBag playersBag, loadedBag;
    /**
     * Kept so the anonymous listeners can build dialogs and toasts on the activity, since this
     * inside them would be the listener object.
     */
    private final Context context = this;
    /**
     * Used only in onCreate to propose start and end times for a played match that has no stored
     * sets yet.
     */
    private Calendar calendar;
    /**
     * currentSet is the set being played; it joins currentMatch's set list only when updateScore
     * closes it, when a finish-button path adds it, or when the exit dialog saves. newSet only
     * holds each freshly made set before it becomes currentSet.
     */
    private Set currentSet, newSet;
    /**
     * The Group at matchIndex; it is changed in place and put back into matchList at the same
     * index before each save.
     */
    private Group currentMatch;
    /**
     * The game in progress, holding both sides' point values; updateScore replaces it with a new
     * Game each time a game or set closes or a tie-break starts.
     */
    private Game currentPoint;
    /**
     * Banner view that onPause, onResume and onDestroy pause, resume and destroy along with the
     * activity.
     */
    private com.google.android.gms.ads.AdView adView;

    /**
     * pointsAField and pointsBField are the taps that score for pair A and pair B; partialField
     * shows the game as "A|B"; set1Field to set3Field show closed sets as "A/B"; setsAField and
     * setsBField show set counts and accept typed counts for a match not played.
     */
    private EditText startTimeField, endTimeField, pointsAField, pointsBField, set1Field, set2Field, set3Field, partialField, setsAField, setsBField;
    /**
     * gamesField shows the current set's games as "A/B"; gameLabel and setLabel name the current
     * game and set.
     */
    private TextView gameLabel, gamesField, setLabel;
    /**
     * Which of the two images holds the pelota1 drawable marks the serving side; tapping one
     * undoes that side's last point.
     */
    private ImageView ballOne, ballTwo;
    /**
     * lockButton opens and closes scoring; finishButton ends the match early or records a
     * not-played result.
     */
    private Button lockButton, finishButton;

    /**
     * Reads the Bracket serialized in the app's files directory under the competition name, the
     * same file saveMatches writes. On an I/O or class error it shows a toast and returns whatever
     * loadedMatchList already held, which is null on the first call; onCreate uses the result
     * directly.
     */
    private Bracket loadMatches(String competitionName) {
        try {
            File storageFile = new File(getFilesDir(), competitionName);
            try (FileInputStream fis = new FileInputStream(storageFile);
                    ObjectInputStream ois = new ObjectInputStream(fis)) {
                loadedMatchList = (Bracket) ois.readObject();
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "IOExcepcion: Reading error M.I.", Toast.LENGTH_LONG).show();
        } catch (ClassNotFoundException e) {
            Toast.makeText(getApplicationContext(), "ClassNotFoundExcepcion: Internal Error M.I.", Toast.LENGTH_LONG).show();
        }
        return loadedMatchList;
    }

    /**
     * Writes the player bag for key "MI" only. The current BolsaJug.bdj is first renamed to
     * BolsaJug.old and the new bag is written only when that rename succeeds, so when no bag file
     * exists yet nothing is written; a write error shows a toast and leaves the previous bag in
     * BolsaJug.old.
     */
    private void saveBag(com.melvivia.bagPlayers.PlayerBag bag, String key) {
        if (key.equals("MI")) {
            File bakFile = new File(getFilesDir(), "BolsaJug.old");
            File storageFile = new File(getFilesDir(), "BolsaJug.bdj");
            if (storageFile.renameTo(bakFile)) {
                try {
                    storageFile = new File(getFilesDir(), "BolsaJug.bdj");
                    try (FileOutputStream fos = new FileOutputStream(storageFile);
                            ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                        oos.writeObject(bag);
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "Exception F.S.3", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Only key "MI" writes. The file name comes from the competitionName field, not from the
     * bracket, and the whole file is replaced.
     */
    private void saveMatches(String key, Bracket bracket) {
        if (key.equals("MI")) {
            try {
                File storageFile = new File(getFilesDir(), this.competitionName);
                try (FileOutputStream fos = new FileOutputStream(storageFile);
                        ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                    oos.writeObject(bracket);
                }
            } catch (Exception ex) {
                // Any exception while writing only shows a toast; the callers carry on as if the
                // bracket had been saved.
                Toast.makeText(getApplicationContext(), "Exception E.G.MI", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Points run 0, 15, 30, 40; 41 stands for advantage.
    private void scorePoint(int player) {
        // Moves the tapped side (1 for pair A, 2 for pair B) one step along 0, 15, 30, 40 and
        // shows the game as "A|B" in partialField. From 40 the outcome depends on the other side:
        // at deuce the tapper takes advantage, against the other side's advantage both return to
        // 40, and against 0 to 30 the game is won. A won game is stored in currentSet, credited
        // with winGameA or winGameB, the serve images swap, and updateScore opens the next game or
        // closes the set.
        String badge;
        // With scoring closed by the lock the tap only shows a reminder toast, and not even that
        // once the match is locked as finished.
        if (!scoringEnabled) {
            if (!matchLocked) {
                Toast.makeText(ActivityMarca.this, getString(R.string.candado), Toast.LENGTH_LONG).show();
            }
        } else {
            switch (player) {
                case 1:
                    if (currentPoint.getPointsA() == 0) {
                        currentPoint.setPointsA(15);
                        pointsA = "15";
                        pointsB = Integer.toString(currentPoint.getPointsB());
                        badge = pointsA + "|" + pointsB;
                        partialField.setText(badge);
                    } else if (currentPoint.getPointsA() == 15) {
                        currentPoint.setPointsA(30);
                        pointsA = "30";
                        pointsB = Integer.toString(currentPoint.getPointsB());
                        badge = pointsA + "|" + pointsB;
                        partialField.setText(badge);
                    } else if (currentPoint.getPointsA() == 30) {
                        currentPoint.setPointsA(40);
                        pointsA = "40";
                        pointsB = Integer.toString(currentPoint.getPointsB());
                        badge = pointsA + "|" + pointsB;
                        partialField.setText(badge);
                    } else if (currentPoint.getPointsA() == 40) {
                        if (currentPoint.getPointsB() == 40) {
                            // Deuce: A takes advantage, stored as 41 and shown as "AV".
                            currentPoint.setPointsA(41);
                            pointsA = "AV";
                            pointsB = Integer.toString(currentPoint.getPointsB());
                            badge = pointsA + "|" + pointsB;
                            partialField.setText(badge);
                        } else if (currentPoint.getPointsB() == 41) {
                            // B held advantage, so A's point cancels it and both sides go back to
                            // 40.
                            currentPoint.setPointsA(40);
                            currentPoint.setPointsB(40);
                            pointsA = "40";
                            pointsB = "40";
                            badge = pointsA + "|" + pointsB;
                            partialField.setText(badge);
                        } else if (currentPoint.getPointsB() < 40) {
                            // Example: A on 40 and B on 30; a tap for A finds B below 40, so A's
                            // value becomes 41, the game is stored and won, and the next game
                            // starts at 0|0.
                            currentPoint.setPointsA(41);
                            // The game is stored before updateScore runs because updateScore
                            // numbers the next game from the count of games already in the set.
                            currentSet.addGame(currentPoint);
                            currentSet.winGameA();
                            ActivityMarca.this.toggleServeImage(1);
                            updateScore();
                        }
                    } else if (currentPoint.getPointsA() == 41) {
                        // A already held advantage, so this point wins the game with A still
                        // stored as 41.
                        currentSet.addGame(currentPoint);
                        currentSet.winGameA();
                        ActivityMarca.this.toggleServeImage(1);
                        updateScore();
                    }
                    break;

                case 2:
                    // Pair B mirrors pair A step for step, with 41 again standing for advantage.
                    if (currentPoint.getPointsB() == 0) {
                        currentPoint.setPointsB(15);
                        pointsB = "15";
                        pointsA = Integer.toString(currentPoint.getPointsA());
                        badge = pointsA + "|" + pointsB;
                        partialField.setText(badge);
                    } else if (currentPoint.getPointsB() == 15) {
                        currentPoint.setPointsB(30);
                        pointsB = "30";
                        pointsA = Integer.toString(currentPoint.getPointsA());
                        badge = pointsA + "|" + pointsB;
                        partialField.setText(badge);
                    } else if (currentPoint.getPointsB() == 30) {
                        currentPoint.setPointsB(40);
                        pointsB = "40";
                        pointsA = Integer.toString(currentPoint.getPointsA());
                        badge = pointsA + "|" + pointsB;
                        partialField.setText(badge);
                    } else if (currentPoint.getPointsB() == 40) {
                        if (currentPoint.getPointsA() == 40) {
                            currentPoint.setPointsB(41);
                            pointsB = "AV";
                            pointsA = Integer.toString(currentPoint.getPointsA());
                            badge = pointsA + "|" + pointsB;
                            partialField.setText(badge);
                        } else if (currentPoint.getPointsA() == 41) {
                            currentPoint.setPointsB(40);
                            currentPoint.setPointsA(40);
                            pointsB = "40";
                            pointsA = "40";
                            badge = pointsA + "|" + pointsB;
                            partialField.setText(badge);
                        } else if (currentPoint.getPointsA() < 40) {
                            currentPoint.setPointsB(41);
                            currentSet.getGames().add(currentPoint);
                            currentSet.winGameB();
                            ActivityMarca.this.toggleServeImage(1);
                            updateScore();
                        }
                    } else if (currentPoint.getPointsB() == 41) {
                        currentSet.addGame(currentPoint);
                        currentSet.winGameB();
                        ActivityMarca.this.toggleServeImage(1);
                        updateScore();
                    }
                    break;
            }
        }
    }

    /**
     * Steps one side's value back by one step without touching the set, so a game already stored
     * stays won. Regular values go 41 to 40, 40 to 30, 30 to 15 and 15 to 0, keeping "AV" on
     * screen for the other side's 41. Tie-break values from 2 to 14 drop by one and are shown one
     * lower, since 1 shows as "00". Any other value, 0 and 1 included, only gives a toast. It does
     * not check scoringEnabled; the ball listeners do that.
     */
    private void undoPoint(int player) {
        String badge;
        switch (player) {
            case 1:
                if (currentPoint.getPointsA() == 41) {
                    currentPoint.setPointsA(40);
                    pointsB = Integer.toString(currentPoint.getPointsB());
                    if (currentPoint.getPointsB() == 41) {
                        pointsB = "AV";
                    }
                    badge = "40|" + pointsB;
                    partialField.setText(badge);
                } else if (currentPoint.getPointsA() == 40) {
                    currentPoint.setPointsA(30);
                    pointsB = Integer.toString(currentPoint.getPointsB());
                    if (currentPoint.getPointsB() == 41) {
                        pointsB = "AV";
                    }
                    badge = "30|" + pointsB;
                    partialField.setText(badge);
                } else if (currentPoint.getPointsA() == 30) {
                    currentPoint.setPointsA(15);
                    pointsB = Integer.toString(currentPoint.getPointsB());
                    if (currentPoint.getPointsB() == 41) {
                        pointsB = "AV";
                    }
                    badge = "15|" + pointsB;
                    partialField.setText(badge);
                } else if (currentPoint.getPointsA() == 15) {
                    currentPoint.setPointsA(0);
                    pointsB = Integer.toString(currentPoint.getPointsB());
                    if (currentPoint.getPointsB() == 41) {
                        pointsB = "AV";
                    }
                    badge = "0|" + pointsB;
                    partialField.setText(badge);
                } else if ((currentPoint.getPointsA() >= 1 && currentPoint.getPointsA() < 15 && currentPoint.getPointsA() != 1)) {
                    if (currentPoint.getPointsA() == 2) {
                        // Stored 2 is a shown 1, so undoing it gives stored 1, shown as "00".
                        currentPoint.setPointsA(1);
                        if (currentPoint.getPointsB() == 1) {
                            partialField.setText("00|00");
                        } else {
                            pointsB = Integer.toString(currentPoint.getPointsB() - 1);
                            badge = "00|" + pointsB;
                            partialField.setText(badge);
                        }
                    } else if (currentPoint.getPointsA() > 2) {
                        currentPoint.setPointsA(currentPoint.getPointsA() - 1);
                        if (currentPoint.getPointsB() == 1) {
                            pointsA = Integer.toString(currentPoint.getPointsA() - 1);
                            badge = pointsA + "|00";
                            partialField.setText(badge);
                        } else {
                            pointsA = Integer.toString(currentPoint.getPointsA() - 1);
                            pointsB = Integer.toString(currentPoint.getPointsB() - 1);
                            badge = pointsA + "|" + pointsB;
                            partialField.setText(badge);
                        }
                    }
                } else {
                    Toast.makeText(ActivityMarca.this, "<0", Toast.LENGTH_SHORT).show();
                }
                break;

            case 2:
                // Pair B mirrors pair A, with B's value on the right of the display.
                if (currentPoint.getPointsB() == 41) {
                    currentPoint.setPointsB(40);
                    pointsA = Integer.toString(currentPoint.getPointsA());
                    if (currentPoint.getPointsA() == 41) {
                        pointsA = "AV";
                    }
                    badge = pointsA + "|40";
                    partialField.setText(badge);
                } else if (currentPoint.getPointsB() == 40) {
                    currentPoint.setPointsB(30);
                    pointsA = Integer.toString(currentPoint.getPointsA());
                    if (currentPoint.getPointsA() == 41) {
                        pointsA = "AV";
                    }
                    badge = pointsA + "|30";
                    partialField.setText(badge);
                } else if (currentPoint.getPointsB() == 30) {
                    currentPoint.setPointsB(15);
                    pointsA = Integer.toString(currentPoint.getPointsA());
                    if (currentPoint.getPointsA() == 41) {
                        pointsA = "AV";
                    }
                    badge = pointsA + "|15";
                    partialField.setText(badge);
                } else if (currentPoint.getPointsB() == 15) {
                    currentPoint.setPointsB(0);
                    pointsA = Integer.toString(currentPoint.getPointsA());
                    if (currentPoint.getPointsA() == 41) {
                        pointsA = "AV";
                    }
                    badge = pointsA + "|0";
                    partialField.setText(badge);
                } else if ((currentPoint.getPointsB() >= 1 && currentPoint.getPointsB() < 15 && currentPoint.getPointsB() != 1)) {
                    if (currentPoint.getPointsB() == 2) {
                        currentPoint.setPointsB(1);
                        if (currentPoint.getPointsA() == 1) {
                            partialField.setText("00|00");
                        } else {
                            pointsA = Integer.toString(currentPoint.getPointsA() - 1);
                            badge = pointsA + "|00";
                            partialField.setText(badge);
                        }
                    } else if (currentPoint.getPointsB() > 2) {
                        currentPoint.setPointsB(currentPoint.getPointsB() - 1);
                        if (currentPoint.getPointsA() == 1) {
                            pointsB = Integer.toString(currentPoint.getPointsB() - 1);
                            badge = "00|" + pointsB;
                            partialField.setText(badge);
                        } else {
                            pointsB = Integer.toString(currentPoint.getPointsB() - 1);
                            pointsA = Integer.toString(currentPoint.getPointsA() - 1);
                            badge = pointsA + "|" + pointsB;
                            partialField.setText(badge);
                        }
                    }
                } else {
                    Toast.makeText(ActivityMarca.this, "<0", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Swaps the two ball images by comparing ballOne's drawable state with those of pelota1 and
     * pelota2; if ballOne shows neither, nothing changes. Mode 1 swaps on every call and follows
     * each regular game. Mode 2 counts calls in serveCount and swaps only on odd counts, so calls
     * 1, 3 and 5 swap while 2 and 4 do not. serveCount is not reset in this class, so the odd or
     * even count carries from one tie-break into the next.
     */
    private void toggleServeImage(int serve) {
        switch (serve) {
            case 1:
                if (ballOne.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.pelota1).getConstantState()) {
                    ballOne.setImageResource(R.drawable.pelota2);
                    ballTwo.setImageResource(R.drawable.pelota1);
                } else if (ballOne.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.pelota2).getConstantState()) {
                    ballOne.setImageResource(R.drawable.pelota1);
                    ballTwo.setImageResource(R.drawable.pelota2);
                }
                break;

            case 2:
                ++serveCount;
                if (serveCount == 1 || serveCount % 2 == 1) {
                    if (ballOne.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.pelota1).getConstantState()) {
                        ballOne.setImageResource(R.drawable.pelota2);
                        ballTwo.setImageResource(R.drawable.pelota1);
                    } else if (ballOne.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.pelota2).getConstantState()) {
                        ballOne.setImageResource(R.drawable.pelota1);
                        ballTwo.setImageResource(R.drawable.pelota2);
                    }
                }
                break;
        }
    }

    // Tie-break points are stored one above the shown value (1 shows as "00").
    private void scoreTieBreak(int player) {
        // Adds a tie-break point for the tapped side. The game is won once the side reaches at
        // least 7 shown (8 stored) with the other side at least two behind; the win stores the
        // game, credits it with winGameA or winGameB, clears tieBreak and sets newSetPending so
        // updateScore closes the set at 7-6. Each counted point calls toggleServeImage(2), and a
        // winning point calls it a second time. Example: shown 6-5 (stored 7-6), A scores: A
        // becomes 8, and 6 <= 8 - 2, so A takes the tie-break 7-5.
        if (!scoringEnabled) {
            if (!matchLocked) {
                Toast.makeText(ActivityMarca.this, getString(R.string.candado), Toast.LENGTH_LONG).show();
            }
        } else {
            if (player == 1) {
                // A stored 1 is a shown 0; this first point makes A shown 1, and B's own 1 is
                // shown as "00".
                if (currentPoint.getPointsA() == 1) {
                    currentPoint.setPointsA(2);
                    if (currentPoint.getPointsB() == 1) {
                        partialField.setText("1|00");
                    } else {
                        pointsB = Integer.toString(currentPoint.getPointsB() - 1);
                        String badge = "1|" + pointsB;
                        partialField.setText(badge);
                    }
                    ActivityMarca.this.toggleServeImage(2);
                } else if (currentPoint.getPointsA() < 2 || currentPoint.getPointsA() >= 7) {
                    if (currentPoint.getPointsA() == 7) {
                        currentPoint.setPointsA(8);
                        if (currentPoint.getPointsB() == 1) {
                            partialField.setText("7|00");
                        } else {
                            pointsB = Integer.toString(currentPoint.getPointsB() - 1);
                            String badge = "7|" + pointsB;
                            partialField.setText(badge);
                        }
                        ActivityMarca.this.toggleServeImage(2);
                        // Reaching shown 7 wins outright only with B stored at 6 or less, such as
                        // shown 7-5.
                        if (currentPoint.getPointsB() <= currentPoint.getPointsA() - 2) {
                            currentSet.addGame(currentPoint);
                            currentSet.winGameA();
                            tieBreak = false;
                            newSetPending = true;
                            updateScore();
                            ActivityMarca.this.toggleServeImage(2);
                        }
                    } else if (currentPoint.getPointsA() >= 8) {
                        // pointsA takes the value before the increment, which equals the shown
                        // value after it: stored 9 becomes 10 and shows 9.
                        pointsA = Integer.toString(currentPoint.getPointsA());
                        currentPoint.setPointsA(currentPoint.getPointsA() + 1);
                        pointsB = Integer.toString(currentPoint.getPointsB() - 1);
                        String badge = pointsA + "|" + pointsB;
                        partialField.setText(badge);
                        ActivityMarca.this.toggleServeImage(2);
                        // Win check by stored values. Example: stored 8-7 (shown 7-6) is not a
                        // win; a further point for A makes 9-7 (shown 8-6) and wins.
                        if (currentPoint.getPointsB() <= currentPoint.getPointsA() - 2) {
                            currentSet.addGame(currentPoint);
                            currentSet.winGameA();
                            tieBreak = false;
                            newSetPending = true;
                            ActivityMarca.this.toggleServeImage(2);
                            updateScore();
                        }
                    }
                } else {
                    // Stored 2 to 6 (shown 1 to 5): one more point, shown one lower than stored.
                    currentPoint.setPointsA(currentPoint.getPointsA() + 1);
                    pointsA = Integer.toString(currentPoint.getPointsA() - 1);
                    if (currentPoint.getPointsB() == 1) {
                        String badge = pointsA + "|00";
                        partialField.setText(badge);
                    } else {
                        pointsB = Integer.toString(currentPoint.getPointsB() - 1);
                        String badge = pointsA + "|" + pointsB;
                        partialField.setText(badge);
                    }
                    ActivityMarca.this.toggleServeImage(2);
                }
            }
            // Pair B mirrors pair A, except that the serve toggle for the stored-1 and
            // stored-2-to-6 cases is made once at the end of this block, while the 7 and 8-or-more
            // branches make their own and return.
            if (player == 2) {
                if (currentPoint.getPointsB() == 1) {
                    currentPoint.setPointsB(2);
                    if (currentPoint.getPointsA() == 1) {
                        partialField.setText("00|1");
                    } else {
                        pointsA = Integer.toString(currentPoint.getPointsA() - 1);
                        String badge = pointsA + "|1";
                        partialField.setText(badge);
                    }
                } else if (currentPoint.getPointsB() < 2 || currentPoint.getPointsB() >= 7) {
                    if (currentPoint.getPointsB() == 7) {
                        currentPoint.setPointsB(8);
                        if (currentPoint.getPointsA() == 1) {
                            partialField.setText("00|7");
                        } else {
                            pointsA = Integer.toString(currentPoint.getPointsA() - 1);
                            String badge = pointsA + "|7";
                            partialField.setText(badge);
                        }
                        ActivityMarca.this.toggleServeImage(2);
                        if (currentPoint.getPointsA() <= currentPoint.getPointsB() - 2) {
                            currentSet.addGame(currentPoint);
                            currentSet.winGameB();
                            tieBreak = false;
                            newSetPending = true;
                            updateScore();
                            ActivityMarca.this.toggleServeImage(2);
                        }
                        // This branch has called the toggle, so the shared one at the end is
                        // skipped.
                        return;
                    } else {
                        if (currentPoint.getPointsB() >= 8) {
                            // pointsB takes the value before the increment, which is the shown
                            // value after it.
                            pointsB = Integer.toString(currentPoint.getPointsB());
                            currentPoint.setPointsB(currentPoint.getPointsB() + 1);
                            pointsA = Integer.toString(currentPoint.getPointsA() - 1);
                            String badge = pointsA + "|" + pointsB;
                            partialField.setText(badge);
                            ActivityMarca.this.toggleServeImage(2);
                            if (currentPoint.getPointsA() <= currentPoint.getPointsB() - 2) {
                                currentSet.addGame(currentPoint);
                                currentSet.winGameB();
                                tieBreak = false;
                                newSetPending = true;
                                ActivityMarca.this.toggleServeImage(2);
                                updateScore();
                            }
                        }
                        return;
                    }
                } else {
                    currentPoint.setPointsB(currentPoint.getPointsB() + 1);
                    pointsB = Integer.toString(currentPoint.getPointsB() - 1);
                    if (currentPoint.getPointsA() == 1) {
                        String badge = "00|" + pointsB;
                        partialField.setText(badge);
                    } else {
                        pointsA = Integer.toString(currentPoint.getPointsA() - 1);
                        String badge = pointsA + "|" + pointsB;
                        partialField.setText(badge);
                    }
                }
                ActivityMarca.this.toggleServeImage(2);
            }
        }
    }

    /**
     * Asks, in a two-button dialog that cannot be cancelled, whether to keep the match before
     * leaving; onKeyDown shows it when back is pressed on an unlocked match. Both buttons open
     * ActivityPartidos with the key and competition name under "clave" and "name" and finish this
     * screen; only the positive button saves.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_dosbotones);

        TextView title = (TextView) dialog.findViewById(R.id.titulo);
        title.setText(this.getResources().getString(R.string.alerta));

        TextView text = (TextView) dialog.findViewById(R.id.mensaje);
        text.setText(this.getResources().getString(R.string.aviso4));

        Button dialogButton = (Button) dialog.findViewById(R.id.botpositivo);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The times are copied from the fields, so a typed or picked time is saved even
                // when no point was scored.
                currentMatch.setStartTime(startTimeField.getText().toString());
                currentMatch.setEndTime(endTimeField.getText().toString());
                // For a played match the set in progress is added to the match with one extra
                // marker game; onCreate's resume branch reads its ball name, then removes the game
                // and the set again, so the partial set is not counted as closed.
                if (!notPlayed) {
                    // Store a placeholder game that remembers which side serves next
                    String ball = ballOne.getDrawable().getConstantState()
                            == context.getDrawable(R.drawable.pelota1).getConstantState() ? "pelota1" : "pelota2";
                    // The marker's number is the set's game count and both its points are 0.
                    Game lastGame = new Game(currentSet.getGameCount(), 0, 0, ball);
                    currentSet.addGame(lastGame);
                    currentMatch.addSet(currentSet);
                } else {
                    // For a match recorded as not played, the typed set counts rebuild the sets:
                    // finalA sets marked "A", then finalB marked "B" numbered on from finalA.
                    // Example: A 2 and B 1 give sets 1 "A", 2 "A" and 3 "B". An empty field counts
                    // as 0.
                    currentMatch.setNotPlayed(true);
                    currentMatch.getSets().clear();
                    String setsAText = setsAField.getText().toString();
                    int finalA = 0;
                    if (!setsAText.equals(""))
                        finalA = Integer.parseInt(setsAText);
                    String setsBText = setsBField.getText().toString();
                    int finalB = 0;
                    if (!setsBText.equals(""))
                        finalB = Integer.parseInt(setsBText);
                    for (int i = 0; i < finalA; i++) {
                        Set set = new Set(i + 1, "A");
                        currentMatch.addSet(set);
                    }
                    for (int i = finalA; i < finalA + finalB; i++) {
                        Set set = new Set(i + 1, "B");
                        currentMatch.addSet(set);
                    }
                }
                // The match goes back to its index in matchList before the whole bracket is
                // written under competitionName.
                matchList.getGroups().set(matchIndex, currentMatch);
                saveMatches(matchKey, matchList);
                Bundle bundle = new Bundle();
                bundle.putString("clave", matchKey);
                bundle.putString("name",competitionName);
                Intent intent = new Intent(getApplicationContext(), ActivityPartidos.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        // Leaves for the match list without saving anything.
        Button dialogButton2 = (Button) dialog.findViewById(R.id.botnegativo);
        dialogButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("clave", matchKey);
                bundle.putString("name",competitionName);
                Intent intent = new Intent(getApplicationContext(), ActivityPartidos.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Reads the player bag from BolsaJug.bdj in the app's files directory, the file saveBag
     * replaces. On an I/O or class error it shows a toast and returns loadedBag as it was, which
     * is null on first use; finishMatch then skips savePlayerStats.
     */
    private com.melvivia.bagPlayers.PlayerBag loadBag(){
        try {
            File storageFile = new File(getFilesDir(), "BolsaJug.bdj");
            try (FileInputStream fis = new FileInputStream(storageFile);
                    ObjectInputStream ois = new ObjectInputStream(fis)) {
                loadedBag = (com.melvivia.bagPlayers.PlayerBag) ois.readObject();
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "IOExcepcion: Read error MI", Toast.LENGTH_LONG).show();
        } catch (ClassNotFoundException e) {
            Toast.makeText(getApplicationContext(), "ClassNotFoundExcepcion: Internal error. Class not found", Toast.LENGTH_LONG).show();
        }
        return loadedBag;
    }

    /**
     * Closes the match: marks it finished, fixes its end time, saves the bracket, locks every
     * scoring control, and when every match of the bracket is finished ranks the pairs, marks
     * winners and writes their results into the player bag, then shows the winner dialog. Callers
     * credit the win to a pair before calling it, and only some of them add the set in progress to
     * the match first.
     */
    private void finishMatch() {
        currentMatch.setFinished(true);

        // With no end time typed, the current time plus one minute is used. The hour is not
        // zero-padded, so 9:07 gives "9:08" and 9:59 gives "10:00".
        if (endTimeField.getText().toString().equals("")) {
            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.MINUTE, 1);
            int hora = calendar.get(Calendar.HOUR_OF_DAY);
            int minutos = calendar.get(Calendar.MINUTE);
            String minutesString = Integer.toString(minutos);
            String horaString = hora + ":" + (minutos < 10 ? "0" + minutesString : minutesString);
            currentMatch.setEndTime(horaString);
            endTimeField.setText(horaString);
        } else {
            currentMatch.setEndTime(endTimeField.getText().toString());
        }

        // The match is put back at its index and the whole bracket saved before any ranking runs.
        matchList.getGroups().set(matchIndex, currentMatch);
        saveMatches(matchKey, matchList);
        // currentMatchList and matchList already refer to the same object; the assignment keeps
        // allPlayed and the ranking working on the bracket just saved.
        currentMatchList = matchList;

        // matchLocked blocks the pair taps and makes back go straight to the match list;
        // scoringEnabled off also stops the ball undo.
        matchLocked = true;
        scoringEnabled = false;
        lockButton.setBackgroundResource(R.drawable.candado_cerrado);
        lockButton.setClickable(false);
        startTimeField.setClickable(false);
        endTimeField.setClickable(false);
        ballOne.setClickable(false);
        ballTwo.setClickable(false);
        pointsAField.setClickable(false);
        pointsBField.setClickable(false);

        // allPlayed counts finished matches, so ranking runs only when this match was the last
        // open one. rankPairs runs before assignWinners because both share winnersList; stats go
        // to the bag only when it was loaded.
        if(allPlayed()) {
            this.rankPairs();
            this.assignWinners();
            if(playersBag != null) savePlayerStats();
        }

        showWinnerDialog();
    }

    /** A match ended early goes to the pair with more closed sets, as the other early ends do. */
    private void creditWinner() {
        // Both pairs get a match played, and the pair returned by getWinner gets a win and an
        // early win; every caller runs finishMatch right after.
        currentMatch.getWinner().addWin();
        currentMatch.getPairA().addMatchPlayed();
        currentMatch.getPairB().addMatchPlayed();
        currentMatch.getWinner().addEarlyWin();
    }

    private void savePlayerStats() {
        // Copies each pair's points, games, winner flag and ranking points into the stats that
        // each of its two players keeps under competitionName, then saves through saveBag with
        // matchKey, so only key "MI" reaches disk. Every bag player is checked against every pair;
        // a player found in more than one pair ends with the values of the last one.
        for(int i=0;i<playersBag.getPlayers().size();i++){
            Player playerMP = playersBag.getPlayers().get(i);
            for(int j=0;j<currentMatchList.getPairs().size();j++){
                Player playerA = currentMatchList.getPairs().get(j).getPlayerA();
                Player playerB = currentMatchList.getPairs().get(j).getPlayerB();
                int pointsTemp = currentMatchList.getPairs().get(j).getPoints();
                int gamesTemp = currentMatchList.getPairs().get(j).getGames();
                boolean winnerTemp = currentMatchList.getPairs().get(j).isWinner();
                int ranking = currentMatchList.getPairs().get(j).getRankingPoints();
                // A player matches a pair as either its playerA or its playerB, by name: the pairs
                // hold the bag players' names, which the bag keeps unique.
                if (playerMP.getName().equals(playerA.getName()) || playerMP.getName().equals(playerB.getName())) {
                    playerMP.getStats(competitionName).setPoints(pointsTemp);
                    playerMP.getStats(competitionName).setGames(gamesTemp);
                    playerMP.getStats(competitionName).setWinner(winnerTemp);
                    playerMP.getStats(competitionName).setRankingPoints(ranking);
                }
            }
        }
        this.saveBag(playersBag, this.matchKey);
    }

    @SuppressLint("SetTextI18n")
    private void updateScore() {
        // Decides from the current set's games what follows a closed game. Up to 5-5 and at 6-5 or
        // 5-6 a new game starts. At 6-4 or lower, 7-5, or any lead of two from seven up, the set
        // closes. At 7-6 the set closes only when newSetPending shows a tie-break was just won,
        // otherwise another game starts. Equal games at six or more start a tie-break. Example:
        // 5-4 starts game 10, 6-4 closes the set, 6-6 starts the tie-break.
        gamesA = (currentSet.getGamesA());
        gamesB = (currentSet.getGamesB());

        if (gamesA <= 5 && gamesB <= 5) {
            // The new game's number is the count of games stored in the set plus one, so the label
            // counts games through the whole set.
            currentPoint = new Game(currentSet.getGames().size() + 1, 0, 0, "¿?");

            gameLabel.setText(getString(R.string.txjuego) + " " + currentPoint.getNumber());
            partialField.setText("0|0");

            gamesA = (currentSet.getGamesA());
            gamesB = (currentSet.getGamesB());
            gamesField.setText(gamesA + "/" + gamesB);

        } else if ((gamesA == 6 && gamesB == 5) || (gamesB == 6 && gamesA == 5)) {
            currentPoint = new Game(currentSet.getGames().size() + 1, 0, 0, "¿?");
            gameLabel.setText(getString(R.string.txjuego) + " " + currentPoint.getNumber());
            partialField.setText("0|0");

            gamesA = currentSet.getGamesA();
            gamesB = currentSet.getGamesB();
            gamesField.setText(gamesA + "/" + gamesB);

        } else if ((gamesA == 6 && gamesB <= 4) || (gamesA == 7 && gamesB == 5) || (gamesB == 6 && gamesA <= 4) || (gamesB == 7 && gamesA == 5)) {
            currentMatch.getSets().add(currentSet);
            gamesA = currentSet.getGamesA();
            gamesB = currentSet.getGamesB();

            gamesField.setText(gamesA + "/" + gamesB);

            String setsAText = Integer.toString(currentMatch.getSetsA());
            setsAField.setText(setsAText);
            String setsBText = Integer.toString(currentMatch.getSetsB());
            setsBField.setText(setsBText);

            updateSetDisplay();

            if (currentMatch.getSets().size() < 3) {
                setList = new ArrayList<>();
                newSet = new Set(currentMatch.getSets().size() + 1, setList);
                currentSet = newSet;
                currentPoint = new Game(currentSet.getGames().size() + 1, 0, 0, "¿?");
            }

            String setText = "Set " + currentSet.getNumber();
            setLabel.setText(setText);
            gameLabel.setText(getString(R.string.txjuego) + " " + (currentSet.getGameCount() + 1));
            partialField.setText("0|0");

        } else if ((gamesA == 7 && gamesB == 6) || (gamesB == 7 && gamesA == 6)) {
            gamesA = currentSet.getGamesA();
            gamesB = currentSet.getGamesB();
            gamesField.setText(gamesA + "/" + gamesB);

            // newSetPending is set only by a won tie-break and is cleared here once that set has
            // been closed.
            if (newSetPending) {
                currentMatch.getSets().add(currentSet);

                newSetPending = false;

                updateSetDisplay();

                String setsAText = Integer.toString(currentMatch.getSetsA());
                setsAField.setText(setsAText);
                String setsBText = Integer.toString(currentMatch.getSetsB());
                setsBField.setText(setsBText);

                if (currentMatch.getSets().size() < 3) {
                    setList = new ArrayList<>();
                    newSet = new Set(currentMatch.getSets().size() + 1, setList);
                    currentSet = newSet;
                    currentPoint = new Game(currentSet.getGames().size() + 1, 0, 0, "¿?");

                    String setText = "Set " + currentSet.getNumber();
                    setLabel.setText(setText);
                    gameLabel.setText(getString(R.string.txjuego) + " " + (currentSet.getGameCount() + 1));
                    partialField.setText("0|0");
                    gamesField.setText("0/0");
                }

            } else {
                // With no tie-break just won, 7-6 leads to another game.
                currentPoint = new Game(currentSet.getGames().size() + 1, 0, 0, "¿?");
                gameLabel.setText(getString(R.string.txjuego) + " " + currentPoint.getNumber());
                partialField.setText("0|0");
            }

        } else if (gamesA >= 6 && gamesB == gamesA) {
            gamesA = currentSet.getGamesA();
            gamesB = currentSet.getGamesB();
            gamesField.setText(gamesA + "/" + gamesB);

            partialField.setText("00|00");
            // The tie-break is a game of its own, after the one just stored in the set.
            currentPoint = new Game(currentSet.getGames().size() + 1, 0, 0, "¿?");
            currentPoint.setPointsA(1);
            currentPoint.setPointsB(1);
            tieBreak = true;
            gameLabel.setText("Tie-Break");

        } else if ((gamesA > 6 && gamesB <= gamesA - 2) || (gamesB > 6 && gamesA <= gamesB - 2)) {
            currentMatch.getSets().add(currentSet);
            gamesA = currentSet.getGamesA();
            gamesB = currentSet.getGamesB();
            gamesField.setText(gamesA + "/" + gamesB);

            updateSetDisplay();

            String setsAText = Integer.toString(currentMatch.getSetsA());
            setsAField.setText(setsAText);
            String setsBText = Integer.toString(currentMatch.getSetsB());
            setsBField.setText(setsBText);

            if (currentMatch.getSets().size() < 3) {
                setList = new ArrayList<>();
                newSet = new Set(currentMatch.getSets().size() + 1, setList);
                currentSet = newSet;
                currentPoint = new Game(currentSet.getGames().size() + 1, 0, 0, "¿?");
            }

            String setText = "Set " + currentSet.getNumber();
            setLabel.setText(setText);
            gameLabel.setText(getString(R.string.txjuego) + " " + (currentSet.getGameCount() + 1));
            partialField.setText("0|0");
        }
    }

    /**
     * Gives each pair ranking points by place once every match is played. The list of pairs is
     * first reordered in place by swapping a pair with fewer points ahead of one with more. The
     * top place, held by every pair level with the first one, gets three points per pair in the
     * bracket; the next points level gets round(2.5n - 2) for n pairs; each later level gets twice
     * the number of pairs still unranked.
     */
    private void rankPairs() {
        for(int i=0; i< currentMatchList.getPairs().size()-1; i++) {
            for(int j=i+1; j< currentMatchList.getPairs().size(); j++) {
                if(currentMatchList.getPairs().get(i).getPoints() < currentMatchList.getPairs().get(j).getPoints()) {
                    Pair temp = currentMatchList.getPairs().get(i);
                    currentMatchList.getPairs().set(i, currentMatchList.getPairs().get(j));
                    currentMatchList.getPairs().set(j, temp);
                    // After a swap i is set back to 0, so the scan restarts near the front.
                    i=0;
                }
            }
        }

        // remainingList copies the reordered pairs and shrinks as places are given out, so it
        // holds the pairs still unranked.
        ArrayList<Pair> remainingList = new ArrayList<>(currentMatchList.getPairs());

        // For example, 5 pairs give 15.
        int points = currentMatchList.getPairs().size()*3;

        // Every later pair level with the first is collected; the first pair itself goes in at
        // index 0 only when at least one other pair is level with it.
        for(int i=1;i< currentMatchList.getPairs().size();i++){
            if(currentMatchList.getPairs().get(i).getPoints() == currentMatchList.getPairs().get(0).getPoints()){
                winnersList.add(currentMatchList.getPairs().get(i));
            }
        }
        if(winnersList.size()>0) winnersList.add(0, currentMatchList.getPairs().get(0));

        if(winnersList.size()>0){
            for(int i = 0; i< currentMatchList.getPairs().size(); i++) {
                for(int j = 0; j<winnersList.size(); j++) {
                    // Winners are found by the id of their playerA rather than by object identity.
                    if((winnersList.size()>0) && (currentMatchList.getPairs().get(i).getPlayerA().getId().equals(winnersList.get(j).getPlayerA().getId()))) {
                        currentMatchList.getPairs().get(i).setRankingPoints(points);
                    }
                }
            }

            lastRankedPoints = currentMatchList.getPairs().get(0).getPoints();
            // remainingList keeps the reordered order, so the leaders sit at its front; walking
            // their indices from the back means a removal does not shift an index still to check.
            // When every pair is level, the list is simply emptied.
            for(int i=winnersList.size()-1;i>=0;i--){
                if(winnersList.size()==currentMatchList.getPairs().size()){
                    remainingList.clear();
                }else {
                    if(remainingList.get(i).getPoints()==lastRankedPoints) remainingList.remove(i);
                }
            }
        }else{
            // No tie: the first pair alone takes the top score and leaves remainingList.
            currentMatchList.getPairs().get(0).setRankingPoints(points);
            remainingList.remove(0);
        }

        // Second place: every pair with the points of the first unranked pair gets round(2.5n -
        // 2); for n = 5 that is round(10.5) = 11, for n = 4 it is 8.
        if(remainingList.size()>0) {
            int rank2 = 0;
            for (int i = 0; i < currentMatchList.getPairs().size(); i++) {
                if (currentMatchList.getPairs().get(i).getPoints() == remainingList.get(0).getPoints()) {
                    points = (int) Math.round((currentMatchList.getPairs().size() * 0.5) + (currentMatchList.getPairs().size() * 2) - 2.0);
                    currentMatchList.getPairs().get(i).setRankingPoints(points);
                    rank2 = currentMatchList.getPairs().get(i).getPoints();
                }
            }

            // The pairs just placed leave remainingList, and remainingCount records how many are
            // left; that count bounds the rounds below.
            for(int i=remainingList.size()-1;i>=0;i--){
                if(remainingList.get(i).getPoints()==rank2){
                    remainingList.remove(i);
                    remainingCount = remainingList.size();
                }
            }
        }

        // Each round ranks the points level at the head of remainingList with twice the size of
        // remainingList, then removes every pair on that level. Example: three unranked pairs on
        // different points get 6, 4 and 2 in turn.
        if(remainingList.size()>0){
            for(int i = 0; i< remainingCount; i++) {
                for (int j = 0; j < currentMatchList.getPairs().size(); j++) {
                    if(remainingList.size()>0) {
                        if (currentMatchList.getPairs().get(j).getPoints() == remainingList.get(0).getPoints()) {
                            points = remainingList.size() * 2;
                            currentMatchList.getPairs().get(j).setRankingPoints(points);
                            lastRankedPoints = currentMatchList.getPairs().get(j).getPoints();
                        }
                    }
                }

                for(int j=remainingList.size()-1;j>=0;j--){
                    if(remainingList.size()>0) {
                        if (remainingList.get(j).getPoints() == remainingList.get(0).getPoints()) {
                            remainingList.remove(j);
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks as winners all pairs level on points with the top pair, or only the top pair if none
     * are level. It reads winnersList, which rankPairs, run just before, may already have
     * filled.
     */
    private void assignWinners(){
        Pair temp;
        // This reorders the pairs again: a pair with more points moves ahead, and a pair level
        // with the one at i is swapped into position i + 1, which gathers equal points side by
        // side.
        for(int i=0; i< currentMatchList.getPairs().size()-1; i++) {
            for(int j=i+1; j< currentMatchList.getPairs().size(); j++) {
                if(currentMatchList.getPairs().get(i).getPoints() < currentMatchList.getPairs().get(j).getPoints()) {
                    temp = currentMatchList.getPairs().get(i);
                    currentMatchList.getPairs().set(i, currentMatchList.getPairs().get(j));
                    currentMatchList.getPairs().set(j, temp);
                }else if (currentMatchList.getPairs().get(i).getPoints() == currentMatchList.getPairs().get(j).getPoints()) {
                    temp = currentMatchList.getPairs().get(i + 1);
                    currentMatchList.getPairs().set(i + 1, currentMatchList.getPairs().get(j));
                    currentMatchList.getPairs().set(j, temp);
                }
            }
        }
        // A pair level with the first adds itself to winnersList, except that while winnersList is
        // empty the first pair is added in its place.
        for(int i=1;i< currentMatchList.getPairs().size();i++){
            if(currentMatchList.getPairs().get(0).getPoints() == currentMatchList.getPairs().get(i).getPoints()){
                if(winnersList.isEmpty()){
                    winnersList.add(currentMatchList.getPairs().get(0));
                }else winnersList.add(currentMatchList.getPairs().get(i));
            }
        }
        // Winners are matched back to the pairs by playerA id and flagged; with none collected
        // only the first pair is flagged.
        if(winnersList.size()>0) {
            for (int i = 0; i < winnersList.size(); i++) {
                for (int j = 0; j < currentMatchList.getPairs().size(); j++) {
                    if (currentMatchList.getPairs().get(j).getPlayerA().getId().equals(winnersList.get(i).getPlayerA().getId())) {
                        currentMatchList.getPairs().get(j).setWinner(true);
                    }
                }
            }
        }else currentMatchList.getPairs().get(0).setWinner(true);
    }

    /**
     * Writes the score of the set just closed into the field for its position and resets the games
     * display. The third closed set ends the match here: the pair with more sets gets the win,
     * both pairs a match played, the bracket is saved, the controls are locked and finishMatch
     * runs. Only the third set ends a match this way; after two closed sets updateScore opens a
     * third, so a two-set win is closed from the finish button.
     */
    private void updateSetDisplay() {
        if (currentMatch.getSets().size() == 1) {
            setScoreA = Integer.toString(currentMatch.getSets().get(0).getGamesA());
            setScoreB = Integer.toString(currentMatch.getSets().get(0).getGamesB());
            String setScore = setScoreA + "/" + setScoreB;
            set1Field.setText(setScore);
            gamesField.setText("0/0");

        } else if (currentMatch.getSets().size() == 2) {
            setScoreA = Integer.toString(currentMatch.getSets().get(1).getGamesA());
            setScoreB = Integer.toString(currentMatch.getSets().get(1).getGamesB());
            String setScore = setScoreA + "/" + setScoreB;
            set2Field.setText(setScore);
            gamesField.setText("0/0");

        } else if (currentMatch.getSets().size() == 3) {
            setScoreA = Integer.toString(currentMatch.getSets().get(2).getGamesA());
            setScoreB = Integer.toString(currentMatch.getSets().get(2).getGamesB());
            String setScore = setScoreA + "/" + setScoreB;
            set3Field.setText(setScore);

            // The game label shows the third set's game count rather than a next game number,
            // since no game follows.
            String gameText = getString(R.string.txjuego) + " " + currentMatch.getSets().get(2).getGameCount();
            gameLabel.setText(gameText);

            currentMatch.setFinished(true);
            if (currentMatch.getSetsA() > currentMatch.getSetsB()) {
                currentMatch.getPairA().addWin();
                currentMatch.getPairA().addMatchPlayed();
                currentMatch.getPairB().addMatchPlayed();
            } else if (currentMatch.getSetsA() < currentMatch.getSetsB()) {
                currentMatch.getPairB().addWin();
                currentMatch.getPairA().addMatchPlayed();
                currentMatch.getPairB().addMatchPlayed();
            }

            // finishMatch, called below, sets the finished flag, saves the bracket again and shows
            // the winner dialog.
            matchList.getGroups().set(matchIndex, currentMatch);
            matchList.getGroups().get(matchIndex).setFinished(true);
            saveMatches(matchKey, matchList);
            currentMatchList = matchList;

            matchLocked = true;
            scoringEnabled = false;
            lockButton.setBackgroundResource(R.drawable.candado_cerrado);
            lockButton.setClickable(false);
            startTimeField.setClickable(false);
            endTimeField.setClickable(false);
            ballOne.setClickable(false);
            ballTwo.setClickable(false);
            pointsAField.setClickable(false);
            pointsBField.setClickable(false);
            finishButton.setClickable(false);

            finishMatch();
        }
    }

    /**
     * Shows the winner's name followed by its number in a dialog that cannot be cancelled.
     * botGuard leaves for the match list; botCanc keeps this screen but disables the controls, so
     * the final score can only be viewed.
     */
    private void showWinnerDialog() {

        final Dialog partialWinner = new Dialog(ActivityMarca.this, R.style.Theme_Dialog_Translucent);
        partialWinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        partialWinner.setCancelable(false);
        partialWinner.setContentView(R.layout.dialog_ganadorparcial);

        TextView text = partialWinner.findViewById(R.id.winnerparcial);
        text.setText(currentMatch.getWinner().getName() + currentMatch.getWinner().getNumber());

        View root = partialWinner.findViewById(R.id.botGuard);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partialWinner.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("clave", matchKey);
                bundle.putString("name",competitionName);
                Intent intent = new Intent(getApplicationContext(), ActivityPartidos.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        View cancel = partialWinner.findViewById(R.id.botCanc);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchLocked = true;
                finishButton.setEnabled(false);
                lockButton.setEnabled(false);
                startTimeField.setEnabled(false);
                endTimeField.setEnabled(false);
                ballOne.setEnabled(false);
                ballTwo.setEnabled(false);
                pointsAField.setEnabled(false);
                pointsBField.setEnabled(false);
                partialWinner.dismiss();
            }
        });

        partialWinner.show();
    }

    /**
     * True when every match in currentMatchList is finished, counted one by one; an empty list
     * gives true, as 0 equals 0.
     */
    private boolean allPlayed(){
        int counter = 0;
        boolean status = false;

        for(int z=0;z<currentMatchList.getGroups().size();z++){
            if(currentMatchList.getGroups().get(z).isFinished()){
                ++counter;
            }
        }
        if(counter==currentMatchList.getGroups().size()) status=true;

        return status;
    }

    /**
     * Fills the screen for a finished match and disables it: times, set counts and each stored
     * set's score are shown, or placeholders for a match recorded only by set counts, and the
     * games and points displays read "F/F" and "F|F". A played match is read as it is stored, so
     * it must hold at least one set.
     */
    private void restoreFinished(){
        startTimeField.setText(currentMatch.getStartTime());
        endTimeField.setText(currentMatch.getEndTime());

        matchLocked = true;
        startTimeField.setClickable(false);
        startTimeField.setText(currentMatch.getStartTime());
        endTimeField.setClickable(false);
        endTimeField.setText(currentMatch.getEndTime());

        String setsBText = Integer.toString(currentMatch.getSetsB());
        setsBField.setText(setsBText);
        setsBField.setEnabled(false);
        String setsAText = Integer.toString(currentMatch.getSetsA());
        endTimeField.requestFocus();
        setsAField.setText(setsAText);
        setsAField.setEnabled(false);

        if(!currentMatch.isNotPlayed()) {
            String score = currentMatch.getSet(0).getGamesA() + "/" + currentMatch.getSet(0).getGamesB();
            set1Field.setText(score);

            if(currentMatch.getSets().size()==2) {
                score = currentMatch.getSet(1).getGamesA() + "/" + currentMatch.getSet(1).getGamesB();
                set2Field.setText(score);
            }

            if(currentMatch.getSets().size()==3) {
                score = currentMatch.getSet(1).getGamesA() + "/" + currentMatch.getSet(1).getGamesB();
                set2Field.setText(score);
                score = currentMatch.getSet(2).getGamesA() + "/" + currentMatch.getSet(2).getGamesB();
                set3Field.setText(score);
            }
        }else{
            set1Field.setText(getResources().getString(R.string.nadanada));
            set2Field.setText(getResources().getString(R.string.nadanada));
            set3Field.setText(getResources().getString(R.string.nadanada));
            setLabel.setText(getResources().getString(R.string.sets));
            gameLabel.setText(getResources().getString(R.string.txjuego));
        }

        gamesField.setText("F/F");
        partialField.setText("F|F");
        ballOne.setClickable(false);
        ballTwo.setClickable(false);
        pointsAField.setClickable(false);
        pointsBField.setClickable(false);
        lockButton.setClickable(false);
        lockButton.setEnabled(false);
        finishButton.setClickable(false);
        finishButton.setEnabled(false);
    }

    /**
     * Sets the start time from a picked hour and minute and proposes an end time one and a half
     * hours later, both as zero-padded "HH:mm". Below minute 30 the end is minute + 30 in the next
     * hour, 23 wrapping to 0; from minute 30 on it is minute - 30 two hours later, 22 giving 0 and
     * 23 giving 1. Examples: 18:05 gives 19:35, 21:45 gives 23:15, 23:50 gives 01:20.
     */
    public void setStartTime(int hour, int minute) {

        startHour = hour < 10 ? "0" + hour : Integer.toString(hour);

        if(minute < 10) {
            startMinute = "0" + minute;
            endMinuteValue = minute + 30;
            endHourValue = hour < 23 ? hour + 1 : 0;
        } else if(minute < 30 && minute > 9) {
            startMinute = Integer.toString(minute);
            endMinuteValue = minute + 30;
            if (hour < 23) {
                endHourValue = hour + 1;
            } else if (hour == 23) {
                endHourValue = 0;
            }
        } else if(minute < 30) {
            endMinuteValue = minute + 30;
            endHourValue = hour + 1;
        } else {
            startMinute = Integer.toString(minute);
            endMinuteValue = minute - 30;
            if(hour < 22) {
                endHourValue = hour + 2;
            } else if(hour == 23) {
                endHourValue = 1;
            } else if(hour == 22) {
                endHourValue = 0;
            }

        }

        startTime = startHour + ":" + startMinute;
        startTimeField.setText(startTime);

        endHour = endHourValue < 10 ? "0" + endHourValue : Integer.toString(endHourValue);
        endMinute = endMinuteValue < 10 ? "0" + endMinuteValue : Integer.toString(endMinuteValue);
        endTime = endHour + ":" + endMinute;
        endTimeField.setText(endTime);
    }

    /**
     * Shows a picked end time as zero-padded "HH:mm" in the end field only; the match takes it
     * when the exit dialog or finishMatch reads that field. The start-time string fields are
     * reused to build the text, so they hold the end time after this call.
     */
    public void setEndTime(int hour, int minute) {
        endHourValue = hour;
        endMinuteValue = minute;

        startHour = endHourValue < 10 ? "0" + endHourValue : Integer.toString(endHourValue);
        startMinute = endMinuteValue < 10 ? "0" + endMinuteValue : Integer.toString(endMinuteValue);
        startTime = startHour + ":" + startMinute;
        endTimeField.setText(startTime);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {

        // Builds the screen from the intent extras "CLAVE", "NOMBRE" and "NUMPARTIDO": the bracket
        // is loaded, the match taken by index and the bag loaded, then the match is shown as
        // finished, as not played, or resumed, and the listeners are attached. The order matters:
        // currentSet and currentPoint are created fresh before the resume branch may swap in the
        // stored set, and the tie-break check near the end needs that set in place.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_marca);

        TextView topTitle = findViewById(R.id.titcabeza);
        startTimeField = findViewById(R.id.hora_inicio);
        endTimeField = findViewById(R.id.hora_final);
        gameLabel = findViewById(R.id.textojuego);
        ballOne = findViewById(R.id.bola1);
        ballTwo = findViewById(R.id.bola2);
        pointsAField = findViewById(R.id.puntosA);
        pointsBField = findViewById(R.id.puntosB);
        lockButton = findViewById(R.id.bot_bloqueo);
        finishButton = findViewById(R.id.botterminar);
        set1Field = findViewById(R.id.set1);
        set2Field = findViewById(R.id.set2);
        set3Field = findViewById(R.id.set3);
        gamesField = findViewById(R.id.juegos);
        partialField = findViewById(R.id.parcial);
        setsAField = findViewById(R.id.ttsetA);
        setsBField = findViewById(R.id.parcialsetB);
        TextView setA = findViewById(R.id.titsetA);
        TextView setB = findViewById(R.id.titsetB);
        setLabel = findViewById(R.id.numeroset);

        Bundle bundle = getIntent().getExtras();
        // These keys are upper case, while the screens opened from here receive "clave" and
        // "name".
        matchKey = bundle.getString("CLAVE");
        competitionName = bundle.getString("NOMBRE");
        matchIndex = bundle.getInt("NUMPARTIDO");

        matchList = loadMatches(this.competitionName);
        currentMatchList = matchList;

        currentMatch = currentMatchList.getGroups().get(this.matchIndex);

        playersBag = this.loadBag();

        // notPlayed and matchLocked start from the stored match; scoring stays closed until the
        // lock button is pressed.
        notPlayed = currentMatch.isNotPlayed();
        scoringEnabled = false;
        matchLocked = currentMatch.isFinished();

        String titleText = getString(R.string.partido) + " " + currentMatch.getNumber();
        topTitle.setText(titleText);

        // Each pair is labelled "E" plus its number, both on its scoring tap and in its sets
        // title.
        pairALabel =  "E" + currentMatch.getPairA().getNumber();
        pointsAField.setText(pairALabel);
        pairBLabel = "E" + currentMatch.getPairB().getNumber();
        pointsBField.setText(pairBLabel);

        String titleA = "Sets " + pairALabel;
        setA.setText(titleA);
        String titleB = "Sets " + pairBLabel;
        setB.setText(titleB);

        setGames = new ArrayList<>();
        winnersList = new ArrayList<>();

        // A fresh first set and game; the resume branch below replaces currentSet when a stored
        // set exists.
        currentSet = new Set(1, setGames);
        currentPoint = new Game(1, 0, 0, "A");

        setNumber = currentSet.getNumber();
        String setNumberText = "Set " + setNumber;

        setLabel.setText(setNumberText);
        gameLabel.setText(getString(R.string.txjuego) + " " + currentPoint.getNumber());

        calendar = Calendar.getInstance();
        // A played match with no stored sets gets a proposed start one minute ahead with seconds
        // dropped and an end 1 h 30 later. Example: opened at 10:14:37 gives start 10:15 and end
        // 11:45. Only the start is written into the match; the end stays in the field until a save
        // reads it.
        if (currentMatch.getSets().size() == 0 && !currentMatch.isNotPlayed()) {
            calendar.add(Calendar.MINUTE, 1);
            int seconds = calendar.get(Calendar.SECOND);
            calendar.add(Calendar.SECOND, -seconds);
            Date startTimeTemp = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String startTimeText = dateFormat.format(startTimeTemp);
            startTimeField.setText(startTimeText);
            currentMatch.setStartTime(startTimeText);

            calendar.add(Calendar.HOUR, 1);
            calendar.add(Calendar.MINUTE, 30);
            seconds = calendar.get(Calendar.SECOND);
            calendar.add(Calendar.SECOND, -seconds);
            Date endTimeTemp = calendar.getTime();
            dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String endTimeText = dateFormat.format(endTimeTemp);
            endTimeField.setText(endTimeText);
        }

        if(currentMatch.isFinished()){
            this.restoreFinished();
        }else if(currentMatch.isNotPlayed()){
            startTimeField.setText(currentMatch.getStartTime());
            String setsAText = Integer.toString(currentMatch.getSetsA());
            setsAField.setText(setsAText);
            String setsBText = Integer.toString(currentMatch.getSetsB());
            setsBField.setText(setsBText);
            lockButton.setEnabled(false);
            pointsAField.setEnabled(false);
            pointsBField.setEnabled(false);
            set1Field.setText(getResources().getString(R.string.nadanada));
            set2Field.setText(getResources().getString(R.string.nadanada));
            set3Field.setText(getResources().getString(R.string.nadanada));
            setLabel.setText(getResources().getString(R.string.sets));
            gameLabel.setText(getResources().getString(R.string.txjuego));
            gamesField.setText(getResources().getString(R.string.nadanada));
            partialField.setText(getResources().getString(R.string.nadanada));

        } else if(!currentMatch.isNotPlayed() && !currentMatch.isFinished() && currentMatch.getSets().size()>0 && currentMatch.getSets().get(0).getGames().size()>0){
            startTimeField.setText(currentMatch.getStartTime());
            endTimeField.setText(currentMatch.getEndTime());
            String setsAText = Integer.toString(currentMatch.getSetsA());
            setsAField.setText(setsAText);
            String setsBText = Integer.toString(currentMatch.getSetsB());
            setsBField.setText(setsBText);
            String ballResumed;

            // The last stored game only records which ball was serving
            if(currentMatch.getSets().size()>=1 && currentMatch.getSet(0).getGames().size()>=0){
                if(currentMatch.getSets().size()==1){
                    setLabel.setText("Set 1");
                    gamesField.setText(currentMatch.getSet(0).getGamesA() + "/" + currentMatch.getSet(0).getGamesB());
                    currentSet = currentMatch.getSet(0);
                    ballResumed = currentSet.getGames().get(currentSet.getGameCount()-1).getBall();
                    currentSet.getGames().remove(currentSet.getGameCount()-1);
                    currentMatch.getSets().remove(0);
                    gameLabel.setText(getString(R.string.txjuego) + " " + (currentSet.getGameCount() + 1));

                    if(TextUtils.equals(ballResumed, "pelota1")){
                        ballOne.setImageResource(R.drawable.pelota1);
                        ballTwo.setImageResource(R.drawable.pelota2);
                    }else if(TextUtils.equals(ballResumed, "pelota2")){
                        ballOne.setImageResource(R.drawable.pelota2);
                        ballTwo.setImageResource(R.drawable.pelota1);
                    }
                } else if(currentMatch.getSets().size()==2){
                    set1Field.setText(currentMatch.getSet(0).getGamesA() + "/" + currentMatch.getSet(0).getGamesB());
                    setLabel.setText("Set 2");
                    gamesField.setText(currentMatch.getSet(1).getGamesA() + "/" + currentMatch.getSet(1).getGamesB());
                    currentSet = currentMatch.getSet(1);
                    ballResumed = currentSet.getGames().get(currentSet.getGameCount()-1).getBall();
                    currentSet.getGames().remove(currentSet.getGameCount()-1);
                    currentMatch.getSets().remove(1);
                    gameLabel.setText(getString(R.string.txjuego) + " " + (currentSet.getGameCount() + 1));
                    if(TextUtils.equals(ballResumed, "pelota1")){
                        ballOne.setImageResource(R.drawable.pelota1);
                        ballTwo.setImageResource(R.drawable.pelota2);
                    }else if(TextUtils.equals(ballResumed, "pelota2")){
                        ballOne.setImageResource(R.drawable.pelota2);
                        ballTwo.setImageResource(R.drawable.pelota1);
                    }
                }else if(currentMatch.getSets().size()==3){
                    set1Field.setText(currentMatch.getSet(0).getGamesA() + "/" + currentMatch.getSet(0).getGamesB());
                    set2Field.setText(currentMatch.getSet(1).getGamesA() + "/" + currentMatch.getSet(1).getGamesB());
                    setLabel.setText("Set 3");
                    gamesField.setText(currentMatch.getSet(2).getGamesA() + "/" + currentMatch.getSet(2).getGamesB());
                    currentSet = currentMatch.getSet(2);
                    ballResumed = currentSet.getGames().get(currentSet.getGameCount()-1).getBall();
                    currentSet.getGames().remove(currentSet.getGameCount()-1);
                    currentMatch.getSets().remove(2);
                    gameLabel.setText(getString(R.string.txjuego) + " " + (currentSet.getGameCount() + 1));
                    if(TextUtils.equals(ballResumed, "pelota1")){
                        ballOne.setImageResource(R.drawable.pelota1);
                        ballTwo.setImageResource(R.drawable.pelota2);
                    }else if(TextUtils.equals(ballResumed, "pelota2")){
                        ballOne.setImageResource(R.drawable.pelota2);
                        ballTwo.setImageResource(R.drawable.pelota1);
                    }
                }
            }
        }

        startTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens only while the stored start time equals "-0"; TIME 3 is passed
                // for the start and 4 for the end.
                if (TextUtils.equals(currentMatch.getStartTime(), "-0")) {
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("TIME", 3);
                    TimePickerFragment timePickerFragment = new TimePickerFragment();
                    timePickerFragment.setArguments(mBundle);
                    timePickerFragment.show(getFragmentManager(), "activity_marcador");
                }
            }
        });

        endTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(currentMatch.getEndTime(), "-0")) {
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("TIME", 4);
                    TimePickerFragment timePickerFragment = new TimePickerFragment();
                    timePickerFragment.setArguments(mBundle);
                    timePickerFragment.show(getFragmentManager(), "activity_marcador");
                }
            }
        });

        // Ends the match before a third set closes. A played match is handled only with scoring
        // open and outside a tie-break, by how many sets are already closed; a match marked not
        // played is decided from the typed set counts. Each path that ends the match credits the
        // pairs and then calls finishMatch.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {

                if ((scoringEnabled && !tieBreak && !notPlayed)) {
                    // No set closed: the set in progress is added and its games lead decides; no
                    // games, or level games, give a toast instead. Example: 4-2 in the first set
                    // gives pair A the win and an early win.
                    if (currentMatch.getSets().size() == 0){
                        if (currentSet.getGames().size() < 1) {
                            Toast.makeText(context, R.string.aviso6, Toast.LENGTH_LONG).show();

                        } else if ((currentSet.getGamesA() > currentSet.getGamesB())) {
                            currentMatch.getSets().add(currentSet);
                            currentMatch.getPairA().addWin();
                            currentMatch.getPairA().addMatchPlayed();
                            currentMatch.getPairB().addMatchPlayed();
                            currentMatch.getPairA().addEarlyWin();
                            finishMatch();
                        } else if ((currentSet.getGamesA() < currentSet.getGamesB())) {
                            currentMatch.getSets().add(currentSet);
                            currentMatch.getPairB().addWin();
                            currentMatch.getPairA().addMatchPlayed();
                            currentMatch.getPairB().addMatchPlayed();
                            currentMatch.getPairB().addEarlyWin();
                            finishMatch();
                        } else if (currentSet.getGamesA() == currentSet.getGamesB()){
                            Toast.makeText(context, R.string.desempatar, Toast.LENGTH_LONG).show();
                        }
                    } else if(currentMatch.getSets().size() == 1){
                        if (currentSet.getGames().size() > 0) {
                            final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Translucent);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.dialog_dosbotones);
                            TextView title = (TextView) dialog.findViewById(R.id.titulo);
                            title.setText(getResources().getString(R.string.alerta));

                            TextView text = (TextView) dialog.findViewById(R.id.mensaje);
                            text.setText(getResources().getString(R.string.aviso5));
                            Button dialogButton = (Button) dialog.findViewById(R.id.botpositivo);
                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    creditWinner();
                                    finishMatch();
                                }
                            });

                            Button dialogButton2 = (Button) dialog.findViewById(R.id.botnegativo);
                            dialogButton2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();

                        } else if (currentSet.getGames().size() == 0) {
                            creditWinner();
                            finishMatch();
                        }
                    }else if(currentMatch.getSets().size() == 2){
                         // Two sets won by one pair end the match for it, whatever the third
                         // set stands at. With the first two sets split and the third empty or
                         // still 0-0 in its first game, a toast appears.
                         if (currentMatch.getSetsA() != currentMatch.getSetsB()) {
                             creditWinner();
                             finishMatch();
                         } else if (currentSet.getGames().isEmpty()
                                 || (currentSet.getGames().get(0).getPointsA() <= 0 && currentSet.getGames().get(0).getPointsB() <= 0)) {
                             if ((currentSet.getGames().size() == 0 || currentSet.getGamesA() == currentSet.getGamesB())
                                     && ((currentMatch.getSets().get(0).getWinner().equals("A")  &&  currentMatch.getSets().get(1).getWinner().equals("B")
                                     || (currentMatch.getSets().get(0).getWinner().equals("B")  &&  currentMatch.getSets().get(1).getWinner().equals("A")))))
                             {
                                 Toast.makeText(context, R.string.desempatar, Toast.LENGTH_LONG).show();
                             }
                         }else {
                             // Third set under way with the first two split: its games lead
                             // decides and the set is added; level games give a toast.
                             if ((currentSet.getGamesA() > currentSet.getGamesB())) {
                                 currentMatch.getSets().add(currentSet);
                                 currentMatch.getPairA().addWin();
                                 currentMatch.getPairA().addMatchPlayed();
                                 currentMatch.getPairB().addMatchPlayed();
                                 currentMatch.getPairA().addEarlyWin();
                                 finishMatch();
                             } else if ((currentSet.getGamesA() < currentSet.getGamesB())) {
                                 currentMatch.getSets().add(currentSet);
                                 currentMatch.getPairB().addWin();
                                 currentMatch.getPairA().addMatchPlayed();
                                 currentMatch.getPairB().addMatchPlayed();
                                 currentMatch.getPairB().addEarlyWin();
                                 finishMatch();
                             } else if (currentSet.getGamesA() == currentSet.getGamesB() &&
                                     !currentMatch.getSets().get(0).getWinner().equals(currentMatch.getSets().get(1).getWinner())) {
                                 Toast.makeText(context, R.string.desempatar, Toast.LENGTH_LONG).show();
                             }
                         }
                    }
                }
                // Not played: the set counts rebuild the sets, each side numbered from 1, so 2 and
                // 1 give A sets 1 and 2 and a B set 1. Equal counts, 0 and 0 included, give a
                // centred toast and leave the match open with the rebuilt sets.
                if (notPlayed) {
                    currentMatch.getSets().clear();
                    String setsAText = setsAField.getText().toString();
                    int finalA = 0;
                    if (!setsAText.equals(""))
                        finalA = Integer.parseInt(setsAText);
                    for(int i=0;i<finalA;i++){
                        Set set = new Set(i+1,"A");
                        currentMatch.addSet(set);
                    }

                    String setsBText = setsBField.getText().toString();
                    int finalB = 0;
                    if (!setsBText.equals(""))
                        finalB = Integer.parseInt(setsBText);
                    for(int i=0;i<finalB;i++){
                        Set set = new Set(i+1,"B");
                        currentMatch.addSet(set);
                    }

                    if(finalA == finalB) {
                        Toast toast = Toast.makeText(context, getResources().getString(R.string.aviso8), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else {

                        if (currentMatch.getSetsA() > currentMatch.getSetsB()) {
                            currentMatch.getPairA().addWin();
                            currentMatch.getPairA().addMatchPlayed();
                            currentMatch.getPairB().addMatchPlayed();
                        } else if (currentMatch.getSetsA() < currentMatch.getSetsB()) {
                            currentMatch.getPairB().addWin();
                            currentMatch.getPairA().addMatchPlayed();
                            currentMatch.getPairB().addMatchPlayed();

                        }
                        finishMatch();
                    }
                }
            }
        });

        // A ball tap undoes one point for its side, and only once after each scoring tap since
        // those reset ballTapped; with scoring closed the tap still uses up that chance.
        ballOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ballTapped) {
                    ballTapped = true;
                    if (scoringEnabled) {
                        undoPoint(1);
                    }
                }
            }
        });

        ballTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ballTapped) {
                    ballTapped = true;
                    if (scoringEnabled) {
                        undoPoint(2);
                    }
                }
            }
        });

        // tieBreak starts false on every open; a set resumed at six games each goes back to its
        // tie-break.
        tieBreak = false;
        if (currentSet.getGamesA() >= 6 && currentSet.getGamesA() == currentSet.getGamesB()) updateScore();
        // Pair taps are ignored once the match is locked; each one re-arms the ball undo and goes
        // to the tie-break or regular scoring routine according to tieBreak.
        pointsAField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!matchLocked) {
                    ballTapped = false;
                    if (tieBreak) {
                        scoreTieBreak(1);
                    } else {
                        scorePoint(1);
                    }
                }
            }
        });

        pointsBField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!matchLocked) {
                    ballTapped = false;
                    if (tieBreak) {
                        scoreTieBreak(2);
                    } else {
                        scorePoint(2);
                    }
                }
            }
        });

        // Tapping a sets field moves its value into the hint and empties it for typing. If points
        // or sets are already recorded and the match is not yet marked not played, a dialog asks
        // whether to drop them: confirming clears the match's sets and the display and marks the
        // match not played, while the notPlayed field is only set by the keyboard's Done action.
        setsAField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setsAHint = setsAField.getHint().toString();
                setsAEntry = setsAField.getText().toString();
                if(setsAEntry.equals(""))
                    setsAField.setHint(setsAHint);
                else
                    setsAField.setHint(setsAEntry);
                setsAField.setText("");
                setsAField.requestFocus();

                if (!currentMatch.isNotPlayed() && (currentMatch.getSets().size() > 0 || currentSet.getGames().size() > 0)) {
                    final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Translucent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.dialog_dosbotones);
                    TextView title = (TextView) dialog.findViewById(R.id.titulo);
                    title.setText(getResources().getString(R.string.alerta));

                    TextView text = (TextView) dialog.findViewById(R.id.mensaje);
                    text.setText(getResources().getString(R.string.aviso9));
                    Button dialogButton = (Button) dialog.findViewById(R.id.botpositivo);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentMatch.getSets().clear();

                            set1Field.setText(getResources().getString(R.string.nadanada));
                            set2Field.setText(getResources().getString(R.string.nadanada));
                            set3Field.setText(getResources().getString(R.string.nadanada));
                            setLabel.setText(getResources().getString(R.string.sets));
                            gameLabel.setText(getResources().getString(R.string.txjuego));
                            gamesField.setText(getResources().getString(R.string.nadanada));
                            partialField.setText(getResources().getString(R.string.nadanada));
                            currentMatch.setNotPlayed(true);
                            dialog.dismiss();
                        }
                    });

                    Button dialogButton2 = (Button) dialog.findViewById(R.id.botnegativo);
                    dialogButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            }
        });

        // Done, compared after masking the action bits, switches to recording by set counts: the
        // lock is disabled and both notPlayed and the match flag are set. Returning false lets the
        // default Done handling run as well.
        setsAField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    lockButton.setBackgroundResource(R.drawable.candado_cerrado);
                    lockButton.setEnabled(false);
                    notPlayed = true;
                    currentMatch.setNotPlayed(true);
                }
                return false;
            }
        });

        // Same as the sets A field, except that its negative button also hides the soft keyboard
        // opened by the focus request.
        setsBField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setsBHint = setsBField.getHint().toString();
                setsBEntry = setsBField.getText().toString();
                if(setsBEntry.equals(""))
                    setsBField.setHint(setsBHint);
                else
                    setsBField.setHint(setsBEntry);
                setsBField.setText("");
                setsBField.requestFocus();

                if (!currentMatch.isNotPlayed() && (currentMatch.getSets().size() > 0 || currentSet.getGames().size() > 0)) {
                    final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Translucent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.dialog_dosbotones);
                    TextView title = (TextView) dialog.findViewById(R.id.titulo);
                    title.setText(getResources().getString(R.string.alerta));

                    TextView text = (TextView) dialog.findViewById(R.id.mensaje);
                    text.setText(getResources().getString(R.string.aviso9));
                    Button dialogButton = (Button) dialog.findViewById(R.id.botpositivo);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentMatch.getSets().clear();

                            set1Field.setText(getResources().getString(R.string.nadanada));
                            set2Field.setText(getResources().getString(R.string.nadanada));
                            set3Field.setText(getResources().getString(R.string.nadanada));
                            setLabel.setText(getResources().getString(R.string.sets));
                            gameLabel.setText(getResources().getString(R.string.txjuego));
                            gamesField.setText(getResources().getString(R.string.nadanada));
                            partialField.setText(getResources().getString(R.string.nadanada));
                            currentMatch.setNotPlayed(true);
                            dialog.dismiss();
                        }
                    });

                    Button dialogButton2 = (Button) dialog.findViewById(R.id.botnegativo);
                    dialogButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(setsBField.getWindowToken(), 0);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        setsBField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    lockButton.setBackgroundResource(R.drawable.candado_cerrado);
                    lockButton.setEnabled(false);
                    notPlayed = true;
                    currentMatch.setNotPlayed(true);
                }
                return false;
            }
        });

        // Toggles scoringEnabled and the lock icon; matchLocked is not changed here, so an ended
        // match stays locked.
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!scoringEnabled) {
                    scoringEnabled = true;
                    lockButton.setBackgroundResource(R.drawable.candado_abierto);
                } else {
                    scoringEnabled = false;
                    lockButton.setBackgroundResource(R.drawable.candado_cerrado);
                }
            }
        });

        // A banner is built in code, added to banner_marca and loaded with a default request; the
        // lifecycle methods below pause, resume and destroy it.
        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSize(com.google.android.gms.ads.AdSize.e);

        LinearLayout layout = findViewById(R.id.banner_marca);
        layout.addView(adView);

        com.google.android.gms.ads.AdRequest.Builder adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
        com.google.android.gms.ads.AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on an unlocked match opens the exit dialog and consumes the key. On a locked match
        // it opens the match list and finishes, then still passes the key on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!matchLocked) {
                showExitDialog();
                // The dialog's buttons leave the screen.
                return true;
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("clave", matchKey);
                bundle.putString("name",competitionName);
                Intent intent = new Intent(getApplicationContext(), ActivityPartidos.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }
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

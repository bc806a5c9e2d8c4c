/*
 * Lets tests drive the screens through Robolectric: start an activity, type into and read text
 * fields, click views, and check which activity a screen launched next. Each method that starts,
 * clicks or presses back ends by idling the main looper. That way posted work, such as the next
 * launch request, has run before the test asserts. Saved data is read back from the app's files
 * directory by Java deserialization, and league casts that object to Bracket.
 */
package com.melvivia.forpadel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import padel.data.model.Bracket;

/** Drives the screens as a user would: start, tap, type, follow the screen that opens next. */
final class Screens {

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through its lifecycle to resumed and visible before the looper
        // is drained.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen the given one opened last, with the extras it gave. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails with both class names when another screen was opened. If nothing was started, next
        // is null and this line throws instead.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text without idling; the tap that usually follows drains the looper.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The back key pressed and let go. */
    static void back(Activity activity) {
        // Both events are sent because Activity starts tracking back on key down and only acts on
        // it at key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static File file(String name) {
        // A bare name resolves inside the application's internal files directory.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    static Object read(String name) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(name)))) {
            return in.readObject();
        }
    }

    static Bracket league(String name) throws Exception {
        return (Bracket) read(name);
    }

    /** Creates a league through the create screen and returns its summary screen. */
    static ActivityLiga createLeague(String name, int pairs) {
        ActivityCrear crear = start(ActivityCrear.class, new Intent());
        type(crear, R.id.nombrecomp, name);
        // The count is typed as decimal text, so 8 becomes "8".
        type(crear, R.id.numparejas, Integer.toString(pairs));
        tap(crear, R.id.boton_guardar);
        return follow(crear, ActivityLiga.class);
    }

    /** Opens the player list once, which creates the empty bag. */
    static void openPlayerList() {
        start(com.melvivia.bagPlayers.ActivityBDJug.class, new Intent().putExtra("limpiado", 0));
    }
}

/*
 * Robolectric tests for MainActivity. They check that the manifest's launcher activity is
 * MainActivity or a subclass of it, and that the EULA dialog appears only until it is accepted.
 * They also check that declining the EULA finishes the app without writing EULA.lic, and that each
 * main button starts its screen.
 */
package com.melvivia.forpadel;

import static com.melvivia.forpadel.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;


import com.melvivia.bagPlayers.ActivityBDJug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The app's start: the manifest's launcher activity, created and set going. */
    @Test
    public void launcherStartsMainScreen() throws Exception {
        // The launch intent is read from the installed manifest. asSubclass throws if the launcher
        // is not a MainActivity.
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.melvivia.forpadel");
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        MainActivity main = start(launcher.asSubclass(MainActivity.class), launch);
        assertNotNull(main.findViewById(R.id.boton_crear));
        assertTrue(dialog().isShowing());
    }

    @Test
    public void eulaAcceptedOnceThenButtonsOpenTheirScreens() {
        MainActivity main = start(MainActivity.class, new Intent());
        Dialog eula = dialog();
        assertTrue(eula.isShowing());
        tap(eula, R.id.botpositivo);
        assertFalse(eula.isShowing());
        assertTrue(file("EULA.lic").exists());

        ShadowDialog.reset();
        main = start(MainActivity.class, new Intent());
        assertNull(dialog());
        // The banner container should hold exactly one child, the ad view.
        assertEquals(1, ((android.widget.LinearLayout) main.findViewById(R.id.banner_main)).getChildCount());

        tap(main, R.id.boton_crear);
        follow(main, ActivityCrear.class);
        tap(main, R.id.boton_cargar);
        follow(main, ActivityCargar.class);
        tap(main, R.id.boton_ayuda);
        follow(main, ActivityAyuda.class);
        tap(main, R.id.boton_listar);
        // This button is checked through the intent rather than by following it. The -1 default
        // lets the test tell a missing "limpiado" extra apart from 0.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityBDJug.class.getName(), list.getComponent().getClassName());
        assertEquals(0, list.getIntExtra("limpiado", -1));
    }

    @Test
    public void eulaDeclinedClosesTheApp() {
        MainActivity main = start(MainActivity.class, new Intent());
        tap(dialog(), R.id.botnegativo);
        assertTrue(main.isFinishing());
        // Declining leaves no licence file, so the EULA is asked again on the next start.
        assertFalse(file("EULA.lic").exists());
    }
}

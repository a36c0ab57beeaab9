/*
 * Checks MainActivity's navigation drawer: the row labels and their order, moving to a section,
 * and the order back presses take. Back presses go from a section to Home, from Home to the open
 * drawer, and from the open drawer to an exit prompt. The drawer only moves while it is drawn, so
 * every wait redraws the window before checking its state.
 */
package com.dornevex.turase2.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ListView;

import com.dornevex.turase2.AppTest;
import com.dornevex.turase2.R;
import com.dornevex.turase2.fragment.HomeFragment;
import com.dornevex.turase2.fragment.NavigationDrawerFragment;
import com.dornevex.turase2.fragment.SettingsFragment;
import com.dornevex.turase2.model.TextWithImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    /** Draws the screen once: the drawer slides in only as it is drawn. */
    private static boolean drawn(MainActivity main) {
        // The bitmap only gives the draw a target, and it always returns true so it can lead an &&
        // chain inside waitFor.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        return true;
    }

    @Test
    public void drawerSectionsSetTheTitleAndBackGoesHomeThenDrawerThenExit() throws Exception {
        MainActivity main = startMain(null);
        NavigationDrawerFragment drawer = main.getNavigationDrawerFragment();
        ListView rows = (ListView) main.findViewById(R.id.navigation_drawer);
        // These indices are the ones openSection takes in the other tests: 1 Edit Profile, 2
        // Settings, 3 Post Missing.
        String[] names = {"Home", "Edit Profile", "Settings", "Post Missing"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextWithImage) rows.getAdapter().getItem(i)).getText());
        }
        assertTrue(current(main) instanceof HomeFragment);

        drawer.openDrawer();
        // drawn(main) comes first so that each poll draws a frame before reading the drawer state.
        waitFor("drawer open", () -> drawn(main) && drawer.isDrawerOpen());
        openSection(main, 2);
        waitFor("Settings", () -> drawn(main) && current(main) instanceof SettingsFragment
                && "Settings".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        // Picking a section also marks its drawer row as selected.
        assertTrue(((TextWithImage) rows.getAdapter().getItem(2)).isSelected());

        // Back from a section returns to Home and resets the title.
        main.onBackPressed();
        waitFor("Home", () -> drawn(main) && current(main) instanceof HomeFragment
                && "Home".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        // Back on Home opens the drawer instead of leaving.
        main.onBackPressed();
        waitFor("drawer open", () -> drawn(main) && drawer.isDrawerOpen());
        // Back with the drawer open asks before finishing.
        main.onBackPressed();
        assertEquals("Do you want to exit TURASE?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}

/*
 * Tests HomeFragment's list of missing persons and the screens it leads to. The tests cover sort
 * order, status badges and the setting that includes found persons. They also cover who may delete
 * by long press, and tapping a card into the details, spotted and sightings screens. Cards are
 * read by position through card(), so each test relies on its own persons being the newest on the
 * server.
 */
package com.dornevex.turase2.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dornevex.turase2.AppTest;
import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.MainActivity;
import com.dornevex.turase2.model.TuraseSettings;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTest {

    @Test
    public void listsPersonsNewestFirstWithTheirStatusAndFoundOnlyWhenIncluded() throws Exception {
        // Unique names keep these persons apart from rows left by other tests.
        String a = unique("Ana ");
        String b = unique("Ben ");
        String c = unique("Cid ");
        createPerson(a, "missing");
        createPerson(b, "seen");
        createPerson(c, "found");
        MainActivity main = startMain(null);
        View list = main.findViewById(R.id.rv_missing_list);

        // Newest first puts b at index 0 and a at index 1; c is newer than both but is left out
        // because its status is found.
        assertEquals(b, text(card(list, 0), R.id.item_text));
        assertEquals("SEEN", text(card(list, 0), R.id.item_seen));
        // Only the seen person shows the badge; the missing one hides it with GONE.
        assertEquals(View.VISIBLE, card(list, 0).findViewById(R.id.item_seen).getVisibility());
        assertEquals(a, text(card(list, 1), R.id.item_text));
        assertEquals(View.GONE, card(list, 1).findViewById(R.id.item_seen).getVisibility());

        // The setting is stored first, and reopening section 0 reloads the list, so c, the newest,
        // comes to the top.
        new TuraseSettings(main).saveIncFoundStatus(true);
        openSection(main, 0);
        waitFor("found person listed", () -> c.equals(text(card(main.findViewById(R.id.rv_missing_list), 0), R.id.item_text)));
    }

    @Test
    public void adminLongPressDeletesThePersonAndItsSightings() throws Exception {
        // createUser(0) makes the account this test holds as admin.
        String admin = createUser(0);
        String name = unique("Del ");
        String id = createPerson(name, "missing");
        createSighting(id, "Tom");
        createSighting(id, "Ann");
        MainActivity main = startMain(admin);
        View first = card(main.findViewById(R.id.rv_missing_list), 0);
        assertEquals(name, text(first, R.id.item_text));

        // A real long press is built by hand: touch down, advance the main looper by one second
        // past the long-press timeout, then lift.
        long down = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        first.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("Are you sure you want to delete " + name + "?", dialogMessage());
        // Opening the confirm dialog leaves Home in place.
        assertTrue(current(main) instanceof HomeFragment);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("deleted", () -> (name + " deleted successfully.").equals(ShadowToast.getTextOfLatestToast()));

        // Parse answers a read of a deleted object with error code 101, object not found.
        assertEquals(101, rest("GET", "classes/MissingPerson/" + id, null).getInt("code"));
        // Both sightings made for the person are removed along with it.
        assertEquals(0, find("LocationSpotted", new JSONObject().put("personObjectId", id)).getJSONArray("results").length());
        waitFor("list reloaded", () -> !name.equals(text(card(main.findViewById(R.id.rv_missing_list), 0), R.id.item_text)));
    }

    @Test
    public void deleteIsOfferedToModeratorsButNotToOrdinaryUsers() throws Exception {
        createPerson(unique("Mod "), "missing");
        String moderator = createUser(1);
        String user = createUser(2);

        MainActivity main = startMain(user);
        // An ordinary user's long press opens nothing, so the latest dialog is either null or an
        // earlier one that is no longer showing.
        card(main.findViewById(R.id.rv_missing_list), 0).performLongClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
        // Logging out before the second start lets startMain sign in as the moderator.
        ParseUser.logOut();

        main = startMain(moderator);
        card(main.findViewById(R.id.rv_missing_list), 0).performLongClick();
        assertTrue(dialogMessage().startsWith("Are you sure you want to delete Mod "));
    }

    @Test
    public void cardTapShowsTheDetailsInTheChosenUnitsAndLeadsOn() throws Exception {
        String name = unique("Det ");
        createPerson(name, "missing");
        // With the metric choice saved, the details show cm and kg.
        new TuraseSettings(RuntimeEnvironment.getApplication()).saveMeasurementChoice("metric");
        MainActivity main = startMain(null);

        card(main.findViewById(R.id.rv_missing_list), 0).performClick();
        waitFor("details", () -> current(main) instanceof MissingDetailsFragment);
        View details = current(main).getView();
        assertEquals(name, text(details, R.id.item_text));
        assertEquals(name, String.valueOf(main.getSupportActionBar().getTitle()));
        assertEquals("Age: 30", text(details, R.id.tv_age));
        assertEquals("Height: 183 cm", text(details, R.id.tv_height));
        assertEquals("Weight: 69.9 kg", text(details, R.id.tv_weight));
        assertEquals("Last seen at: Main Street", text(details, R.id.tv_last_location));

        details.findViewById(R.id.btn_spotted).performClick();
        waitFor("spotted", () -> current(main) instanceof SpottedFragment);
        // Back from the spotted screen returns to the details.
        main.onBackPressed();
        waitFor("details again", () -> current(main) instanceof MissingDetailsFragment);
        current(main).getView().findViewById(R.id.btn_sightings).performClick();
        waitFor("sightings loaded", () -> shown(main, SightingsFragment.class));
        main.onBackPressed();
        // Two back presses leave the sightings and then the details, ending on Home with its
        // title.
        main.onBackPressed();
        waitFor("home", () -> shown(main, HomeFragment.class));
        assertEquals("Home", String.valueOf(main.getSupportActionBar().getTitle()));
    }
}

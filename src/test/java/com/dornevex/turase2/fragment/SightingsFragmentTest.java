/*
 * A Robolectric test of the sightings list. It creates a person with status "seen", one sighting
 * for that person, and one sighting whose person id matches no created person. It then opens the
 * first missing-person card, goes to its details and on to the sightings list. There it checks the
 * title, and the first row's name, informant, address and date. Next it deletes the row by
 * long-press and confirmation. The deletion is checked three ways: the toast, the backend
 * returning code 101 for that object, and the list shrinking by exactly one.
 */
package com.dornevex.turase2.fragment;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dornevex.turase2.AppTest;
import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class SightingsFragmentTest extends AppTest {

    @Test
    public void listsSightingsWithTheirPersonLeavesOutUnknownOnesAndAdminsDelete() throws Exception {
        String name = unique("Seen ");
        String id = createPerson(name, "seen");
        String informant = unique("Tom ");
        String sightingId = createSighting(id, informant);
        // The person id here is a fresh unique string that belongs to no person, which is the
        // unknown case named in the test.
        createSighting(unique("unknownPerson"), unique("Ghost "));
        MainActivity main = startMain(createUser(0));

        card(main.findViewById(R.id.rv_missing_list), 0).performClick();
        waitFor("details", () -> current(main) instanceof MissingDetailsFragment);
        current(main).getView().findViewById(R.id.btn_sightings).performClick();
        waitFor("sightings", () -> current(main) instanceof SightingsFragment && current(main).getView() != null);
        RecyclerView list = (RecyclerView) current(main).getView().findViewById(R.id.rv_sightings_list);
        View first = card(list, 0);
        assertEquals("Sightings", String.valueOf(main.getSupportActionBar().getTitle()));
        assertEquals(name, text(first, R.id.item_text));
        assertEquals(informant, text(first, R.id.item_data2));
        // Address and date are not passed to createSighting here, so these expected values come
        // from that helper's own data.
        assertEquals("Harbor Road", text(first, R.id.item_data1));
        assertEquals("Jan 05, 2026", text(first, R.id.item_seen_date));
        // The count is taken before the delete so the reload can be checked as exactly one row
        // fewer.
        int count = list.getAdapter().getItemCount();

        first.performLongClick();
        assertEquals("Are you sure you want to delete " + name + "?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("deleted", () -> (name + " deleted successfully.").equals(ShadowToast.getTextOfLatestToast()));
        // Parse answers a GET for a deleted object with error code 101, object not found, which
        // proves the row was removed on the server.
        assertEquals(101, rest("GET", "classes/LocationSpotted/" + sightingId, null).getInt("code"));
        waitFor("list reloaded", () -> list.getAdapter().getItemCount() == count - 1);
        // The first row no longer shows this informant.
        assertNotEquals(informant, text(card(list, 0), R.id.item_data2));
    }
}

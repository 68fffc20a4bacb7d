/*
 * Checks MainActivity's tabs and the two bracelet lists it shows, using a BraceletService on the
 * loopback address. Before each test, user 1 (favourite 2) is stored as the app's user, and user 2
 * gets favourite 3 on the service only. A list test waits until the rows and their small images
 * are there, clicks the first row, and reads the DetayResim intent that was started. It then
 * compares that intent's extras with the addresses the service builds.
 */
package com.quarorio.bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServiceTest {

    private MainActivity main;

    @Before
    public void openMain() {
        storeProfile();
        // A second user with its own favourite, so the favourites tab must prove it lists only the
        // stored user's bracelets.
        service.favourites.put("2", new LinkedHashSet<>(List.of("3")));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frContainer);
    }

    /**
     * Casts every row to ImageView, so each row is expected to be an image; a list with no
     * children counts as loaded, which is why callers also check the row count.
     */
    private static boolean imagesLoaded(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /** Waits for the list's rows and their small images, then opens the first row. */
    private Intent openFirstRow(RecyclerView list, int rows) throws InterruptedException {
        // Both parts of the condition are needed: the count alone passes before Picasso has set
        // the drawables.
        idleUntil(() -> list.getChildCount() == rows && imagesLoaded(list));
        assertEquals(rows, list.getAdapter().getItemCount());
        assertTrue(imagesLoaded(list));
        list.getChildAt(0).performClick();
        // The click is expected to start DetayResim; getNextStartedActivity also removes it from
        // the shadow's queue.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetayResim.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    @Test
    public void tabsShowHomeFirstThenFavourites() throws Exception {
        assertTrue(shown() instanceof frAnasayfa);
        main.findViewById(R.id.btnFavorite).performClick();
        idleUntil(() -> shown() instanceof frFavorite);
        assertTrue(shown() instanceof frFavorite);
        main.findViewById(R.id.btnAnasayfa).performClick();
        idleUntil(() -> shown() instanceof frAnasayfa);
        assertTrue(shown() instanceof frAnasayfa);
    }

    @Test
    public void homeListsEveryBraceletAndOpensItsDetail() throws Exception {
        // Three rows are expected, one per catalogue entry the service reads from bileklikler.csv.
        Intent detail = openFirstRow(main.findViewById(R.id.rcView), 3);
        assertEquals("1", detail.getStringExtra("id"));
        assertEquals(service.address() + "images/1_kucuk.png", detail.getStringExtra("kucuk_resim"));
        assertEquals(service.address() + "images/1_referans.png", detail.getStringExtra("referans_resim"));
    }

    @Test
    public void favouritesListsOnlyTheStoredUsersOwn() throws Exception {
        main.findViewById(R.id.btnFavorite).performClick();
        // The favourites fragment's view exists only after the click's transaction commits, so
        // rcViewFavorite is null until then.
        idleUntil(() -> main.findViewById(R.id.rcViewFavorite) != null);
        Intent detail = openFirstRow(main.findViewById(R.id.rcViewFavorite), 1);
        // Only bracelet 2 is listed; user 2's bracelet 3 must not appear.
        assertEquals("2", detail.getStringExtra("id"));
        assertEquals(service.address() + "images/2_referans.png", detail.getStringExtra("referans_resim"));
    }
}

/*
 * Checks the bracelet detail screen against a BraceletService on the loopback address. Each test
 * stores user 1, whose favourite is bracelet 2, then opens DetayResim with the same extras a list
 * row passes. It waits for both images to load and reads the star's drawable resource to see the
 * favourite state. Star taps go to the service, and the test checks the result in its favourites
 * map. Tapping a checked star is expected to remove the favourite and start MainActivity. An
 * unknown user or a stopped server leaves the star unchecked.
 */
package com.quarorio.bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetayResimTest extends ServiceTest {

    private ActivityController<DetayResim> controller;
    private DetayResim detay;
    private ImageView ivFavorite;

    @Before
    public void profile() {
        storeProfile();
    }

    /** Opens the detail with the extras the list rows give, and waits for both images. */
    private void open(String id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetayResim.class)
                .putExtra("id", id)
                .putExtra("kucuk_resim", service.address() + "images/" + id + "_kucuk.png")
                .putExtra("referans_resim", service.address() + "images/" + id + "_referans.png");
        // setup() drives create, start and resume; the images and the favourites answer arrive
        // later, on the main looper.
        controller = Robolectric.buildActivity(DetayResim.class, intent).setup();
        detay = controller.get();
        ivFavorite = detay.findViewById(R.id.ivFavorite);
        ImageView kucuk = detay.findViewById(R.id.ivKucukResim), referans = detay.findViewById(R.id.ivRefensResim);
        // idleUntil gives up after about three seconds, so an image that never loads does not hang
        // the test; later asserts fail instead.
        idleUntil(() -> kucuk.getDrawable() != null && referans.getDrawable() != null);
    }

    private int star() {
        // A Drawable does not expose its resource id, so the id is read from Robolectric's shadow,
        // which records it.
        return shadowOf(ivFavorite.getDrawable()).getCreatedFromResId();
    }

    private void tapStar(int expected) throws InterruptedException {
        ivFavorite.performClick();
        // Waits for the expected icon; if it never appears, the wait ends by timeout and the
        // caller's next assert reports it.
        idleUntil(() -> star() == expected);
    }

    @Test
    public void showsImagesBannerWakeLockAndCheckedStarOfAFavourite() throws Exception {
        open("2");
        // Bracelet 2 is already user 1's favourite, so the star turns checked once the favourites
        // answer is handled.
        idleUntil(() -> star() == R.drawable.ic_favorite_checked);
        assertEquals(R.drawable.ic_favorite_checked, star());
        assertTrue(detay.findViewById(R.id.adView) instanceof AdView);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause().stop().destroy();
        // Destroying the activity is expected to release the wake lock it took.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        open("3");
        assertEquals(R.drawable.ic_favorite, star());
    }

    @Test
    public void starTapAddsAndSecondTapRemovesThenGoesToMain() throws Exception {
        open("1");
        tapStar(R.drawable.ic_favorite_checked);
        // Set equality ignores order, so this matches the LinkedHashSet the service keeps.
        assertEquals(Set.of("2", "1"), service.favourites.get("1"));

        tapStar(R.drawable.ic_favorite);
        assertEquals(Set.of("2"), service.favourites.get("1"));
        // Removing a favourite is expected to leave the detail screen for MainActivity.
        Intent main = shadowOf(detay).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        open("2");
        idleUntil(() -> star() == R.drawable.ic_favorite_checked);
        tapStar(R.drawable.ic_favorite);
        // Set.of() equals the now empty LinkedHashSet that is left for user 1.
        assertEquals(Set.of(), service.favourites.get("1"));
    }

    @Test
    public void oppsForAnUnknownUserLeavesTheStar() throws Exception {
        // User 99 is not in service.users, so the service answers opps instead of ok.
        storeUserId("99");
        open("1");
        tapStar(R.drawable.ic_favorite_checked);
        // The wait in tapStar times out, and the star is still unchecked.
        assertEquals(R.drawable.ic_favorite, star());
        // The opps branch never touches favourites, so no entry is created for 99.
        assertNull(service.favourites.get("99"));
    }

    @Test
    public void networkErrorShowsToast() throws Exception {
        open("1");
        service.stop();
        // Clicked directly rather than through tapStar, because the star is not expected to
        // change.
        ivFavorite.performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("OPPS. Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite, star());
    }
}

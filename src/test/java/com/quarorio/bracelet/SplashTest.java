/*
 * Checks the launcher activity Splash against a BraceletService on the loopback address. Splash is
 * expected to check the network, then the app version on the service, and only then show the name
 * field. Each test builds a new Splash and changes one input: no network, a stopped server, a
 * different version, a first run, or a stored profile. It then follows the dialogs, toasts and
 * started activities that Splash produces. The results are read from the kullanici preferences and
 * from the service's users map.
 */
package com.quarorio.bracelet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservices.BraceletService;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends ServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, and Robolectric gives each test a fresh
     * application, so these preferences start empty every time.
     */
    private final SharedPreferences kullanici = context.getSharedPreferences("kullanici", Context.MODE_PRIVATE);

    private static String title(Dialog dialog) {
        // Reads the title through appcompat's alertTitle view, because AlertDialog offers no
        // getter for its title.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void offlineShowsErrorDialogAndTryAgainChecksAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes ConnectionDetector report false, so Splash treats the device
        // as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        View etIsim = splash.findViewById(R.id.etIsim);
        // The name field stays invisible until the version check passes.
        assertEquals(View.INVISIBLE, etIsim.getVisibility());

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error", title(error));
        // The network is still off, so TRY AGAIN is expected to fail the check again and show a
        // new dialog.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != error);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != error && again.isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, this try is expected to reach the version check and reveal the
        // name field.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> etIsim.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, etIsim.getVisibility());
        // No further dialog is shown after a successful try.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionErrorShowsErrorDialogWhoseTryAgainChecksAgain() throws Exception {
        // The port is kept because the bracelet.service property holds this address, so a
        // restarted server must use the same port.
        int port = URI.create(service.address()).getPort();
        // With the server stopped, the version request fails even though the network reports
        // connected.
        service.stop();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error", title(error));

        // Reassigning the field lets ServiceTest's @After stop this new server.
        service = new BraceletService(port);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> splash.findViewById(R.id.etIsim).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.etIsim).getVisibility());
    }

    /** With another version on the stand-in: the warning dialog, then what its UPDATE starts. */
    private Intent update() throws InterruptedException {
        // The constructor sets version 1; 2 makes the service report a different version than the
        // app expects here.
        service.versions.put("bracelet", 2);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Warning", title(warning));
        // Not cancelable, so the warning can only be left through its button.
        assertFalse(shadowOf(warning).isCancelable());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.etIsim).getVisibility());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The store intent is started asynchronously, so peek waits without taking it from the
        // queue.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        return store;
    }

    @Test
    public void otherVersionShowsWarningWhoseUpdateOpensTheStore() throws Exception {
        // With no activity checking, Robolectric accepts the market intent even though nothing
        // resolves it.
        assertEquals("market://details?id=com.quarorio.bracelet", update().getDataString());
    }

    @Test
    public void updateOpensTheWebAddressWhenNoStoreCan() throws Exception {
        String web = "https://play.google.com/store/apps/details?id=com.quarorio.bracelet";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser only for the web address, so the market intent still has no activity
        // to handle it.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, starting an intent that nothing resolves throws, so Splash
        // must fall back to the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, update().getDataString());
    }

    @Test
    public void firstRunRegistersTheNameAndOpensMain() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        EditText etIsim = splash.findViewById(R.id.etIsim);
        idleUntil(() -> etIsim.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ivTamam).getVisibility());

        // Surrounding spaces test that the name is trimmed before it is stored and sent.
        etIsim.setText(" Ayşe ");
        splash.findViewById(R.id.ivTamam).performClick();
        // The id is stored only after the service answers, so its presence marks the end of
        // registration.
        idleUntil(() -> kullanici.contains("id"));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String uniqId = kullanici.getString("uniqId", "");
        // Expects digits and capital letters in five dash-separated groups; the letter class skips
        // Q and X.
        assertTrue(uniqId, uniqId.matches("\\d+-[A-PR-WYZ]{5}-\\d+-[A-PR-WYZ]{4}-\\d+"));
        assertEquals("Ayşe", kullanici.getString("isim", ""));
        // The service stores the uniqId and the trimmed name under the id it assigned, which
        // Splash keeps.
        assertArrayEquals(new String[]{uniqId, "Ayşe"}, service.users.get(kullanici.getString("id", "")));
    }

    @Test
    public void registrationNetworkErrorShowsToastAndStoresNothing() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idleUntil(() -> splash.findViewById(R.id.etIsim).getVisibility() == View.VISIBLE);
        // Stopped only after the name field appears, so the version check has passed and only
        // registration can fail.
        service.stop();

        // Clicked with the field left empty; the request is still expected to be sent and to fail.
        splash.findViewById(R.id.ivTamam).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Opps! Try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(kullanici.contains("uniqId"));
        // No activity is started after the failure.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void storedProfileGoesStraightToMain() throws Exception {
        // A stored id and uniqId are expected to skip registration.
        kullanici.edit().putString("id", "1").putString("uniqId", "4821-KMTAZ-1093-BRDE-7765").apply();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The name field is never shown on this path.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.etIsim).getVisibility());
    }
}

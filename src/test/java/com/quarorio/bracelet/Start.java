/*
 * Launches the app the way a user would: it builds Splash and then builds each activity it starts,
 * with that activity's intent, until no further activity follows. It then draws the front
 * activity's window into a bitmap, writes it to target/screen.png, and prints the front activity's
 * name and the title of any dialog still showing. The NATIVE graphics mode gives a real bitmap
 * instead of Robolectric's placeholder drawing.
 */
package com.quarorio.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host does: the web-service stand-in on 127.0.0.1, the setting pointed at
 * it, then the launcher activity Splash, following the activities it starts until the screen
 * settles. Writes target/screen.png and prints what is in front. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ServiceTest {

    @Test
    public void start() throws Exception {
        Activity front = Robolectric.buildActivity(Splash.class).setup().get();
        // The hop limit ends a chain of activities that keep starting each other.
        for (int hops = 0; hops < 5; hops++) {
            final Activity shown = front;
            // The wait times out after about three seconds when nothing is started, and then next
            // is null.
            idleUntil(() -> shadowOf(shown).peekNextStartedActivity() != null);
            Intent next = shadowOf(shown).getNextStartedActivity();
            // An intent without a component, such as a store view, cannot be built as an activity,
            // so the walk stops there.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // The started intent is passed along so the next activity gets its extras.
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }

        View root = front.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed may still be the latest one, so its title is printed only
        // while it is showing.
        System.out.println("In front: " + front.getClass().getSimpleName() + (dialog == null || !dialog.isShowing() ? ""
                : ", dialog: " + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()));
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}

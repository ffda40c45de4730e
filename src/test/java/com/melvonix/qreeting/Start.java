/*
 * Chooses the activity from the start system property, falling back to MainActivity, and builds it
 * through setup. After the looper has run for a second it walks the visible view tree and prints
 * every non-empty text. It then draws the decor view into a bitmap and writes it as a PNG.
 */
package com.melvonix.qreeting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the app under Robolectric against the Gateway stand-in, prints the text on the screen
 * and saves a screenshot as target/screen.png. Run with: mvn -q test -Dtest=Start
 * (-Dstart=<activity class> starts another activity, such as the login component's example).
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // asSubclass throws ClassCastException when the named class is not an AppCompatActivity,
        // which getSupportActionBar below needs.
        Class<? extends AppCompatActivity> start = Class.forName(System.getProperty("start", MainActivity.class.getName()))
                .asSubclass(AppCompatActivity.class);
        AppCompatActivity activity = Robolectric.buildActivity(start).setup().get();
        // A second of looper idling through waitFor lets network answers and the first frames
        // arrive before the screen is read.
        final long shown = System.currentTimeMillis() + 1000;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > shown;
            }
        });
        View screen = activity.getWindow().getDecorView();
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        printText(screen);

        // createBitmap rejects a zero width or height, so this depends on the decor view having
        // been laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        File file = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printText(View view) {
        // A view that is not visible is skipped together with its whole subtree; the rest is
        // printed depth first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

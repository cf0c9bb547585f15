/*
 * Launches the app from IntroActivity under Robolectric against the local stub server, then
 * follows every screen the app starts until it reaches the last one. It prints that screen's class
 * and its visible texts, and writes the rendered window to target/screen.png. The server is
 * stopped in a finally block, so a failed launch does not leave it running.
 */
package com.dalnorex.sunjincnsfa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the server stand-in, launches IntroActivity under
 * Robolectric, lets it settle, then prints the screen it shows and saves target/screen.png.
 * Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AppTestSupport.startServer();
        try {
            // setup() drives the activity through create, start and resume, so its start-up work
            // is queued before settle runs it.
            Activity top = Robolectric.buildActivity(IntroActivity.class).setup().get();
            AppTestSupport.settle();
            // Intro may hand over to other screens, so the screen shown at the end is the last one
            // follow opens, not IntroActivity.
            top = AppTestSupport.follow(top);
            View root = top.getWindow().getDecorView();
            System.out.println("Screen: " + top.getClass().getName());
            printTexts(root);
            // Bitmap.createBitmap throws on a zero width or height, so a decor view that was never
            // laid out still gets a 1x1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            AppTestSupport.stopServer();
        }
    }

    /**
     * Returns before recursing, so a hidden view also hides the text of its whole subtree; empty
     * TextViews print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Starts the app at RootActivity against a BackendRule server and follows every screen it opens.
 * It stops once 3 s pass with no new screen. Then it prints the visible texts of the last screen,
 * and of its dialog if one is showing, and draws each into a PNG file. Its output is for a person
 * to read, so it asserts nothing.
 */
package com.telrevex.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.RootActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command (not part of the test suite): starts the app at its launcher RootActivity
 * against the backend stand-in, follows the screens it opens, then prints the texts of the screen it
 * lands on (and of its dialog) and draws them into target/start.png (and target/start-dialog.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The rule starts the backend before start() runs and points ApiClient at it, so the app's
     * first requests are answered.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void start() throws IOException {
        Activity screen = Robolectric.buildActivity(RootActivity.class).setup().get();
        // A 3 s quiet window: every new screen restarts it, so the loop ends only once 3 s pass
        // with no new screen.
        long quiet = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quiet) {
            // With a condition that is always true, await idles the main looper exactly once,
            // which runs pending work such as server replies.
            BackendRule.await(() -> true);
            // next consumes the started intent, so each screen is picked up only once.
            Activity next = BackendRule.next();
            if (next != null) {
                screen = next;
                quiet = System.currentTimeMillis() + 3000;
            }
        }
        System.out.println("Landed on " + screen.getClass().getName());
        show(screen.getWindow().getDecorView(), new File("target/start.png"));
        // The latest dialog may already be dismissed, so it is printed only while it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            show(dialog.getWindow().getDecorView(), new File("target/start-dialog.png"));
        }
    }

    private static void show(View root, File png) throws IOException {
        printTexts(root);
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // still gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty text views are skipped, so only lines that show text are printed.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

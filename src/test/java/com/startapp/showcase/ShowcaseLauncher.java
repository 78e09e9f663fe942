/*
 * Launches MainActivity under Robolectric with native graphics and lets queued main-looper work
 * finish. It then paints the activity's window into one bitmap and, on top of it, each dialog
 * still showing, centred over a dim layer. The bitmap is saved as a PNG. The visible texts of each
 * painted window are printed in drawing order, by the depth-first walk in printTexts.
 */
package com.startapp.showcase;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a fresh install would, with Robolectric as the phone: writes what the screen
 * shows to target/screen.png and prints the texts on it. Run with -Dtest=ShowcaseLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowcaseLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle() runs only what is already due on the main looper, such as posted ad loads. A
        // delayed task, like a splash's timed dismiss, stays queued, so such a dialog is still
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View main = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        main.draw(canvas);
        printTexts(main);
        // Each dialog on top, centred and dimmed behind, as a window manager would place it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View decor = dialog.getWindow().getDecorView();
                decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(main.getHeight(), View.MeasureSpec.AT_MOST));
                decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
                // Dims everything painted so far, earlier dialogs included, at alpha 0x99 out of
                // 0xFF.
                canvas.drawColor(0x99000000);
                canvas.save();
                // With a 1080x1920 window and a 1080x600 dialog the shift is (0, 660); restore
                // undoes it before the next dialog.
                canvas.translate((main.getWidth() - decor.getWidth()) / 2f, (main.getHeight() - decor.getHeight()) / 2f);
                decor.draw(canvas);
                canvas.restore();
                printTexts(decor);
            }
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen is in target/screen.png");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Starts the start-gallery activity under Robolectric with native graphics, prints every visible
 * text and saves a PNG of the whole window. The configuration fixes a 360 by 640 dp screen at
 * xhdpi, 2 px per dp, so the bitmap is 720 px wide. The main looper is idled before anything is
 * read so that posted layout and drawing work has run. The controller is closed when the try block
 * ends.
 */
package com.evrivio.talking.photos;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, prints the texts the start screen shows and writes a
 * screenshot to target/start-screen.png. Run it with the command in README.md; it is not part of
 * the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        try (ActivityController<TalkScreenStartGallery> controller =
                     Robolectric.buildActivity(TalkScreenStartGallery.class).setup()) {
            Activity activity = controller.get();
            // Layout and any posted view updates finish here; without this the decor view can
            // still be 0×0 and createBitmap would throw.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png");
            // FileOutputStream fails if the target directory does not exist, so it is created
            // first.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }
    }

    /**
     * Walks the view tree depth first and prints non-empty texts in drawing order. A view that is
     * not VISIBLE is skipped with all of its children, so text under hidden containers is never
     * printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

/*
 * Renders one launch of the soundboard offscreen and saves it as a PNG, so the layout for any
 * screen configuration can be inspected without a device.
 */
package com.ZalraVio.NarutoSoundboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The host's part: starts the soundboard, on the screen qualifiers given as -Dqualifiers, and
// writes its drawn window to target/soundboard.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundboardLaunch {

    @Test
    public void start() throws Exception {
        // Qualifiers must be set before the activity is built so its resources resolve for that
        // screen; an empty value keeps the default.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
        View window = Robolectric.buildActivity(SoundboardActivity.class).setup().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/soundboard.png")) {
            // PNG is lossless, so the quality of 100 is ignored, and the target folder must
            // already exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

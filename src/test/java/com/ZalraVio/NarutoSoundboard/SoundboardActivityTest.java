/*
 * Drives SoundboardActivity under Robolectric and checks four things against the bundled files in
 * src/main/assets/sound: the column layout, tap playback, the market link, and saving sounds as
 * ringtones or notifications. Each test reads the activity's fields directly, namely the columns,
 * the market button, the player and the asset descriptor. Saves go through the context menu helper
 * or straight through saveas. The After method deletes what those saves wrote, so later tests find
 * the folders absent again.
 */
package com.ZalraVio.NarutoSoundboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundboardActivityTest {

    /**
     * These are the folders the save tests expect the activity to write into, and the cleanup
     * walks back up from them.
     */
    private static final String RINGTONES = "/sdcard/media/audio/ringtones/";
    private static final String NOTIFICATIONS = "/sdcard/media/audio/notifications/";

    /**
     * JUnit makes a new instance for every test, so each test gets its own activity that has
     * already gone through create, start and resume.
     */
    private final SoundboardActivity activity = Robolectric.buildActivity(SoundboardActivity.class).setup().get();

    /**
     * Reads the text of each child in order and casts it to SoundButton, so a column holding any
     * other view fails with a ClassCastException.
     */
    private static List<String> labels(LinearLayout column) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++)
            labels.add(((SoundButton) column.getChildAt(i)).getText().toString());
        return labels;
    }

    // Builds the button's context menu as a long press does and chooses one of its items
    private boolean choose(int buttonId, int item) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.findViewById(buttonId).createContextMenu(menu);
        return activity.onContextItemSelected(menu.getItem(item));
    }

    private static byte[] asset(String name) throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        return Files.readAllBytes(Paths.get("src/main/assets/sound", name));
    }

    @After
    public void removeSavedSounds() {
        for (String saved : new String[] {RINGTONES + "01Low.ogg", NOTIFICATIONS + "02Mid.ogg"})
            for (File f = new File(saved); f != null && f.delete(); f = f.getParentFile());
    }

    @Test
    public void normalScreenShowsTwoColumnsLabelledFromAssets() {
        // With two columns the buttons alternate left, right, left in asset order, so Low and High
        // land on the left and Mid on the right.
        assertEquals(Arrays.asList("Low", "High"), labels(activity.left));
        assertEquals(Arrays.asList("Mid"), labels(activity.right));
        assertEquals(View.GONE, activity.middle.getVisibility());
        SoundButton low = (SoundButton) activity.left.getChildAt(0);
        // The label drops the numeric prefix of the file name, so the button shows Low while it
        // keeps 01Low.ogg as its file.
        assertEquals("01Low.ogg", low.getFile());
        assertEquals(16f, low.getTextSize(), 0);
        assertEquals(Color.parseColor("#ffff77"), low.getCurrentTextColor());
        assertNotNull(low.getTypeface());
        assertSame(low.getTypeface(), activity.market.getTypeface());
    }

    /**
     * The xlarge qualifier makes the middle column visible, deals one button to each column and
     * raises the market text size to 24.
     */
    @Test
    @Config(qualifiers = "xlarge")
    public void xlargeScreenShowsThreeColumns() {
        assertEquals(View.VISIBLE, activity.middle.getVisibility());
        assertEquals(Arrays.asList("Low"), labels(activity.left));
        assertEquals(Arrays.asList("Mid"), labels(activity.middle));
        assertEquals(Arrays.asList("High"), labels(activity.right));
        assertEquals(24f, activity.market.getTextSize(), 0);
    }

    @Test
    public void tapPlaysTheSoundAndReleasesThePlayer() throws Exception {
        // Every data source reports a 100 ms duration and no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // View id 2 is the Mid button, as the asset length check below confirms.
        activity.findViewById(2).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowMediaPlayer player = shadowOf(activity.mp);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(asset("02Mid.ogg").length, activity.assetFd.getLength());
        // Advancing the clock 200 ms passes the 100 ms duration, so completion fires and the
        // released player is in END.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void marketButtonOpensMarketSearch() {
        activity.market.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market", intent.getData().getScheme());
    }

    @Test
    public void savesFirstSoundAsRingtone() throws Exception {
        // Button id 1 is Low, and menu item 0 is the ringtone choice.
        assertTrue(choose(1, 0));
        File saved = new File(RINGTONES + "01Low.ogg");
        assertArrayEquals(asset("01Low.ogg"), Files.readAllBytes(saved.toPath()));
        // The first broadcast asks the media scanner to scan the saved file, given as a file URI.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + saved.getPath(), scan.getDataString());
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(saved.getPath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("01Low.ogg", values.getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals("audio/ogg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertFalse(values.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC));
    }

    @Test
    public void savesSoundAsNotification() throws Exception {
        // Item 1 on button 2 saves Mid as a notification, which is written only under the
        // notifications folder.
        assertTrue(choose(2, 1));
        assertArrayEquals(asset("02Mid.ogg"), Files.readAllBytes(Paths.get(NOTIFICATIONS + "02Mid.ogg")));
        assertFalse(new File(RINGTONES + "02Mid.ogg").exists());
    }

    @Test
    public void failedOrUnknownSavesReturnFalse() {
        // A name with no matching asset must fail before any file is created or any row is
        // inserted.
        assertFalse(activity.saveas("missing.ogg", true));
        assertFalse(new File(RINGTONES + "missing.ogg").exists());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        // An item built outside the activity's own menu, with id 1, must be reported as unhandled.
        assertFalse(activity.onContextItemSelected(new ContextMenuBuilder(activity).add(0, 1, 0, "Other")));
    }
}

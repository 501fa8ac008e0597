/*
 * Checks the gates and speed of startBlink by setting preferences, ringer mode and battery level,
 * then inspecting the task that DataSingletonHelper holds. It checks FlashlightHelper's timed
 * blink by advancing the main looper's clock and reading the camera's flash mode.
 */
package tordebex.flashnotification;

import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import tordebex.flashnotification.helpers.ConstantsHelper;
import tordebex.flashnotification.helpers.DataSingletonHelper;
import tordebex.flashnotification.helpers.FlashlightHelper;
import tordebex.flashnotification.helpers.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gates and speed of startBlink, and the Handler-driven blink. */
public class BlinkRulesTest extends AppTest {

    private void startCallBlink() {
        // These tests rely only on the ringer and battery gates applying when both flags are
        // false.
        DataSingletonHelper.getInstance().startBlink(context, false, false);
    }

    @Test
    public void eachRingerModeBlinksOnlyWhenItsRowIsOn() {
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
        int[] rows = {R.string.pref_key_silent_mode, R.string.pref_key_vibrate_mode, R.string.pref_key_normal_mode};
        for (int i = 0; i < modes.length; i++) {
            context.getSystemService(AudioManager.class).setRingerMode(modes[i]);
            for (int j = 0; j < rows.length; j++)
                PreferenceHelper.saveBoolean(context, context.getString(rows[j]), i == j);
            startCallBlink();
            assertTrue("mode " + modes[i], isBlinking());

            // With the same ringer mode and its row now off, isBlinking has to be false after the
            // next call. So a refused startBlink must also leave no earlier task running.
            PreferenceHelper.saveBoolean(context, context.getString(rows[i]), false);
            startCallBlink();
            assertFalse("mode " + modes[i], isBlinking());
        }
    }

    @Test
    public void batteryAtOrBelowTheSavedLevelGivesNoBlink() {
        // Battery 20 with 20 saved gives no blink, and 21 does, so the battery must be strictly
        // above the saved level.
        PreferenceHelper.saveInt(context, ConstantsHelper.PREF_BATTERY_PROCESS, 20);
        setBatteryLevel(20);
        startCallBlink();
        assertFalse(isBlinking());
        setBatteryLevel(21);
        startCallBlink();
        assertTrue(isBlinking());
    }

    @Test
    public void blinksAtTheSavedSpeed() {
        PreferenceHelper.saveInt(context, ConstantsHelper.PREF_SPEED, 300);
        startCallBlink();
        // The saved speed becomes the task's delayOffTime unchanged.
        assertEquals(300, blinkDelay());
    }

    @Test
    public void handlerBlinkTurnsTheFlashOnAndOffTheGivenTimes() {
        Camera camera = DataSingletonHelper.getInstance().getCamera();
        // Two blinks with a 500 ms delay, on the singleton's shared camera.
        FlashlightHelper.blinkFlashlight(camera, 2, 500);
        StringBuilder modes = new StringBuilder();
        // The clock steps add up: the reads come at 0, 100, 600, 700, 1200 and 6200 ms and give
        // torch, off, torch, off, off, off. Each flash is off again within 100 ms, the next one
        // comes 500 ms later, and nothing follows the second.
        for (int millis : new int[]{0, 100, 500, 100, 500, 5000}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            modes.append(camera.getParameters().getFlashMode()).append(' ');
        }
        assertEquals("torch off torch off off off ", modes.toString());
    }
}

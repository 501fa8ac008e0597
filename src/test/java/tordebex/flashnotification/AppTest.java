/*
 * Base for the Robolectric tests. Before each test it takes the application context, sets the
 * battery level and phone state by broadcasts, and installs an AsyncTask executor that only
 * collects runnables. Helper methods read private fields of DataSingletonHelper and
 * BlinkFlashlightAsyncTask by reflection, so a test can check the current blink task's count,
 * delay and camera. After each test the shared singleton's blink is stopped, so the next test
 * starts clean.
 */
package tordebex.flashnotification;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tordebex.flashnotification.helpers.BlinkFlashlightAsyncTask;
import tordebex.flashnotification.helpers.DataSingletonHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device the app runs on: a battery at 50%, no call going on, and blink tasks held in
 * `started` instead of running, so a test sees which blink was started and with what.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * This intent carries only the action and no extras.
     */
    protected static final Intent SMS_RECEIVED = new Intent("android.provider.Telephony.SMS_RECEIVED");

    protected Context context;
    /**
     * Filled by the executor installed below. A test runs an entry itself to do that task's
     * background work.
     */
    protected final List<Runnable> started = new ArrayList<>();

    @Before
    public void setUpDevice() {
        context = RuntimeEnvironment.getApplication();
        // The executor is a functional interface, so started::add stores each task instead of
        // running it.
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        setBatteryLevel(50);
        // Broadcasts an idle phone state, so each test starts with no call in progress.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
    }

    @After
    public void stopBlinking() {
        // The singleton outlives a single test, so a blink still running here would carry over
        // into the next test.
        DataSingletonHelper.getInstance().stopBlink();
    }

    protected void setBatteryLevel(int level) {
        // A sticky broadcast, so a later registerReceiver call for ACTION_BATTERY_CHANGED with a
        // null receiver returns this intent and its level extra.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
    }

    protected void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // The broadcast is delivered through the main looper; idling the looper delivers it and
        // runs whatever it posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void phoneState(String state) {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    protected static AsyncTask<?, ?, ?> blinkTask() {
        return (AsyncTask<?, ?, ?>) field(DataSingletonHelper.class, DataSingletonHelper.getInstance(), "blinkFlashlightAsyncTask");
    }

    protected static boolean isBlinking() {
        // A cancelled task counts as not blinking even though the field still holds it.
        return blinkTask() != null && !blinkTask().isCancelled();
    }

    protected static int blinkTimes() {
        // Call this and the two helpers below only after a blink has started; with a null task,
        // Field.get throws NullPointerException, which the helper does not catch.
        return (Integer) field(BlinkFlashlightAsyncTask.class, blinkTask(), "blinkTimes");
    }

    protected static int blinkDelay() {
        return (Integer) field(BlinkFlashlightAsyncTask.class, blinkTask(), "delayOffTime");
    }

    protected static Camera blinkCamera() {
        return (Camera) field(BlinkFlashlightAsyncTask.class, blinkTask(), "camera");
    }

    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }
}

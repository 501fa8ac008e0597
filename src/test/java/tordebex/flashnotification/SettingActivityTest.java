/*
 * Opens SettingActivity from the launch intent and works its rows, toolbar switch, text field,
 * seek bars and dialog as a user would, then checks the saved preferences and what the receivers
 * do. Rows are found by key in the ListView's adapter and clicked through performItemClick. The
 * main looper is idled after each step so posted work finishes. A blink is run by executing
 * AppTest's queued AsyncTask runnable on a real thread.
 */
package tordebex.flashnotification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import tordebex.flashnotification.activities.SettingActivity;
import tordebex.flashnotification.helpers.ConstantsHelper;
import tordebex.flashnotification.helpers.MySwitch;
import tordebex.flashnotification.helpers.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened as the launcher opens it. */
@Config(qualifiers = "w360dp-h1000dp")
public class SettingActivityTest extends AppTest {

    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;
    private ListView list;

    @Before
    public void openScreen() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the launcher opens this activity, so these tests open the same screen a user
        // sees first.
        assertEquals(SettingActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(SettingActivity.class, launch).setup();
        activity = controller.get();
        // Idling runs the work posted during setup before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(android.R.id.list);
    }

    private int position(int keyId) {
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by their preference key string, so a renamed key or a missing row fails
        // with that key in the message.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (context.getString(keyId).equals(((Preference) adapter.getItem(i)).getKey()))
                return i;
        }
        throw new AssertionError("no row " + context.getString(keyId));
    }

    private void click(int keyId) {
        int i = position(keyId);
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible position.
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int savedInt(String key) {
        // -1 marks a key that was never saved.
        return PreferenceHelper.getInt(context, key, -1);
    }

    @Test
    public void opensWithToolbarHiddenBannerAndEveryRow() {
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        for (int key : new int[]{R.string.pref_key_incoming_call, R.string.pref_key_incoming_sms,
                R.string.pref_key_silent_mode, R.string.pref_key_vibrate_mode, R.string.pref_key_normal_mode,
                R.string.pref_key_blink_sms_times, R.string.pref_key_blink_speed, R.string.pref_key_blink_demo,
                R.string.pref_key_battery_percent, R.string.pref_key_about_rate, R.string.pref_key_about_pub})
            position(key);
        // Recreating runs a full destroy and create cycle, as a rotation does, and checks that the
        // screen builds its list again.
        controller.recreate();
        assertNotNull(controller.get().findViewById(android.R.id.list));
    }

    @Test
    public void switchInTheActionBarTurnsBothReceiversOff() {
        // The switch is the action view of a menu item in the support Toolbar.
        MySwitch mySwitch = (MySwitch) activity.<android.support.v7.widget.Toolbar>findViewById(R.id.toolbar)
                .getMenu().findItem(R.id.action_switch).getActionView();
        assertTrue(mySwitch.isChecked());
        mySwitch.performClick();
        // The read uses true as its default, so reading false shows that the click wrote false.
        assertFalse(PreferenceHelper.getBoolean(context, ConstantsHelper.PREF_FLASHLIGHT_ACTIVE, true));
        broadcast(SMS_RECEIVED);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(isBlinking());

        // IDLE comes first so that the next RINGING is a state change; a RINGING repeated straight
        // after RINGING would be dropped.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        mySwitch.performClick();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(isBlinking());
    }

    @Test
    public void smsRowTurnsOffTheSmsBlink() {
        // The row starts on, so one click turns the SMS blink off.
        click(R.string.pref_key_incoming_sms);
        broadcast(SMS_RECEIVED);
        assertFalse(isBlinking());
    }

    @Test
    public void smsTimesAreFilteredAndSavedOnEnterOrFocusChange() {
        EditText edtSMSTimes = activity.findViewById(R.id.edtSMSTimes);
        assertEquals("3", edtSMSTimes.getText().toString());
        // Appending 5 would give 35, which the field's filter rejects, so the text stays 3.
        edtSMSTimes.getText().append("5");
        assertEquals("3", edtSMSTimes.getText().toString());
        // setText replaces the whole text, so the filter gets dest "3" with dstart 0 and dend 1.
        // The result "a" does not parse, the filter returns "", and the field ends up empty
        // instead of keeping 3.
        edtSMSTimes.setText("a");
        assertEquals("", edtSMSTimes.getText().toString());

        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // Enter on an empty field saves nothing: the key stays at -1 and the text stays empty.
        edtSMSTimes.dispatchKeyEvent(enter);
        assertEquals(-1, savedInt(ConstantsHelper.PREF_SMS_TIMES));
        assertEquals("", edtSMSTimes.getText().toString());

        // 7 passes the filter, and Enter saves it.
        edtSMSTimes.setText("7");
        edtSMSTimes.dispatchKeyEvent(enter);
        assertEquals(7, savedInt(ConstantsHelper.PREF_SMS_TIMES));

        // "05" parses to 5, so the filter lets it in. Losing focus saves 5 and rewrites the text
        // as "5".
        edtSMSTimes.setText("05");
        // Calling the listener with false plays the part of the field losing focus.
        edtSMSTimes.getOnFocusChangeListener().onFocusChange(edtSMSTimes, false);
        assertEquals(5, savedInt(ConstantsHelper.PREF_SMS_TIMES));
        assertEquals("5", edtSMSTimes.getText().toString());
    }

    @Test
    public void speedBarSavesItsValue() {
        DiscreteSeekBar discreteSeekBar = activity.findViewById(R.id.discreteSeekBar);
        // With no speed saved, the bar opens at 1000.
        assertEquals(1000, discreteSeekBar.getProgress());
        // setProgress fires the change listener with fromUser false, and that alone is enough for
        // the value to be saved.
        discreteSeekBar.setProgress(400);
        assertEquals(400, savedInt(ConstantsHelper.PREF_SPEED));
    }

    @Test
    public void batteryDialogSavesAndShowsThePercent() {
        // With no battery level saved yet, the label shows 0%.
        assertEquals("0%", activity.<TextView>findViewById(R.id.tvBatterySaved).getText().toString());
        click(R.string.pref_key_battery_percent);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.<DiscreteSeekBar>findViewById(R.id.discreteSeekBarBattery).setProgress(30);
        // With the Choreographer paused, frame callbacks wait for the looper clock. The one-second
        // idleFor below lets them run, and after that the label shows the new percent.
        ShadowChoreographer.setPaused(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The value is already saved once the click's work has run, before the label changes.
        assertEquals(30, savedInt(ConstantsHelper.PREF_BATTERY_PROCESS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("30%", activity.<TextView>findViewById(R.id.tvBatterySaved).getText().toString());
    }

    private Thread runBlinkUntilTheFlashIsOn() throws InterruptedException {
        // The queued blink task runs on its own thread, so the test can watch the camera while the
        // task runs.
        Thread thread = new Thread(started.get(0));
        thread.start();
        // Polls every 10 ms for up to 200 rounds, about 2 s, until the blink camera reports torch
        // mode.
        for (int i = 0; i < 200 && !Camera.Parameters.FLASH_MODE_TORCH.equals(blinkCamera().getParameters().getFlashMode()); i++)
            Thread.sleep(10);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, blinkCamera().getParameters().getFlashMode());
        return thread;
    }

    @Test
    public void demoRowBlinksTheSavedCountWithoutGates() throws InterruptedException {
        PreferenceHelper.saveInt(context, ConstantsHelper.PREF_SMS_TIMES, 2);
        // The battery at 50 is below the saved 80, which would block a call blink, yet the demo
        // row still blinks, using the saved SMS count of 2.
        PreferenceHelper.saveInt(context, ConstantsHelper.PREF_BATTERY_PROCESS, 80);
        click(R.string.pref_key_blink_demo);
        assertTrue(isBlinking());
        assertEquals(2, blinkTimes());
        runBlinkUntilTheFlashIsOn();
    }

    @Test
    public void leavingTheScreenStopsTheBlinkAndFreesTheCamera() throws InterruptedException {
        click(R.string.pref_key_blink_demo);
        Thread thread = runBlinkUntilTheFlashIsOn();
        Camera camera = blinkCamera();
        // Pausing the activity has to cancel the task and release the camera while the blink
        // thread is still in the middle of its run.
        controller.pause();
        assertFalse(isBlinking());
        assertTrue(shadowOf(camera).isReleased());
        // After the cancel, the thread has up to 3 s to end by itself.
        thread.join(3000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void rateAndPublisherRowsOpenTheStore() {
        click(R.string.pref_key_about_rate);
        // getNextStartedActivity hands back the started intents in order, one per click.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("id=" + context.getPackageName()));
        click(R.string.pref_key_about_pub);
        Intent pub = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pub.getAction());
        // The check matches pub_name as written, so it holds only while Uri.encode leaves that
        // name unchanged.
        assertTrue(pub.getDataString().endsWith("pub:" + context.getString(R.string.pub_name)));
    }
}

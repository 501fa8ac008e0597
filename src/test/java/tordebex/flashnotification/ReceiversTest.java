/*
 * Drives the app's receivers with the broadcasts that the manifest routes to them and checks the
 * blink task that results. A small PhoneBaseReceiver subclass that logs its callbacks pins down
 * how state broadcasts become call events. The blink tests depend on AppTest's setup, which gives
 * a battery at 50 and an idle phone before each test.
 */
package tordebex.flashnotification;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tordebex.flashnotification.helpers.ConstantsHelper;
import tordebex.flashnotification.helpers.PreferenceHelper;
import tordebex.flashnotification.receivers.PhoneBaseReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receivers, reached by the broadcasts that their manifest filters name. */
public class ReceiversTest extends AppTest {

    @Test
    public void ringingBlinksTwentyTimesAndEveryOtherCallEventStops() {
        // A ringing call starts a blink of 20 flashes.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(isBlinking());
        assertEquals(20, blinkTimes());
        // Answering the call stops the blink.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(isBlinking());

        // IDLE ends the answered call. The following RINGING and IDLE are a missed call, and that
        // also leaves no blink running.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(isBlinking());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Dialing out while the phone rings stops the blink as well.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "555"));
        assertFalse(isBlinking());
    }

    @Test
    public void smsBlinksTheSavedCount() {
        // A count of 5 and a speed of 1 ms keep the task short when it runs on this thread below.
        PreferenceHelper.saveInt(context, ConstantsHelper.PREF_SMS_TIMES, 5);
        PreferenceHelper.saveInt(context, ConstantsHelper.PREF_SPEED, 1);
        broadcast(SMS_RECEIVED);
        assertTrue(isBlinking());
        assertEquals(5, blinkTimes());
        // AppTest's executor only queued the task, so running it here does the blinking on the
        // test thread. Idling the looper then runs the task's main-thread completion, after which
        // the camera must be released.
        started.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(blinkCamera()).isReleased());
    }

    @Test
    public void incomingCallRowGatesOnlyCalls() {
        // With the incoming-call row off, a ringing call gives no blink, yet an SMS still blinks.
        PreferenceHelper.saveBoolean(context, context.getString(R.string.pref_key_incoming_call), false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(isBlinking());
        broadcast(SMS_RECEIVED);
        assertTrue(isBlinking());
    }

    /** Records the callbacks that PhoneBaseReceiver makes of a sequence of broadcasts. */
    private static class CallLog extends PhoneBaseReceiver {
        final List<String> calls = new ArrayList<>();

        /**
         * Calls onReceive directly, without the framework. The number goes into both number
         * extras, so either branch of onReceive finds it.
         */
        CallLog receive(Context context, String action, String state, String number) {
            onReceive(context, new Intent(action).putExtra(TelephonyManager.EXTRA_STATE, state)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number)
                    .putExtra(Intent.EXTRA_PHONE_NUMBER, number));
            return this;
        }

        CallLog state(Context context, String state) {
            // Every state broadcast built here carries 123 as the incoming number.
            return receive(context, TelephonyManager.ACTION_PHONE_STATE_CHANGED, state, "123");
        }

        @Override protected void onIncomingCallStarted(Context c, String number, Date start) { calls.add("incoming " + number); }
        @Override protected void onOutgoingCallStarted(Context c, String number, Date start) { calls.add("outgoing " + number); }
        @Override protected void onIncomingCallEnded(Context c, String number, Date start, Date end) { calls.add("incoming ended " + number); }
        @Override protected void onOutgoingCallEnded(Context c, String number, Date start, Date end) { calls.add("outgoing ended " + number); }
        @Override protected void onMissedCall(Context c, String number, Date start) { calls.add("missed " + number); }
        @Override protected void onCallAnswered(Context c, String number, Date start) { calls.add("answered " + number); }
        @Override protected void onBeforeCall(Context c, Intent intent, String savedNumber) { calls.add("before " + savedNumber); }
    }

    @Test
    public void callStatesBecomeCallbacksOnChangeOnly() {
        CallLog log = new CallLog();
        // Trace: RINGING gives incoming 123, and the repeated RINGING is dropped. OFFHOOK after
        // RINGING gives answered 123, and IDLE with isIncoming set gives incoming ended 123.
        // RINGING then IDLE gives incoming 123 and missed 123. The outgoing intent gives before
        // 555 and stores 555. OFFHOOK after IDLE gives outgoing 555, since its null number extra
        // is never read, and IDLE then gives outgoing ended 555.
        log.state(context, TelephonyManager.EXTRA_STATE_RINGING).state(context, TelephonyManager.EXTRA_STATE_RINGING)
                .state(context, TelephonyManager.EXTRA_STATE_OFFHOOK).state(context, TelephonyManager.EXTRA_STATE_IDLE)
                .state(context, TelephonyManager.EXTRA_STATE_RINGING).state(context, TelephonyManager.EXTRA_STATE_IDLE)
                .receive(context, Intent.ACTION_NEW_OUTGOING_CALL, null, "555")
                .receive(context, TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_OFFHOOK, null)
                .receive(context, TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(List.of("incoming 123", "answered 123", "incoming ended 123", "incoming 123", "missed 123",
                "before 555", "outgoing 555", "outgoing ended 555"), log.calls);
    }
}

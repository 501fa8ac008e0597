/*
 * Turns phone call events from PhoneBaseReceiver's callbacks into flash control through the shared
 * DataSingletonHelper instance. An incoming call starts blinking only when both the global
 * flashlight switch and the incoming-call preference are on. Each of the other six callbacks
 * (outgoing start, either call ending, missed, answered, before-call) stops blinking, so a blink
 * begun on ringing is ended by whichever later event arrives.
 */
package tordebex.flashnotification.receivers;

import android.content.Context;
import android.content.Intent;

import tordebex.flashnotification.R;
import tordebex.flashnotification.helpers.ConstantsHelper;
import tordebex.flashnotification.helpers.DataSingletonHelper;
import tordebex.flashnotification.helpers.PreferenceHelper;

import java.util.Date;

public class PhoneReceiver extends PhoneBaseReceiver {

    @Override
    protected void onIncomingCallStarted(final Context context, String number, Date start) {
        // Both preferences default to true when never stored, so blinking on ring is enabled until
        // the user turns either off.
        final boolean isEnable = PreferenceHelper.getBoolean(context, ConstantsHelper.PREF_FLASHLIGHT_ACTIVE, true);
        final boolean isCallActive = PreferenceHelper.getBoolean(context, context.getString(R.string.pref_key_incoming_call), true);
        if (isEnable && isCallActive) {
            // The third argument is false here, while the SMS path passes true.
            DataSingletonHelper.getInstance().startBlink(context, false, false);
        }
    }

    @Override
    protected void onOutgoingCallStarted(final Context context, String number, Date start) {
        // Placing a call also clears any blink still running from an earlier ring.
        DataSingletonHelper.getInstance().stopBlink();
    }

    @Override
    protected void onIncomingCallEnded(final Context context, String number, Date start, final Date end) {
        DataSingletonHelper.getInstance().stopBlink();
    }

    @Override
    protected void onOutgoingCallEnded(final Context context, String number, Date start, final Date end) {
        DataSingletonHelper.getInstance().stopBlink();
    }

    @Override
    protected void onMissedCall(final Context context, String number, Date start) {
        DataSingletonHelper.getInstance().stopBlink();

    }

    @Override
    protected void onCallAnswered(final Context context, String number, Date start) {
        DataSingletonHelper.getInstance().stopBlink();
    }

    @Override
    protected void onBeforeCall(Context context, Intent intent, String savedNumber) {
        DataSingletonHelper.getInstance().stopBlink();
    }
}

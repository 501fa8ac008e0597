/*
 * Starts the flash on any broadcast this receiver gets, provided the global flashlight switch and
 * the SMS preference are both on, each true when unset. No stop call is made here.
 */
package tordebex.flashnotification.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tordebex.flashnotification.R;
import tordebex.flashnotification.helpers.ConstantsHelper;
import tordebex.flashnotification.helpers.DataSingletonHelper;
import tordebex.flashnotification.helpers.PreferenceHelper;

public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final boolean isEnable = PreferenceHelper.getBoolean(context, ConstantsHelper.PREF_FLASHLIGHT_ACTIVE, true);
        final boolean isSMSActive = PreferenceHelper.getBoolean(context, context.getString(R.string.pref_key_incoming_sms), true);
        // The intent's action and extras are never read, so every delivered broadcast counts as an
        // SMS.
        if (isEnable && isSMSActive) {
            DataSingletonHelper.getInstance().startBlink(context, false, true);
        }
    }

}

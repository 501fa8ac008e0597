/*
 * Turns call broadcasts into call events. onReceive maps the state string of a broadcast to a
 * TelephonyManager state, and onCallStateChanged compares that state with the one from the
 * previous broadcast to tell ringing, answered, missed, outgoing and ended calls apart. The
 * outgoing-call broadcast only stores and reports the dialed number, so that the next OFFHOOK can
 * name it. Subclasses supply the seven callbacks, and every instance shares the static fields.
 */
package tordebex.flashnotification.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns the telephony broadcasts into call callbacks. Android makes a new receiver for every
 * broadcast, so the call's state is kept in static fields.
 */
public abstract class PhoneBaseReceiver extends BroadcastReceiver {

    /**
     * Starts at IDLE, so a first IDLE broadcast is ignored and the first RINGING counts as a
     * change.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    /**
     * Set by the outgoing-call broadcast or by RINGING. OFFHOOK and IDLE report this stored
     * number, not the number in their own broadcast.
     */
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dialed number arrives before the OFFHOOK broadcast, so it is stored here and the
        // call state is left unchanged.
        if(Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())){
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            onBeforeCall(context, intent, savedNumber);
            return;
        }
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A missing or unknown state string counts as IDLE.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)){
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        }else if(TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)){
            state = TelephonyManager.CALL_STATE_RINGING;
        }
        onCallStateChanged(context, state, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
    }

    private void onCallStateChanged(Context context, int state, String number){
        // A repeat of the same state is dropped, so two RINGING broadcasts in a row give only one
        // incoming-call callback.
        if(lastState == state)
            return;
        switch (state){
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // OFFHOOK straight after RINGING is an answered call. OFFHOOK after IDLE is an
                // outgoing call, named by the number from ACTION_NEW_OUTGOING_CALL. In both cases
                // the start time is reset to now.
                isIncoming = lastState == TelephonyManager.CALL_STATE_RINGING;
                callStartTime = new Date();
                if(isIncoming){
                    onCallAnswered(context, savedNumber, callStartTime);
                }else{
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // IDLE straight after RINGING is a missed call. After OFFHOOK, isIncoming decides
                // which kind of call ended, with the end time taken now and the start time from
                // the last RINGING or OFFHOOK.
                if(lastState == TelephonyManager.CALL_STATE_RINGING){
                    onMissedCall(context, savedNumber, callStartTime);
                }else if(isIncoming){
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                }else{
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        // Updated only after the callbacks have run, and never when the early return above is
        // taken.
        lastState = state;
    }

    protected abstract void onIncomingCallStarted(Context context, String number, Date start);

    protected abstract void onOutgoingCallStarted(Context context, String number, Date start);

    protected abstract void onIncomingCallEnded(Context context, String number, Date start, Date end);

    protected abstract void onOutgoingCallEnded(Context context, String number, Date start, Date end);

    protected abstract void onMissedCall(Context context, String number, Date start);

    protected abstract void onCallAnswered(Context context, String number, Date start);

    protected abstract void onBeforeCall(Context context, Intent intent, String savedNumber);
}

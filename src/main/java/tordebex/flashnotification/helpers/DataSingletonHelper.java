/*
 * Keeps one process-wide camera and one blink task. startBlink first cancels any running blink.
 * For non-demo calls it checks the ringer-mode switches and the battery threshold, then reads the
 * count and speed from preferences. It opens the camera and starts a BlinkFlashlightAsyncTask that
 * releases the camera when it runs to its end. stopBlink cancels the task and releases the camera;
 * the settings screen calls it on pause.
 */
package tordebex.flashnotification.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;

import tordebex.flashnotification.R;

public class DataSingletonHelper {
    private static DataSingletonHelper INSTANCE = null;

    protected DataSingletonHelper() {
        // Exists only to defeat instantiation.
    }

    public static DataSingletonHelper getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new DataSingletonHelper();
        }
        return INSTANCE;
    }

    /*
     *  FLASHLIGHT
     */
    private Camera camera;
    private void openCamera(){
        try{
            // If opening fails, camera stays null and getCamera returns null.
            camera = Camera.open();
        }catch(Exception e){}
    }
    public void releaseCamera(){
        try{
            if(camera != null){
                camera.release();
                camera = null;
            }
        }catch(Exception e){}

    }

    public Camera getCamera(){
        if(camera == null){
            openCamera();
        }
        return camera;
    }

    private BlinkFlashlightAsyncTask blinkFlashlightAsyncTask;

    /**
     * isDemo skips the checks that follow; isSMS picks the stored SMS count over the fixed count
     * of 20.
     */
    public void startBlink(final Context context, boolean isDemo, boolean isSMS){
        stopBlink();

        if(!isDemo){
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = am.getRingerMode();
            boolean isAllow = true;
            // A ringer mode other than these three leaves isAllow true; each mode's switch
            // defaults to true when unset.
            switch (ringerMode){
                case AudioManager.RINGER_MODE_SILENT:
                    isAllow = PreferenceHelper.getBoolean(context, context.getString(R.string.pref_key_silent_mode), true);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    isAllow = PreferenceHelper.getBoolean(context, context.getString(R.string.pref_key_vibrate_mode), true);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    isAllow = PreferenceHelper.getBoolean(context, context.getString(R.string.pref_key_normal_mode), true);
                    break;
            }

            if(!isAllow)
                return;

            int currentLevel = getBatteryLevel(context);
            int savedLevel = PreferenceHelper.getInt(context, ConstantsHelper.PREF_BATTERY_PROCESS, 0);
            // Blinks only when the level is strictly above the stored threshold: with a threshold
            // of 20, level 20 does not blink and level 21 does.
            if(currentLevel <= savedLevel)
                return;
        }

        // Calls that are neither demo nor SMS always blink 20 times; the others use the stored
        // count, 3 by default.
        int blinkTimes = 20;
        if(isDemo || isSMS){
            blinkTimes = PreferenceHelper.getInt(context, ConstantsHelper.PREF_SMS_TIMES, 3);
        }

        int delay = PreferenceHelper.getInt(context, ConstantsHelper.PREF_SPEED, 1000);
        // getCamera() reopens the camera that stopBlink() just released; a blink that runs to its
        // end releases it again.
        blinkFlashlightAsyncTask = new BlinkFlashlightAsyncTask(getCamera(), blinkTimes, delay){
            @Override
            protected void onPostExecute(Void result) {
                releaseCamera();
            }
        };
        blinkFlashlightAsyncTask.execute();

    }
    /**
     * A cancelled AsyncTask calls onCancelled instead of onPostExecute, so releasing the camera
     * here is what frees it after a cancel.
     */
    public void stopBlink(){
        try{
            if(blinkFlashlightAsyncTask != null && !blinkFlashlightAsyncTask.isCancelled())
                blinkFlashlightAsyncTask.cancel(true);
        }catch (Exception e){}
        releaseCamera();
    }

    public int getBatteryLevel(Context context) {
        // With a null receiver, registerReceiver registers nothing and returns the last sticky
        // battery broadcast.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Calculate Battery
        return batteryIntent.getIntExtra("level", 0);
    }
}

/*
 * Flashes the camera torch a fixed number of times on a background thread. Each cycle keeps the
 * light on for delayOffTime capped at 1000 ms, then off for the full delayOffTime. For example, a
 * delay of 1500 gives 1000 ms on and 1500 ms off, and a delay of 300 gives 300 ms on and 300 ms
 * off. Cancellation is checked after every step, so cancel(true) stops it within one step.
 */
package tordebex.flashnotification.helpers;

import android.hardware.Camera;
import android.os.AsyncTask;

public class BlinkFlashlightAsyncTask extends AsyncTask<Void, Void, Void> {

    private Camera camera;
    private int blinkTimes;
    private int delayOffTime;

    public BlinkFlashlightAsyncTask(Camera camera, int blinkTimes, int delayOffTime){
        this.camera = camera;
        this.blinkTimes = blinkTimes;
        this.delayOffTime = delayOffTime;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        // A count of zero or less runs no cycle.
        for(int i = 0; i < blinkTimes && !isCancelled(); i++){
            try{
                FlashlightHelper.setFlashlight(camera, true);
                if(isCancelled())
                    return null;
                // keep the flash on for at most one second
                Thread.sleep(delayOffTime <= 1000?delayOffTime:1000);
                if(isCancelled())
                    return null;
                FlashlightHelper.setFlashlight(camera, false);
                if(isCancelled())
                    return null;
                Thread.sleep(delayOffTime);
                if(isCancelled())
                    return null;
            } catch(InterruptedException e){

            }
        }
        return null;
    }
}

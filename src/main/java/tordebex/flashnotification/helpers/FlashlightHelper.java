/*
 * Turns the torch on or off by changing the camera's flash mode and starting or stopping its
 * preview. It also offers a Handler-driven blink that passes turns between an on runnable and an
 * off runnable. Every camera call sits in a swallowed try, so a null camera or a rejected
 * parameter change simply leaves the light as it was.
 */
package tordebex.flashnotification.helpers;

import android.hardware.Camera;
import android.os.Handler;

public class FlashlightHelper {

    public final static void setFlashlight(Camera camera, boolean status){
        if(status){
            try{
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                camera.setParameters(parameters);
                camera.startPreview();
            }catch(Exception e){}

        }else{
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
            } catch (Exception e) {}
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called from a thread
     * with one. With times 2 and delayOff 500, the sequence is on, off after 100 ms, on after 500
     * ms, off after 100 ms, and it stops 500 ms later.
     */
    public final static void blinkFlashlight(Camera camera, int times, int delayOff){
        new Handler().post(new RunnableFlashOn(camera, times, delayOff));
    }

    private static class RunnableFlashOn implements Runnable{

        private Camera camera;
        private int times;
        private int delayOff;
        public RunnableFlashOn(Camera camera, int times, int delayOff){
            this.camera = camera;
            this.times = times;
            this.delayOff = delayOff;
        }
        @Override
        public void run() {
            // times is counted down on each on step, and the chain ends when an on step finds it
            // at zero.
            if(times > 0){
                times--;
                FlashlightHelper.setFlashlight(camera, true);
                new Handler().postDelayed(new RunnableFlashOff(camera, times, delayOff), 100);
            }
        }
    };

    private static class RunnableFlashOff implements Runnable{
        private Camera camera;
        private int times;
        private int delayOff;
        public RunnableFlashOff(Camera camera, int times, int delayOff){
            this.camera = camera;
            this.times = times;
            this.delayOff = delayOff;
        }
        @Override
        public void run() {
            FlashlightHelper.setFlashlight(camera, false);
            // The remaining count is passed on, so the next on step continues the countdown.
            new Handler().postDelayed(new RunnableFlashOn(camera, times, delayOff), delayOff);
        }
    };
}

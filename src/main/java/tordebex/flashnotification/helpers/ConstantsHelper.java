/*
 * Preference keys shared by the settings screen, the blink code and the switch; each value equals
 * its own name.
 */
package tordebex.flashnotification.helpers;

public class ConstantsHelper {

    // CONSTANTS
    public static final String PREF_SMS_TIMES = "PREF_SMS_TIMES";
    public static final String PREF_SPEED = "PREF_SPEED";
    public static final String PREF_FLASHLIGHT_ACTIVE = "PREF_FLASHLIGHT_ACTIVE";
    public static final String PREF_BATTERY_PROCESS = "PREF_BATTERY_PROCESS";

}

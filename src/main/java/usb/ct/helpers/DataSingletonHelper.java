/*
 * Keeps one lazily created shared instance; the protected constructor still allows subclasses to
 * create others.
 */
package usb.ct.helpers;

public class DataSingletonHelper {
    private static DataSingletonHelper INSTANCE = null;

    protected DataSingletonHelper() {
    }

    public static DataSingletonHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DataSingletonHelper();
        }
        return INSTANCE;
    }

}

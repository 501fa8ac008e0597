/*
 * Static UI helpers: one hides the soft keyboard from the window that a view belongs to. The other
 * two build a market: URI and send it as an ACTION_VIEW intent, so an app that handles that scheme
 * shows either an app's page or a search for a publisher's apps.
 */
package tordebex.flashnotification.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ApplicationHelper {

    public static void hideKeyboard(View view){
        // The view's window token tells the input method which window to hide the keyboard from,
        // so the view must be attached to a window.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the store's page of the given app.
     */
    public static void openAppInGooglePlay(Context context, String packageName){
        openUri(context, "market://details?id=" + packageName);
    }

    /**
     * Opens the store's list of the given publisher's apps.
     */
    public static void openDevInGooglePlay(Context context, String publisherName){
        // Uri.encode escapes the publisher name, for example its spaces, so the name stays one
        // query value. The package name at 21 is appended without encoding.
        openUri(context, "market://search?q=pub:" + Uri.encode(publisherName));
    }

    private static void openUri(Context context, String uri){
        // Both store helpers end here: the URI string is parsed and sent to whatever activity
        // handles ACTION_VIEW for that URI.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}

/*
 * Preference row that lets outside code reach into its view every time Android binds it, for
 * example to set up widgets in a custom row layout.
 */
package tordebex.flashnotification.helpers;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preference row that hands its bound view to an OnViewCreated callback.
 */
public class MyPreference extends Preference {

    public interface OnViewCreated {
        void onBindView(View view);
    }

    private OnViewCreated onViewCreated;

    public MyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The row is bound again, so the new callback runs on its next view.
     */
    public void setOnViewCreated(OnViewCreated onViewCreated){
        this.onViewCreated = onViewCreated;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        // super fills in the title, summary and the other standard parts first, so the callback
        // sees a finished view and can change what super set.
        super.onBindView(view);
        // Until a callback is set, binding does only the standard work.
        if(onViewCreated != null)
            onViewCreated.onBindView(view);
    }
}

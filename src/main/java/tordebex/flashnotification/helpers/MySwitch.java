/*
 * A Switch whose constructors all load its checked state from PREF_FLASHLIGHT_ACTIVE, defaulting
 * to true when nothing is stored. Every later toggle is written back to that same key.
 */
package tordebex.flashnotification.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

public class MySwitch extends Switch{

    public MySwitch(Context context) {
        super(context);
        initSwitch();
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSwitch();
    }

    public MySwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSwitch();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MySwitch(Context context, AttributeSet attrs, int defStyleAttr,
                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSwitch();
    }

    void initSwitch(){
        boolean currentStatus = PreferenceHelper.getBoolean(getContext(), ConstantsHelper.PREF_FLASHLIGHT_ACTIVE, true);
        // The state is set before the listener is attached, so loading it does not write it back.
        setChecked(currentStatus);
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Runs on every change, including calls to setChecked made after construction.
                PreferenceHelper.saveBoolean(getContext(), ConstantsHelper.PREF_FLASHLIGHT_ACTIVE, b);
            }
        });
    }

}

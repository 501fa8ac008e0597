/*
 * Runs the settings screen: it sets the toolbar, shows a banner ad only once one loads or opens,
 * and puts a preference fragment into the content container. The fragment builds its rows from the
 * preferences XML. It gives three custom rows bind callbacks that fill their views from stored
 * values and write user edits back through PreferenceHelper. It also reacts to taps on other keys
 * with a battery-threshold dialog, a demo blink or store links. The shared DataSingletonHelper
 * runs the blink and owns the camera, and onPause tells it to stop so nothing keeps flashing after
 * the screen is left.
 */
package tordebex.flashnotification.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import tordebex.flashnotification.R;
import tordebex.flashnotification.helpers.ApplicationHelper;
import tordebex.flashnotification.helpers.ConstantsHelper;
import tordebex.flashnotification.helpers.DataSingletonHelper;
import tordebex.flashnotification.helpers.InputFilterMinMax;
import tordebex.flashnotification.helpers.MyPreference;
import tordebex.flashnotification.helpers.PreferenceHelper;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SettingActivity extends AppCompatActivity {

    /**
     * Created in onCreate with a reference to this activity, which the demo blink uses as its
     * context.
     */
    private MyPreferenceFragment myPreferenceFragment;

    /**
     * Returning true makes the inflated setting menu show in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No items are handled here
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the toolbar and ad view below are looked up in it.
        setContentView(R.layout.activity_setting);

        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // adview: hidden until an ad is loaded or opened
        final AdView adView = findViewById(R.id.adView);
        // Starts hidden so no empty space shows while the request runs; either callback below
        // makes it visible.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad.
        adView.loadAd(adRequest);

        // Pan the window when the soft input is shown
        try{
            // Panning moves the window so the focused SMS times field stays in view when the
            // keyboard opens; if this throws, the window keeps its default mode.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } catch(Exception ee){}

        // Preference Fragment
        myPreferenceFragment = new MyPreferenceFragment(this);
        // Using replace rather than add swaps out any fragment already in contentFragment for this
        // one, which holds the activity.
        getFragmentManager().beginTransaction().replace(R.id.contentFragment, myPreferenceFragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Released all things
        DataSingletonHelper.getInstance().stopBlink();
        // Runs on every pause, so a demo started from this screen stops and the camera is freed
        // whenever the user leaves.
        DataSingletonHelper.getInstance().releaseCamera();
    }

    /**
     * Fragment that builds the preference list and wires the custom rows and the click actions.
     */
    @SuppressLint("ValidFragment")
    public static class MyPreferenceFragment extends PreferenceFragment {

        public PreferenceScreen preferenceScreen;
        /**
         * Set each time the speed row is bound; null until then.
         */
        private DiscreteSeekBar discreteSeekBar;
        /**
         * Set each time the SMS times row is bound; saveSMSTimes reads it, so saving works only
         * after that row has been shown.
         */
        private EditText edtSMSTimes;

        /**
         * Stays null when the framework builds the fragment with the no-argument constructor.
         */
        private SettingActivity activity = null;

        /**
         * Used when the framework restores the fragment; onCreate then replaces it with one that
         * holds the activity.
         */
        public MyPreferenceFragment(){
        }

        @SuppressLint("ValidFragment")
        public MyPreferenceFragment(SettingActivity activity){
            this.activity = activity;
        }

        @SuppressLint("ValidFragment")
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // add preferences from resource
            addPreferencesFromResource(R.xml.preferences);

            // Get Preference Screen
            preferenceScreen = getPreferenceScreen();

            // Get Category
            PreferenceCategory blinkCategory = (PreferenceCategory) preferenceScreen.findPreference(getString(R.string.pref_group_blink));
            // Keys are looked up inside these categories, so each key must sit under its group in
            // the XML.
            PreferenceCategory batteryCategory = (PreferenceCategory) preferenceScreen.findPreference(getString(R.string.pref_group_battery));

            // Get Preference
            final MyPreference mySMSTimesPreference = (MyPreference) blinkCategory.findPreference(getString(R.string.pref_key_blink_sms_times));
            final MyPreference mySpeedPreference = (MyPreference) blinkCategory.findPreference(getString(R.string.pref_key_blink_speed));
            // The casts throw ClassCastException if the XML declares any of these keys as a type
            // other than MyPreference.
            final MyPreference myBatteryPercentPreference = (MyPreference) batteryCategory.findPreference(getString(R.string.pref_key_battery_percent));

            // Set On ViewCreated
            mySMSTimesPreference.setOnViewCreated(new MyPreference.OnViewCreated() {
                @Override
                public void onBindView(View view) {
                    edtSMSTimes = view.findViewById(R.id.edtSMSTimes);
                    edtSMSTimes.setFilters(new InputFilter[]{new InputFilterMinMax("0", "9")});

                    // Load value from preferences
                    int smsTimes = PreferenceHelper.getInt(getActivity(), ConstantsHelper.PREF_SMS_TIMES, 3);
                    edtSMSTimes.setText(""+smsTimes);
                    // Puts the cursor after the last digit.
                    edtSMSTimes.setSelection(edtSMSTimes.getText().length());

                    // hasFocus is ignored, so the value is saved both when the field gains focus
                    // and when it loses it.
                    edtSMSTimes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            // Save
                            saveSMSTimes();
                            edtSMSTimes.setSelection(edtSMSTimes.getText().length());
                        }
                    });

                    // Only the Enter key-down is consumed; returning false for any other key lets
                    // normal typing go through.
                    edtSMSTimes.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                // Save
                                saveSMSTimes();
                                return true;
                            }
                            return false;
                        }
                    });

                    // PreferenceFragment shows its rows in the list with id android.R.id.list.
                    // Each bind sets a new scroll listener in place of the last one, and if the
                    // lookup fails the list gets no listener.
                    try{
                        // hide the keyboard when the list is scrolled
                        ListView lv = getActivity().findViewById(android.R.id.list);
                        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                                try{
                                    // The keyboard is hidden on a scroll-state change only while
                                    // the field does not have focus.
                                    if(!edtSMSTimes.isFocused())
                                        ApplicationHelper.hideKeyboard(edtSMSTimes);
                                } catch(Exception ee){}

                            }

                            @Override
                            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
                        });
                    }catch(Exception ee){
                        // DO NOTHING
                    }
                }
            });
            mySpeedPreference.setOnViewCreated(new MyPreference.OnViewCreated() {
                @Override
                public void onBindView(View view) {
                    // Defaults to 1000 when nothing is stored; startBlink reads the same key and
                    // default as its delay in milliseconds.
                    int iValue = PreferenceHelper.getInt(getActivity(), ConstantsHelper.PREF_SPEED, 1000);

                    discreteSeekBar = view.findViewById(R.id.discreteSeekBar);
                    // The progress is set before the listener is attached, so loading the stored
                    // value does not write it back.
                    discreteSeekBar.setProgress(iValue);
                    discreteSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                        @Override
                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                            // fromUser is ignored, and every step of the bar is stored at once.
                            PreferenceHelper.saveInt(getActivity(), ConstantsHelper.PREF_SPEED, value);
                        }

                        @Override
                        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                        }
                    });
                }
            });
            myBatteryPercentPreference.setOnViewCreated(new MyPreference.OnViewCreated() {
                @Override
                public void onBindView(View view) {
                    // Defaults to 0, which shows as "0%".
                    int process = PreferenceHelper.getInt(getActivity(), ConstantsHelper.PREF_BATTERY_PROCESS, 0);

                    TextView tvBatterySaved = view.findViewById(R.id.tvBatterySaved);
                    tvBatterySaved.setText(process+"%");
                }
            });
        }

        /**
         * Parses the field, stores the number and writes it back in plain form, so "07" is stored
         * and shown as 7. Empty text or an unbound field throws; the exception is swallowed and
         * nothing is stored.
         */
        private void saveSMSTimes(){
            try{
                int iTimes = Integer.parseInt(edtSMSTimes.getText().toString());
                PreferenceHelper.saveInt(getActivity(), ConstantsHelper.PREF_SMS_TIMES, iTimes);
                edtSMSTimes.setText(""+iTimes);
            } catch(Exception e){}
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
            // The clicked key is compared against string resources to pick the action; keys that
            // match none of them fall through to the superclass call.
            String key = preference.getKey();

            if(key.equals(getResources().getString(R.string.pref_key_battery_percent))){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle("Battery Percent");

                // Inflating with a null parent means the layout's root layout params are ignored;
                // the dialog supplies its own container.
                final View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.pref_battery_process, null);
                final DiscreteSeekBar discreteSeekBarBattery = dialogLayout.findViewById(R.id.discreteSeekBarBattery);
                // The dialog's bar starts at the stored threshold, 0 if none.
                int process = PreferenceHelper.getInt(getActivity(), ConstantsHelper.PREF_BATTERY_PROCESS, 0);
                discreteSeekBarBattery.setProgress(process);
                builder.setView(dialogLayout);

                // A null listener means Cancel only closes the dialog and stores nothing.
                builder.setNegativeButton("Cancel", null);

                builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The value is read from the dialog's seek bar and saved at the click; the
                        // row's bind callback only shows it.
                        final int value = discreteSeekBarBattery.getProgress();
                        PreferenceHelper.saveInt(getActivity(), ConstantsHelper.PREF_BATTERY_PROCESS, value);
                        final MyPreference myPreference = (MyPreference)preference;
                        // This callback replaces the row's earlier one and captures the saved
                        // number, so the new percentage shows the next time the row is bound, and
                        // later binds keep showing it.
                        myPreference.setOnViewCreated(new MyPreference.OnViewCreated() {
                            @Override
                            public void onBindView(View view) {
                                TextView tvBatterySaved = view.findViewById(R.id.tvBatterySaved);
                                tvBatterySaved.setText(value+"%");

                            }
                        });
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }else if(key.equals(getResources().getString(R.string.pref_key_blink_demo))){
                // isDemo true skips the ringer-mode and battery checks, and isSMS true makes the
                // blink use the stored SMS count.
                DataSingletonHelper.getInstance().startBlink(activity, true, true);

            }else if(key.equals(getResources().getString(R.string.pref_key_about_rate))){
                ApplicationHelper.openAppInGooglePlay(getActivity(), getActivity().getPackageName());

            }else if(key.equals(getResources().getString(R.string.pref_key_about_share))){
                // Nothing to do for share

            }else if(key.equals(getResources().getString(R.string.pref_key_about_pub))){
                ApplicationHelper.openDevInGooglePlay(getActivity(), getString(R.string.pub_name));
            }

            // The superclass result is returned for every key, whether or not an action ran above.
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }

}

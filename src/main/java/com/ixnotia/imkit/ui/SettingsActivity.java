/*
 * Lets the user turn push notification, ringtone and vibration on or off, keeping each as a
 * boolean in JsonPreferences. initViews finds the check boxes and attaches listeners that write
 * every change immediately; initData3 then loads the stored values, which needs the boxes from
 * initViews to exist already.
 */
package com.ixnotia.imkit.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixnotia.imkit.R;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.utils.JsonPreferences;

public class SettingsActivity extends BaseActivity {
    /**
     * These three keys are also the preference names read back in initData3; renaming one makes
     * previously stored values unreachable.
     */
    private final static String VIBRATION_KEY = "vibration_list";
    private final static String RINGTONE_KEY = "ringtone";
    private final static String PUSH_NOTIFY_KEY = "push_notify";

    private CheckBox pushNotifyCheckBox = null;
    private CheckBox ringtoneCheckBox = null;
    private CheckBox vibrateCheckBox = null;

    @Override
    protected void initViews() {
        pushNotifyCheckBox = (CheckBox) findViewById(R.id.cb_push_flag);
        ringtoneCheckBox = (CheckBox) findViewById(R.id.cb_audio_flag);
        vibrateCheckBox = (CheckBox) findViewById(R.id.cb_vibrate_flag);

        // There is no save button: each toggle is written at once under its own key.
        pushNotifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JsonPreferences.putObject(SettingsActivity.this, PUSH_NOTIFY_KEY, isChecked);
            }
        });
        ringtoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JsonPreferences.putObject(SettingsActivity.this, RINGTONE_KEY, isChecked);
            }
        });
        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JsonPreferences.putObject(SettingsActivity.this, VIBRATION_KEY, isChecked);
            }
        });
    }

    @Override
    protected void initData3() {
        // A key that was never stored reads as true. Because the listeners are already attached, a
        // setChecked that changes a box fires its listener and writes the loaded value back.
        pushNotifyCheckBox.setChecked(JsonPreferences.getObjectOrDefault(this, PUSH_NOTIFY_KEY, Boolean.class, true));
        ringtoneCheckBox.setChecked(JsonPreferences.getObjectOrDefault(this, RINGTONE_KEY, Boolean.class, true));
        vibrateCheckBox.setChecked(JsonPreferences.getObjectOrDefault(this, VIBRATION_KEY, Boolean.class, true));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_settings, container, false);
    }
}

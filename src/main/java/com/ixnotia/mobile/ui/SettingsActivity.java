/*
 * Settings screen that restores the push, sound and vibration switches from JsonPreferences and
 * saves each change back. Taps on its rows and on the logout button go through a single onClick by
 * view id. The rows clear the image cache, check for an update, open feedback, call
 * NetworkUtils.openMisc, or show the about page in WebExActivity. Switching push on or off also
 * resumes or pauses push delivery.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.utils.NetworkUtils;
import com.ixnotia.mobile.utils.AppUpdateConfig;
import com.ixnotia.mobile.utils.PushHelper;
import com.ixnotia.mobile.utils.UpdateHelper;
import com.ixnotia.mobile.utils.UrlConfig;

/**
 * 设置
 */
public class SettingsActivity extends BaseAQActivity
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // Views ---------------------------------------------------------------------------------------

    private Button logoutButton;
    private CheckBox pushCheck;
    private CheckBox audioCheck;
    private CheckBox vibrateCheck;
    private TableRow updateRow;
    private View cacheRow;
    private TableRow feedbackRow;
    private TableRow miscRow;
    private TableRow aboutRow;

    // Override -----------------------------------------------------------------------------------

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void initViews() {
        super.initViews();

        pushCheck = (CheckBox) findViewById(R.id.cb_push_flag);
        audioCheck = (CheckBox) findViewById(R.id.cb_audio_flag);
        vibrateCheck = (CheckBox) findViewById(R.id.cb_vibrate_flag);
        cacheRow = findViewById(R.id.tableRow4);
        cacheRow.setOnClickListener(this);

        // The logout button is shown and wired only when a ticket is held; otherwise logoutButton
        // stays null and the layout's own visibility applies.
        if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            logoutButton = (Button) findViewById(R.id.btn1);
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setOnClickListener(this);
        }

        // Each switch defaults to on when nothing is stored. The value is set before the listener
        // is attached, so restoring it neither writes it back nor changes the push state.
        pushCheck.setChecked(JsonPreferences.getObjectOrDefault(this,
            "push_flag", Boolean.class, true));
        pushCheck.setOnCheckedChangeListener(this);

        audioCheck.setChecked(JsonPreferences.getObjectOrDefault(this,
            "audio_flag", Boolean.class, true));
        audioCheck.setOnCheckedChangeListener(this);

        vibrateCheck.setChecked(JsonPreferences.getObjectOrDefault(this,
            "vibrate_flag", Boolean.class, true));
        vibrateCheck.setOnCheckedChangeListener(this);

        updateRow = (TableRow) findViewById(R.id.tableRow5);
        updateRow.setOnClickListener(this);

        feedbackRow = (TableRow) findViewById(R.id.tableRow6);
        feedbackRow.setOnClickListener(this);

        miscRow = (TableRow) findViewById(R.id.tableRow7);
        miscRow.setOnClickListener(this);

        aboutRow = (TableRow) findViewById(R.id.tableRow8);
        aboutRow.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        // The activity itself serves as the progress view.
        return this;
    }

    // Listeners -----------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                // Logout is skipped when no LoginManager instance is returned.
                if (null != LoginManager.getInstance())
                    LoginManager.getInstance().logout(SettingsActivity.this);

                break;
            case R.id.tableRow4:
                // Cleaning runs in the background, so the toast appears at once, before the
                // cleaning has finished.
                AQUtility.cleanCacheAsync(getApplicationContext());
                Toast.makeText(this, getResources().getString(R.string.cleared_cache),
                    Toast.LENGTH_SHORT).show();
                break;
            case R.id.tableRow5:
                UpdateHelper helper = new UpdateHelper(this, AppUpdateConfig.getInstance());
                // Toasts are turned on so that a check started from this row can show its
                // messages.
                helper.setToastEnabled(true);
                helper.checkVersion();
                break;
            case R.id.tableRow6:
                Intent feedback = new Intent(this, FeedBackActivity.class);
                startActivity(feedback);
                break;
            case R.id.tableRow7:
                NetworkUtils.openMisc(this);
                break;
            case R.id.tableRow8:
                Intent aboutIntent = new Intent(this, WebExActivity.class);
                // The about URL is looked up by key from UrlConfig each time the row is tapped.
                aboutIntent.putExtra("url", UrlConfig.getUrl(this, "OKWWAPURL_ABOUT_US"));
                startActivity(aboutIntent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new value is stored first, then push is switched to match it. Resume and pause use
        // the same "ixnotia" tag.
        if (buttonView == pushCheck) {//推送开关
            JsonPreferences.putObject(this,
                "push_flag", pushCheck.isChecked());

            if (pushCheck.isChecked()) {
                PushHelper.resumePush(this, "ixnotia");
            } else {
                PushHelper.pausePush(this, "ixnotia");
            }
        } else if (buttonView == audioCheck) {// 声音
            // Sound and vibration are only stored; no other action follows a change.
            JsonPreferences.putObject(this,
                "audio_flag", audioCheck.isChecked());
        } else if (buttonView == vibrateCheck) {// 震动
            JsonPreferences.putObject(this,
                "vibrate_flag", vibrateCheck.isChecked());
        }
    }
}

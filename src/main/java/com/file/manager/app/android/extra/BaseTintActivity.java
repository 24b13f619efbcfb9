package com.file.manager.app.android.extra;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.file.manager.app.android.setting.SettingUtils;

/**
 * The app's screens with an action bar, coloured with the app's action bar colour.
 */
public class BaseTintActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(SettingUtils.getActionBarColor(this)));
        }
    }
}

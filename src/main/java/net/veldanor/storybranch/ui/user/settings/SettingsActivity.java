/*
 * Opens a screen whose container holds a single SettingFragment.
 */
package net.veldanor.storybranch.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.ui.BaseActivity;

/**
 * Hosts SettingFragment, which needs a BaseActivity.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The fragment is added only on a fresh create, because after recreation the fragment
        // manager restores the earlier one and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_fragment_container, new SettingFragment()).commit();
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }
}

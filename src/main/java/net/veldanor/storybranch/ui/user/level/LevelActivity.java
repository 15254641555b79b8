/*
 * Shows the stored user level as text, for example "Lv3" for a level of 3. The value is read from
 * AppConfig once when the screen is created, so a later change shows only on the next start.
 */
package net.veldanor.storybranch.ui.user.level;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.ui.BaseActivity;

/**
 * The user's level.
 */
public class LevelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        setTitle("等级");
        ((TextView) findViewById(R.id.text_level)).setText("Lv" + AppConfig.getInstance().getUserLevel());
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LevelActivity.class);
        context.startActivity(intent);
    }
}

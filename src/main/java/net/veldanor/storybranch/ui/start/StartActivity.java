/*
 * Shows the welcome layout for 1.5 seconds and then finishes. The type extra, read once in
 * onCreate, decides whether the home page is opened first.
 */
package net.veldanor.storybranch.ui.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.ui.BaseActivity;
import net.veldanor.storybranch.ui.main.MainActivity;

/**
 * 欢迎界面. Started by the launcher (type 0) it goes on to the home page; started from settings
 * (type 1) it returns there.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // A missing extra reads as 0, so a launch without it goes on to the home page; any value
        // other than 0 only closes the screen after the delay.
        final int type = getIntent().getIntExtra("type", 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    MainActivity.actionStart(StartActivity.this, 0);
                }
                // Finishing keeps the welcome screen out of the back stack once the delay is over.
                finish();
            }
        }, 1500);
    }

    public static void actionStart(Context context, int type) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}

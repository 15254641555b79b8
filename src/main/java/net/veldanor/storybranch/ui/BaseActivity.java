/*
 * Base class for the app's activities. onCreate turns on the action bar's up arrow unless the
 * activity is MainActivity, and onOptionsItemSelected closes the activity when that arrow is
 * pressed. Subclasses get one reusable progress dialog through showProgressDialog and
 * closeProgressDialog.
 */
package net.veldanor.storybranch.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import net.veldanor.storybranch.ui.main.MainActivity;

/**
 * 所有Activity的基类: the progress dialog, and the action bar's back arrow on every screen but the home page.
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        if (actionBar != null && !(this instanceof MainActivity)) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this activity; it does not start any parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 显示进度对话框
     */
    public void showProgressDialog(String message) {
        // Made once and reused, so repeated calls change the message of one dialog instead of
        // stacking dialogs; touches outside it do not dismiss it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * 关闭进度对话框
     */
    public void closeProgressDialog() {
        // Does nothing if showProgressDialog was never called.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}

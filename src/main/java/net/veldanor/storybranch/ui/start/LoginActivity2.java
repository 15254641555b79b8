/*
 * Hosts the login flow in one container, starting with a LoginFragment that later fragments
 * replace through the back stack. It listens on EventBus for JumpLoginEvent and, after a short
 * delay, copies the event's phone number into the login fragment's phone field.
 */
package net.veldanor.storybranch.ui.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.event.JumpLoginEvent;
import net.veldanor.storybranch.ui.BaseActivity;

public class LoginActivity2 extends BaseActivity {

    /**
     * Kept so the event handler can reach the fragment's package-visible phoneNumber field.
     */
    LoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the fragments below are added anew, as on a first start.
        super.onCreate(null);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_login2);
        init();
    }

    private void init() {
        loginFragment = new LoginFragment();
        addFragment(loginFragment);
    }

    private void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container_login2, fragment);
        transaction.commit();
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity2.class);
        context.startActivity(intent);
    }

    /**
     * RegisterFragment posts this event and then goes back. The 100 ms delay lets the popped login
     * fragment rebuild its view before the field is filled. Focus and the cursor are then put
     * after the last character.
     */
    public void onEventMainThread(final JumpLoginEvent event){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loginFragment.phoneNumber.setText(event.getPhoneNum());
                loginFragment.phoneNumber.requestFocus();
                loginFragment.phoneNumber.setSelection(loginFragment.phoneNumber.getText().length());
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Hosts the main screen, where a bottom bar switches between a story fragment and a user fragment
 * in one container, and the middle button opens the editor for a logged-in user. On creation, a
 * background thread runs the Umeng update and analytics setup, tries a silent login with stored
 * credentials and starts NotificationService, which onDestroy stops. EventBus delivers red-dot
 * events, which toggle the bar's badge, and jump-to-hot events, which select the story tab.
 * mContent tracks the visible fragment, so tab switches hide and show the two fragments made in
 * initView.
 */
package net.veldanor.storybranch.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.EasyBean2;
import net.veldanor.storybranch.event.JumpHotEvent;
import net.veldanor.storybranch.event.RedDotEvent;
import net.veldanor.storybranch.event.UpdateUserViewEvent;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.network.NetWorkStatus;
import net.veldanor.storybranch.reddot.NotificationService;
import net.veldanor.storybranch.reddot.RedDotStatus;
import net.veldanor.storybranch.ui.BaseActivity;
import net.veldanor.storybranch.ui.edit.EditActivity;
import net.veldanor.storybranch.ui.start.StartActivity;
import net.veldanor.storybranch.ui.user.UserFragment;
import net.veldanor.storybranch.utils.LoginStatus;
import net.veldanor.storybranch.widget.BottomBar;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private BottomBar bottomBar;

    private StoryFragment storyFragment;
    private UserFragment userFragment;
    private Fragment mContent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Saved fragments are not restored: the fragments below are added anew, as on a first start.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // Registration must happen before the JumpHotEvent that actionStart posts 100 ms later
        // arrives, or that event has no subscriber. onDestroy undoes it.
        EventBus.getDefault().register(this);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                handleUmeng();
                judgeLogin();
                startService(new Intent(MainActivity.this, NotificationService.class));
            }
        })).start();
        initView();
    }

    /**
     * Called from the background thread in onCreate. It turns on the automatic update popup,
     * installs a listener that ignores the result, starts the check and refreshes MobclickAgent's
     * online parameters.
     */
    private void handleUmeng() {
        //检测更新和MobClick配置
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int i, UpdateResponse updateResponse) {
            }
        });
        UmengUpdateAgent.update(this);
        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * Both tab fragments are created once, but only the story fragment is added and becomes
     * mContent. The user fragment is added by switchFragment the first time it is selected. The
     * badge starts from RedDotStatus and later follows RedDotEvent.
     */
    private void initView() {
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        storyFragment = new StoryFragment();
        userFragment = new UserFragment();
        addFragment(storyFragment);
        initBadgeView(RedDotStatus.isShow());
        bottomBar.setAddButtonOnClickListener(this);
        bottomBar.setExploreButtonOnClickListener(this);
        bottomBar.setUserButtonOnClickListenrer(this);
    }

    /**
     * The home and user cases first move the bar's highlight, then switch fragments. The add case
     * opens EditActivity only when LoginStatus.judgeLogin returns true, and otherwise does nothing
     * here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_layout:
                bottomBar.switchToHome();
                switchFragment(mContent, storyFragment);
                break;
            case R.id.add_bottom_bar:
                if (LoginStatus.judgeLogin(this)) {
                    EditActivity.actionStart(this);
                }
                break;
            case R.id.user_layout:
                bottomBar.switchToUser();
                switchFragment(mContent, userFragment);
                break;
        }
    }

    /**
     * Records the first fragment as mContent, so that later switches know which fragment to hide.
     */
    private void addFragment(Fragment fragment) {
        mContent = fragment;
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_main, fragment).commit();
    }

    /**
     * Does nothing when the target is already mContent. Otherwise it hides the current fragment
     * and either adds the target on first use or shows it. For example, the first tap on the user
     * tab adds userFragment, and later taps only toggle visibility, so each fragment keeps its
     * state.
     */
    private void switchFragment(Fragment from, Fragment to) {
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.fragment_main, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    /**
     * Unlike switchFragment, replace removes the current fragment instead of hiding it, so its
     * view is rebuilt if it is shown again.
     */
    private void replaceFragment(Fragment to) {
        if (mContent != to) {
            mContent = to;
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main, to).commit();
        }

    }

    /**
     * Runs only when the network is available and a user is stored. isLogining is true for the
     * request's duration and is cleared on both finish and error. Only a code equal to
     * LOGIN_SUCCEED sets the logged-in flag and posts UpdateUserViewEvent.
     */
    private void judgeLogin() {
        if (NetWorkStatus.getInstance().getNetWorkAvaileable()
                && AppConfig.getInstance().getUserExist()) {
            LoginStatus.setIsLogining(true);
            HttpUtil.getInstance().login(AppConfig.getInstance().getUserPhone(), AppConfig.getInstance().getUserPassword(), new HttpCallbackListener<EasyBean2>() {
                @Override
                public void onFinish(EasyBean2 response) {
                    LoginStatus.setIsLogining(false);
                    if (response.getCode() == LoginStatus.LOGIN_SUCCEED) {
                        LoginStatus.setLoginStatus(true);
                        EventBus.getDefault().post(new UpdateUserViewEvent());
                    }
                }

                @Override
                public void onError(Exception e) {
                    LoginStatus.setIsLogining(false);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the startService call made in onCreate's background thread.
        stopService(new Intent(this, NotificationService.class));
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread, so the bar's badge views can be changed directly.
     */
    public void onEventMainThread(RedDotEvent event) {
        initBadgeView(event.isRedDotShow());
    }

    /**
     * Posted by actionStart when type is 1. It selects the home tab before asking the story
     * fragment to show its hot list.
     */
    public void onEventMainThread(JumpHotEvent event) {
        bottomBar.switchToHome();
        switchFragment(mContent, storyFragment);
        storyFragment.jumpToHot();
    }

    private void initBadgeView(boolean isShow) {
        if (isShow) {
            bottomBar.showBadgeView();
        } else {
            bottomBar.hideBadgeView();
        }
    }

    /**
     * type为1时启动后跳转到热门
     */
    public static void actionStart(Context context, int type) {
        // The JumpHotEvent is posted 100 ms later through a Handler on the caller's thread, which
        // gives the new activity time to register with EventBus. If it has not registered by then,
        // nothing receives the event.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        if (type == 1){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new JumpHotEvent());
                }
            }, 100);
        }
        if (context instanceof StartActivity) {

        }
    }
}

/*
 * Shows the logged-in user's avatar, nickname, description and level from AppConfig above a fixed
 * menu list, and routes taps to other screens. If nobody is logged in but a user is stored,
 * judgeLogin tries a silent login with the saved phone and password and fills the view on success.
 * EventBus delivers UpdateUserViewEvent, which refreshes the profile after a login or password
 * change elsewhere, and RedDotEvent, which toggles the notification badge in the list adapter. The
 * view is also refreshed each time the fragment's hidden state changes.
 */
package net.veldanor.storybranch.ui.user;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.EasyBean2;
import net.veldanor.storybranch.event.RedDotEvent;
import net.veldanor.storybranch.event.UpdateUserViewEvent;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.network.NetWorkStatus;
import net.veldanor.storybranch.reddot.RedDotStatus;
import net.veldanor.storybranch.ui.BaseFragment;
import net.veldanor.storybranch.ui.start.LoginActivity2;
import net.veldanor.storybranch.ui.user.collection.CollectionActivity;
import net.veldanor.storybranch.ui.user.editinfo.EditInfoActivity;
import net.veldanor.storybranch.ui.user.imageshow.ImageShower;
import net.veldanor.storybranch.ui.user.level.LevelActivity;
import net.veldanor.storybranch.ui.user.mystory.MyStoryActivity;
import net.veldanor.storybranch.ui.user.notification.NotificationActivity;
import net.veldanor.storybranch.ui.user.settings.SettingsActivity;
import net.veldanor.storybranch.utils.LoginStatus;
import net.veldanor.storybranch.utils.Toaster;

/**
 * 进入用户主界面
 */

public class UserFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "UserFragment";
    private SimpleDraweeView userIcon;
    private TextView userName;
    private TextView userDescription;
    private Button editInfoButton;
    private ListView userList;
    private UserListAdapter adapter;
    private TextView userLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // Registration here pairs with unregister in onDestroyView, so both onEventMainThread
        // handlers receive events only while the view exists.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        userIcon = (SimpleDraweeView) view.findViewById(R.id.image_user_icon);
        userIcon.setOnClickListener(this);
        userName = (TextView) view.findViewById(R.id.text_user_name);
        userDescription = (TextView) view.findViewById(R.id.text_user_description);
        userList = (ListView) view.findViewById(R.id.list_user);
        editInfoButton = (Button) view.findViewById(R.id.button_edit_info);
        userLevel = (TextView) view.findViewById(R.id.ranhou_user_level);
        userLevel.setOnClickListener(this);
        editInfoButton.setOnClickListener(this);
        adapter = new UserListAdapter(getActivity());
        userList.setAdapter(adapter);
        userList.setOnItemClickListener(this);
        // When logged out, the profile fields stay empty unless the silent login in judgeLogin
        // succeeds.
        if (LoginStatus.getLoginStatus()) {
            initUserView();
        } else {
            judgeLogin();
        }
        // The badge is applied from the stored status at startup, because a RedDotEvent may have
        // been posted before this fragment registered.
        initBadgeView(RedDotStatus.isShow());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_user_icon:
                // The avatar opens the image viewer for a logged-in user and the login screen
                // otherwise. The edit button follows the same rule, while the level label opens
                // without any check.
                if (LoginStatus.getLoginStatus()) {
                    ImageShower.actionStart(getActivity());
                } else {
                    LoginActivity2.actionStart(getActivity());
                }
                break;
            case R.id.button_edit_info:
                if (LoginStatus.getLoginStatus())
                    EditInfoActivity.actionStart(getActivity());
                else
                    LoginActivity2.actionStart(getActivity());
                break;
            case R.id.ranhou_user_level:
                LevelActivity.actionStart(getActivity());
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions match UserListAdapter rows. Position 4 is the separator and has no case, so a
        // tap on it does nothing here.
        switch (position) {
            case 0:
                LevelActivity.actionStart(getActivity());
                break;
            case 1:
                // The target screen opens only when LoginStatus.judgeLogin returns true.
                if (LoginStatus.judgeLogin(getActivity())) {
                    NotificationActivity.actionStart(getActivity());
                }
                break;
            case 2:
                if (LoginStatus.judgeLogin(getActivity())) {
                    MyStoryActivity.actionStart(getActivity());
                }
                break;
            case 3:
                if (LoginStatus.judgeLogin(getActivity())) {
                    CollectionActivity.actionStart(getActivity());
                }
                break;
            case 5:
                SettingsActivity.actionStart(getActivity());
                break;
        }
    }

    /**
     * 更新主界面的用户信息
     */
    public void initUserView() {
        // The avatar keeps its current image when no icon URL is stored.
        if (AppConfig.getInstance().getUserIconUrl() != null) {
            userIcon.setImageURI(Uri.parse(AppConfig.getInstance().getUserIconUrl()));
        }
        // A stored level of 3, for example, shows as "Lv3".
        userLevel.setText("Lv" + AppConfig.getInstance().getUserLevel());
        userName.setText(AppConfig.getInstance().getUserNickname());
        userDescription.setText(AppConfig.getInstance().getUserDescription());
        // Badge state is re-applied, so every refresh also picks up the latest red-dot status.
        initBadgeView(RedDotStatus.isShow());
    }

    /**
     * UpdateUserViewEvent触发之后更新用户界面
     *
     * @param updateuser 更新用户界面事件
     */
    public void onEventMainThread(UpdateUserViewEvent updateuser) {
        // Runs on the main thread because it touches views. It is triggered, for example, after
        // RegisterNextFragment stores a new user.
        this.initUserView();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // The request is made only when logged in with a stored user. The reply is saved with the
        // password already stored, so the saved credentials stay usable for silent login, and then
        // the view is refreshed.
        if (LoginStatus.getLoginStatus() && AppConfig.getInstance().getUserExist()) {
            showProgressDialog("加载中...");
            HttpUtil.getInstance().getUserInfo(AppConfig.getInstance().getUserId(), new HttpCallbackListener<EasyBean2>() {
                @Override
                public void onFinish(EasyBean2 response) {
                    closeProgressDialog();
                    if (response.getCode() == 1) {
                        AppConfig.getInstance().saveUser(response.getData(), AppConfig.getInstance().getUserPassword());
                        initUserView();
                    } else {
                        Toaster.ShortMsg(response.getMsg());
                    }
                }

                @Override
                public void onError(Exception e) {
                    closeProgressDialog();
                    Toaster.ShortMsg(NetWorkStatus.NETWORK_BAD);
                }
            });
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(RedDotEvent redDotShow) {
        // The event carries the badge state, which is forwarded to the adapter's notification row.
        initBadgeView(redDotShow.isRedDotShow());
    }

    private void initBadgeView(boolean isShow) {
        if (isShow) {
            adapter.showBadgeView();
        } else {
            adapter.hideBadgeView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This runs on both hiding and showing. A logged-out user triggers another silent login
        // attempt, and a logged-in user with stored data gets the view refreshed from AppConfig.
        if (!LoginStatus.getLoginStatus()) {
            judgeLogin();
        } else {
            if (AppConfig.getInstance().getUserExist())
                initUserView();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * 登录事件
     */
    private void judgeLogin() {
        // The isLogining flag blocks a second request while one is in flight. Network access and a
        // stored user are also required, because the request sends the stored phone and password.
        if (!LoginStatus.getIsLogining() && NetWorkStatus.getInstance().getNetWorkAvaileable()
                && AppConfig.getInstance().getUserExist()) {
            LoginStatus.setIsLogining(true);
            HttpUtil.getInstance().login(AppConfig.getInstance().getUserPhone(),
                    AppConfig.getInstance().getUserPassword(),
                    new HttpCallbackListener<EasyBean2>() {

                        @Override
                        public void onFinish(EasyBean2 response) {
                            // The flag is cleared in both callbacks so that later attempts, such
                            // as the next onHiddenChanged, are not blocked.
                            LoginStatus.setIsLogining(false);
                            // Only LOGIN_SUCCEED marks the user logged in and fills the view. Any
                            // other code, or a network error, leaves the screen unchanged without
                            // a message.
                            if (response.getCode() == LoginStatus.LOGIN_SUCCEED) {
                                LoginStatus.setLoginStatus(true);
                                initUserView();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            LoginStatus.setIsLogining(false);
                        }
                    });
        }
    }


}

/*
 * Builds the settings screen from the fixed rows of SettingListAdapter and a button whose click
 * logs the user out. List taps are routed by row position to the welcome screen, an update check,
 * the share panel, a web page or the feedback screen. One Umeng social controller is shared by the
 * share setup in initUM, the share panel and the SSO result forwarding in onActivityResult. The
 * update listener set in initUM receives the result of the update check, and page start and end go
 * to analytics on resume and pause.
 */
package net.veldanor.storybranch.ui.user.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.EasyBean;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.network.NetWorkStatus;
import net.veldanor.storybranch.ui.BaseFragment;
import net.veldanor.storybranch.ui.start.LoginActivity2;
import net.veldanor.storybranch.ui.start.StartActivity;
import net.veldanor.storybranch.utils.LoginStatus;
import net.veldanor.storybranch.utils.Toaster;
import net.veldanor.storybranch.utils.UMUtil;

/**
 * 设置界面碎片
 */
@Deprecated
public class SettingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "SettingFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before the list is built, so the share content and update listener are in place
        // before any row can be tapped.
        initUM();
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        setActionBarText("设置");
        ListView settingList = (ListView) view.findViewById(R.id.setting_listView);
        Button signUpButton = (Button) view.findViewById(R.id.setting_button_sign_up);
        signUpButton.setOnClickListener(this);
        SettingListAdapter myAdatper = new SettingListAdapter(getActivity());
        settingList.setAdapter(myAdatper);
        settingList.setOnItemClickListener(this);
        /**
         * 是否登录，决定注销按钮的可见性
         */
        if (!LoginStatus.getLoginStatus()) {
            signUpButton.setVisibility(View.GONE);
        } else {
            signUpButton.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Created with the fragment, so it exists before initUM configures it and before
     * onActivityResult uses it.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    private void initUM() {

        final String SHARE_CONTENT = "然后-故事才刚刚开始，好玩的故事接龙！";
        /** 友盟更新各种操作附加动作 */
        UmengUpdateAgent.setUpdateAutoPopup(false);
        // With the automatic popup off, an update check only reaches the user through this
        // listener.
        UmengUpdateAgent.setUpdateListener(updateListener);

        /** 默认显示友盟自带balabala的功能 */
        UMUtil.initShareContent(getActivity(), mController, SHARE_CONTENT,
                "http://app.example/web/download.html", 1);

    }

    /**
     * 友盟更新监听
     */
    final UmengUpdateListener updateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // Only statuses 0 and 1 are handled; any other value leaves the screen unchanged, with
            // no dialog or message.
            switch (updateStatus) {
                case 0: // has update
                    UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                    break;
                case 1: // has no update
                    Toast.makeText(getActivity(), "没有更新", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_button_sign_up:
                // Re-read at click time; a logged-out user gets only a message, and no request is
                // sent.
                if (LoginStatus.getLoginStatus()) {
                    showProgressDialog("正在注销...");
                    HttpUtil.getInstance().signUp(new HttpCallbackListener<EasyBean>() {
                        @Override
                        public void onFinish(EasyBean easyBean) {
                            // Only code 1 clears the local login state and stored user, opens the
                            // login screen and closes the host activity; any other code leaves the
                            // user logged in.
                            if (easyBean.getCode() == 1) {
                                LoginStatus.setLoginStatus(false);
                                AppConfig.getInstance().cleanUser();
                                LoginActivity2.actionStart(getActivity());
                                finish();
                            }
                            // The server message is shown for every code, and the dialog is closed
                            // on both paths.
                            Toaster.ShortMsg(easyBean.getMsg());
                            closeProgressDialog();
                        }

                        @Override
                        public void onError(Exception e) {
                            // On a failed request the login state is left as it was.
                            closeProgressDialog();
                            Toaster.ShortMsg(NetWorkStatus.NETWORK_BAD);
                        }
                    });
                } else {
                    Toaster.ShortMsg("你已注销");
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the title order in SettingListAdapter; rows 0, 4 and 5 have no case
        // here, so taps on them do nothing.
        switch (position) {
            case 1:
                /* 欢迎界面 */
                StartActivity.actionStart(getActivity(), 1);
                break;
            // The check result goes to updateListener, which opens the update dialog or reports
            // that there is no update.
            case 2:
                /* 检查更新 */
                /** 强制更新 */
                UmengUpdateAgent.forceUpdate(getActivity());
                break;
            // Opens the share panel with the content set in initUM.
            case 3:
                /* 分享 */
                mController.openShare(getActivity(), false);
                break;
            case 6:
                /* 打开工作室主页 */
                Uri uri = Uri.parse("http://www.studio.example/");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(i);
                break;
            case 7:
                /* 意见反馈 */
                FeedBackActivity.actionStart(getActivity());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler is looked up by request code and is null for results it does not own, which
        // are skipped.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }


}

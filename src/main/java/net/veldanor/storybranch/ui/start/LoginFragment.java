/*
 * Shows the phone-and-password login form inside LoginActivity2's container. The login button
 * sends both fields through HttpUtil once both are non-empty. On a LOGIN_SUCCEED code it saves the
 * user to AppConfig, sets the logged-in flag, posts UpdateUserViewEvent and calls finish. The
 * register and forgot-password links replace this fragment with a RegisterFragment of type 0 or 1
 * on the back stack. A layout listener hides the paper-roll image whenever the root view is
 * shorter than 1000 px, as can happen when the resize soft-input mode shrinks the window.
 */
package net.veldanor.storybranch.ui.start;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.EasyBean2;
import net.veldanor.storybranch.event.UpdateUserViewEvent;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.ui.BaseFragment;
import net.veldanor.storybranch.utils.Loger;
import net.veldanor.storybranch.utils.LoginStatus;
import net.veldanor.storybranch.utils.Toaster;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "LoginFragment";

    /**
     * Package-private so that LoginActivity2 can fill it with the phone number carried by a
     * JumpLoginEvent.
     */
    EditText phoneNumber;
    private EditText password;
    private Button loginButton;
    private TextView register;
    private TextView forgetPassword;
    private ImageView imagePaperRoll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置软键盘模式
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        setActionBarText("登录");
        phoneNumber = (EditText) view.findViewById(R.id.editText_login_phone_number);
        password = (EditText) view.findViewById(R.id.editText_login_password);
        loginButton = (Button) view.findViewById(R.id.button_login2);
        register = (TextView) view.findViewById(R.id.textView_register_account);
        forgetPassword = (TextView) view.findViewById(R.id.textView_forget_password);
        imagePaperRoll = (ImageView) view.findViewById(R.id.image_paper_roll_login);
        loginButton.setOnClickListener(this);
        register.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        // Called after imagePaperRoll is looked up, because the listener reads that view on every
        // layout pass.
        setListenerToRootView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login2:
                // Only empty strings are refused here. Whitespace or malformed numbers go to the
                // server as typed.
                String n = phoneNumber.getText().toString();
                String p = password.getText().toString();
                if (n.equals("") || p.equals("")) {
                    Toaster.ShortMsg("手机号和密码请填写完整");
                    return;
                }
                login(n, p);
                break;
            case R.id.textView_register_account:
                switchFragment(0);
                break;
            case R.id.textView_forget_password:
                switchFragment(1);
                break;
            default:
                break;
        }
    }

    /**
     * Both callbacks close the progress dialog before handling the result. n and p are final so
     * the success callback can hand them to judgeLogin.
     */
    private void login(final String n, final String p) {
        showProgressDialog("正在登录...");
        Log.e("nickname", n);
        HttpUtil.getInstance().login(n, p, new HttpCallbackListener<EasyBean2>() {
            @Override
            public void onFinish(EasyBean2 response) {
                closeProgressDialog();
                judgeLogin(response, n, p);
            }

            @Override
            public void onError(Exception e) {
                closeProgressDialog();
                Toaster.ShortMsg("网络请求错误");
            }
        });
    }

    /**
     * On success, AppConfig.saveUser receives the server's user data together with the typed
     * password. In both branches the server's message is shown.
     */
    private void judgeLogin(EasyBean2 bean, String n, String p) {
        if (bean.getCode() == LoginStatus.LOGIN_SUCCEED) {
            AppConfig.getInstance().saveUser(bean.getData(), p);
            LoginStatus.setLoginStatus(true);
            EventBus.getDefault().post(new UpdateUserViewEvent());
            Toaster.ShortMsg(bean.getMsg());
            finish();
        } else {
            Toaster.ShortMsg(bean.getMsg());
        }
    }

    /**
     * Type 0 opens registration and type 1 opens password reset. RegisterFragment.setArguments
     * reads the type into TYPE. Because replace destroys this view, popping the back stack builds
     * it again through onCreateView.
     */
    private void switchFragment(int type) {
        RegisterFragment registerFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        registerFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_login2, registerFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause bracket the time the page is visible, keyed by
        // TAG.
        MobclickAgent.onPageStart(TAG); //统计页面

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    //添加监听器，当view中组件位置变化时通过View.getHeight()做出响应
    public void setListenerToRootView(final View view) {
        //界面出现变化时的处理
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The threshold is in raw pixels, so where it trips depends on the screen. For
                // example, a 1200 px root that shrinks to 700 px hides the image, and growing back
                // past 1000 px shows it again.
                if (view.getHeight() < 1000) {
                    imagePaperRoll.setVisibility(View.GONE);
                    Loger.e("1");
                } else {
                    imagePaperRoll.setVisibility(View.VISIBLE);
                    Loger.e("2");
                }
            }
        });
    }
}

/*
 * Runs the SMS-verified step shared by registration (TYPE 0) and password reset (TYPE 1), chosen
 * by the "type" argument. Asking for a code first checks the phone with the server. Only the
 * answer that fits the mode requests an SMSSDK code, starts a 60-second countdown on the button
 * and enables Next. eventHandler forwards SDK results to handler as messages 0 and 1. Next sends
 * the phone and code to the register or changePassword endpoint and, on code 1, replaces this
 * fragment with a RegisterNextFragment on the back stack. The login link posts the typed phone to
 * LoginActivity2 and goes back.
 */
package net.veldanor.storybranch.ui.start;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.EasyBean;
import net.veldanor.storybranch.event.JumpLoginEvent;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.ui.BaseFragment;
import net.veldanor.storybranch.utils.Toaster;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "RegisterFragment";


    private EditText phoneNumber;
    private EditText verificationCode;
    private Button getCodeButton;
    private Button nextButton;
    private TextView jumpLoginText;
    private TextView text;
    //fragment的类型
    private int TYPE = 0;

    /**
     * Registered with SMSSDK in onCreateView and unregistered in onDestroyView, so it is live only
     * while the view is.
     */
    private EventHandler eventHandler;
    private MyCount mc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置软键盘模式
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        initView(view);
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // A completed code request sends message 0. Any incomplete result, for whatever
                // event, sends message 1, which ends the countdown early. Completed submit and
                // country-list results are only logged.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    Log.e("SMSSDK", "回调完成");
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        Log.e("SMSSDK", "提交验证码成功");
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        Log.e("SMSSDK", "获取验证码成功");
                        handler.sendEmptyMessage(0);
                    } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                        Log.e("SMSSDK", "返回支持发送验证码的国家列表");
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                    Log.e("SMSSDK", "FAILED");
                    handler.sendEmptyMessage(1);
                }
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
        // Set to 60000 ms in 1000 ms steps, so the button label counts down about once a second
        // until onFinish re-enables it.
        mc = new MyCount(60000, 1000);
        return view;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Reading the type here makes TYPE ready before onCreateView calls initView. args must not
        // be null, because getInt is called on it directly.
        TYPE = args.getInt("type");
    }

    private void initView(View view) {

        phoneNumber = (EditText) view.findViewById(R.id.editText_register_phone_number);
        verificationCode = (EditText) view.findViewById(R.id.editText_register_verification_code);
        getCodeButton = (Button) view.findViewById(R.id.button_register_get_verification_code);
        nextButton = (Button) view.findViewById(R.id.button_register_next);
        text = (TextView) view.findViewById(R.id.textView_fragment_register);
        jumpLoginText = (TextView) view.findViewById(R.id.textView_jump_login);
        //设置输入焦点
        phoneNumber.requestFocus();
        jumpLoginText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // This must follow setOnClickListener, which makes a view clickable again. Next stays
        // inert until judgePhoneNumber accepts the phone.
        nextButton.setClickable(false);
        if (TYPE == 0) {
            text.setVisibility(View.INVISIBLE);
            nextButton.setText("下一步");
            setActionBarText("注册");
        } else {
            text.setVisibility(View.VISIBLE);
            nextButton.setText("重置密码");
            setActionBarText("忘记密码");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_register_get_verification_code:
                String phone = phoneNumber.getText().toString();
                // Only length is checked. For example, five digits are refused, while any seven
                // characters go on to the server check.
                if (phone.length() < 7) {
                    Toaster.ShortMsg("请输入正确的手机号格式");
                    break;
                }
                judgePhoneNumber(phone);
                break;
            case R.id.button_register_next:
                final String p = phoneNumber.getText().toString();
                final String c = verificationCode.getText().toString();
                // Only emptiness is checked here. The phone and code are then sent together to the
                // server in judgeCode.
                if (p.equals("") || c.equals("")) {
                    Toaster.ShortMsg("手机号和验证号不能为空");
                    return;
                }
                judgeCode(p, c);
                break;
            case R.id.textView_jump_login:
                // Posted before going back, so that LoginActivity2 can write the phone into the
                // restored login fragment after its delay.
                EventBus.getDefault().post(new JumpLoginEvent(phoneNumber.getText().toString()));
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the mode and phone to the next step. The back-stack entry lets the back key return to
     * this fragment.
     */
    private void switchFragment(int type, String phone) {
        RegisterNextFragment registerNextFragment = new RegisterNextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("phone", phone);
        registerNextFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_login2, registerNextFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void judgePhoneNumber(final String phoneNumber) {
        showProgressDialog("请稍等...");
        HttpUtil.getInstance().judgeAccountExist(phoneNumber, new HttpCallbackListener<EasyBean>() {
            @Override
            public void onFinish(EasyBean response) {
                closeProgressDialog();
                //去注册但网络返回账号存在或者忘记密码但返回账号不存在,返回错误提示
                if (!(response.getCode() == 1 && TYPE == 0 || response.getCode() == 2 && TYPE == 1)) {
                    Toaster.ShortMsg(response.getMsg());
                } else {
                    // Every request uses the fixed country code 86.
                    SMSSDK.getVerificationCode("86", phoneNumber);
                    // The button stays disabled until the countdown's onFinish runs, whether on
                    // timeout or after a send failure.
                    getCodeButton.setClickable(false);
                    mc.start();
                    nextButton.setClickable(true);
                }
            }

            @Override
            public void onError(Exception e) {
                closeProgressDialog();
                Toaster.ShortMsg("网络请求错误");
            }
        });
    }

    /**
     * Both branches behave alike. The dialog closes first, then code 1 moves on to
     * RegisterNextFragment with the same TYPE, and any other code shows the server's message.
     */
    private void judgeCode(final String phoneNumber, String code) {
        showProgressDialog("请稍等...");
        if (TYPE == 0) {
            HttpUtil.getInstance().register(phoneNumber, code, new HttpCallbackListener<EasyBean>() {
                @Override
                public void onFinish(EasyBean response) {
                    closeProgressDialog();
                    if (response.getCode() == 1) {
                        switchFragment(TYPE, phoneNumber);
                    } else {
                        Toaster.ShortMsg(response.getMsg());
                    }
                }

                @Override
                public void onError(Exception e) {
                    closeProgressDialog();
                    Toaster.ShortMsg("网络请求错误");
                }
            });
        } else {
            HttpUtil.getInstance().changePassword(phoneNumber, code, new HttpCallbackListener<EasyBean>() {
                @Override
                public void onFinish(EasyBean response) {
                    closeProgressDialog();
                    if (response.getCode() == 1) {
                        switchFragment(TYPE, phoneNumber);
                    } else {
                        Toaster.ShortMsg(response.getMsg());
                    }
                }

                @Override
                public void onError(Exception e) {
                    closeProgressDialog();
                    Toaster.ShortMsg("网络请求错误");
                }
            });
        }

    }

    /**
     * Created when the fragment is constructed, so it runs messages on that thread's looper. What
     * 0 means the code was sent, and what 1 means sending failed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toaster.ShortMsg("验证码已发送");
            } else if (msg.what == 1) {
                // The code was not sent: the countdown ends so that it can be asked for again.
                mc.cancel();
                // Called by hand because cancel alone does not invoke onFinish. It restores the
                // label and makes the button clickable.
                mc.onFinish();
                Toaster.ShortMsg("验证码发送失败");
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. A rebuilt view registers a new handler.
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Drives the get-code button. Each tick shows the whole seconds left, and finishing restores
     * the resend text and makes the button clickable.
     */
    class MyCount extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction. For example, 42750 ms left shows 42.
            getCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("重获验证码");
            getCodeButton.setClickable(true);
        }
    }
}

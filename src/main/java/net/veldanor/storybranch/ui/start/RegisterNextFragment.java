/*
 * Collects and confirms a new password for the phone number passed in the arguments, then sends it
 * for registration or a password reset, depending on the "type" argument. The two fields give live
 * colour hints, and the button runs the full check before submitPassword makes the request. On
 * success the user is stored and marked logged in, an UpdateUserViewEvent is broadcast, and the
 * fragment finishes.
 */
package net.veldanor.storybranch.ui.start;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.EasyBean2;
import net.veldanor.storybranch.event.UpdateUserViewEvent;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.ui.BaseFragment;
import net.veldanor.storybranch.utils.LoginStatus;
import net.veldanor.storybranch.utils.Toaster;

public class RegisterNextFragment extends BaseFragment implements View.OnClickListener{

	private static final String TAG = "RegisterNextFragment";
	private EditText password;
	private EditText password2;
	private Button nextButton;
	private String phone;
	/**
	 * 0 selects the registration texts; any other value selects the password reset texts.
	 */
	private int TYPE=0;//0 注册	1 重置密码

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_enter_password, container, false);
		initView(view);
		return view;
	}
	
	/**
	 * initView reads TYPE, so the arguments must be set before onCreateView runs; otherwise the
	 * registration texts are shown.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		TYPE = args.getInt("type");
		phone = args.getString("phone");
	}
	
	private void initView(View view){
		password = (EditText) view.findViewById(R.id.editText_register_password);
		password2= (EditText) view.findViewById(R.id.editText_register_password2);
		nextButton = (Button) view.findViewById(R.id.button_register_next2);
		
		nextButton.setOnClickListener(this);
		password.setOnFocusChangeListener(focusChangeListener);
		password2.addTextChangedListener(mTextWatcher);
		
		if(TYPE == 0){
			setActionBarText("注册");
			nextButton.setText("下一步");
		}else{
			setActionBarText("重置密码");
			nextButton.setText("确定");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_register_next2:
			String password3 = password.getText().toString();
			String password4 = password2.getText().toString();
			// The length check comes first, so a short first password is reported before any other
			// problem. For example, "abc12" twice reports the length, and "abc123" with an empty
			// repeat reports the missing repeat.
			if(password3.equals(password4) && password3.length() >= 6){
				submitPassword(password3);
			}else{
				if(password3.length() < 6) {
					Toaster.ShortMsg("请输入6位以上的密码");
				}
				else if(password4.equals("")){
					Toaster.ShortMsg("请重复输入密码");
				}else{
					Toaster.ShortMsg("两次输入密码不一致");
				}
			}
			break;
		}
	}

	public void submitPassword(final String password) {
		showProgressDialog("请稍等...");
		// Registration and reset use the same request with the same phone, so TYPE only changes
		// what is shown.
		HttpUtil.getInstance().setPassword(phone, password, new HttpCallbackListener<EasyBean2>() {
			@Override
			public void onFinish(EasyBean2 response) {
				closeProgressDialog();
				if(response.getCode() == 1){
					Toaster.ShortMsg(response.getMsg());
					// The plain password is stored with the returned user data, so a later silent
					// login can reuse it.
					AppConfig.getInstance().saveUser(response.getData(), password);
					LoginStatus.setLoginStatus(true);
					EventBus.getDefault().post(new UpdateUserViewEvent());
					finish();
				}else{
					Toaster.ShortMsg(response.getMsg());
				}
			}
			
			@Override
			public void onError(Exception e) {
				closeProgressDialog();
				Toaster.ShortMsg("网络连接错误");
			}
		});
		
	}

	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The field turns red when the user leaves it with fewer than six characters, and
			// turns black again on return.
			if(!hasFocus){//has losed focus
				String password1 = password.getText().toString();
				if(password1.length() < 6){
					password.setTextColor(Color.RED);
				}
			}else{
				password.setTextColor(Color.BLACK);
			}
		}
	};
	
	/**
	 * 输入密码有误实时提示,一旦有输入不符合则代表第二次密码输入不正确
	 */
	TextWatcher mTextWatcher = new TextWatcher(){
		// Holds the repeat field's text as handed to beforeTextChanged, that is, as it was before
		// the current edit.
		private CharSequence temp;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String str = password.getText().toString();
			// The repeat field turns red when the first password does not begin with that earlier
			// text. For example, first "abc123" and earlier repeat text "abd" gives red.
			if(!str.startsWith(temp.toString())){
				password2.setTextColor(Color.RED);
			}else{
				password2.setTextColor(Color.BLACK);
			}
		}};
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause, so the analytics library records time on this page
		// under TAG.
		MobclickAgent.onPageStart(TAG); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}

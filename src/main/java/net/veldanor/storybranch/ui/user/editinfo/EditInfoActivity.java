/*
 * Fills two fields with the stored nickname and description. On the save tap it sends both, with
 * the stored user id, to the server through HttpUtil. A reply code of 1 stores the returned user
 * under the existing password, posts UpdateUserViewEvent on the default EventBus and closes the
 * screen. Any other code leaves the screen open with the server's message shown. A failed request
 * shows only the network message, and the progress dialog opened before the request is closed on
 * both outcomes.
 */
package net.veldanor.storybranch.ui.user.editinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.SetUserInfoBean;
import net.veldanor.storybranch.event.UpdateUserViewEvent;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.network.NetWorkStatus;
import net.veldanor.storybranch.ui.BaseActivity;
import net.veldanor.storybranch.utils.Toaster;

/**
 * Edits the nickname and the description; the user page shows them once the server has them.
 */
public class EditInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText nicknameEdit;
    private EditText descriptionEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        setTitle("编辑资料");
        nicknameEdit = (EditText) findViewById(R.id.edit_nickname);
        descriptionEdit = (EditText) findViewById(R.id.edit_description);
        nicknameEdit.setText(AppConfig.getInstance().getUserNickname());
        descriptionEdit.setText(AppConfig.getInstance().getUserDescription());
        // The activity is the click listener and onClick does not check the view id, so this save
        // button must stay the only view given it.
        findViewById(R.id.button_save_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        showProgressDialog("正在保存...");
        HttpUtil.getInstance().setUserInfo(AppConfig.getInstance().getUserId(), nicknameEdit.getText().toString(),
                descriptionEdit.getText().toString(), new HttpCallbackListener<SetUserInfoBean>() {
                    @Override
                    public void onFinish(SetUserInfoBean response) {
                        closeProgressDialog();
                        Toaster.ShortMsg(response.getMsg());
                        if (response.getCode() == 1) {
                            // The stored password is passed again so that saveUser keeps it
                            // alongside the new user data from the reply.
                            AppConfig.getInstance().saveUser(response.getData(), AppConfig.getInstance().getUserPassword());
                            EventBus.getDefault().post(new UpdateUserViewEvent());
                            finish();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        closeProgressDialog();
                        // The exception itself is dropped; the user sees only the generic network
                        // message.
                        Toaster.ShortMsg(NetWorkStatus.NETWORK_BAD);
                    }
                });
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, EditInfoActivity.class);
        context.startActivity(intent);
    }
}

/*
 * Collects a contact string and feedback text, sends them as user replies on the Umeng default
 * feedback conversation and waits for the sync result. Tapping the check menu item appends the
 * replies, starts the sync with this activity as listener, shows a progress dialog and arms a 10 s
 * timer. Whichever arrives first, the send callback or the timer, clears flag and decides the
 * outcome: success closes the screen, and a timeout reports a bad network and leaves the form
 * open.
 */
package net.veldanor.storybranch.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.network.NetWorkStatus;
import net.veldanor.storybranch.ui.BaseActivity;
import net.veldanor.storybranch.utils.Toaster;

public class FeedBackActivity extends BaseActivity implements SyncListener {

    /**
     * Page name reported to analytics in onResume and onPause.
     */
    private static final String TAG = "FeedBackActivity";
    FeedbackAgent agent;
    /**
     * Each send appends its replies to this same conversation before syncing it.
     */
    Conversation mConversation;
    EditText contactEdit, feedBackEdit;
    /**
     * Cleared by the 10 s timer or by the sync result, whichever comes first, so that the other no
     * longer acts; set back to true on each send.
     */
    boolean flag  =true;
    /** Runs the 10 s timer; a new send drops the timer of an earlier one. */
    private final Handler timer = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle("意见反馈");
        contactEdit = (EditText) findViewById(R.id.edit_contact);
        feedBackEdit = (EditText) findViewById(R.id.edit_feedback);
        agent = new FeedbackAgent(this);
        mConversation = agent.getDefaultConversation();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_check:
                /* 获取联系方式和反馈内容，发送给后台 */
                String contact = contactEdit.getText().toString();
                String feedback = feedBackEdit.getText().toString();
                // Text is not trimmed, so a single space counts as filled in.
                if (contact.isEmpty() || feedback.isEmpty()) {
                    Toaster.ShortMsg("不能为空哦");
                } else {
                    /** 发送意见反馈 */

                    flag = true;
                    // The user id line is added only for a logged-in user, so one send adds two or
                    // three replies.
                    if (AppConfig.getInstance().getUserExist()) {
                        mConversation.addUserReply(" UserID："+AppConfig.getInstance().getUserId());
                    }
                    mConversation.addUserReply(" Contact："+contact);
                    mConversation.addUserReply(" Feedback："+feedback);
                    // Sync runs only after all replies are added, and its result comes back to
                    // this activity in onSendUserReply.
                    mConversation.sync(this);
                    showProgressDialog("正在发送...");
                    /** 10s后进行检查 */
                    timer.removeCallbacksAndMessages(null);
                    timer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Still true only if no send result arrived within 10 s; for example,
                            // a result at 3 s has already cleared flag, so this run does nothing.
                            if (flag) {
                                closeProgressDialog();
                                Toaster.ShortMsg(NetWorkStatus.NETWORK_BAD);
                                flag = false;
                            }
                        }
                    }, 10000);
                }
                break;
        }
        // Falls through to the base class for every item, including the check item handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceiveDevReply(List<Reply> list) {

    }

    @Override
    public void onSendUserReply(List<Reply> list) {
        // A result after the timeout finds flag already false and is ignored, so the user who saw
        // the network error stays on the form.
        if(flag) {
            flag = false;
            closeProgressDialog();
            Toaster.ShortMsg("反馈成功");
            finish();
        }
    }

    /* 跳转到本 Activity */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so each visit is counted as one page session.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }


}

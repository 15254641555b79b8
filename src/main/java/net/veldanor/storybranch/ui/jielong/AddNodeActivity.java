package net.veldanor.storybranch.ui.jielong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.NodeBean;
import net.veldanor.storybranch.event.AddNodeEvent;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.ui.BaseActivity;
import net.veldanor.storybranch.utils.LoginStatus;
import net.veldanor.storybranch.utils.Toaster;

public class AddNodeActivity extends BaseActivity {

    private static final String TAG = "AddNodeActivity";
    private NodeBean.DataEntity nodeEntity;
    private int position;
    private EditText editNode;
    private TextView textNumber;
    /**
     * 点击返回时，保存内容
     * 添加成功后关闭时，不保存内容
     */
    private boolean isBack = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_node);
        Intent intent = getIntent();
        // Key names must match those written in actionStart.
        nodeEntity = (NodeBean.DataEntity) intent.getSerializableExtra("nodeEntity");
        // -1 when the caller passed no position.
        position = intent.getIntExtra("position",-1);
        initView();
    }

    /**
     * initial View
     */
    private void initView() {

        editNode = (EditText) findViewById(R.id.edit_add_node);
        textNumber = (TextView) findViewById(R.id.text_number);

        setTitle("添加文字");
        editNode.addTextChangedListener(mTextWatcher);

        initHoldContent();
    }

    private void initHoldContent() {
        String nodeString = AppConfig.getInstance().getHoldAddNode();
        editNode.setText(nodeString);
        // Puts the cursor after the restored draft.
        editNode.setSelection(nodeString.length());
        textNumber.setText(String.valueOf(nodeString.length()));
        // A restored draft over the limit shows its counter in red at once.
        if (nodeString.length() > 120){
            textNumber.setTextColor(getResources().getColor(R.color.ranhou_red));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_node, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_check: {
                final String nodeContent = editNode.getText().toString();
                if (LoginStatus.judgeLogin(this)) {
                    // Same 120-character limit as the counter. Sending also requires a login.
                    if (nodeContent.length() > 120){
                        Toaster.ShortMsg("已超出限制字数");
                    } else if (nodeContent.equals("")){
                        Toaster.ShortMsg("内容不能为空哦");
                    }else {
                        addNode(nodeContent);
                    }
                }
            }
            break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * start AddNodeActivity
     *
     * @param context
     * @param nodeEntity
     */
    public static void actionStart(Context context, NodeBean.DataEntity nodeEntity, int position) {
        Intent intent = new Intent(context, AddNodeActivity.class);
        intent.putExtra("nodeEntity", nodeEntity);
        intent.putExtra("position",position);
        context.startActivity(intent);
    }


    /**
     * 添加一个节点
     * 需要的参数：
     * storyId：对应带添加节点的故事ID
     * content：节点内容
     * userId：用户id
     *
     * @param content
     */
    private void addNode(String content) {
        HttpUtil.getInstance().addNode(nodeEntity.getStoryId(), content, AppConfig.getInstance().getUserId(),
                new HttpCallbackListener<NodeBean>() {
                    @Override
                    public void onFinish(NodeBean response) {
                        Toaster.ShortMsg(response.getMsg());
                        if (response.getCode() == 1){
                            // Must be cleared before finish(), or finish() would save the sent
                            // text back as a draft; the draft it came from is sent now.
                            isBack = false;
                            AppConfig.getInstance().saveHoldAddNode("");
                            // A code of 1 is taken to mean getData() holds at least one node.
                            NodeBean.DataEntity node = response.getData().get(0);
                            EventBus.getDefault().post(new AddNodeEvent(node));
                            Intent intent = new Intent(AddNodeActivity.this, JieLongActivity.class);
                            // Brings an existing JieLongActivity instance forward instead of
                            // stacking a new one; with none open, the chain around the new node opens.
                            intent.putExtra("type", 1);
                            intent.putExtra("storyId", node.getStoryId());
                            intent.putExtra("subject", node.getSubject());
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Toaster.ShortMsg("发送失败");
                    }
                }
        );
    }

    /**
     * Watch EditText change
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Over ten lines, only the text this edit inserted is taken out again; the text before
            // and after it stays and the cursor goes back to where the edit began. setText fires
            // this watcher again.
            if (editNode.getLineCount() > 10) {
                editNode.setText(new StringBuilder(s).delete(start, start + count));
                editNode.setSelection(start);
                Toaster.ShortMsg("内容不能超过十行哦！");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The field's own text, which a ten-line cut in onTextChanged has replaced. Over 120
            // characters turns the counter red, matching the send check.
            textNumber.setText(String.valueOf(editNode.length()));
            if (editNode.length() > 120){
                textNumber.setTextColor(getResources().getColor(R.color.ranhou_red));
            }else {
                textNumber.setTextColor(getResources().getColor(R.color.ranhou_text_dark_gray));
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause for page tracking.
        MobclickAgent.onPageStart(TAG);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }


    @Override
    public void finish() {
        super.finish();
        // Only leaving without a successful send keeps the text as a draft for the next visit.
        if (isBack) {
            AppConfig.getInstance().saveHoldAddNode(editNode.getText().toString());
        }
    }
}

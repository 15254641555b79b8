/*
 * Shows one story node in detail and lets the user continue, share or rate it. onCreate reads the
 * node, its list position and a layout type from the Intent that actionStart builds, sets up the
 * share service, then fills the views. While the screen is open the praise widget holds the
 * up/down state, and onDestroy posts that state with the position on the EventBus. The overflow
 * menu item opens a popup whose share entry is handled in onClick, along with the add-node and
 * back buttons.
 */
package net.veldanor.storybranch.ui.jielong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.NodeBean;
import net.veldanor.storybranch.event.ChangeNodeStateEvent;
import net.veldanor.storybranch.ui.BaseActivity;
import net.veldanor.storybranch.utils.UMUtil;
import net.veldanor.storybranch.widget.praiselayout.PraiseLayout;

public class NodeDetailActivity extends BaseActivity implements View.OnClickListener {
    private NodeBean.DataEntity nodeEntity;
    /**
     * List position of the node as passed by the caller, -1 when the extra is absent; it is
     * forwarded to AddNodeActivity and echoed back in the event posted from onDestroy.
     */
    private int position;
    private PraiseLayout praiseLayout;
    /**
     * Chooses the layout: 0 uses activity_node_detail, any other value uses activity_node_detail2,
     * the only one whose back button initView wires up.
     */
    private int type = 0;
    private static final String TAG = "NodeDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);

        if(type == 0) {
            setContentView(R.layout.activity_node_detail);
        }
        else
            setContentView(R.layout.activity_node_detail2);

        // Must be present, because initUM, setTitle and initView all call methods on it right
        // after this.
        nodeEntity = (NodeBean.DataEntity) intent.getSerializableExtra("nodeEntity");
        position = intent.getIntExtra("position", -1);

        initUM();
        setTitle(nodeEntity.getSubject());
        initView();
    }

    private void initView() {
        // Only the non-zero layout's back button gets a listener; onClick sends it to the story's
        // JieLongActivity and closes this screen.
        if(type!=0)
            findViewById(R.id.button_back_jielong).setOnClickListener(this);
        TextView nodeContent = (TextView) findViewById(R.id.text_content_node_detail);
        SimpleDraweeView userIcon = (SimpleDraweeView) findViewById(R.id.image_user_icon_node_detail);
        TextView userName = (TextView) findViewById(R.id.text_user_name_node_detail);
        TextView publishDate = (TextView) findViewById(R.id.text_date_node_detail);
        TextView addNode = (TextView) findViewById(R.id.button_add_node_detail);

        praiseLayout = (PraiseLayout) findViewById(R.id.praise_layout_node_detail);
        // Seeds the widget with the node's up/down flags, count and story id; its state object is
        // what onDestroy reads back.
        praiseLayout.setPraiseState(nodeEntity.getUp(), nodeEntity.getDown(),
                nodeEntity.getPraiseNumber(), nodeEntity.getStoryId());

        addNode.setOnClickListener(this);
        nodeContent.setText(nodeEntity.getContent());
        userName.setText(nodeEntity.getPublisherNickname());
        publishDate.setText(dateFormat(nodeEntity.getTime()));

        // Without a portrait URL the drawee keeps whatever image the layout gives it.
        if (nodeEntity.getPortrait() != null) {
            userIcon.setImageURI(Uri.parse(nodeEntity.getPortrait()));
        }
    }

    /**
     * Created when the activity object is constructed, before onCreate; initUM fills in its share
     * content and the popup's share entry opens it.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");


    /**
     * Builds a share link carrying the story id and a message naming the story subject and hands
     * both to UMUtil, so nodeEntity must already be loaded.
     */
    private void initUM() {
        
        final String STORY_URL = "http://share.storybranch.example/web/share.html?current_story_id="
                + nodeEntity.getStoryId();
        final String SHARE_CONTENT = "然后-故事才刚刚开始，快来加入《" + nodeEntity.getSubject() + "》中吧！";

        UMUtil.initShareContent(this, mController, SHARE_CONTENT, STORY_URL,
                2);
    }

    /**
     * The time string is a count of seconds: appending "000" turns it into milliseconds, so "1500"
     * becomes 1500000. The result is always shown in GMT+8 whatever the device zone, with a
     * two-digit year. A non-numeric string makes parseLong throw NumberFormatException.
     */
    private String dateFormat(String time) {
        Date d = new Date(Long.parseLong(time + "000"));
        DateFormat format = new SimpleDateFormat("yy-MM-dd  HH:mm", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(d);
    }

    /**
     * Packs the node as a Serializable, plus the position and type, under the keys that onCreate
     * reads back.
     */
    public static void actionStart(Context context, NodeBean.DataEntity nodeEntity,
                                   int position, int type) {
        Intent intent = new Intent(context, NodeDetailActivity.class);
        intent.putExtra("nodeEntity", nodeEntity);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add_node_detail:
                AddNodeActivity.actionStart(this, nodeEntity, position);
                break;
            case R.id.button_back_jielong:
                JieLongActivity.actionStart(this, nodeEntity.getStoryId(),nodeEntity.getSubject());
                finish();
                break;
            // The popup's share view uses this same listener; popWind is set here because that
            // view only exists after popUpMyOverflow has built the popup.
            case R.id.menu_share:
                popWind.dismiss();
                mController.openShare(this, false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_node_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_overflow:
                popUpMyOverflow();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the final praise state with the list position so an EventBus subscriber can
        // update its row; the count is sent as a String.
        ChangeNodeStateEvent event = new ChangeNodeStateEvent();
        event.setPosition(position);
        event.setUpState(praiseLayout.state.getUpState());
        event.setDownState(praiseLayout.state.getDownState());
        event.setPraiseNum(String.valueOf(praiseLayout.state.getPraiseNum()));
        EventBus.getDefault().post(event);
    }

    /**
     * Replaced on each popUpMyOverflow call; onClick dismisses it before opening the share panel.
     */
    private PopupWindow popWind;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }


    /**
     * Each call inflates item_node_detail_menu into a new popup and shows it at the top right.
     */
    public  void popUpMyOverflow() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        // The status bar top plus the action bar height is the popup's y offset, so it sits just
        // below the action bar; the x offset puts it 5dp in from the right edge.
        int yOffset = frame.top + getSupportActionBar().getHeight();
        int xOffset = Dp2Px(this, 5);
        LayoutInflater inflater =  getLayoutInflater();

        View layout_parent = inflater.inflate(R.layout.activity_node_detail, null);
        View view = inflater.inflate(R.layout.item_node_detail_menu, null);

        // The final true makes the popup focusable, so it takes touches and the back key while it
        // is open.
        popWind = new PopupWindow(view,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,true);


        View share = view.findViewById(R.id.menu_share);
        share.setOnClickListener(this);

        // A non-null background, here one with an empty bitmap, works with setOutsideTouchable so
        // that touching outside dismisses the popup.
        popWind.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
        popWind.setOutsideTouchable(true);
        popWind.setAnimationStyle(android.R.style.Animation_Dialog);
        popWind.showAtLocation(layout_parent, Gravity.RIGHT|Gravity.TOP, xOffset, yOffset);
    }


    /**
     * Converts dp to pixels, rounding to nearest: 5dp at density 1.5 gives 7.5 + 0.5 = 8, and at
     * density 2 gives 10.5, truncated to 10.
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}

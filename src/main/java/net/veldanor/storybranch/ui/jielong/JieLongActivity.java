/*
 * Shows one branching story chain: the first node fills a list header, and later nodes are rows
 * served by NodeAdapter over the shared list. The chain is loaded either from its first story or
 * around a given story, and extended in pages of 10 when the list end is reached. Swiping a row
 * swaps everything from that row onward for a sibling branch. NodeDetailActivity and
 * AddNodeActivity report back through EventBus, and the result is applied at holdPosition, which
 * must be set before either is launched. A collect toggle in the toolbar is synced to the server,
 * and a two-step guide popup appears on first use.
 */
package net.veldanor.storybranch.ui.jielong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.EasyBean;
import net.veldanor.storybranch.bean.NodeBean;
import net.veldanor.storybranch.bean.SubjectBean;
import net.veldanor.storybranch.event.AddNodeEvent;
import net.veldanor.storybranch.event.CancelCollectionEvent;
import net.veldanor.storybranch.event.ChangeNodeStateEvent;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.network.NetWorkStatus;
import net.veldanor.storybranch.ui.BaseActivity;
import net.veldanor.storybranch.utils.LoginStatus;
import net.veldanor.storybranch.utils.Toaster;
import net.veldanor.storybranch.widget.loadmorelistview.JieLongLoadingFooter;
import net.veldanor.storybranch.widget.loadmorelistview.State;
import net.veldanor.storybranch.widget.praiselayout.PraiseLayout;

/**
 * 接龙界面
 */
public class JieLongActivity extends BaseActivity
        implements View.OnClickListener, PopupWindow.OnDismissListener {

    private static final String TAG = "JieLongActivity";

    /**
     * Shared with NodeAdapter, which reads the same instance: index 0 is the header node, and
     * indices 1 and up are the adapter rows.
     */
    private List<NodeBean.DataEntity> list = new ArrayList<>();
    private SwipeListView listView;
    private View headView;
    private ImageView headViewFooter;
    private JieLongLoadingFooter footView;
    private PraiseLayout headPraiseLayout;
    /**
     * Stays null until a load succeeds; collecting is refused and onDestroy posts nothing while it
     * is null.
     */
    private String subjectId = null;
    private boolean isCollected = false;
    private String subject;
    private NodeAdapter adapter;

    /**
     * True while a branch-swap request is in flight, so further swipes are ignored until its
     * callback clears it.
     */
    private boolean isChanging = false;

    /**
     * List index of the node last opened or extended, used when an AddNodeEvent arrives to decide
     * where the chain is cut.
     */
    private int holdPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any load starts and unregistered in onDestroy, so node events can be
        // received for the whole life of the screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_jielong);
        Intent intent = getIntent();
        int TYPE = intent.getIntExtra("type", 0);
        String storyId = intent.getStringExtra("storyId");
        subject = intent.getStringExtra("subject");
        initView();
        // Type 0, from the SubjectBean starter, loads 20 nodes from the first story; type 1, from
        // the story-id starter, loads up to 20 around that story and scrolls to it. Any other
        // value loads nothing.
        switch (TYPE) {
            case 0:
                getNodes(storyId, 20);
                break;
            case 1:
                reachNode(storyId, 20);
                break;
            default:
                break;
        }
    }

    private void initView() {
        setTitle(subject);
        listView = (SwipeListView) findViewById(R.id.swipe_list_jielong);
        initHF();
        adapter = new NodeAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setSwipeListViewListener(listener);
    }

    /**
     * Header and footer are each wrapped in a FrameLayout and added before setAdapter in initView.
     * The inner header view can then be hidden until data arrives while its wrapper stays in the
     * list.
     */
    private void initHF() {
        LayoutInflater lf = LayoutInflater.from(this);
        FrameLayout headLayout = new FrameLayout(this);
        headView = lf.inflate(R.layout.item_jielong_headview, null);
        headViewFooter = (ImageView) headView.findViewById(R.id.head_view_footer);
        headPraiseLayout = (PraiseLayout) headView.findViewById(R.id.praise_layout_jielong);
        headLayout.addView(headView);
        listView.addHeaderView(headLayout);
        headView.setVisibility(View.GONE);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holdPosition = 0;
                // The header always shows list index 0, so position 0 is passed explicitly rather
                // than a list position.
                NodeDetailActivity.actionStart(JieLongActivity.this, list.get(0), 0, 0);
            }
        });
        FrameLayout footLayout = new FrameLayout(this);
        footView = new JieLongLoadingFooter(this, footLayout);
        footLayout.addView(footView.getView());
        listView.addFooterView(footLayout);
        footView.setAddMoreButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginStatus.judgeLogin(JieLongActivity.this)) {
                    // Extending always happens after the last node, so holdPosition is the last
                    // index and the AddNodeEvent handler keeps the whole chain.
                    holdPosition = list.size() - 1;
                    AddNodeActivity.actionStart(JieLongActivity.this, list.get(holdPosition), holdPosition);
                }
            }
        });
    }

    /**
     * Needs a non-empty list, since it reads index 0 before anything else. The small header footer
     * image is shown only when the chain has exactly one node, meaning there are no rows below the
     * header.
     */
    private void setHeadContent() {
        headView.setVisibility(View.VISIBLE);
        TextView content = (TextView) headView.findViewById(R.id.content_text_view_jielong);
        content.setText(list.get(0).getContent());
        headPraiseLayout.setPraiseState(list.get(0));
        if (list != null) {
            if (list.size() == 1) {
                headViewFooter.setVisibility(View.VISIBLE);
            } else {
                headViewFooter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes the header's praise state as well as the rows, because the header node is not
     * drawn by the adapter.
     */
    private void notifyDataChange() {
        headPraiseLayout.setPraiseState(list.get(0));
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_jielong, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs after each invalidateOptionsMenu call, so flipping isCollected and invalidating is how
     * the icon is kept in step with the state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_collection);
        if (isCollected) {
            item.setIcon(R.mipmap.ranhou_toolbar_collect_solid);
        } else {
            item.setIcon(R.mipmap.ranhou_toolbar_collect_blank);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_collection:
                // State 2 asks the server to cancel the collection and state 1 asks it to add one,
                // matching the toasts in postCollected.
                if (isCollected) {
                    postCollected(2);
                } else {
                    postCollected(1);
                }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getNodes(String firstStoryId, int number) {
        showProgressDialog("正在获取...");
        // A successful reply replaces the whole list, sets the collect flag and subject id, and
        // decides the footer state from how many nodes came back against the 20 requested. The
        // guide is triggered only on this load path.
        HttpUtil.getInstance().getNodes(firstStoryId, number, "2", LoginStatus.judgeUserId(), new HttpCallbackListener<NodeBean>() {
            @Override
            public void onFinish(final NodeBean response) {
                closeProgressDialog();
                if (response.getCode() == 1) {
                    list.clear();
                    list.addAll(response.getData());
                    setHeadContent();
                    adapter.notifyDataSetChanged();
                    isCollected = judgeCollected(response.getCollection());
                    subjectId = response.getSubjectId();
                    invalidateOptionsMenu();
                    judgeFootIsAddMore(response, number);
                    initGuide();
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

    /**
     * The first-use flag is cleared inside the delayed runnable, so the guide shows once; the 500
     * ms delay lets the list draw first.
     */
    private void initGuide() {
        if (AppConfig.getInstance().getFirstJielong()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpGuide(0);
                    AppConfig.getInstance().setJielongNotFirst();
                }
            }, 500);
        }
    }

    private void reachNode(final String currentStoryId, final int limit) {
        showProgressDialog("正在获取...");
        HttpUtil.getInstance().reachNode(currentStoryId, "-1", String.valueOf(limit), LoginStatus.judgeUserId(), new HttpCallbackListener<NodeBean>() {
            @Override
            public void onFinish(NodeBean response) {
                closeProgressDialog();
                if (response.getCode() == 1) {
                    list.clear();
                    list.addAll(response.getData());
                    setHeadContent();
                    adapter.notifyDataSetChanged();
                    // Scrolls to the last list index whose story id matches the requested story,
                    // so the opened story is brought into view.
                    listView.smoothScrollToPosition(judgePosition(currentStoryId));
                    isCollected = judgeCollected(response.getCollection());
                    subjectId = response.getSubjectId();
                    invalidateOptionsMenu();
                    judgeFootIsAddMore(response, limit);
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

    public void postCollected(final int state) {
        if (LoginStatus.judgeLogin(this)) {
            if (subjectId != null) {
                // The icon flips before the server answers, and flips back on failure.
                isCollected = !isCollected;
                invalidateOptionsMenu();
                // On failure, isCollected = state == 2 restores the value from before the flip: a
                // cancel (2) was only sent while collected, and a collect (1) only while not
                // collected.
                HttpUtil.getInstance().collectSubject(subjectId, LoginStatus.judgeUserId(), state,
                        new HttpCallbackListener<EasyBean>() {
                    @Override
                    public void onFinish(EasyBean response) {
                        if (response.getCode() == 1) {
                            if (state == 1) Toaster.ShortMsg("收藏成功");
                            else if (state == 2) Toaster.ShortMsg("取消收藏成功");
                        } else {
                            isCollected = state == 2;
                            invalidateOptionsMenu();
                            Toaster.ShortMsg("收藏同步失败");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        isCollected = state == 2;
                        invalidateOptionsMenu();
                        Toaster.ShortMsg("收藏同步失败");
                    }
                });
            } else {
                // Reached when no load has succeeded yet, so there is no subject id to send.
                Toaster.ShortMsg(NetWorkStatus.NETWORK_BAD);
            }
        }
    }

    /**
     * The server reports the collection as 1 when collected; any other value counts as not
     * collected.
     */
    private boolean judgeCollected(int b) {
        return b == 1;
    }

    /**
     * Scans the whole list and keeps the last match, falling back to 0 when none matches. Example:
     * ids [a, b, c] with "c" gives 2, and "z" gives 0.
     */
    private int judgePosition(String currentStoryId) {
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            if (currentStoryId.equals(list.get(i).getStoryId())) {
                position = i;
            }
        }
        return position;
    }

    public static void actionStart(Context context, SubjectBean.DataEntity bean) {
        Intent intent = new Intent(context, JieLongActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("storyId", bean.getFirstStoryId());
        intent.putExtra("subject", bean.getSubject());
        context.startActivity(intent);
    }

    public static void actionStart(Context context, String currentStoryId, String subject) {
        Intent intent = new Intent(context, JieLongActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("storyId", currentStoryId);
        intent.putExtra("subject", subject);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A subject that ended up uncollected is announced on leaving, so other screens listening
        // for CancelCollectionEvent can drop it.
        if (!isCollected && subjectId != null) {
            EventBus.getDefault().post(new CancelCollectionEvent(subjectId));
        }
    }

    /**
     * Cuts everything after holdPosition and appends the new node, so it becomes the chain's
     * continuation. Example: size 5 and holdPosition 1 removes index 2 three times and adds the
     * node at index 2. A holdPosition of -1 means the event is ignored.
     */
    public void onEventMainThread(AddNodeEvent addNodeEvent) {
        int size = list.size();
        if (holdPosition != -1) {
            if (holdPosition < list.size() - 1) {
                for (int i = holdPosition + 1; i < size; i++) {
                    list.remove(holdPosition + 1);
                }
            }
            list.add(addNodeEvent.getNode());
            setHeadContent();
            adapter.notifyDataSetChanged();
            // With one header row, list index i sits at ListView position i, so holdPosition + 2
            // is one row past the new node.
            listView.smoothScrollToPosition(holdPosition + 2);
        }
    }

    public void onEventMainThread(ChangeNodeStateEvent event) {
        // The event position is a list index; -1 means the change is not for this list and is
        // ignored.
        if (event.getPosition() != -1) {
            list.get(event.getPosition()).setUp(event.getUpState());
            list.get(event.getPosition()).setDown(event.getDownState());
            list.get(event.getPosition()).setPraiseNumber(event.getPraiseNum());
            notifyDataChange();
        }
    }

    private BaseSwipeListViewListener listener = new BaseSwipeListViewListener() {
        @Override
        public void onLastListItem() {
            super.onLastListItem();
            // Only a Gone footer starts a load; Loading and AddMore block further requests until
            // judgeFootIsAddMore or an error resets it to Gone.
            if (footView.getState() == State.Gone) {
                footView.setState(State.Loading);
                loadMore(list.get(list.size() - 1).getStoryId(), 10);
            }
        }

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            holdPosition = position;
            NodeDetailActivity.actionStart(JieLongActivity.this, list.get(position), position, 0);
        }

        @Override
        public void onOpened(int position, boolean toRight) {
            super.onOpened(position, toRight);
            // A swipe toward the left asks for the right sibling and a swipe toward the right asks
            // for the left one. Either swipe is dropped while isChanging is set.
            if (!toRight) {
                if (!isChanging) {
                    listView.closeOpenedItems();
                    isChanging = true;
                    changeToRightBranch(position, 10);
                }
            } else {
                if (!isChanging) {
                    listView.closeOpenedItems();
                    isChanging = true;
                    changeToLeftBranch(position, 10);
                }
            }
            // Rows are closed again whether or not a swap started, so a swipe never leaves a row
            // open.
            adapter.notifyDataSetChanged();
            listView.closeOpenedItems();
        }
    };

    /**
     * On success, removes the row at position and everything after it, then appends the sibling
     * branch. Example: size 6 and position 3 removes index 3 three times, leaving 3 nodes before
     * the new ones are added. isChanging is cleared in both callbacks so swiping works again.
     */
    private void changeToRightBranch(int position, int number) {
        showProgressDialog("加载中..");
        HttpUtil.getInstance().getRightBrotherNode(list.get(position).getStoryId(), number,
                LoginStatus.judgeUserId(), new HttpCallbackListener<NodeBean>() {
            @Override
            public void onFinish(final NodeBean response) {
                isChanging = false;
                closeProgressDialog();
                int size = list.size();
                if (response.getCode() == 1) {
                    for (int i = position; i < size; i++) {
                        list.remove(position);
                    }
                    list.addAll(response.getData());
                    notifyDataChange();
                    listView.smoothScrollToPosition(position);
                    judgeFootIsAddMore(response, number);
                } else {
                    Toaster.ShortMsg(response.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                isChanging = false;
                closeProgressDialog();
                Toaster.ShortMsg(NetWorkStatus.NETWORK_BAD);
            }
        });
    }

    /**
     * Mirrors changeToRightBranch with the left sibling: the list is cut at position, the returned
     * nodes are appended, and the footer state is recomputed against number.
     */
    private void changeToLeftBranch(final int position, final int number) {
        showProgressDialog("加载中..");
        HttpUtil.getInstance().getLeftBrotherNode(list.get(position).getStoryId(), number,
                LoginStatus.judgeUserId(), new HttpCallbackListener<NodeBean>() {
            @Override
            public void onFinish(NodeBean response) {
                isChanging = false;
                closeProgressDialog();
                int size = list.size();
                if (response.getCode() == 1) {
                    for (int i = position; i < size; i++) {
                        list.remove(position);
                    }
                    list.addAll(response.getData());
                    notifyDataChange();
                    listView.smoothScrollToPosition(position);
                    judgeFootIsAddMore(response, number);
                } else {
                    Toaster.ShortMsg(response.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                isChanging = false;
                closeProgressDialog();
                Toaster.ShortMsg(NetWorkStatus.NETWORK_BAD);
            }
        });
    }

    /**
     * Appends up to number nodes after storyId, the last loaded node. Code 2 means nothing
     * further, so the footer offers adding a node. Other failures reset the footer to Gone so
     * reaching the end can retry.
     */
    private void loadMore(final String storyId, final int number) {
        HttpUtil.getInstance().getNodes(storyId, number, "1", LoginStatus.judgeUserId(), new HttpCallbackListener<NodeBean>() {
            @Override
            public void onFinish(final NodeBean response) {
                if (response.getCode() == 1) {
                    list.addAll(response.getData());
                    notifyDataChange();
                    judgeFootIsAddMore(response, number);
                } else if (response.getCode() == 2) {
                    footView.setState(State.AddMore);
                } else {
                    Toaster.ShortMsg(response.getMsg());
                    footView.setState(State.Gone);
                }
            }

            @Override
            public void onError(Exception e) {
                footView.setState(State.Gone);
                Toaster.ShortMsg(NetWorkStatus.NETWORK_BAD);
            }
        });
    }

    /**
     * A page shorter than requested means the chain's end was reached, so the footer offers adding
     * a node; a full page leaves it Gone so onLastListItem loads more. Example: asking for 20 and
     * getting 12 gives AddMore.
     */
    private void judgeFootIsAddMore(NodeBean response, int number) {
        if (response.getData().size() < number) {
            footView.setState(State.AddMore);
        } else {
            footView.setState(State.Gone);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired as onResume and onPause.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private PopupWindow popWind;

    /**
     * Type 0 shows the first guide layout and any other type shows the second. Tapping the popup
     * view calls onClick, which dismisses it.
     */
    public void popUpGuide(int type) {
        View parentView = getLayoutInflater().inflate(R.layout.activity_jielong, null);
        View popView;
        if (type == 0) {
            popView = getLayoutInflater().inflate(R.layout.ranhou_guide_jielong2, null);
        } else {
            popView = getLayoutInflater().inflate(R.layout.ranhou_guide_jielong1, null);
        }
        popWind = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // An empty background drawable is set together with outside-touchable, so touches outside
        // the popup can dismiss it.
        popWind.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popWind.setOutsideTouchable(true);
        popWind.setAnimationStyle(android.R.style.Animation_Toast);
        popView.setOnClickListener(this);
        popWind.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, 0, 0);
        popWind.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        if (popWind != null) {
            popWind.dismiss();
        }
    }

    boolean isOne = true;

    /**
     * The first dismissal opens guide type 1 and clears isOne. The second guide's dismissal does
     * nothing, so the sequence stops at two popups.
     */
    @Override
    public void onDismiss() {
        if (isOne) {
            popUpGuide(1);
            isOne = false;
        }

    }
}

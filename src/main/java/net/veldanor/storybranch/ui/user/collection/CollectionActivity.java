/*
 * Shows the user's collected subjects in a swipe-to-refresh list that pages ten rows at a time
 * from HttpUtil.getCollection. Refresh asks for the first page and replaces the rows. Load-more
 * asks for the next page using the time of the last row held, then appends. Both paths end in
 * judgeFootState, which sets the footer from the page size. A hidden header doubles as the empty
 * state, and CancelCollectionEvent removes rows and may reveal it.
 */
package net.veldanor.storybranch.ui.user.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.SubjectBean;
import net.veldanor.storybranch.event.CancelCollectionEvent;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.network.NetWorkStatus;
import net.veldanor.storybranch.ui.BaseActivity;
import net.veldanor.storybranch.ui.jielong.JieLongActivity;
import net.veldanor.storybranch.ui.main.MainActivity;
import net.veldanor.storybranch.utils.Toaster;
import net.veldanor.storybranch.widget.loadmorelistview.PageListView;

public class CollectionActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,PageListView.OnLoadNextListener {
    private SwipeRefreshLayout swipe;
    private PageListView listView;
    private View headView;
    private List<SubjectBean.DataEntity> list = new ArrayList<>();
    private CollectionAdapter adapter;
    private static final String TAG = "CollectionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy, so events arrive for the whole
        // life of the activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_collection);
        setTitle("收藏");
        listView = (PageListView) findViewById(R.id.listview_default);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_layout__default);
        // addHeadView needs listView already found, and runs before setAdapter, since ListView on
        // older platform versions takes header views only before an adapter is set.
        addHeadView();
        swipe.setOnRefreshListener(this);
        adapter = new CollectionAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setLoadNextListener(this);
        swipe.setColorSchemeColors(
                getResources().getColor(R.color.ranhou_user_level_text),
                getResources().getColor(R.color.ranhou_user_level_bg));
        // The Handler is made on the main thread, so onRefresh runs there 500 ms after creation
        // and starts the first load with the spinner showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        },500);
    }


    @Override
    public void onRefresh() {
        // A swipe has already turned the spinner on; this guard covers the call made from code at
        // start-up.
        if (!swipe.isRefreshing()) {
            swipe.setRefreshing(true);
        }
        refreshData(10);
    }

    @Override
    public void onLoadNext() {
        // Load-more pages from the last row's time, so with no rows list.get(-1) in loadMoreData
        // would throw.
        if (list == null || list.size() == 0) {
            return;
        }
        loadMoreData(10);
    }

    private void refreshData(final int number) {
        // "-1" goes in the slot that loadMoreData fills with the last row's time; the count asks
        // for up to ten rows.
        HttpUtil.getInstance().getCollection(AppConfig.getInstance().getUserId(), number, "-1", new HttpCallbackListener<SubjectBean>() {
            @Override
            public void onFinish(SubjectBean response) {
                swipe.setRefreshing(false);
                // Code 1 replaces the whole list and hides the empty-state header. Code 2 empties
                // the list and reveals the header. Any other code shows the server's message.
                if (response.getCode() == 1) {
                    headView.setVisibility(View.GONE);
                    list.clear();
                    list.addAll(response.getData());
                    adapter.notifyDataSetChanged();
                    judgeFootState(number, response);
                } else if (response.getCode() == 2) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    headView.setVisibility(View.VISIBLE);
                } else {
                    Toaster.ShortMsg(response.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                // After a failure the spinner keeps running 2000 ms before it is stopped and the
                // network message shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipe.setRefreshing(false);
                        Toaster.ShortMsg(NetWorkStatus.NETWORK_BAD);
                    }
                }, 2000);
            }
        });
    }

    private void loadMoreData(final int number) {
        // The time of the last row held is sent where refresh sends -1, so each call continues
        // from the end of the current list.
        HttpUtil.getInstance().getCollection(AppConfig.getInstance().getUserId(), number, list.get(list.size() - 1).getTime(), new HttpCallbackListener<SubjectBean>() {
            @Override
            public void onFinish(SubjectBean response) {
                if (response.getCode() == 1) {
                    list.addAll(response.getData());
                    adapter.notifyDataSetChanged();
                    judgeFootState(number, response);
                } else if (response.getCode() == 2) {
                    // Code 2 here means nothing to append: rows stay as they are and the footer
                    // goes to its end state.
                    listView.onLoadEnd();
                } else {
                    // On other codes and on error the rows stay and the footer is reset with
                    // onLoadFinish, the state judgeFootState uses for a full page.
                    listView.onLoadFinish();
                    Toaster.ShortMsg(response.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                listView.onLoadFinish();
                Toaster.ShortMsg(NetWorkStatus.NETWORK_BAD);
            }
        });
    }

    private void addHeadView() {
        // headView sits inside a FrameLayout; hiding headView with GONE collapses it, while the
        // wrapper stays the list's header, so row positions stay shifted by one.
        FrameLayout headLayout = new FrameLayout(this);
        headView = LayoutInflater.from(this).inflate(R.layout.ranhou_collection_default, headLayout, false);
        headLayout.addView(headView);
        Button button = (Button) headView.findViewById(R.id.button_collection_default);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.actionStart(CollectionActivity.this,1);
            }
        });
        headView.setVisibility(View.GONE);
        listView.addHeaderView(headLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        // Home closes the activity, but the item is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, CollectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the header view
        if (position < 1) {
            return;
        }
        // Example: position 3 is the third data row, list index 2.
        JieLongActivity.actionStart(this, list.get(position - 1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 事件通知界面更新
     * @param event 具体事件
     */
    public void onEventMainThread(CancelCollectionEvent event) {
        String subjectId = event.getSubjectId();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                // After a removal the next row slides into index i, so i-- makes the loop check
                // that index again; with rows A, B, B, C and B cancelled, both B rows go.
                if (list.get(i).getSubjectId().equals(subjectId)) {
                    list.remove(i--);
                }
            }
            adapter.notifyDataSetChanged();
        }
        // Once the last row is gone the empty-state header shows again and the footer is reset.
        if (list != null && list.size() == 0) {
            headView.setVisibility(View.VISIBLE);
            listView.onLoadFinish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is reported to MobclickAgent under this name. onPageEnd in onPause closes it.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Example with number 10: a page of 7 rows calls onLoadEnd; a page of 10 calls onLoadFinish,
     * as a full page may be followed by more.
     */
    private void judgeFootState(int number,SubjectBean response) {
        if (response.getData().size()  < number) {
            listView.onLoadEnd();
        } else {
            listView.onLoadFinish();
        }
    }
}

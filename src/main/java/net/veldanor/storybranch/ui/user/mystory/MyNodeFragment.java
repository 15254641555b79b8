/*
 * Lists the nodes the user added, in the same paged pattern: refresh calls HttpUtil.getMyNode with
 * -1, and load-more is keyed on the last row's time. Both ask for ten rows and pass the page to
 * judgeFootState for the footer. There is no header and no item click, so list indices match list
 * positions. ChangeNodeStateEvent updates the up, down and praise fields of one row in place and
 * redraws the list.
 */
package net.veldanor.storybranch.ui.user.mystory;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.NodeBean;
import net.veldanor.storybranch.event.ChangeNodeStateEvent;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.network.NetWorkStatus;
import net.veldanor.storybranch.ui.BaseFragment;
import net.veldanor.storybranch.utils.Toaster;
import net.veldanor.storybranch.widget.loadmorelistview.PageListView;

public class MyNodeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,PageListView.OnLoadNextListener {
    private SwipeRefreshLayout swipe;
    private PageListView listView;
    private MyNodeAdapter adapter;
    private List<NodeBean.DataEntity> list = new ArrayList<>();
    private static final String TAG = "MyNodeFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_refresh_listview_default, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        listView = (PageListView) view.findViewById(R.id.listview_default);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout__default);
        adapter = new MyNodeAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        swipe.setOnRefreshListener(this);
        listView.setLoadNextListener(this);
        swipe.setColorSchemeColors(
                getResources().getColor(R.color.ranhou_user_level_text),
                getResources().getColor(R.color.ranhou_user_level_bg));
        // Posted on the main thread; the first refresh starts 500 ms after the view is built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 500);
    }

    @Override
    public void onLoadNext() {
        // loadMoreData reads the last row, so with no rows list.get(-1) would throw.
        if (list == null || list.size() == 0) {
            return;
        }
        loadMoreData(10);
    }

    @Override
    public void onRefresh() {
        if (!swipe.isRefreshing()) {
            swipe.setRefreshing(true);
        }
        refreshData(10);
    }

    private void loadMoreData(final int number) {
        // Parameters run user id, time key, count.
        HttpUtil.getInstance().getMyNode(AppConfig.getInstance().getUserId(), list.get(list.size() - 1).getTime(), number, new HttpCallbackListener<NodeBean>() {
            @Override
            public void onFinish(NodeBean response) {
                if (response.getCode() == 1) {
                    list.addAll(response.getData());
                    adapter.notifyDataSetChanged();
                    judgeFootState(number, response);
                } else if (response.getCode() == 2) {
                    listView.onLoadEnd();
                } else {
                    // On other codes and on error, rows stay and the footer is reset with
                    // onLoadFinish.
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

    private void refreshData(final int number) {
        // "-1" takes the place of the time key for the first page.
        HttpUtil.getInstance().getMyNode(AppConfig.getInstance().getUserId(), "-1", number, new HttpCallbackListener<NodeBean>() {
            @Override
            public void onFinish(NodeBean response) {
                // The spinner stops for every code before the result is handled.
                swipe.setRefreshing(false);
                if (response.getCode() == 1) {
                    list.clear();
                    list.addAll(response.getData());
                    adapter.notifyDataSetChanged();
                    judgeFootState(number, response);
                } else if (response.getCode() == 2) {
                    // No nodes: the old rows go, and the footer ends.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    listView.onLoadEnd();
                } else {
                    Toaster.ShortMsg(response.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure the spinner stays 2000 ms more before it is stopped and the network
                // message shown.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 事件通知界面更新(点赞或者吐槽)
     * @param event 具体事件
     */
    public void onEventMainThread(ChangeNodeStateEvent event) {
        // -1 means no row to update. Otherwise the position indexes list directly, with no header
        // offset, so position 2 updates the third row.
        if (event.getPosition() != -1) {
            list.get(event.getPosition()).setUp(event.getUpState());
            list.get(event.getPosition()).setDown(event.getDownState());
            list.get(event.getPosition()).setPraiseNumber(event.getPraiseNum());
            adapter.notifyDataSetChanged();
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

    private void judgeFootState(int number,NodeBean response) {
        // Example with number 10: 9 rows calls onLoadEnd, 10 rows calls onLoadFinish.
        if (response.getData().size()  < number) {
            listView.onLoadEnd();
        } else {
            listView.onLoadFinish();
        }
    }
}

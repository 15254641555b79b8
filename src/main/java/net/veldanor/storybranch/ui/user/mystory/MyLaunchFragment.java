/*
 * Lists the subjects the user launched, ten at a time from HttpUtil.getMySubject, with swipe
 * refresh and load-more on scroll. Refresh sends -1 and replaces the rows. Load-more sends the
 * last row's time and appends. Both hand the page to judgeFootState to set the footer. A hidden
 * header is the empty state, with a button to EditActivity, and AddSubjectEvent appends rows sent
 * from elsewhere and hides that header.
 */
package net.veldanor.storybranch.ui.user.mystory;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import net.veldanor.storybranch.event.AddSubjectEvent;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.network.NetWorkStatus;
import net.veldanor.storybranch.ui.BaseFragment;
import net.veldanor.storybranch.ui.edit.EditActivity;
import net.veldanor.storybranch.ui.jielong.JieLongActivity;
import net.veldanor.storybranch.utils.Toaster;
import net.veldanor.storybranch.widget.loadmorelistview.PageListView;

public class MyLaunchFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,PageListView.OnLoadNextListener {
    private SwipeRefreshLayout swipe;
    private PageListView listView;
    private List<SubjectBean.DataEntity> list = new ArrayList<>();
    private MyLaunchAdapter adapter;
    private View headView;
    private static final String TAG = "MyLaunchFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered when the view is created and unregistered when it is destroyed.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_refresh_listview_default, container, false);
        // The list view and swipe layout are looked up in the inflated view, so init must run
        // before the view is returned.
        init(view);
        return view;
    }

    private void init(View view) {
        listView = (PageListView) view.findViewById(R.id.listview_default);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout__default);
        // The header is added before the adapter is set, as ListView on older platform versions
        // requires.
        addHeadView();
        adapter = new MyLaunchAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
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
        },500);
    }

    @Override
    public void onRefresh() {
        if (!swipe.isRefreshing()) {
            swipe.setRefreshing(true);
        }
        refreshData(10);
    }

    @Override
    public void onLoadNext() {
        // Without rows there is no last time to page from, and list.get(-1) in loadMoreData would
        // throw.
        if (list == null || list.size() == 0) {
            return;
        }
        loadMoreData(10);
    }

    private void loadMoreData(final int number) {
        // Argument order here is user id, time key, count.
        HttpUtil.getInstance().getMySubject(AppConfig.getInstance().getUserId(), list.get(list.size() - 1).getTime(), number, new HttpCallbackListener<SubjectBean>() {
            @Override
            public void onFinish(SubjectBean response) {
                if (response.getCode() == 1) {
                    list.addAll(response.getData());
                    adapter.notifyDataSetChanged();
                    judgeFootState(number, response);
                } else if (response.getCode() == 2) {
                    // Nothing more to append; rows stay and the footer goes to its end state.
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
        // "-1" fills the time slot that loadMoreData fills with the last row's time.
        HttpUtil.getInstance().getMySubject(AppConfig.getInstance().getUserId(), "-1", number, new HttpCallbackListener<SubjectBean>() {
            @Override
            public void onFinish(SubjectBean response) {
                swipe.setRefreshing(false);
                if (response.getCode() == 1) {
                    list.clear();
                    list.addAll(response.getData());
                    adapter.notifyDataSetChanged();
                    judgeFootState(number, response);
                } else if (response.getCode() == 2) {
                    // Code 2 only reveals the empty-state header; the list is not cleared on this
                    // path.
                    headView.setVisibility(View.VISIBLE);
                } else {
                    Toaster.ShortMsg(response.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                // After a failure the spinner runs 2000 ms more before it is stopped and the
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

    private void addHeadView() {
        FrameLayout headLayout = new FrameLayout(getActivity());
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.ranhou_mystory_default, headLayout, false);
        Button button = (Button) headView.findViewById(R.id.button_mystory_deafult);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.actionStart(getActivity());
            }
        });
        // Wrapping headView in a FrameLayout lets it be hidden with GONE while the wrapper stays
        // the header at position 0.
        headLayout.addView(headView);
        listView.addHeaderView(headLayout);
        headView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the header view
        if (position < 1) {
            return;
        }
        // Example: position 1 is list index 0.
        JieLongActivity.actionStart(getActivity(), list.get(position - 1));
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

    /**
     * 事件通知我发起的故事添加订阅的事件
     *
     * @param subjectEvent 具体事件
     */
    public void onEventMainThread(AddSubjectEvent subjectEvent) {
        // Rows from the event go to the end of the list, and the footer is put in its end state.
        headView.setVisibility(View.GONE);
        list.addAll(subjectEvent.getSubjectBean().getData());
        adapter.notifyDataSetChanged();
        listView.onLoadEnd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void judgeFootState(int number,SubjectBean response) {
        // With number 10, a page of 4 rows calls onLoadEnd; a full page of 10 calls onLoadFinish.
        if (response.getData().size()  < number) {
            listView.onLoadEnd();
        } else {
            listView.onLoadFinish();
        }
    }
}

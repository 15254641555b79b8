/*
 * Shows story notifications as a pull-to-refresh list that loads more pages on scroll. Up to ten
 * entries cached in the local database appear at once, and a server fetch 500 ms later puts new
 * entries on top. Reaching the end pages further entries out of the database, and onDestroy stores
 * the list back. Opening an entry marks it read, and the activity's story badge is hidden once
 * none is left unread.
 */
package net.veldanor.storybranch.ui.user.notification;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.NotificationStoryBean;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.network.NetWorkStatus;
import net.veldanor.storybranch.ui.BaseFragment;
import net.veldanor.storybranch.ui.jielong.JieLongActivity;
import net.veldanor.storybranch.utils.DaoUtil;
import net.veldanor.storybranch.utils.Toaster;
import net.veldanor.storybranch.widget.loadmorelistview.PageListView;

public class StoryFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener,
        PageListView.OnLoadNextListener {

    private static final String TAG = "NotificationStoryFragment";

    /**
     * The adapter renders this very list, so edits here need notifyDataSetChanged. temp only holds
     * the old entries while a reply is merged in front of them.
     */
    private List<NotificationStoryBean.DataEntity> list = new ArrayList<>();
    private List<NotificationStoryBean.DataEntity> temp = new ArrayList<>();
    private StoryAdapter adapter;
    private PageListView listView;
    private SwipeRefreshLayout swipe;
    private View headView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refresh_listview_default, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        listView = (PageListView) view.findViewById(R.id.listview_default);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout__default);
        // Adding the header before setAdapter makes it list position 0, which onItemClick allows
        // for.
        addHeadView();
        // The cached entries can go in before the adapter is built, since the adapter keeps this
        // same list object.
        list.addAll(DaoUtil.getInstance().getDBStoryNotification(10));
        adapter = new StoryAdapter(getActivity(), list);
        listView.setAdapter(adapter);

        listView.setLoadNextListener(this);
        listView.setOnItemClickListener(this);
        swipe.setOnRefreshListener(this);

        swipe.setColorSchemeColors(getResources().getColor(R.color.ranhou_user_level_text),
                getResources().getColor(R.color.ranhou_user_level_bg));

        // The first server fetch goes through onRefresh half a second after the view is built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 500);
    }

    /**
     * The header is the empty-list notice. It is shown only when a code-32 reply meets an empty
     * list, and a code-1 reply hides it.
     */
    private void addHeadView() {
        // 头部视图外包一层FrameLayout再加入ListView
        FrameLayout headLayout = new FrameLayout(getActivity());
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.ranhou_notification_default, headLayout, false);
        headLayout.addView(headView);
        listView.addHeaderView(headLayout);
        headView.setVisibility(View.GONE);
        // 拦截头部视图的点击
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one for the header row; position 1 is the first entry, at index 0.
        JieLongActivity.actionStart(getActivity(), list.get(position - 1).getStoryId(), list.get(position - 1).getSubject());
        list.get(position - 1).setIsChecked(true);
        adapter.notifyDataSetChanged();
        // Only when every entry is checked does the story badge in the host activity go away.
        if (judgeAllChecked()) {
            hideBadgeView();
        }
    }

    @Override
    public void onLoadNext() {
        // Loads the next ten database entries after the story id of the last entry shown. No
        // result means onLoadEnd; with an empty list no query is made and the loading state is
        // simply cleared.
        if (this.list != null && this.list.size() != 0) {
            List<NotificationStoryBean.DataEntity> dbData = DaoUtil.getInstance()
                    .getDBStoryNotification(10, this.list.get(this.list.size() - 1).getStoryId());
            if (dbData != null && dbData.size() != 0) {
                this.list.addAll(dbData);
                adapter.notifyDataSetChanged();
                listView.onLoadFinish();
            } else {
                listView.onLoadEnd();
            }
        } else {
             listView.onLoadFinish();
        }
    }

    @Override
    public void onRefresh() {
        // The delayed call from init arrives without a swipe, so the spinner is turned on here.
        if (!swipe.isRefreshing()) {
            swipe.setRefreshing(true);
        }
        getNotification();
    }

    private void getNotification() {
        HttpUtil.getInstance().getStoryNotification(AppConfig.getInstance().getUserId(), new HttpCallbackListener<NotificationStoryBean>() {
            @Override
            public void onFinish(NotificationStoryBean response) {
                swipe.setRefreshing(false);
                listView.onLoadFinish();
                // Code 1 merges by putting fetched entries first and the previously shown ones
                // after them; for example, 2 fetched and 10 shown gives 12 rows.
                if (response.getCode() == 1) {
                    headView.setVisibility(View.GONE);
                    if (temp.size() != 0) {
                        temp.clear();
                    }
                    temp.addAll(list);
                    list.clear();
                    list.addAll(response.getData());
                    list.addAll(temp);
                    temp.clear();
                    adapter.notifyDataSetChanged();
                } else if (response.getCode() == 32) {
                    if (list.size() == 0) {
                        headView.setVisibility(View.VISIBLE);
                    } else
                        Toaster.ShortMsg(response.getMsg());
                } else {
                    Toaster.ShortMsg(response.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                // Errors stop the spinner and show the network toast only after a further two
                // seconds.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                swipe.setRefreshing(false);
                                Toaster.ShortMsg(NetWorkStatus.NETWORK_BAD);
                            }
                        },
                        2000);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.list != null && this.list.size() != 0) {
            // Hands the last entry's story id to deleteDBStoryNotification, then inserts the
            // entries in reverse order, ending with the top one.
            DaoUtil.getInstance().deleteDBStoryNotification(this.list.get(this.list.size() - 1).getStoryId());
            for (int i = this.list.size() - 1; i >= 0; i--) {
                DaoUtil.getInstance().insertStoryNotification(this.list.get(i));
            }
        }
    }

    private void hideBadgeView() {
        // Only works when hosted by NotificationActivity, because of this cast.
        NotificationActivity activity = (NotificationActivity) getActivity();
        activity.badgeStory.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty list counts as all checked; any unchecked entry makes the result false.
     */
    private boolean judgeAllChecked() {
        boolean isAllChecked = true;
        if (list.size() == 0) {
            isAllChecked = true;
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isChecked()) {
                    isAllChecked = false;
                }
            }
        }
        return isAllChecked;
    }

    /**
     * Used by the activity's read-all menu item. Nothing happens for an empty list.
     */
    public void checkAll() {
        if (list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setIsChecked(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing starts here and ends in onPause, both under TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}

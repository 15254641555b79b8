/*
 * Lists story subjects in one of two orders chosen by the "type" argument: 0 pages by subject id
 * through getNewSubject, and 1 pages by hot value plus offset through getHotSubject. The first
 * load and pull-to-refresh fetch the top of the list, scrolling to the end appends the next page,
 * and tapping a row opens JieLongActivity. All paths share one list that the adapter shows, and
 * the cursor for each request comes from its first or last items. When the network is down the
 * list is filled from the DAO cache, which onDestroy rewrites with the current list.
 */
package net.veldanor.storybranch.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.SubjectBean;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.network.NetWorkStatus;
import net.veldanor.storybranch.ui.BaseFragment;
import net.veldanor.storybranch.ui.jielong.JieLongActivity;
import net.veldanor.storybranch.utils.DaoUtil;
import net.veldanor.storybranch.utils.Toaster;
import net.veldanor.storybranch.widget.loadmorelistview.PageListView;

public class HotNewStoriesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PageListView.OnLoadNextListener, AdapterView.OnItemClickListener {
    private PageListView listView;
    private SwipeRefreshLayout swipe;
    private SubjectAdapter adapter;
    /**
     * Backing list for the adapter; every callback changes it in place and then notifies the
     * adapter.
     */
    private List<SubjectBean.DataEntity> list = new ArrayList<>();
    /**
     * Scratch list, used only in refreshData to hold the shown items while new ones are put in
     * front.
     */
    private List<SubjectBean.DataEntity> temp = new ArrayList<>();
    /**
     * 0 or 1 from the arguments; getInt gives 0 when the key is absent. Other values match no
     * branch in the loaders or the cache code.
     */
    private int TYPE = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_listview, container, false);
        init(view);

        return view;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // TYPE is set here, before onCreateView, so it is ready when the delayed initData runs.
        TYPE = args.getInt("type");
    }

    private void init(View view) {

        listView = (PageListView) view.findViewById(R.id.listview_default);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout__default);

        adapter = new SubjectAdapter(getActivity(), list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        swipe.setOnRefreshListener(this);
        listView.setLoadNextListener(this);

        listView.setBackgroundColor(getResources().getColor(R.color.ranhou_subject_list_bg));

        /** 设置刷新左右动画的颜色 */
        swipe.setColorSchemeColors(getResources().getColor(R.color.ranhou_user_level_text), getResources().getColor(R.color.ranhou_user_level_bg));



        // The first load is posted 500 ms later on a Handler bound to the main thread, after the
        // view has been returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 500);

    }

    private void initData() {
        // Online, the first load is a refresh; offline, up to 20 cached items of the matching kind
        // are appended and the footer is reset.
        if (NetWorkStatus.getInstance().getNetWorkAvaileable()) {
            onRefresh();
        } else {
            switch (TYPE) {
                case 0:
                    List<SubjectBean.DataEntity> cachedNew = DaoUtil.getInstance().getDBNewSubject(20);
                    // A null or empty cache leaves the list empty, and onLoadNext then does
                    // nothing.
                    if (cachedNew != null && cachedNew.size() != 0) {
                        list.addAll(cachedNew);
                        adapter.notifyDataSetChanged();
                    }
                    listView.onLoadFinish();
                    break;
                case 1:
                    List<SubjectBean.DataEntity> cachedHot = DaoUtil.getInstance().getDBHotSubject(20);
                    if (cachedHot != null && cachedHot.size() != 0) {
                        list.addAll(cachedHot);
                        adapter.notifyDataSetChanged();
                    }
                    listView.onLoadFinish();
                    break;
            }
        }
    }

    @Override
    public void onLoadNext() {
        // With nothing loaded there is no last item to page from, and judgeId(2) and judgeHot both
        // need one.
        if (list == null || list.size() == 0) {
            return;
        }
        loadPage(10);
    }

    @Override
    public void onRefresh() {
        // onRefresh is also called from initData without a swipe gesture, so the spinner is
        // switched on here.
        if (!swipe.isRefreshing()) {
            swipe.setRefreshing(true);
        }
        refreshData(10);
    }


    /**
     * Appends the next page of up to number items after the last loaded one. For new subjects the
     * cursor is the last subject id; for hot ones it is the last item's hot value plus how many
     * trailing items share it.
     */
    private void loadPage(final int number) {
        if (TYPE == 0) {
            HttpUtil.getInstance().getNewSubject(judgeId(2), String.valueOf(number), "2", new HttpCallbackListener<SubjectBean>() {

                @Override
                public void onFinish(final SubjectBean response) {
                    // The result is applied after 500 ms on a Handler bound to the thread that
                    // delivers this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Code 1 appends, and a page shorter than number (say 4 of 10) marks
                            // the end so the footer stops loading more. Code 2 also marks the end;
                            // any other code resets the footer and shows the server's message.
                            if (response.getCode() == 1) {
                                list.addAll(response.getData());
                                adapter.notifyDataSetChanged();
                                if (response.getData().size() < number) {
                                    listView.onLoadEnd();
                                } else
                                    listView.onLoadFinish();
                            } else if (response.getCode() == 2) {
                                listView.onLoadEnd();
                            } else {
                                listView.onLoadFinish();
                                Toaster.ShortMsg(response.getMsg());
                            }
                        }
                    }, 500);

                }

                @Override
                public void onError(Exception e) {

                    // On error the footer is reset after 2 s so that a later scroll can retry, and
                    // a fixed toast is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onLoadFinish();
                            Toaster.ShortMsg("\u5f53\u524d\u7f51\u7edc\u5728\u6253\u778c\u7761\u54e6\uff0c\u5feb\u53eb\u9192Ta\uff01");
                        }
                    }, 2000);

                }

            });

        } else if (TYPE == 1) {
            // judgeHot and judgeOffset are evaluated here from the current list, before any new
            // items arrive.
            HttpUtil.getInstance().getHotSubject(judgeHot(), number, "2", judgeOffset(judgeHot()), new HttpCallbackListener<SubjectBean>() {

                @Override
                public void onFinish(final SubjectBean response) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Same code handling as the new-subject branch above.
                            if (response.getCode() == 1) {
                                list.addAll(response.getData());
                                adapter.notifyDataSetChanged();
                                if (response.getData().size() < number) {
                                    listView.onLoadEnd();
                                } else
                                    listView.onLoadFinish();
                            } else if (response.getCode() == 2) {
                                listView.onLoadEnd();
                            } else {
                                listView.onLoadFinish();
                                Toaster.ShortMsg(response.getMsg());
                            }
                        }
                    }, 500);

                }

                @Override
                public void onError(Exception e) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onLoadFinish();
                            Toaster.ShortMsg("\u5f53\u524d\u7f51\u7edc\u5728\u6253\u778c\u7761\u54e6\uff0c\u5feb\u53eb\u9192Ta\uff01");
                        }
                    }, 2000);

                }

            });
        }
    }


    /**
     * Fetches the newest number items. For new subjects judgeId(1) sends the first subject id, or
     * "-1" if the list is empty; hot subjects always restart from "-1" with offset -1.
     */
    private void refreshData(final int number) {
        if (TYPE == 0) {
            HttpUtil.getInstance().getNewSubject(judgeId(1), String.valueOf(number), "1", new HttpCallbackListener<SubjectBean>() {

                @Override
                public void onFinish(final SubjectBean response) {
                    swipe.setRefreshing(false);
                    // The footer is reset at once here, while loadPage waits 500 ms.
                    listView.onLoadFinish();
                    if (response.getCode() == 1) {
                        // A short page, for example 3 of 10, goes before the items already shown,
                        // with temp holding them meanwhile. A full page of 10 replaces the list,
                        // so older items are dropped and must be paged in again.
                        if (response.getData().size() < number) {
                            if (temp.size() != 0)
                                temp.clear();
                            temp.addAll(list);
                            list.clear();
                            list.addAll(response.getData());
                            list.addAll(temp);
                            temp.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            list.clear();
                            list.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                        }

                    } else if (response.getCode() != 2) {
                        Toaster.ShortMsg(response.getMsg());
                    }

                }

                @Override
                public void onError(Exception e) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setRefreshing(false);
                            Toaster.ShortMsg("\u5f53\u524d\u7f51\u7edc\u5728\u6253\u778c\u7761\u54e6\uff0c\u5feb\u53eb\u9192Ta\uff01");
                        }
                    }, 2000);

                }
            });

        } else if (TYPE == 1) {
            HttpUtil.getInstance().getHotSubject("-1", number, "1", -1, new HttpCallbackListener<SubjectBean>() {

                @Override
                public void onFinish(final SubjectBean response) {
                    swipe.setRefreshing(false);
                    // A hot refresh always replaces the list; any code other than 1, including 2,
                    // shows the message and leaves the footer as it was.
                    if (response.getCode() == 1) {
                        list.clear();
                        list.addAll(response.getData());
                        adapter.notifyDataSetChanged();
                        listView.onLoadFinish();
                    } else {
                        Toaster.ShortMsg(response.getMsg());
                    }
                }

                @Override
                public void onError(Exception e) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.setRefreshing(false);
                            Toaster.ShortMsg("\u5f53\u524d\u7f51\u7edc\u5728\u6253\u778c\u7761\u54e6\uff0c\u5feb\u53eb\u9192Ta\uff01");
                        }
                    }, 2000);

                }
            });
        }
    }

    /**
     * 点击某个item时打开对应的接龙页面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's entity is passed to JieLongActivity as it is.
        JieLongActivity.actionStart(getActivity(), list.get(position));
    }

    /**
     * 下拉刷新和上拉加载时用
     *
     * @param mode 刷新（1）or 加载（2）
     */
    private String judgeId(int mode) {
        // Refresh sends the first item's id and load sends the last item's id; types other than 0
        // get null.
        if (TYPE == 0) {
            if (mode == 1) {
                if (list.size() == 0) {
                    return "-1";
                } else {
                    return list.get(0).getSubjectId();
                }
            } else {
                return list.get(list.size() - 1).getSubjectId();
            }
        } else return null;
    }


    private String judgeHot() {
        // Hot value of the last item; the list must be non-empty, which onLoadNext checks.
        return list.get(list.size() - 1).getHot();
    }

    /**
     * Counts items from the end whose hot value equals hot, stopping at the first one that
     * differs: with hot values [9, 5, 5] and hot "5" the result is 2, and that count is sent as
     * the offset.
     */
    private int judgeOffset(String hot) {
        int offset = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getHot().equals(hot)) {
                offset++;
            } else break;
        }
        return offset;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache for this type is cleared and rewritten with the whole current list, which
        // initData reads back when offline; an empty list leaves the old cache in place.
        if (list.size() != 0) {
            switch (TYPE) {
                case 0:
                    DaoUtil.getInstance().deleteDBNewSubject();
                    DaoUtil.getInstance().insertNewSubject(list);
                    break;
                case 1:
                    DaoUtil.getInstance().deleteDBHotSubject();
                    DaoUtil.getInstance().insertHotSubject(list);
                    break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Separate page names keep the two tabs apart in analytics. They are paired with onPageEnd
        // in onPause.
        if(TYPE==0) {
            MobclickAgent.onPageStart("NewSubjectFragment");
        } else {
            MobclickAgent.onPageStart("HotSubjectFragment");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the same page name that onResume started for this TYPE.
        if(TYPE==0) {
            MobclickAgent.onPageEnd("NewSubjectFragment");
        } else {
            MobclickAgent.onPageEnd("HotSubjectFragment");
        }
    }
}

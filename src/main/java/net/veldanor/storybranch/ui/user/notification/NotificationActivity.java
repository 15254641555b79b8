/*
 * Hosts two notification tabs, a story list and a praise list, as fragments in one container, and
 * keeps one badge per tab in step with a shared red-dot code. At start the story tab is shown.
 * Tapping a tab label recolours both labels and hides one fragment while showing the other, adding
 * it first if needed; mContent tracks which one is visible. Badge state comes from RedDotStatus at
 * start and from RedDotEvent posts. On destroy the badges are folded back into a code that is
 * stored and posted.
 */
package net.veldanor.storybranch.ui.user.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.event.RedDotEvent;
import net.veldanor.storybranch.reddot.RedDotStatus;
import net.veldanor.storybranch.ui.BaseActivity;
import net.veldanor.storybranch.ui.BaseFragment;

public class NotificationActivity extends BaseActivity implements View.OnClickListener {

    private TextView storyStateView, praiseView;
    private StoryFragment storyFragment = new StoryFragment();
    private PraiseFragment praiseFragment = new PraiseFragment();
    /**
     * The fragment now shown. It starts as storyFragment via addFragment and is compared by
     * identity in switchFragment and by equals in the menu handler.
     */
    private BaseFragment mContent;
    /**
     * Package-visible so each fragment's hideBadgeView can hide its own tab's badge once all its
     * entries are read.
     */
    View badgeStory;
    View badgePraise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the fragments below are added anew, as on a first start.
        super.onCreate(null);
        setContentView(R.layout.activity_notification);
        // Stays registered until onDestroy, and while registered onEventMainThread applies each
        // posted RedDotEvent to the badges.
        EventBus.getDefault().register(this);
        setTitle("通知");
        storyStateView = (TextView) findViewById(R.id.textView_story_state);
        praiseView = (TextView) findViewById(R.id.textView_praise);
        badgeStory = findViewById(R.id.badge_story);
        badgePraise = findViewById(R.id.badge_praise);
        storyStateView.setOnClickListener(this);
        praiseView.setOnClickListener(this);
        // The story tab is the initial one, so its background state is set before storyFragment is
        // added and becomes mContent.
        switchToStory();
        addFragment(storyFragment);
        // The stored code picks the starting badges; for example, 2 shows only the praise badge
        // (see initBadgeView).
        initBadgeView(RedDotStatus.getCode());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_story_state:
                switchToStory();
                // The from argument is always the other tab. Clicking the tab already shown calls
                // switchFragment with mContent equal to to, so nothing changes.
                switchFragment(praiseFragment, storyFragment);
                break;
            case R.id.textView_praise:
                switchToPraise();
                switchFragment(storyFragment, praiseFragment);
                break;
        }
    }

    private void switchToStory() {
        storyStateView.setBackgroundResource(R.drawable.ranhou_mystory_shape2);
        praiseView.setBackgroundResource(R.drawable.ranhou_mystory_shape3);
    }

    private void switchToPraise() {
        storyStateView.setBackgroundResource(R.drawable.ranhou_mystory_shape1);
        praiseView.setBackgroundResource(R.drawable.ranhou_mystory_shape4);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Marks every entry of the visible tab as read and hides that tab's badge, leaving the
            // other tab's badge as it is.
            case R.id.menu_tab_read:
                if (mContent.equals(storyFragment)) {
                    storyFragment.checkAll();
                    badgeStory.setVisibility(View.INVISIBLE);
                } else if (mContent.equals(praiseFragment)) {
                    praiseFragment.checkAll();
                    badgePraise.setVisibility(View.INVISIBLE);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addFragment(BaseFragment fragment) {
        mContent = fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.notification_fragment_container, fragment)
                .commit();
    }

    /**
     * Does nothing when to is already shown. The first switch to a tab adds its fragment, which
     * builds its view and starts its own refresh. Later switches only hide and show, so each
     * fragment keeps its loaded list.
     */
    private void switchFragment(BaseFragment from, BaseFragment to) {
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.notification_fragment_container, to).commit();
                // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    /**
     * Starts this screen with an Intent that carries no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering before posting keeps this activity from receiving the event it posts
        // below.
        EventBus.getDefault().unregister(this);
        // Maps the badges back to a code: neither visible gives 0, only praise visible gives 2,
        // only story visible gives 1. When both are still visible no branch matches, so the stored
        // code stays as it was and nothing is posted.
        if (badgeStory.getVisibility() == View.INVISIBLE && badgePraise.getVisibility() == View.INVISIBLE) {
            RedDotStatus.setCode(0);
            EventBus.getDefault().post(new RedDotEvent(0));
        } else if (badgeStory.getVisibility() == View.INVISIBLE && badgePraise.getVisibility() == View.VISIBLE) {
            RedDotStatus.setCode(2);
            EventBus.getDefault().post(new RedDotEvent(2));
        } else if (badgeStory.getVisibility() == View.VISIBLE && badgePraise.getVisibility() == View.INVISIBLE) {
            RedDotStatus.setCode(1);
            EventBus.getDefault().post(new RedDotEvent(1));
        }
    }

    public void onEventMainThread(RedDotEvent event) {
        initBadgeView(event.getCode());
    }

    /**
     * Code 1 shows only the story badge, 2 only the praise badge and 3 both; any other value, 0
     * included, hides both.
     */
    private void initBadgeView(int code) {
        if (code == 1) {
            badgeStory.setVisibility(View.VISIBLE);
            badgePraise.setVisibility(View.INVISIBLE);
        } else {
            if (code == 2) {
                badgeStory.setVisibility(View.INVISIBLE);
                badgePraise.setVisibility(View.VISIBLE);
            } else {
                if (code == 3) {
                    badgeStory.setVisibility(View.VISIBLE);
                    badgePraise.setVisibility(View.VISIBLE);
                } else {
                    badgeStory.setVisibility(View.INVISIBLE);
                    badgePraise.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}

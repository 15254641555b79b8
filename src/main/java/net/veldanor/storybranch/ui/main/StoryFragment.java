/*
 * Puts the home page's two tabs in one container. Only the "new" tab is added in onCreateView; the
 * "hot" tab is added the first time it is chosen. After that, switchFragment swaps them with hide
 * and show instead of replace, so neither fragment is destroyed and each keeps its list. mContent
 * records which tab is showing, and the two header views change their backgrounds to match.
 */
package net.veldanor.storybranch.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.ui.BaseFragment;

/**
 * The home page: the "new" and "hot" tabs, each a HotNewStoriesFragment, switched by hide and show so
 * each keeps its list.
 */
public class StoryFragment extends BaseFragment implements View.OnClickListener {
    private TextView newView;
    private TextView hotView;
    /**
     * Both tabs are built with the object, before any view exists; the "type" argument is 0 for
     * new and 1 for hot.
     */
    private HotNewStoriesFragment newFragment = newTab(0);
    private HotNewStoriesFragment hotFragment = newTab(1);
    /**
     * The tab now showing; switchFragment compares against it to skip a switch to the same tab.
     */
    private BaseFragment mContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_story, container, false);
        newView = (TextView) view.findViewById(R.id.textView_new_story);
        hotView = (TextView) view.findViewById(R.id.textView_hot_story);
        newView.setOnClickListener(this);
        hotView.setOnClickListener(this);
        // The "new" header styles are set before the tab is added, so the first screen opens on
        // "new" with matching backgrounds.
        switchToNew();
        mContent = newFragment;
        getChildFragmentManager().beginTransaction().add(R.id.story_fragment_container, newFragment).commit();
        return view;
    }

    private static HotNewStoriesFragment newTab(int type) {
        HotNewStoriesFragment fragment = new HotNewStoriesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_new_story:
                switchToNew();
                // Does nothing when "new" is already showing, because mContent equals newFragment.
                switchFragment(hotFragment, newFragment);
                break;
            case R.id.textView_hot_story:
                jumpToHot();
                break;
        }
    }

    /**
     * 切换到热门
     */
    public void jumpToHot() {
        // Uses the header views, so it needs onCreateView to have run.
        newView.setBackgroundResource(R.drawable.ranhou_mystory_shape1);
        hotView.setBackgroundResource(R.drawable.ranhou_mystory_shape4);
        switchFragment(newFragment, hotFragment);
    }

    private void switchToNew() {
        newView.setBackgroundResource(R.drawable.ranhou_mystory_shape2);
        hotView.setBackgroundResource(R.drawable.ranhou_mystory_shape3);
    }

    /**
     * Trace: the first hot click finds hot not yet added, so it hides new and adds hot; a new
     * click then hides hot and shows new; a later hot click shows the already-added hot.
     */
    private void switchFragment(BaseFragment from, BaseFragment to) {
        if (mContent != to) {
            mContent = to;
            if (!to.isAdded()) {
                getChildFragmentManager().beginTransaction().hide(from).add(R.id.story_fragment_container, to).commit();
            } else {
                getChildFragmentManager().beginTransaction().hide(from).show(to).commit();
            }
        }
    }
}

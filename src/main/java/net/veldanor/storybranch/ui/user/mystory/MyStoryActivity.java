/*
 * Two text views act as tabs that switch between the launch and node fragments in one container.
 * Both fragments are built with the activity, but only the launch fragment is added at start, and
 * mContent records which one is shown. A tap restyles both text views, then switchFragment hides
 * the current fragment and adds or shows the other, so each keeps its list while hidden.
 */
package net.veldanor.storybranch.ui.user.mystory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.ui.BaseActivity;
import net.veldanor.storybranch.ui.BaseFragment;

public class MyStoryActivity extends BaseActivity implements View.OnClickListener {
    MyNodeFragment myNodeFragment = new MyNodeFragment();
    MyLaunchFragment myLaunchFragment = new MyLaunchFragment();
    /**
     * The fragment now shown; switchFragment compares against it, so a tap on the current tab does
     * nothing.
     */
    BaseFragment mContent;
    TextView myLaunchView;
    TextView myNodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the fragments below are added anew, as on a first start.
        super.onCreate(null);
        setContentView(R.layout.activity_my_story);
        setTitle("我的故事");
        myLaunchView = (TextView) findViewById(R.id.textView_self_launch_story);
        myNodeView = (TextView) findViewById(R.id.textView_self_add_node);
        myLaunchView.setOnClickListener(this);
        myNodeView.setOnClickListener(this);
        // The styling runs first, so the launch text view looks selected when its fragment
        // appears.
        switchToMyStory();
        addFragment(myLaunchFragment);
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

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_self_launch_story:
                switchToMyStory();
                switchFragment(myNodeFragment, myLaunchFragment);
                break;
            case R.id.textView_self_add_node:
                switchToMyNode();
                switchFragment(myLaunchFragment, myNodeFragment);
                break;
            default:
                break;
        }
    }

    private void switchToMyStory() {
        myLaunchView.setBackgroundResource(R.drawable.ranhou_mystory_shape2);
        myNodeView.setBackgroundResource(R.drawable.ranhou_mystory_shape3);
    }

    private void switchToMyNode() {
        myLaunchView.setBackgroundResource(R.drawable.ranhou_mystory_shape1);
        myNodeView.setBackgroundResource(R.drawable.ranhou_mystory_shape4);
    }

    private void addFragment(BaseFragment fragment) {
        mContent = fragment;
        getSupportFragmentManager().beginTransaction().add(R.id.my_story_fragment_container, fragment).commit();
    }

    private void switchFragment(BaseFragment from, BaseFragment to) {
        // Example: the first tap on the node tab hides the launch fragment and adds the node
        // fragment; tapping back shows the launch fragment, which is already added.
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.my_story_fragment_container, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MyStoryActivity.class);
        context.startActivity(intent);
    }
}

/*
 * Builds a panel of three word labels inside a RayLayout, driven by presses on a control area.
 * Each ACTION_DOWN on that area calls switchState(true) on the RayLayout and flips flag. The first
 * press and every other one after it make changeText load the next entry from the list given to
 * setThought and make the labels clickable; the presses in between make them unclickable. Tapping
 * a label posts its current text as a String event on the default EventBus.
 */
package net.veldanor.storybranch.widget.raylayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.GetThoughtBean;

public class RayView extends RelativeLayout implements View.OnClickListener {

    private RayLayout mRayLayout;
    private TextView adjTextView;
    private TextView nounTextView;
    private TextView verbTextView;

    /**
     * Held by reference from setThought and null until then; changeText reads it on each opening
     * press.
     */
    private List<GetThoughtBean.ThoughtEntity> thoughtList=null;
    /**
     * Index of the entry the next opening press will show; it persists across presses and is reset
     * only by changeText.
     */
    private int i=0;
    /**
     * True means the next control press is an opening press that loads new words and enables the
     * labels.
     */
    private boolean flag=true;

    private TextView mHintView;

    public RayView(Context context) {
        super(context);
        init(context);
    }

    public RayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Replaces whatever layout params the parent gave: full width, height wrapping the
        // content.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setClipChildren(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children directly to this view, so the
        // findViewById calls below search them.
        inflater.inflate(R.layout.widget_rayview, this);
        mRayLayout = (RayLayout) findViewById(R.id.item_layout);

        ViewGroup controlLayout = (ViewGroup) findViewById(R.id.control_layout);
        controlLayout.setClickable(true);
        controlLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press-down of each gesture toggles, so one tap counts once however many
                // move or up events follow.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRayLayout.switchState(true);
                    if (flag) {
                        changeText();
                        setTextClickable(true);
                        flag=false;
                    } else {
                        setTextClickable(false);
                        flag=true;
                    }

                }
                // Returning false leaves the event unconsumed, so the clickable control layout's
                // own touch handling still runs.
                return false;
            }
        });
        mHintView = (TextView) findViewById(R.id.control_hint);

        adjTextView = new TextView(context);
        adjTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        adjTextView.setBackgroundResource(R.drawable.smssdk_corners_bg);
        adjTextView.setGravity(Gravity.CENTER);
        adjTextView.setText("闷骚的");
        adjTextView.setTextSize(12);

        nounTextView = new TextView(context);
        nounTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        nounTextView.setBackgroundResource(R.drawable.smssdk_corners_bg);
        nounTextView.setGravity(Gravity.CENTER);
        nounTextView.setText("凹凸曼");
        nounTextView.setTextSize(12);

        verbTextView = new TextView(context);
        verbTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        verbTextView.setBackgroundResource(R.drawable.smssdk_corners_bg);
        verbTextView.setGravity(Gravity.CENTER);
        verbTextView.setText("撕逼");
        verbTextView.setTextSize(12);

        // Labels are appended to the RayLayout in the order adjective, noun, verb, matching the
        // three getters changeText uses.
        addItem(adjTextView);
        addItem(nounTextView);
        addItem(verbTextView);

        // setOnClickListener also makes each label clickable, so they accept taps even before the
        // first control press.
        adjTextView.setOnClickListener(this);
        nounTextView.setOnClickListener(this);
        verbTextView.setOnClickListener(this);

    }

    private void setTextClickable(boolean b){
        adjTextView.setClickable(b);
        nounTextView.setClickable(b);
        verbTextView.setClickable(b);
    }

    @Override
    public void onClick(View view) {
        // The cast holds because only the three labels register this listener; subscribers of
        // String events on the default bus receive the label's current words.
        EventBus.getDefault().post(((TextView)view).getText().toString());
    }

    /**
     * Adds to the inner RayLayout rather than to this view, so the added views are laid out with
     * the three labels.
     */
    public void addItem(TextView textView) {
        mRayLayout.addView(textView);
    }

    private View.OnClickListener getItemClickListener(final View.OnClickListener listener) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View viewClicked) {
            }
        };
    }

    /**
     * 绑定item消失的动画，根据是否被点击决定放大或缩小
     */
    private Animation bindItemAnimation(final View child, final boolean isClicked,
                                        final long duration) {
        final Animation animation = createItemDisapperAnimation(duration, isClicked);
        child.setAnimation(animation);
        return animation;
    }

    private void itemDidDisappear() {
        final int itemCount = mRayLayout.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View item = mRayLayout.getChildAt(i);
            item.clearAnimation();
        }

        mRayLayout.switchState(false);
    }

    private static Animation createItemDisapperAnimation(final long duration,
                                                         final boolean isClickedItem) {
        final AnimationSet animationSet = new AnimationSet(true);
        final ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, isClickedItem ? 2.0f : 0.0f, 1.0f, isClickedItem ? 2.0f : 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(true);

        return animationSet;
    }

    // 根据展开状态动态改变提示动画
    private static Animation createHintSwitchAnimation(final boolean expanded) {
        final Animation animation = new RotateAnimation(expanded ? 45.0f : 0.0f,
                expanded ? 0.0f : 45.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(100);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Takes effect on the next opening press; the index is not reset, so it may point past the end
     * of the new list until changeText wraps it.
     */
    public void setThought(List<GetThoughtBean.ThoughtEntity> list){
        this.thoughtList=list;
    }

    /**
     * i returns to 0 at the end of the list or once it reaches 30, so entries from index 30 on are
     * never shown. With no list set, or an empty one, the words stay and i does not move.
     */
    private void changeText(){
        // && binds tighter than ||, so the end-of-list test applies only when a list exists. With
        // three entries, successive opening presses show entries 0, 1 and 2, then i reaches 3 and
        // resets, so the fourth press shows entry 0 again.
        if(i==30 || thoughtList != null && i >= thoughtList.size()){
            i=0;
        }
        if(thoughtList != null && !thoughtList.isEmpty()) {
            adjTextView.setText(thoughtList.get(i).getAdj());
            nounTextView.setText(thoughtList.get(i).getNoun());
            verbTextView.setText(thoughtList.get(i).getVerb());
            i++;
        }
    }

}

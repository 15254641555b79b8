/*
 * Text-and-spinner footer for lists, driven by its own nested State enum rather than the package's
 * State, and not an implementation of MyFooter. setState shows a loading message with a progress
 * bar, shows an end message without one, or hides the footer. The two-argument overload makes the
 * same change later by posting it to the footer view.
 */
package net.veldanor.storybranch.widget.loadmorelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.veldanor.storybranch.R;

/**
 * 列表底部View，显示加载中或没有更多的状态
 */
public class LoadingFooter{
    /**
     * 底部显示的View
     */
    protected View mLoadingFooter;
    /**
     * Inside this class State means the nested enum below, not the package-level State.
     */
    protected State mState = State.Gone;
    //加载更多的文字显示
    TextView mLoadingText;

    //加载更多的进度条
    ProgressBar mProgress;

    public LoadingFooter(Context context, ViewGroup container){
        mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.item_loading_footer, container, false);
        // The empty listener makes the footer absorb taps so they do not act as clicks on the
        // list.
        mLoadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mLoadingText = (TextView)mLoadingFooter.findViewById(R.id.textView_loading_footer);
        mProgress = (ProgressBar)mLoadingFooter.findViewById(R.id.progressBar_loading_footer);
        mAnimationDuration=context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // mState already starts as Gone, so this call returns at once and the footer keeps the
        // visibility declared in item_loading_footer.
        setState(State.Gone);
    }

    public View getView(){
        return mLoadingFooter;
    }

    public State getState(){
        return mState;
    }

    //状态延迟设置
    public void setState(final State state, long delay){
        // The runnable runs on the footer view's UI thread after delay milliseconds, so getState
        // keeps returning the old state until then. Several pending calls apply in the order their
        // delays expire.
        mLoadingFooter.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delay);
    }
    //全局动画参数变量
    private long mAnimationDuration;

    public void setState(State status){
        //状态与之前相同直接返回
        if (mState == status) {
            return;
        }
        mState = status;
        // The footer is made visible first so that Loading and TheEnd need not repeat it; the
        // hiding branches then undo it.
        mLoadingFooter.setVisibility(View.VISIBLE);
        switch (status) {
        //设置为正在加载
        case Loading:
            mLoadingText.setText("正在加载");
            mLoadingText.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.VISIBLE);
            break;
        //设置为没有更多数据了
        case TheEnd:
            mLoadingText.setText("没有更多了");
            mLoadingText.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            break;
        case Idle:
            mLoadingFooter.setVisibility(View.GONE);
            break;
        case Gone:
            mLoadingFooter.setVisibility(View.GONE);
            break;
        default:
            mLoadingFooter.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * 加载更多的状态：Idle、TheEnd、Loading、Gone
     */
    public enum State {
        Idle,
        TheEnd,
        Loading,
        Gone
    }
}

/*
 * Builds a list footer with the same loading and no-more sections as the home-page footer,
 * inflated from item_footer_subject, but it starts hidden rather than loading. The constructor
 * sets up the auto-playing Fresco animation, and after that setState alone decides which section,
 * if any, is visible.
 */
package net.veldanor.storybranch.widget.loadmorelistview;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import net.veldanor.storybranch.R;

/**
 * 列表底部加载更多view
 */
public class SubjectLoadingFooter implements MyFooter{
    //底部View
    private View mLoadingFooter;
    //状态
    private State mState = State.Loading;
    //加载更多布局
    private View loadingLayout;
    //没有更多布局
    private View noMoreLayout;
    //加载更多的动画
    private SimpleDraweeView loadingImage;
    public SubjectLoadingFooter(Context context, ViewGroup container){
        mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.item_footer_subject, container, false);
        // The empty listener swallows taps on the footer so the list does not treat them as item
        // clicks.
        mLoadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        loadingLayout = mLoadingFooter.findViewById(R.id.loading_footer_layout);
        noMoreLayout = mLoadingFooter.findViewById(R.id.no_more_layout);
        loadingImage =(SimpleDraweeView)mLoadingFooter.findViewById(R.id.loading_image);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("res:///" + R.drawable.ranhou_loading))
                .setAutoPlayAnimations(true)
                .build();
        loadingImage.setController(controller);
        // mState is initialised to Loading, so setState(Gone) differs from it and really hides the
        // footer.
        setState(State.Gone);
    }

    @Override
    public View getView() {
        return mLoadingFooter;
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public  void setState(State status){
        // An unchanged state returns early. AddMore and Idle-like values without effect here, such
        // as AddMore, are recorded in mState but leave the views untouched.
        if (mState == status) {
            return;
        }
        mState = status;
        switch (status) {
        // Loading and NoMore each set both inner sections so that exactly one of them shows,
        // whatever the previous state left behind.
        case Loading:
            mLoadingFooter.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            break;
        case NoMore:
            mLoadingFooter.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            break;
        case Idle:
            mLoadingFooter.setVisibility(View.GONE);
            break;
        case Gone:
            mLoadingFooter.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }
}

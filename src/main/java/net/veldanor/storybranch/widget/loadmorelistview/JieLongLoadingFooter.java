/*
 * Builds the footer for the jielong list: one inflated view holding a loading-animation section
 * and an add-more section, and setState shows at most one of them. The constructor wires an
 * animated Fresco image into the loading section and starts in Loading. Callers then switch to
 * AddMore to offer the add button, whose listener they install through
 * setAddMoreButtonOnClickListener, or to Idle or Gone to hide the footer.
 */
package net.veldanor.storybranch.widget.loadmorelistview;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import net.veldanor.storybranch.R;

/**
 * 列表底部加载更多view
 */
public class JieLongLoadingFooter implements MyFooter{
    //底部View
    private View mLoadingFooter;
    //状态
    private State mState = State.Gone;
    //加载更多布局
    private View loadingLayout;
    //添加接龙布局
    private View addMoreLayout;
    //添加接龙按钮
    private Button addMoreButton;
    //添加接龙图标
    private ImageView footerImage;
    //加载更多的动画
    private  SimpleDraweeView loadingImage;
    public JieLongLoadingFooter(Context context, ViewGroup container){
        mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.item_footer_jielong, container, false);
        // An empty listener makes the footer clickable, so taps on it are consumed here and do
        // nothing instead of reaching the surrounding list.
        mLoadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        loadingLayout = mLoadingFooter.findViewById(R.id.loading_footer_layout);
        addMoreLayout = mLoadingFooter.findViewById(R.id.add_more_layout);
        addMoreButton = (Button)mLoadingFooter.findViewById(R.id.button_add_more_jielong_footer);
        footerImage = (ImageView) mLoadingFooter.findViewById(R.id.jielong_footer1);
        loadingImage =(SimpleDraweeView)mLoadingFooter.findViewById(R.id.loading_image);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("res:///" + R.drawable.ranhou_loading))
                .setAutoPlayAnimations(true)
                .build();
        loadingImage.setController(controller);

        // mState starts as Gone, so this call passes the equality check and actually shows the
        // loading section.
        setState(State.Loading);
    }

    @Override
    public View getView() {
        return mLoadingFooter;
    }

    @Override
    public State getState() {
        return mState;
    }

    /**
     *设置添加更多按钮的点击事件
     * @param listener 点击事件监听器
     */
    public void setAddMoreButtonOnClickListener(View.OnClickListener listener) {
        // Both the button and the footer image get the same listener, so tapping either one
        // triggers the add action.
        addMoreButton.setOnClickListener(listener);
        footerImage.setOnClickListener(listener);
    }

    @Override
    public  void setState(State status){
        // Repeating the current state does nothing. A state the switch does not name, such as
        // NoMore, is still stored in mState but leaves every view as it was.
        if (mState == status) {
            return;
        }
        mState = status;
        switch (status) {
        case Loading:
            mLoadingFooter.setVisibility(View.VISIBLE);
            addMoreLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            break;
        case AddMore:
            mLoadingFooter.setVisibility(View.VISIBLE);
            addMoreLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            break;
        // Idle and Gone hide the whole footer and leave the inner sections alone, since the
        // Loading and AddMore branches set both of them anyway.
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

/*
 * Shows a thumb-up and thumb-down vote with a count for one story node, and lets the user change
 * it. A caller loads the vote through one of the setPraiseState overloads. Each click on a
 * checkbox snapshots the current PraiseState and applies a transition. postState then either
 * refreshes the views and sends the vote to the server through HttpUtil when the user is logged
 * in, or restores the snapshot when not. init pushes the model into the checkboxes, the count text
 * and any bound node entity.
 */
package net.veldanor.storybranch.widget.praiselayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.EasyBean;
import net.veldanor.storybranch.bean.NodeBean;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.utils.LoginStatus;
import net.veldanor.storybranch.utils.Toaster;

/**
 * 对故事树的赞与踩功能
 */
public class PraiseLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Starts with both sides unlit (2), count 0 and story id "-1" until a setPraiseState call
     * replaces them.
     */
    public PraiseState state=new PraiseState();
    /**
     * Set only by setPraiseState(entity); while non-null, every init call copies the vote back
     * into it, so the entity mirrors the widget.
     */
    private NodeBean.DataEntity processNode =null;
    private Context context;
    public CheckBox thumbDown,thumbUp;
    public TextView praiseNum;

    /**
     * Captured at the start of each checkbox click, before the transition is applied.
     */
    private int upState,downState,num;//用于未登录时的状态恢复
    /**
     * Read from XML by initAttrs and used once, at inflation, to pick between the two layout
     * resources.
     */
    private int type =0;//0为大布局，1为小布局


    public PraiseLayout(Context context) {

        super(context);
        this.context=context;

    }

    public PraiseLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context=context;

        // Must run before inflating, because type decides which layout is used; the one-argument
        // constructor does neither.
        initAttrs(attrs);

        LayoutInflater lf=LayoutInflater.from(context);
        if(type ==0) {
            lf.inflate(R.layout.widget_praise_layout, this);
        }else{
            lf.inflate(R.layout.widget_praise_layout2,this);
        }
        thumbDown=(CheckBox)findViewById(R.id.checkBox_thumb_down);
        praiseNum=(TextView)findViewById(R.id.textView_praise_number);
        thumbUp=(CheckBox)findViewById(R.id.checkBox_thumb_up);

        // setOnClickListener also marks the layout clickable, so taps on its background are
        // consumed here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 去除透传。
            }
        });

        thumbDown.setOnClickListener(this);
        thumbUp.setOnClickListener(this);

        // Shows the default state: both boxes unchecked and count 0.
        init();

    }

    private void initAttrs(AttributeSet attrs){
        TypedArray a =getContext().obtainStyledAttributes(attrs,R.styleable.PraiseLayout);
        try{
            // Index 0 of the PraiseLayout styleable, defaulting to 0 (large layout) when the
            // attribute is absent; recycling in finally releases the TypedArray even if reading
            // throws.
            type =a.getInteger(0,0);
        }finally {
            a.recycle();
        }
    }

    /**
     * A CheckBox toggles itself before its click listener runs, so calling this after a click
     * re-syncs each box with the model and undoes the toggle when the model did not change.
     */
    private void init() {

        thumbDown.setChecked(judge(state.getDownState()));
        thumbUp.setChecked(judge(state.getUpState()));
        praiseNum.setText(String.valueOf(state.getPraiseNum()));

        if(processNode !=null){
            processNode.setUp(state.getUpState());
            processNode.setDown(state.getDownState());
            processNode.setPraiseNumber(String.valueOf(state.getPraiseNum()));
        }
    }

    /**
     * Any value other than 2 counts as checked, so 1 (lit) maps to true.
     */
    private boolean judge(int state){
        return state != 2;
    }

    @Override
    public void onClick(View v) {

        // Transitions are keyed on the (down, up) pair. For thumb up: (2,2) lights up and adds 1;
        // (1,2) clears down, lights up and adds 1; (2,1) clears up and subtracts 1. Any other
        // pair, such as both lit, changes nothing.
        switch (v.getId()) {
            case R.id.checkBox_thumb_up:
                upState = state.getUpState();
                downState = state.getDownState();
                num = state.getPraiseNum();
                if (state.getDownState() == 2 && state.getUpState() == 2) {
                    state.setUpState(1);
                    state.setPraiseNum(state.getPraiseNum() + 1);
                } else if (state.getDownState() == 1 && state.getUpState() == 2) {
                    state.setDownState(2);
                    state.setUpState(1);
                    state.setPraiseNum(state.getPraiseNum() + 1);
                } else if (state.getDownState() == 2 && state.getUpState() == 1) {
                    state.setUpState(2);
                    state.setPraiseNum(state.getPraiseNum() - 1);
                }
                postState();
                break;
            // Thumb down never raises the count: (2,2) lights down; (1,2) clears it; (2,1) lights
            // down, clears up and subtracts 1. For example, count 5 with up lit becomes 4 with
            // down lit.
            case R.id.checkBox_thumb_down:
                upState = state.getUpState();
                downState = state.getDownState();
                num = state.getPraiseNum();
                if (state.getDownState() == 2 && state.getUpState() == 2) {
                    state.setDownState(1);
                } else if (state.getDownState() == 1 && state.getUpState() == 2) {
                    state.setDownState(2);
                } else if (state.getDownState() == 2 && state.getUpState() == 1) {
                    state.setDownState(1);
                    state.setUpState(2);
                    state.setPraiseNum(state.getPraiseNum() - 1);
                }
                postState();
                break;
        }
    }
    private void postState(){
        // When logged in, the new state is shown and written to the node before the request is
        // sent. Neither a response code other than 1 nor a network error rolls it back; both only
        // show a toast.
        if(LoginStatus.judgeLogin(context)){

            init();
            HttpUtil.getInstance().praiseNode(LoginStatus.judgeUserId(), state.getStoryId(), state.getUpState(), state.getDownState(), new HttpCallbackListener<EasyBean>() {
                @Override
                public void onFinish(EasyBean response) {
                    if(response.getCode()!=1) {
                        Toaster.ShortMsg(response.getMsg());
                    }
                }

                @Override
                public void onError(Exception e) {
                    Toaster.ShortMsg("网络连接错误");
                }
            });
        }else{
            // When logged out, restores the snapshot taken in onClick, and init then reverts the
            // checkbox's own toggle.
            state.setDownState(downState);
            state.setUpState(upState);
            state.setPraiseNum(num);
            init();
        }

    }
    /**
     * Binds the entity and copies its vote into state. parseInt throws NumberFormatException on a
     * non-numeric praise number, after the flags are set but before storyId is set or the views
     * refresh.
     */
    public void setPraiseState(NodeBean.DataEntity entity){
        this.processNode =entity;
        state.setUpState(processNode.getUp());
        state.setDownState(processNode.getDown());
        state.setPraiseNum(Integer.parseInt(processNode.getPraiseNumber()));
        state.setStoryId(processNode.getStoryId());
        init();
    }
    /**
     * Binds no node, so later clicks still write into whichever entity an earlier
     * setPraiseState(entity) call bound, if any.
     */
    public void setPraiseState(int upState,int downState,String praiseNum,String storyId){
        state.setUpState(upState);
        state.setDownState(downState);
        state.setPraiseNum(Integer.parseInt(praiseNum));
        state.setStoryId(storyId);
        init();
    }
}

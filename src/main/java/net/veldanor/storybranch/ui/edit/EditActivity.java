/*
 * Screen for writing a new story, with a title limited to 12 characters and content limited to 120
 * characters and ten lines. On open it restores the draft kept in AppConfig and requests text for
 * rayView, and String events from the default EventBus are appended to the focused field. A
 * successful launch clears the draft, posts AddSubjectEvent, opens JieLongActivity and finishes.
 * Any other finish saves both fields back as the draft, and a guide popup appears once, on the
 * first edit.
 */
package net.veldanor.storybranch.ui.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.GetThoughtBean;
import net.veldanor.storybranch.bean.SubjectBean;
import net.veldanor.storybranch.event.AddSubjectEvent;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.ui.BaseActivity;
import net.veldanor.storybranch.ui.jielong.JieLongActivity;
import net.veldanor.storybranch.utils.LoginStatus;
import net.veldanor.storybranch.utils.Toaster;
import net.veldanor.storybranch.widget.raylayout.RayView;

public class EditActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "EditActivity";

    private EditText contentEdit;
    private EditText titleEdit;
    private RayView rayView;
    private TextView textNumber;
    private TextView subjectNumber;
    private TextView textLaunch;
    /**
     * Guide popup; it stays null unless popUpGuide has run, which is why both places that dismiss
     * it check for null first.
     */
    private PopupWindow popWind;
    /**
     * Draft-saving flag read by finish(); only a successful launch clears it.
     */
    private boolean isBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_story);
        // Paired with unregister in onDestroy; while registered, every String posted to the
        // default bus reaches onEventMainThread.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {

        setTitle("编辑");

        contentEdit = (EditText) findViewById(R.id.content_edit_text);
        titleEdit = (EditText) findViewById(R.id.title_edit_text);
        rayView = (RayView) findViewById(R.id.ray_view_edit_story);
        textNumber = (TextView) findViewById(R.id.text_number);
        subjectNumber = (TextView) findViewById(R.id.subject_number);
        textLaunch = (TextView) findViewById(R.id.menu_launch);

        textLaunch.setOnClickListener(this);
        // The watchers are attached before initHoldContent sets text, so restoring the draft fires
        // them and changeLaunchColor reflects the restored text; changeLaunchColor has no other
        // callers.
        contentEdit.addTextChangedListener(mTextWatcher);
        titleEdit.addTextChangedListener(mTextWatcher2);

        initHoldContent();
        initGuide();
        initRayView();
    }

    private void initHoldContent() {
        String holdSubject = AppConfig.getInstance().getHoldEditSubject();
        String holdStory = AppConfig.getInstance().getHoldEditStory();
        titleEdit.setText(holdSubject);
        contentEdit.setText(holdStory);

        titleEdit.setSelection(holdSubject.length());
        // The title counter shows characters left and the content counter shows characters used;
        // for example, a saved 15-character title shows -3 and turns red.
        subjectNumber.setText(String.valueOf(12 - holdSubject.length()));
        textNumber.setText(String.valueOf(holdStory.length()));

        if (holdSubject.length() > 12) {
            subjectNumber.setTextColor(getResources().getColor(R.color.ranhou_red));
        }
        if (holdStory.length() > 120) {
            textNumber.setTextColor(getResources().getColor(R.color.ranhou_red));
        }
    }

    private void initGuide() {
        // Runs only once, because the flag is cleared after the guide is shown. popUpGuide reads
        // rayView's left and bottom, which are 0 until rayView has been laid out, so the guide is
        // placed only after the 500 ms delay.
        if (AppConfig.getInstance().getFirstEdit()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popUpGuide();
                    // Registered after the popup shows, so the next layout pass of the content
                    // view, such as one caused by the keyboard opening, dismisses it.
                    setListenerToRootView();
                    AppConfig.getInstance().setEditNotFirst();
                }
            }, 500);
        }
    }

    private void changeLaunchColor() {
        if (!contentEdit.getText().toString().equals("") && !titleEdit.getText().toString().equals("")) {
            textLaunch.setTextColor(getResources().getColor(R.color.white));
        } else {
            textLaunch.setTextColor(getResources().getColor(R.color.ranhou_text_gray));
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, EditActivity.class);
        context.startActivity(intent);
    }

    private void launch(String subject, String content) {
        // The dialog is closed in both callbacks; judgeLaunch runs first, so the dialog is still
        // showing while it may start JieLongActivity.
        showProgressDialog("正在发送...");
        HttpUtil.getInstance().launchNewStory(subject, content, AppConfig.getInstance().getUserId(), new
                HttpCallbackListener<SubjectBean>() {
                    @Override
                    public void onFinish(SubjectBean response) {
                        judgeLaunch(response);
                        closeProgressDialog();
                    }

                    @Override
                    public void onError(Exception e) {
                        // isBack stays true, so leaving after a failure still saves the draft.
                        Toaster.ShortMsg("发送失败");
                        closeProgressDialog();
                    }
                });
    }

    private void judgeLaunch(SubjectBean bean) {
        // The server message is shown for every code; only code 1 continues.
        Toaster.ShortMsg(bean.getMsg());
        if (bean.getCode() == 1) {
            // Must be set before finish(), which saves the draft only while isBack is true. The
            // draft this story came from is launched now, so it is dropped.
            isBack = false;
            AppConfig.getInstance().saveHoldEditSubject("");
            AppConfig.getInstance().saveHoldEditStory("");
            EventBus.getDefault().post(new AddSubjectEvent(bean));
            // Passes the first element of the response data to JieLongActivity, so a code-1
            // response must carry at least one entry.
            JieLongActivity.actionStart(this, bean.getData().get(0));
            finish();
        }
    }

    private void initRayView() {
        // Response code 1 sets the thought on rayView; any other code, and onError, leave rayView
        // unchanged.
        HttpUtil.getInstance().getThought(30, new HttpCallbackListener<GetThoughtBean>() {
            @Override
            public void onFinish(GetThoughtBean response) {
                if (response.getCode() == 1) {
                    rayView.setThought(response.getThought());
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Appends to the title when it has focus and otherwise to the content, even when neither field
     * has focus, then moves the cursor to the end. For example, title Sea plus wind gives Seawind
     * with the cursor at 7. setText fires the field's watcher, so the ten-line check applies to
     * appended content.
     */
    public void onEventMainThread(String rayText) {
        if (titleEdit.hasFocus()) {
            titleEdit.setText(titleEdit.getText().toString() + rayText);
            titleEdit.setSelection(titleEdit.getText().length());
        } else {
            contentEdit.setText(contentEdit.getText().toString() + rayText);
            contentEdit.setSelection(contentEdit.getText().length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The page start here and the page end in onPause use the same TAG, so the analytics pair each
     * visit.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    public void popUpGuide() {
        // A fresh copy of the screen layout that is not attached to any window; it is used only as
        // the anchor for showAtLocation.
        View parentView = getLayoutInflater().inflate(R.layout.activity_edit_story, null);
        //加载弹窗的布局
        View popView = getLayoutInflater().inflate(R.layout.ranhou_guide_edit, null);

        popWind = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popWind.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        popWind.setOutsideTouchable(true);
        popWind.setAnimationStyle(android.R.style.Animation_Toast);
        // A tap anywhere on the guide reaches onClick, whose non-launch branch dismisses the
        // popup.
        popView.setOnClickListener(this);

        int y = rayView.getBottom();
        int x = rayView.getLeft();

        ImageView view = (ImageView) popView.findViewById(R.id.guide_image);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The margins are raw pixels taken from rayView's position: a left of 40 and a bottom of
        // 600 put the image at 220, 584.
        layoutParams.setMargins(x + 180, y - 16, 0, 0);
        view.setLayoutParams(layoutParams);

        popWind.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    /**
     * Converts dp to pixels by density, adding 0.5 so that the int cast rounds: 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @SuppressWarnings("deprecation")
    public void setListenerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Fires on every layout pass of the content view for the rest of the
                    // activity's life; each pass dismisses the popup if one was created.
                    public void onGlobalLayout() {

                        if (popWind != null) {
                            popWind.dismiss();
                        }
                    }
                });
    }

    /**
     * Content watcher: enforces the ten-line cap while typing and keeps the used-character counter
     * and the launch colour current.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Beyond ten lines, only the text this edit inserted is taken out again; the text before
            // and after it stays and the cursor goes back to where the edit began.
            if (contentEdit.getLineCount() > 10) {
                // Example: pasting three characters at offset 50 that push the text past ten lines
                // gives start 50 and count 3, so characters 50 to 52 are removed. The setText call
                // re-enters this watcher with the shorter text.
                contentEdit.setText(new StringBuilder(s).delete(start, start + count));
                contentEdit.setSelection(start);
                Toaster.ShortMsg("内容不能超过十行哦！");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            changeLaunchColor();
            // The field's own text: a ten-line cut inside onTextChanged replaces the text s holds.
            textNumber.setText(String.valueOf(contentEdit.length()));
            // The counter turns red above 120, the same limit onClick enforces: 121 characters
            // shows in red, while 120 shows in dark gray.
            if (contentEdit.length() > 120) {
                textNumber.setTextColor(getResources().getColor(R.color.ranhou_red));
            } else {
                textNumber.setTextColor(getResources().getColor(R.color.ranhou_text_dark_gray));
            }
        }
    };

    /**
     * Title watcher: shows how many of the 12 title characters remain and updates the launch
     * colour.
     */
    TextWatcher mTextWatcher2 = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            changeLaunchColor();
            // Characters left, negative when the title is over the limit: a 14-character title
            // gives -2 in red, and exactly 12 characters gives 0 in dark gray.
            int n = 12 - s.length();
            subjectNumber.setText(String.valueOf(n));
            if (n < 0) {
                subjectNumber.setTextColor(getResources().getColor(R.color.ranhou_red));
            } else {
                subjectNumber.setTextColor(getResources().getColor(R.color.ranhou_text_dark_gray));
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_launch) {
            // Continues only when judgeLogin returns true. Empty fields are checked before
            // lengths, and the ten-line limit is left to the content watcher.
            if (LoginStatus.judgeLogin(this)) {
                String subject = titleEdit.getText().toString();
                String content = contentEdit.getText().toString();
                if (!subject.equals("") && !content.equals("")) {
                    if (subject.length() > 12 || content.length() > 120) {
                        Toaster.ShortMsg("已超出限制字数");
                    } else {
                        launch(subject, content);
                    }
                } else {
                    Toaster.ShortMsg("标题和内容都不能为空哦");
                }
            }
        } else {
            if (popWind != null) {
                popWind.dismiss();
            }
        }
    }

    @Override
    public void finish() {
        // Covers the back key and every finish() call; the draft is written after super.finish(),
        // from fields that still hold their text.
        super.finish();
        if (isBack) {
            AppConfig.getInstance().saveHoldEditSubject(titleEdit.getText().toString());
            AppConfig.getInstance().saveHoldEditStory(contentEdit.getText().toString());
        }
    }
}

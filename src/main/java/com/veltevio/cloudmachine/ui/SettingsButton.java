/*
 * Implements a floating, draggable ImageView inside a FrameLayout that opens a PopupWindow for
 * choosing among ResolutionInfo entries. onTouch passes every touch to a GestureDetector: onScroll
 * drags the button within the screen, a confirmed single tap hides it and shows the popup, and
 * releasing the finger snaps it to the nearest screen edge. Touching makes the button opaque, and
 * a 5-second HideTimer, restarted on release and on popup dismissal, returns it to 0.7 alpha. The
 * two RadioGroups in the popup act as one list of buttons, filled by updateResolutions. A checked
 * button is reported through SettingsClickListener and the popup is dismissed; onDismiss then
 * brings the button back. Screen size is read only in setSettingsViewEnable, which init calls, and
 * all dragging and snapping depend on it.
 */
package com.veltevio.cloudmachine.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.util.List;

public class SettingsButton extends ImageView implements View.OnClickListener, View.OnTouchListener, PopupWindow.OnDismissListener, RadioGroup.OnCheckedChangeListener {
    // 隐藏按钮定时器
    private HideTimer hideTimer;
    protected Context context;
    /**
     * When true, setSettingsViewVisibility ignores requests to show the button but still lets it
     * be hidden.
     */
    public boolean visibilityLocked = false;
    /**
     * Last visibility requested through setSettingsViewVisibility, kept apart from the view's real
     * visibility so that onDismiss can restore it after showPopupWindow hides the button.
     */
    protected int visibility = GONE;
    protected PopupWindow popupWindow;
    /**
     * The two groups act as one list: index i maps to radioGroup's children first, then continues
     * into radioGroupSecond.
     */
    protected RadioGroup radioGroup;
    protected RadioGroup radioGroupSecond;
    /**
     * Null until the first non-null list arrives, and while null, setRadioGroupEnabled changes
     * every child of both groups.
     */
    protected List<ResolutionInfo> resolutions;
    protected SettingsClickListener settingsClickListener;
    /**
     * Decides whether a checked radio button is reported to the listener; updateResolutions sets
     * it from its argument and showPopupWindow forces it true.
     */
    protected boolean switchOnSelect = false;
    private GestureDetector gestureDetector;
    /**
     * Screen size in pixels, set only by setSettingsViewEnable and used as a divisor in snapToEdge
     * and as a bound when dragging.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * One-shot flag, so setPositionInPortrait applies its offset only once.
     */
    protected boolean portraitPositioned;
    /**
     * Half the difference between screen height and width, for example (1920 - 1080) / 2 = 420,
     * added to every horizontal margin bound; it stays 0 until setPositionInPortrait runs.
     */
    private int portraitOffset;
    /**
     * Gap kept between the button and every screen edge, taken from the 14dp dimension.
     */
    private int edgeMargin;

    public SettingsButton(Context context) {
        super(context);
        init();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void init() {
        LogUtils.i("HmcpUIManager", "==init===");
        context = getContext();
        // 触摸滑动 位置相关
        gestureDetector = new GestureDetector(context, new DragGestureListener());
        // Every touch goes to onTouch, which feeds the gesture detector, so drag, tap and snap all
        // start from here.
        setOnTouchListener(this);
        // 设置中转按钮大小
        int dimensionSize = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_50dp);
        edgeMargin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_14dp);
        // Starting position is a 50dp square at 14dp from the left and 182dp from the top.
        setButtonLayout(dimensionSize, edgeMargin, (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_182dp));
        setBackgroundResource(R.drawable.privilin_hmcp_setting_btn_bg);
        setScaleType(ScaleType.CENTER_INSIDE);
        setImageResource(R.mipmap.privilin_hmcp_icon_settings);
        setSettingsViewVisibility(View.GONE);
        initPopWindow();
        // Also disables the button and the radio buttons until a caller enables them.
        setSettingsViewEnable(false);
        setAlpha(0.7f);
    }

    /**
     * 竖屏定位：调整透明菜单按钮位置
     */
    public void setPositionInPortrait() {
        // Later calls do nothing, even if the screen size has changed since.
        if (!portraitPositioned) {
            LogUtils.i("HmcpUIManager", "===setPositionInPortrait====");
            portraitPositioned = true;
            // 设置中转按钮大小
            int dimensionSize = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_50dp);
            // Uses the size recorded by the last setSettingsViewEnable; Math.abs keeps the offset
            // non-negative in either orientation.
            portraitOffset = Math.abs((screenHeight - screenWidth) / 2);
            // The left margin grows by the offset and the top margin becomes 30dp.
            setButtonLayout(dimensionSize, edgeMargin + Math.abs(portraitOffset), (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_30dp));
        }
    }

    /**
     * Installs fresh FrameLayout.LayoutParams; the casts in snapToEdge and onDown depend on the
     * params staying this type.
     */
    private void setButtonLayout(int size, int leftMargin, int topMargin) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        setLayoutParams(layoutParams);
    }


    public void setSettingsClickListener(SettingsClickListener listener) {
        LogUtils.i("HmcpUIManager", "==setSettingsClickListener===");
        this.settingsClickListener = listener;
    }

    /**
     * 切换分辨率弹窗
     */
    public void initPopWindow() {
        LogUtils.i("HmcpUIManager", "==initPopWindow===");
        // The inflated layout must contain radioGroup, radioGroupSecond and btnExit, which are
        // looked up by id below.
        View menuView = LayoutInflater.from(context).inflate(R.layout.privilin_hmcp_layout_pop_window, null);
        radioGroup = (RadioGroup) menuView.findViewById(R.id.radioGroup);
        radioGroupSecond = (RadioGroup) menuView.findViewById(R.id.radioGroupSecond);

        Button btnExit = (Button) menuView.findViewById(R.id.btnExit);
        // The exit button is the only view given this click listener, so onClick always means
        // exit.
        btnExit.setOnClickListener(this);
        // 展示菜单的矩形大小
        int dimensionPixelWidth = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_249dp);
        int dimensionPixelHeight = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_180dp);
        // The popup is a fixed 249dp by 180dp rectangle.
        popupWindow = new PopupWindow(menuView, dimensionPixelWidth, dimensionPixelHeight, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The background drawable, together with outside-touchable, lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Every dismissal, whatever caused it, runs onDismiss, which restores the button and
        // restarts the timer.
        popupWindow.setOnDismissListener(this);
    }

    // 更新可选 分辨率 数据
    public void updateResolutions(final List<ResolutionInfo> resolutionList, String curResolutionId, boolean switchOnSelect) {
        // Stored even when the list is null.
        this.switchOnSelect = switchOnSelect;
        // A non-null list relabels the buttons; a null list only syncs which button is checked,
        // using the list stored earlier.
        if (resolutionList != null) {
            // 重置分辨率按钮
            resolutions = resolutionList;
            if (radioGroup != null && radioGroupSecond != null) {
                // Hiding and disabling every child first keeps buttons past the new list's length
                // invisible.
                for (int i = 0; i < radioGroupSecond.getChildCount(); i++) {
                    radioGroupSecond.getChildAt(i).setVisibility(INVISIBLE);
                    radioGroupSecond.getChildAt(i).setEnabled(false);
                }
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    radioGroup.getChildAt(i).setVisibility(INVISIBLE);
                    radioGroup.getChildAt(i).setEnabled(false);
                }
                // With three buttons per group, i = 4 maps to child 1 of radioGroupSecond, and
                // entries past the sixth are dropped.
                for (int i = 0; i < resolutions.size(); i++) {
                    ResolutionInfo resolutionInfo = resolutions.get(i);
                    RadioButton childRadioButton;
                    if (i < radioGroup.getChildCount()) {
                        childRadioButton = (RadioButton) radioGroup.getChildAt(i);
                    } else if (i < radioGroup.getChildCount() + radioGroupSecond.getChildCount()){
                        childRadioButton = (RadioButton) radioGroupSecond.getChildAt(i - radioGroup.getChildCount());
                    } else  {
                        break;
                    }
                    // The tag carries the ResolutionInfo that onCheckedChanged reads back.
                    childRadioButton.setTag(resolutionInfo);
                    childRadioButton.setText(resolutionInfo.name);
                    // On a repeat call, the listeners attached by the previous call are still in
                    // place, so checking the current id here can reach onCheckedChanged, governed
                    // by the switchOnSelect just stored.
                    childRadioButton.setChecked(resolutionInfo.id.equals(curResolutionId));
                    childRadioButton.setEnabled(true);
                    childRadioButton.setVisibility(VISIBLE);
                }
                // Listeners are attached only after the first fill, so its setChecked calls do not
                // reach onCheckedChanged.
                radioGroup.setOnCheckedChangeListener(SettingsButton.this);
                radioGroupSecond.setOnCheckedChangeListener(SettingsButton.this);
            }
        } else {
            // 更新分辨率选中状态
            if (resolutions != null) {
                for (int i = 0; i < resolutions.size(); i++) {
                    RadioButton childRadioButton;
                    if (i < radioGroup.getChildCount()) {
                        childRadioButton = ((RadioButton) radioGroup.getChildAt(i));
                        ResolutionInfo tag = (ResolutionInfo) childRadioButton.getTag();
                        // The tag is null for a button that was never labeled, so that button is
                        // unchecked.
                        if (tag != null && tag.id.equals(curResolutionId)) {
                            childRadioButton.setChecked(true);
                        } else {
                            childRadioButton.setChecked(false);
                        }
                    } else if (i < radioGroup.getChildCount() + radioGroupSecond.getChildCount()){
                        childRadioButton = ((RadioButton) radioGroupSecond.getChildAt(i - radioGroup.getChildCount()));
                        ResolutionInfo tag = (ResolutionInfo) childRadioButton.getTag();
                        if (tag != null && tag.id.equals(curResolutionId)) {
                            childRadioButton.setChecked(true);
                        } else {
                            childRadioButton.setChecked(false);
                        }
                    } else  {
                        break;
                    }
                }
            }
        }
        // Every path ends with the radio buttons disabled, so setSettingsViewEnable(true) is
        // needed before a user can pick again.
        setRadioGroupEnabled(false);
    }

    /**
     * 选择分辨率
     *
     * @param resolutionInfo 目标分辨率
     * @param position       目标分辨率列表位置
     */
    public void switchResolution(ResolutionInfo resolutionInfo, int position) {
        // Without a listener nothing happens, and the radio buttons stay as they were.
        if (settingsClickListener != null) {
            LogUtils.i("HmcpUIManager", "==onSwitchResolution===" + resolutionInfo.id);
            settingsClickListener.onSettingsSwitch(Color.GREEN, resolutionInfo, position);
            // Disabled so that no second choice can be made while the switch is in progress.
            setRadioGroupEnabled(false);
        }
    }

    /**
     * setVisibility
     *
     * @param visibility 显示/隐藏
     */
    public void setSettingsViewVisibility(int visibility) {
        // The lock blocks only VISIBLE; GONE and INVISIBLE still apply.
        if (visibilityLocked && visibility == VISIBLE) {
            return;
        }
        // Recorded before being applied, so onDismiss sees the latest request.
        this.visibility = visibility;
        this.setVisibility(visibility);
        LogUtils.i("HmcpUIManager", "==setSettingsViewVisibility===" + visibility);
        // Only GONE closes an open popup; INVISIBLE leaves it showing.
        if (popupWindow != null && visibility == GONE) {
            popupWindow.dismiss();
        }
    }


    /**
     * 设置 透明菜单按钮 可用状态
     *
     * @param isEnable enable
     */
    public void setSettingsViewEnable(boolean isEnable) {
        LogUtils.i("HmcpUIManager", "==setSettingsViewEnable===" + isEnable);
        // This is the only place the screen size is refreshed, so after a size change it must be
        // called before the next drag or snap.
        screenWidth = ConfigUtil.getScreenWidth(getContext());//get screen's width
        screenHeight = ConfigUtil.getScreenHeight(getContext());//get screen's height
        // A View passes touches to its OnTouchListener only while enabled, so disabling also stops
        // dragging and tapping.
        this.setEnabled(isEnable);
        setRadioGroupEnabled(isEnable);
    }

    /**
     * 设置RadioGroup 可用状态
     */
    public void setRadioGroupEnabled(boolean enabled) {
        // Both groups are null until initPopWindow runs.
        if (radioGroup == null || radioGroupSecond == null) {
            return;
        }
        // With a list, only the first resolutions.size() buttons change; the rest keep the
        // disabled state updateResolutions gave them.
        if (resolutions != null) {
            for (int i = 0; i < resolutions.size(); i++) {
                RadioButton temp = null;
                if (i < radioGroup.getChildCount()) {
                    temp = (RadioButton) radioGroup.getChildAt(i);
                } else if (i < radioGroup.getChildCount() + radioGroupSecond.getChildCount()) {
                    temp = (RadioButton) radioGroupSecond.getChildAt(i - radioGroup.getChildCount());
                } else {
                    break;
                }
                if (temp != null) {
                    temp.setEnabled(enabled);
                }
            }
        } else {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton temp = (RadioButton) radioGroup.getChildAt(i);
                if (temp != null) {
                    temp.setEnabled(enabled);
                }
            }
            for (int i = 0; i < radioGroupSecond.getChildCount(); i++) {
                RadioButton temp = (RadioButton) radioGroupSecond.getChildAt(i);
                if (temp != null) {
                    temp.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * 退出按钮点击：回调并关闭弹出菜单
     */
    @Override
    public void onClick(View view) {
        LogUtils.i("HmcpUIManager", "==onClick===");
        if (settingsClickListener != null) {
            settingsClickListener.onSettingsButtonClicked();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 用户点击选择了一个新的分辨率
     *
     * @param group     RadioGroup
     * @param checkedId Id
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // clearCheck reports -1, which this guard ignores, so clearing the other group below does
        // not loop back here.
        if (checkedId > 0) {
            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
            if (radioButton.isChecked()) {
                // Disables the button and the radio buttons after a pick, and re-reads the screen
                // size.
                setSettingsViewEnable(false);
                ResolutionInfo resolutionInfo = (ResolutionInfo) radioButton.getTag();
                if (settingsClickListener != null && switchOnSelect) {
                    // The position reported from this path is always 0.
                    final int position = 0;
                    LogUtils.i("HmcpUIManager", "==onSwitchResolution===" + resolutionInfo.id);
                    settingsClickListener.onSettingsSwitch(Color.GREEN, resolutionInfo, position);
                }
                // 选择后收起弹框
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Clearing the other group keeps at most one button checked across both groups.
                if (group == radioGroupSecond) {
                    radioGroup.clearCheck();
                } else {
                    radioGroupSecond.clearCheck();
                }
            }
        }
    }

    /**
     * 设置点击透明按钮弹出弹框
     */
    public void showPopupWindow(View parent) {
        LogUtils.i("HmcpUIManager", "==showPopupWindow===");
        // 收起小圆点
        setVisibility(View.GONE);
        // 弹出 分辨率 弹框
        if (popupWindow != null) {
            // 显示窗口
            popupWindow.showAsDropDown(parent, 0, -getHeight());
        }
        switchOnSelect = true;
    }


    /**
     * 弹出菜单关闭时恢复浮点圆点
     */
    @Override
    public void onDismiss() {
        LogUtils.i("HmcpUIManager", "==PopWindow==onDismiss===");
        // 恢复小圆点
        if (this.visibility == VISIBLE) {
            setVisibility(this.visibility);
        }
        restartHideTimer();
    }

    /**
     * 处理浮点按钮拖动事件
     *
     * @param v     MotionEvent source View
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event reaches the detector first, so taps and scrolls are recognized before the
        // release is handled here.
        LogUtils.i("HmcpUIManager", "==ACTION_UP==onTouch");
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) { // 触摸结束 悬浮框自动吸附到屏幕边缘
                LogUtils.i("HmcpUIManager", "==ACTION_UP==");
                restartHideTimer();
                snapToEdge(event);
            }
        }
        // Returning true consumes every touch, so the view's own click handling never runs.
        return true;
    }

    /**
     * Chooses a screen quadrant from the release point, then the closer of that quadrant's two
     * edges. Example: on a 1080x1920 screen, a release at (900, 1500) gives rates 0.83 and 0.78,
     * which is bottom-right; the right edge is 180 away and the bottom edge 420 away, so the
     * button snaps right.
     */
    private void snapToEdge(MotionEvent event) {
        // 触摸结束 悬浮框自动吸附到屏幕边缘
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // The zeroed margins are always overwritten, because every positionButton call below sets
        // exactly one edge flag.
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        float x = event.getRawX();
        float y = event.getRawY();
        float xRate = x / screenWidth;
        float yRate = y / screenHeight;
        if (xRate >= 0.5 && yRate >= 0.5) {
            // 右下
            LogUtils.d("HmcpUIManager", "在屏幕右下");
            // True when the right edge is closer than the bottom edge.
            final boolean whRate = (float) screenWidth - x < (float) screenHeight - y;
            if (whRate) {
                //靠近右边
                positionButton(false, false, true, false, layoutParams, x, y);
            } else {
                // 靠近下边
                positionButton(false, false, false, true, layoutParams, x, y);
            }
        } else if (xRate < 0.5 && yRate < 0.5) {
            // 左上
            LogUtils.d("HmcpUIManager", "在屏幕左上");
            // x > y means the pointer is farther from the left edge than from the top, so the top
            // edge is nearer.
            final boolean whRate = x > y;
            if (whRate) {
                //靠近上边
                positionButton(false, true, false, false, layoutParams, x, y);
            } else {
                //靠近左边
                positionButton(true, false, false, false, layoutParams, x, y);
            }
        } else if (xRate > yRate) {
            // 右上
            LogUtils.d("HmcpUIManager", "在屏幕右上");
            // Compares the distance to the right edge with the distance to the top edge.
            final boolean whRate = (float) screenWidth - x > y;
            if (whRate) {
                // 靠近上边
                positionButton(false, true, false, false, layoutParams, x, y);
            } else {
                // 靠近右边
                positionButton(false, false, true, false, layoutParams, x, y);
            }
        } else {
            // 左下
            LogUtils.d("HmcpUIManager", "在屏幕左下");
            // Compares the distance to the bottom edge with the distance to the left edge.
            final boolean whRate = (float) screenHeight - y > x;
            if (whRate) {
                // 靠近左边
                positionButton(true, false, false, false, layoutParams, x, y);
            } else {
                // 靠近下边
                positionButton(false, false, false, true, layoutParams, x, y);
            }
        }
        setLayoutParams(layoutParams);
    }

    /**
     * 调整位置：吸附到指定边缘，并限制在屏幕范围内
     */
    private void positionButton(boolean left, boolean top, boolean right, boolean bottom, FrameLayout.LayoutParams layoutParams, float x, float y) {
        if (left) {
            layoutParams.leftMargin = portraitOffset + edgeMargin;
            layoutParams.topMargin = (int) y - getHeight() / 2;
        } else if (top) {
            layoutParams.leftMargin = (int) x + portraitOffset - getWidth() / 2;
            layoutParams.topMargin = edgeMargin;
        } else if (right) {
            layoutParams.leftMargin = screenWidth + portraitOffset - getWidth() - edgeMargin;
            layoutParams.topMargin = (int) y - getHeight() / 2;
        } else if (bottom) {
            layoutParams.leftMargin = (int) x + portraitOffset - getWidth() / 2;
            layoutParams.topMargin = (screenHeight - getHeight() - edgeMargin);
        }
        // 越出边界时调整到屏幕范围内
        if (layoutParams.topMargin < edgeMargin) {
            layoutParams.topMargin = edgeMargin;
        }
        if (layoutParams.topMargin > screenHeight - getHeight() - edgeMargin) {
            layoutParams.topMargin = screenHeight - getHeight() - edgeMargin;
        }
        if (layoutParams.leftMargin < portraitOffset + edgeMargin) {
            layoutParams.leftMargin = portraitOffset + edgeMargin;
        }
        if (layoutParams.leftMargin > screenWidth + portraitOffset - getWidth() - edgeMargin) {
            layoutParams.leftMargin = screenWidth + portraitOffset - getWidth() - edgeMargin;
        }
    }

    /**
     * 分辨率切换监听
     */
    public interface SettingsClickListener {
        // 处理切换分辨率
        void onSettingsSwitch(final int color, final ResolutionInfo toResolution, final int clickPosition);

        void onSettingsSwitch(int color);

        // 退出按钮点击
        void onSettingsButtonClicked();
    }

    /**
     * 重置 上一次透明度 动画时间
     */
    public void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * 重启定时器，计时结束后恢复半透明
     */
    public void restartHideTimer() {
        if (hideTimer == null) { // 处理动画状态
            // Both branches end with a fresh 5-second countdown, so each release or dismissal
            // postpones the alpha reset.
            hideTimer = new HideTimer(5000, 5000);
            hideTimer.start();
        } else {
            cancelHideTimer();
            hideTimer = new HideTimer(5000, 5000);
            hideTimer.start();
        }
    }

    /**
     * 计时结束后恢复按钮透明度
     */
    class HideTimer extends CountDownTimer {
        public HideTimer(long milliInFuture, long countDownInterval) {
            super(milliInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            LogUtils.d("HmcpUIManager", "SetAlphaTask ----setAlpha30");
            // Undoes the full opacity set in onDown, returning the button to the 0.7 alpha set in
            // init.
            setAlpha(0.7f);
            // Cleared so that restartHideTimer knows no countdown is running.
            hideTimer = null;
        }
    }

    /**
     * 透明按钮的手势监听
     */
    private class DragGestureListener extends GestureDetector.SimpleOnGestureListener {
        // 上一次 布局相对父控件的 左 和 上 距离
        int lastLeft = 0;
        int lastTop = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            // 按下 停止计时器
            setAlpha(1f);
            if (hideTimer != null) {
                cancelHideTimer();
            }
            LogUtils.i("HmcpUIManager", "==onDown==");
            // 点击时，重新获取布局参数
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            // 将坐标拷贝出来
            lastLeft = layoutParams.leftMargin;
            lastTop = layoutParams.topMargin;
            // onTouch returns true whatever this returns, so the detector still receives the rest
            // of the gesture.
            return super.onDown(e);
        }

        /**
         * 拖动悬浮按钮
         *
         * @param e1               手指点击
         * @param e2               手指滑动
         * @param distanceX        x轴偏移
         * @param distanceY        y轴偏移
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 获取手指从按下到当前移动的距离
            int disX = (int) (e2.getRawX() - e1.getRawX());
            // Raw screen coordinates keep the offset correct even though the view moves under the
            // finger.
            int disY = (int) (e2.getRawY() - e1.getRawY());
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            // 根据按下时的位置lastLeft、lastTop结合这次的距离偏移设置布局位置
            int l = disX + lastLeft;
            int t = disY + lastTop;
            // 越界判断
            if (portraitPositioned) {
                // 竖屏定位时计入横向偏移
                if (l < portraitOffset + edgeMargin) {
                    // In portrait mode the horizontal range is shifted by portraitOffset: with
                    // offset 420, width 1080, button 150 and margin 42, l stays between 462 and
                    // 1308.
                    l = portraitOffset + edgeMargin;
                } else if (l >= portraitOffset + screenWidth - getWidth() - edgeMargin) {
                    l = portraitOffset + screenWidth - getWidth() - edgeMargin;
                }
            } else {
                if (l < edgeMargin) {
                    l = edgeMargin;
                } else if (l >= screenWidth - getWidth() - edgeMargin) {
                    l = screenWidth - getWidth() - edgeMargin;
                }
            }
            // The vertical bound is the same in both modes.
            if (t < edgeMargin) {
                t = edgeMargin;
            } else if (t >= screenHeight - getHeight() - edgeMargin) {
                t = screenHeight - getHeight() - edgeMargin;
            }
            // 修改布局参数
            layoutParams.leftMargin = l;
            layoutParams.topMargin = t;
            setLayoutParams(layoutParams);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once the gesture cannot become a double tap, and opens the resolution
            // popup.
            LogUtils.i("HmcpUIManager", "==onSingleTapConfirmed==");
            // 显示分辨率切换弹框
            showPopupWindow(SettingsButton.this);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Only logs; the popup opens from onSingleTapConfirmed instead.
            LogUtils.i("HmcpUIManager", "==onSingleTapUp==");
            return super.onSingleTapUp(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            LogUtils.i("HmcpUIManager", "==onShowPress==");
            super.onShowPress(e);
        }
    }
}

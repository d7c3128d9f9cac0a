/*
 * Builds the cloud-phone settings popup. initPopWindow inflates a layout with a title, two radio
 * groups and exit, home, back and menu buttons, and routes every click to onClick here. Home, back
 * and menu become onSettingsSwitch calls with the matching Android KeyEvent key code. Exit calls
 * onSettingsButtonClicked, then dismisses the popup. Width comes from a portrait or landscape
 * dimension picked from the current configuration, and height from a fixed dimension.
 * setHasResolution(false) hides the resolution controls and lowers the height. showPopupWindow
 * hides this button view and centres the popup.
 */
package com.veltevio.cloudmachine.bl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltevio.cloudmachine.ui.SettingsButton;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.LogUtils;

/**
 * 二级选项弹出框
 */
public class SettingsPopupWindow extends SettingsButton {
    /**
     * Uses SettingsButton's simple name, so this class logs under the parent's tag.
     */
    private static final String TAG = SettingsButton.class.getSimpleName();
    private TextView title;

    public SettingsPopupWindow(Context context) {
        super(context);
    }

    @Override
    public void initPopWindow() {
        LogUtils.i(TAG, "==initPopWindow===");
        View view = LayoutInflater.from(context).inflate(R.layout.privilin_hmcp_layout_pop_window_cloud_phone, null);
        // Title and radio groups are kept in fields so setHasResolution can hide them later; it
        // needs initPopWindow to have run, or these are null.
        title = view.findViewById(R.id.tvTitle);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroupSecond = view.findViewById(R.id.radioGroupSecond);
        Button btnExit = view.findViewById(R.id.btnExit);
        ImageButton btnHome = view.findViewById(R.id.btnHome);
        ImageButton btnBack = view.findViewById(R.id.btnBack);
        ImageButton btnMenu = view.findViewById(R.id.btnMenu);
        btnExit.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnMenu.setOnClickListener(this);

        //弹窗的实际宽度
        Configuration mConfiguration = context.getResources().getConfiguration();
        // Orientation is read once here, e.g. portrait picks the width_portrait dimension and
        // landscape the default, so rotating afterwards keeps the width chosen at creation.
        int popupWindowWidth = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_popwindow_width);
        boolean isPortrait = mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            popupWindowWidth = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_popwindow_width_portrait);
        }
        //弹窗的实际高度
        int popupWindowHeight = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_popwindow_height);

        // The last argument makes the popup focusable. A set background with outside touch enabled
        // lets a tap outside close it, which then calls onDismiss on this object.
        popupWindow = new PopupWindow(view, popupWindowWidth, popupWindowHeight, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(this);
    }

    /**
     * Only false has an effect; passing true does not bring back hidden controls or the taller
     * height.
     */
    public void setHasResolution(boolean hasResolution){
        if (!hasResolution){
            title.setVisibility(GONE);
            radioGroup.setVisibility(GONE);
            radioGroupSecond.setVisibility(GONE);

            int popupWindowHeight = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_popwindow_height_lower);
            popupWindow.setHeight(popupWindowHeight);
        }
    }

    @Override
    public void onClick(View v) {
        LogUtils.i(TAG, "==onClick===");
        if (v.getId() == R.id.btnExit) {
            // The listener may be unset; exit still dismisses the popup either way.
            if (settingsClickListener != null) {
                settingsClickListener.onSettingsButtonClicked();
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else if (v.getId() == R.id.btnHome) {
            if (settingsClickListener != null) {
                settingsClickListener.onSettingsSwitch(KeyEvent.KEYCODE_HOME);
            }
        } else if (v.getId() == R.id.btnMenu) {
            if (settingsClickListener != null) {
                settingsClickListener.onSettingsSwitch(KeyEvent.KEYCODE_MENU);
            }
        } else if (v.getId() == R.id.btnBack) {
            if (settingsClickListener != null) {
                settingsClickListener.onSettingsSwitch(KeyEvent.KEYCODE_BACK);
            }
        }
    }

    @Override
    public void showPopupWindow(View view) {
        LogUtils.i(TAG, "==showPopupWindow===");
        // Hides this button view while the popup is open.
        setVisibility(GONE);
        if (popupWindow != null) {
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
        switchOnSelect = true;
    }
}

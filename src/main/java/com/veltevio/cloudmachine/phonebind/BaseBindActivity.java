/*
 * Supplies the shared frame for the phone binding screens: a title bar whose back arrow goes
 * through onBackPressed, and a content area that receives each subclass's layout from getLayoutId.
 * onCreate builds the views, creates the BindPhonePresenter, then lets subclasses attach
 * listeners. It also registers the activity with the PhoneBindManager singleton until onDestroy.
 * The presenter talks back through the View2 methods, which are no-ops here or pass errors to
 * handleErrorCode.
 */
package com.veltevio.cloudmachine.phonebind;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.base.BaseAccountActivity;
import com.veltevio.cloudmachine.bindphone.BindPhoneContract;
import com.veltevio.cloudmachine.bindpresenter.BindPhonePresenter;
import com.veltevio.cloudmachine.bindgate.PhoneBindManager;
import com.veltevio.cloudmachine.widget.TitleBar;

/**
 * 绑定相关Activity基类
 * 提供通用的 {@link BindPhoneContract.View2} 实现
 */
public abstract class BaseBindActivity extends BaseAccountActivity implements BindPhoneContract.View2 {

    protected BindPhoneContract.Presenter presenter;

    protected TitleBar titleBar;
    protected FrameLayout contentLayout;

    /**
     * Order matters: subclasses read their views in initPresenter, and bindListeners wires click
     * listeners that call the presenter, so views come first, then the presenter, then the
     * listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initViews();
        initPresenter();
        bindListeners();
        // Registered here and removed in onDestroy; without the removal the singleton would keep
        // holding a finished activity.
        PhoneBindManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter's countdown so it no longer drives the view after the screen is
        // gone; this relies on initPresenter having assigned presenter.
        presenter.cancelCountdown();
        PhoneBindManager.getInstance().removeListener(this);
    }

    /**
     * 初始化Presenter
     */
    protected void initPresenter() {
        presenter = new BindPhonePresenter(this);
    }

    /**
     * 初始化View
     */
    protected void initViews() {
        titleBar = (TitleBar) findViewById(R.id.tb_bind_phone);
        titleBar.setTitle(getTitleText());
        titleBar.setLeftImage(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed lets subclasses that override it, for example to
                // show a confirmation dialog, treat the arrow like the system back key.
                onBackPressed();
            }
        });
        contentLayout = (FrameLayout) findViewById(R.id.layout_content);
        // No parent is passed to inflate, so layout_ attributes on the inflated root are not
        // applied; addView then gives the view the FrameLayout's default layout parameters.
        contentLayout.addView(LayoutInflater.from(this).inflate(getLayoutId(), null, false));
    }

    protected void bindListeners() {

    }

    /**
     * 倒计时结束时回调
     */
    @Override
    public void resetCountdownView() {

    }

    @Override
    public void updateCountdown(int time) {

    }

    @Override
    public void onUserStateChange(int state) {
        super.onUserStateChange(state);
        // Only state code 3 closes the screen; other codes only reach the base handler.
        if (state == 3) {
            finish();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showResponseError(AccountProto.AccountResponse response) {
        handleErrorCode(response);
    }

    /**
     * 获取布局ID
     * @return 布局ID
     */
    protected abstract int getLayoutId();

    /**
     * 获取标题
     * @return 标题
     */
    public abstract String getTitleText();

}

/*
 * Common activity base that keeps AppNavigator's list of activities in step with the lifecycle: an
 * activity is added in onCreate and removed in onDestroy. It also forwards resume and pause to
 * DataReport. On destroy it dismisses the loading dialog if dialog id 100002 is showing.
 */
package com.veltevio.cloudmachine.base;

import android.os.Bundle;

import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.framework.FrameworkActivity;

/**
 * Activity基类
 *
 */
public class BaseActivity extends FrameworkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppNavigator.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed only when id 100002 is showing, so other dialogs are
        // left untouched.
        if (DialogManager.getInstance().isShowing(100002)) {
            DialogManager.getInstance().dismissLoading();
        }
        AppNavigator.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataReport.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataReport.getInstance().onPause(this);
    }

}

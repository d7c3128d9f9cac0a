/*
 * Supplies the views for a download progress dialog: title, progress bar, percent text and tips
 * text, all found by id in one inflated layout. attach must be called before any getter.
 */
package com.veltevio.cloudmachine.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.util.AppContext;

/**
 * 进度弹窗
 */
public class ProgressViewHolder implements CommonDialogs.DownloadDialogProvider {

    private View rootView;

    @Override
    public void attach(ViewGroup parent) {
        // The view is inflated detached from the parent, which the caller adds it to.
        rootView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public ViewGroup getContentContainer() {
        return (ViewGroup) rootView.findViewById(containerId);
    }

    @Override
    public TextView getTitleText() {
        return (TextView) rootView.findViewById(titleId);
    }

    @Override
    public ProgressBar getProgressBar() {
        // Replaces the progress drawable on every call, so each caller gets the bar with the
        // dialog's own styling even if it was changed before.
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(progressId);
        progressBar.setProgressDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.dialog_bg_progress_bar));
        return progressBar;
    }

    @Override
    public TextView getPercentText() {
        // The percent text lives in the view with buttonId and is colored green each time it is
        // fetched.
        TextView button = (TextView) rootView.findViewById(buttonId);
        button.setTextColor(AppContext.getContext().getResources().getColor(R.color.common_green));
        return button;
    }

    @Override
    public TextView getTipsText() {
        return (TextView) rootView.findViewById(messageId);
    }

}

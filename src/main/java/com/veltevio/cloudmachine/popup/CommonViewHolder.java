/*
 * Supplies the views for a general dialog: title, subtitle, message, cancel and confirm buttons,
 * all found by id in one inflated layout. attach must be called first, because every getter reads
 * rootView.
 */
package com.veltevio.cloudmachine.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.util.AppContext;

/**
 * 通用弹窗
 */
public class CommonViewHolder implements CommonDialogs.CommonDialogProvider {

    private View rootView;

    @Override
    public void attach(ViewGroup parent) {
        // Inflates without attaching to the parent, leaving placement to the caller.
        rootView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public TextView getCancelButton() {
        return (TextView) rootView.findViewById(closeId);
    }

    @Override
    public TextView getTitleText() {
        return (TextView) rootView.findViewById(titleId);
    }

    @Override
    public TextView getConfirmButton() {
        TextView button = (TextView) rootView.findViewById(buttonId);
        button.setTextColor(AppContext.getContext().getResources().getColor(R.color.common_green));
        return button;
    }

    @Override
    public TextView getMessageText() {
        return (TextView) rootView.findViewById(contentId);
    }

    @Override
    public TextView getSubTitleView() {
        return (TextView) rootView.findViewById(subTitleId);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public View getContentView() {
        return rootView;
    }

}

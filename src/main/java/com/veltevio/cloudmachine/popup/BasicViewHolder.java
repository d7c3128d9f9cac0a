/*
 * Supplies the views for a loading dialog. It inflates a layout into the given parent and then
 * looks up the icon, message and container by id. attach must run before any getter, since every
 * getter reads rootView.
 */
package com.veltevio.cloudmachine.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevio.cloudmachine.dialog.CommonDialogs;

/**
 * 加载弹窗
 */
public class BasicViewHolder implements CommonDialogs.LoadingViewProvider {

    private View rootView;

    @Override
    public void attach(ViewGroup parent) {
        // Passing false keeps the inflated view detached, so the caller decides where it is added.
        rootView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public View getIconView() {
        return rootView.findViewById(iconId);
    }

    @Override
    public TextView getMessageText() {
        return (TextView) rootView.findViewById(titleId);
    }

    @Override
    public ViewGroup getDialogView() {
        return (ViewGroup) rootView.findViewById(containerId);
    }

    @Override
    public View getDismissArea() {
        return rootView;
    }

}

/*
 * Binds SimpleWebViewActivity's title bar and web view fields from the layout by id;
 * findOptionalViewAsType leaves a field null when its view is missing. unbind clears both fields
 * and drops the target, so a second call throws IllegalStateException.
 */
package com.veltevio.cloudmachine.module.common;

import android.view.View;

import butterknife.Unbinder;

import com.veltevio.cloudmachine.R;
import butterknife.internal.Utils;
import com.veltevio.cloudmachine.widget.TitleBar;
import com.veltevio.cloudmachine.web.CommonWebView2;

public class SimpleWebViewActivity_ViewBinding implements Unbinder {
    private SimpleWebViewActivity target;

    public SimpleWebViewActivity_ViewBinding(SimpleWebViewActivity target, View source) {
        this.target = target;

        target.mActionBar = Utils.findOptionalViewAsType(source, R.id.title_bar_common, "field 'mActionBar'", TitleBar.class);
        target.mCommonWebView = Utils.findOptionalViewAsType(source, R.id.view_web, "field 'mCommonWebView'", CommonWebView2.class);
    }

    @Override
    public void unbind() {
        SimpleWebViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mActionBar = null;
        target.mCommonWebView = null;
    }
}

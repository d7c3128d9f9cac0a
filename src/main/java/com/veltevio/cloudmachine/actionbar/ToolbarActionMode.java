/*
 * Action mode shown in an ActionBarContextView. The title, subtitle and custom view go straight to
 * that view. The mode owns a MenuBuilder whose item selections and mode changes come back here and
 * are forwarded to the ActionModeCallback. The finish method ends the mode once, notifying
 * accessibility and then the callback.
 */
package com.veltevio.cloudmachine.actionbar;

import android.content.Context;
import android.support.v7.widget.ActionBarContextView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;

import java.lang.ref.WeakReference;

public class ToolbarActionMode extends ActionModeBase implements MenuBuilder.Callback {
    private Context mContext;
    private ActionBarContextView toolbar;
    private WeakReference<View> customViewRef;
    private boolean finished;
    private ActionModeCallback callback;
    private MenuBuilder menu;

    public ToolbarActionMode(Context context, ActionBarContextView toolbar, ActionModeCallback callback, boolean titleOptional) {
        mContext = context;
        // Must be assigned before the setTitleOptional call at the end of the constructor, which
        // writes through to the toolbar.
        this.toolbar = toolbar;
        this.callback = callback;
        // Built on the toolbar's context so that items use its theme; the default show-as-action
        // value 1 equals MenuItem.SHOW_AS_ACTION_IF_ROOM.
        this.menu = new MenuBuilder(toolbar.getContext()).setDefaultShowAsAction(1);
        menu.setCallback(this);
        setTitleOptional(titleOptional);
    }

    @Override
    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    @Override
    public void setTitleRes(int resId) {
        setTitle(mContext.getString(resId));
    }

    @Override
    public void setSubtitleRes(int resId) {
        setSubtitle(mContext.getString(resId));
    }

    @Override
    public void setTitleOptional(boolean titleOptional) {
        super.setTitleOptional(titleOptional);
        toolbar.setTitleOptional(titleOptional);
    }

    @Override
    public boolean hasExpandedView() {
        return toolbar.isOverflowMenuShowing();
    }

    @Override
    public void setCustomView(View view) {
        toolbar.setCustomView(view);
        // Held weakly, so getCustomView can return null once the view is otherwise unreferenced.
        customViewRef = view != null ? new WeakReference<View>(view) : null;
    }

    @Override
    public void invalidate() {
        // The boolean returned by the callback is ignored.
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public void finish() {
        // The guard makes finish idempotent: a second call neither re-sends the accessibility
        // event nor calls onDestroyActionMode again.
        if (!finished) {
            finished = true;

            toolbar.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            callback.onDestroyActionMode(this);
        }
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public CharSequence getTitle() {
        return toolbar.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return toolbar.getSubtitle();
    }

    @Override
    public View getCustomView() {
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater, bound to the toolbar's context, is created on every call.
        return new SupportMenuInflater(toolbar.getContext());
    }

    // MenuBuilder.MenuBuilderCallback

    @Override
    public boolean onMenuItemSelected(MenuBuilder builder, MenuItem item) {
        return callback.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder builder) {
        // Lets the callback update its items before the overflow menu opens.
        invalidate();
        toolbar.showOverflowMenu();
    }
}

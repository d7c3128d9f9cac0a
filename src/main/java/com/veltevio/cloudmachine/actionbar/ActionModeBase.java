/*
 * Abstract action mode. Subclasses render the title, subtitle, custom view and menu. This base
 * stores the title-optional flag and an arbitrary tag, and declares the callback interface through
 * which the mode's owner creates the mode, prepares it, handles its clicks and destroys it.
 */
package com.veltevio.cloudmachine.actionbar;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

abstract public class ActionModeBase {
    public interface ActionModeCallback {
        public boolean onCreateActionMode(ActionModeBase mode, Menu menu);
        public boolean onActionItemClicked(ActionModeBase mode, MenuItem item);
        public void onDestroyActionMode(ActionModeBase mode);
        public boolean onPrepareActionMode(ActionModeBase mode, Menu menu);
    }

    abstract public void setTitle(CharSequence title);
    abstract public void setSubtitle(CharSequence subtitle);
    abstract public void setTitleRes(int resId);
    abstract public void setSubtitleRes(int resId);
    public void setTitleOptional(boolean titleOptional) {
        this.titleOptional = titleOptional;
    }
    public boolean isTitleOptional() {
        return titleOptional;
    }

    /**
     * Default for modes with no expandable part; the toolbar mode overrides it to report whether
     * its overflow menu is open.
     */
    public boolean hasExpandedView()  {
        return false;
    }
    abstract public void setCustomView(View view);

    abstract public void finish();
    abstract public void invalidate();

    abstract public Menu getMenu();

    abstract public CharSequence getTitle();
    abstract public CharSequence getSubtitle();

    abstract public View getCustomView();

    abstract public MenuInflater getMenuInflater();

    /**
     * Stored for callers only; nothing here reads the tag.
     */
    public void setTag(Object obj) {
        tag = obj;
    }
    public Object getTag() {
        return tag;
    }

    private boolean titleOptional;
    private Object tag;
 
}

/*
 * A main-list title row with view type 105 whose visibility follows its text: it starts hidden,
 * and setTitle hides it again for a null or empty title.
 */
package com.veltevio.cloudmachine.mainlist;

import android.text.TextUtils;

import com.veltevio.cloudmachine.bi.ListItem;

public class TitleItem extends ListItem {
    private boolean hidden = true;
    private String title;

    @Override
    public int getViewType() {
        return 105;
    }

    public String getTitle() {
        return title;
    }

    public TitleItem setTitle(String title) {
        this.title = title;
        // TextUtils.isEmpty treats null and "" alike, so setTitle("") hides the row just as
        // setTitle(null) does.
        if (TextUtils.isEmpty(this.title)) {
            hidden = true;
        } else {
            hidden = false;
        }
        return this;
    }

    public boolean hasDivider() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isHidden() {
        return hidden;
    }
}

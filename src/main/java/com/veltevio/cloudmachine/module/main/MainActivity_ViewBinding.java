/*
 * Binds MainActivity's seven view fields from the layout by id and clears them again on unbind.
 * Each lookup uses findOptionalViewAsType, so a view missing from the layout leaves its field null
 * instead of throwing. unbind nulls the target reference first, so a second call throws
 * IllegalStateException.
 */
package com.veltevio.cloudmachine.module.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.veltevio.cloudmachine.R;
import butterknife.internal.Utils;
import com.veltevio.cloudmachine.widget.UrlImageView;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // The quoted string names the field in the error message if the view found has the wrong
        // type.
        target.mMainTopBarIcon = Utils.findOptionalViewAsType(source, R.id.main_top_bar_icon, "field 'mMainTopBarIcon'", UrlImageView.class);
        target.mMainTopBarNickName = Utils.findOptionalViewAsType(source, R.id.main_top_bar_nick_name, "field 'mMainTopBarNickName'", TextView.class);
        target.mMainTopBarMoney = Utils.findOptionalViewAsType(source, R.id.main_top_bar_money, "field 'mMainTopBarMoney'", TextView.class);
        target.mMainTopBarChargeIcon = Utils.findOptionalViewAsType(source, R.id.main_top_bar_charge_icon, "field 'mMainTopBarChargeIcon'", ImageView.class);
        target.mMainRecyclerView = Utils.findOptionalViewAsType(source, R.id.main_recycler_view, "field 'mMainRecyclerView'", RecyclerView.class);
        target.mMainRootView = Utils.findOptionalViewAsType(source, R.id.main_root_view, "field 'mMainRootView'", LinearLayout.class);
        target.mMainRemindRedDot = Utils.findOptionalViewAsType(source, R.id.main_top_bar_remind, "field 'mMainRemindRedDot'", ImageView.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // MainActivity calls unbind from onDestroy, so its view fields are null from then on.
        target.mMainTopBarIcon = null;
        target.mMainTopBarNickName = null;
        target.mMainTopBarMoney = null;
        target.mMainTopBarChargeIcon = null;
        target.mMainRecyclerView = null;
        target.mMainRootView = null;
        target.mMainRemindRedDot = null;
    }
}

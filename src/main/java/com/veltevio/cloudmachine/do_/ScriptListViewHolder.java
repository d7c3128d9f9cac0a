/*
 * Binds one ScriptItem to a script list row, filling the title, version, developer and short
 * description from the item's script info. A tap opens that script's detail screen and reports a
 * click event.
 */
package com.veltevio.cloudmachine.do_;

import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.dm.ScriptItem;
import com.veltevio.cloudmachine.scriptdetail.ScriptDetailActivity;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.util.AppContext;

public class ScriptListViewHolder extends BaseViewHolder<ScriptItem> {
    private TextView titleView;
    private TextView versionView;
    private TextView developerView;
    private TextView descView;

    public ScriptListViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.script_list_item_title);
        versionView = (TextView) itemView.findViewById(R.id.script_list_item_version);
        developerView = (TextView) itemView.findViewById(R.id.script_list_item_developer);
        descView = (TextView) itemView.findViewById(R.id.script_list_item_desc);
    }

    @Override
    public void bind(final ScriptItem item) {
        super.bind(item);
        // A null item skips all filling, so the row keeps the texts and click listener from any
        // earlier bind.
        if (item != null) {
            titleView.setText(item.getMessage().getScriptInfo().getName());
            // The version and the developer nickname go through format strings that take them as
            // their single argument.
            versionView.setText(AppContext.getContext().getString(R.string.script_list_item_version, item.getMessage().getScriptInfo().getVersion()));
            developerView.setText(AppContext.getContext().getString(R.string.script_list_item_developer, item.getMessage().getScriptInfo().getAuthor().getNickname()));
            descView.setText(item.getMessage().getScriptInfo().getShortDesc());
            // The listener is set on every bind, so a reused holder opens the item it currently
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScriptDetailActivity.start(AppContext.getContext(), item.getMessage().getScriptInfo().getId());
                    // Event 1309 carries the script id, converted to a string, as the scriptId
                    // extra.
                    DataReport.getInstance().newEvent().
                            addExtra("scriptId", String.valueOf(item.getMessage().getScriptInfo().getId())).
                            report(1309);
                }
            });
        }
    }
}

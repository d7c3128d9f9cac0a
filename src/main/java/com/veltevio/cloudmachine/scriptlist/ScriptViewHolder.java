/*
 * Holds the views of one script row and fills them from a ScriptMessage's ScriptInfo. Name,
 * version and author text come from string resources, the short description is optional, and a run
 * button passes the script id to the listener.
 */
package com.veltevio.cloudmachine.scriptlist;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.proto.ScriptData;
import com.veltevio.cloudmachine.proto.ScriptMessages;
import com.veltevio.common.cloudmachine.lib.R;

import java.util.Locale;

public class ScriptViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private TextView versionView;
    private TextView authorView;
    private TextView descriptionView;
    private TextView runButton;

    private ScriptListAdapter.OnScriptClickListener listener;

    public void setListener(ScriptListAdapter.OnScriptClickListener listener) {
        this.listener = listener;
    }

    public ScriptViewHolder(View itemView) {
        super(itemView);

        nameView = (TextView) itemView.findViewById(R.id.holder_script_list_script_name);
        versionView = (TextView) itemView.findViewById(R.id.holder_script_list_script_version);
        authorView = (TextView) itemView.findViewById(R.id.holder_script_list_script_author);
        descriptionView = (TextView) itemView.findViewById(R.id.holder_script_list_script_short_desc);
        runButton = (TextView) itemView.findViewById(R.id.holder_script_list_button_run);

    }

    public void bind(ScriptMessages.ScriptMessage script) {
        final ScriptData.ScriptInfo info = script.getScriptInfo();
        nameView.setText(info.getName());
        // The version and author prefixes are format strings from resources. They are filled with
        // Locale.ENGLISH, so number formatting does not change with the device locale.
        versionView.setText(String.format(Locale.ENGLISH,
                itemView.getContext().getString(R.string.script_list_version_prefix),
                info.getVersion()));
        authorView.setText(String.format(Locale.ENGLISH,
                itemView.getContext().getString(R.string.script_list_author_prefix),
                info.getAuthor().getNickname()));
        // Visibility is set in both branches because holders are reused. An empty description uses
        // GONE, so the row leaves no space for it.
        if (TextUtils.isEmpty(info.getShortDesc())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(info.getShortDesc());
        }

        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, not at bind time, so setListener may
                // follow bind; a click with no listener does nothing.
                if (listener != null) {
                    listener.onScriptClick(info.getId());
                }
            }
        });
    }
}

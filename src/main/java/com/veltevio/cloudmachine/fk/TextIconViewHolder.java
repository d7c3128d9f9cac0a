/*
 * Binds a row that has text and an icon. The views are looked up once in the constructor. Each
 * bind sets the icon resource, the text and the row's click listener from the data, replacing what
 * an earlier row set.
 */
package com.veltevio.cloudmachine.fk;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.cloudmachine.fl.TextIconData;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.pretender_lib.R;

public class TextIconViewHolder extends BaseViewHolder<TextIconData> {

    private ImageView iconView;
    private TextView textView;

    public TextIconViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.pretender_text_icon);
        textView = itemView.findViewById(R.id.pretender_text);
    }

    @Override
    public void bind(TextIconData data) {
        super.bind(data);

        iconView.setImageResource(data.getIconRes());
        textView.setText(data.getText());
        itemView.setOnClickListener(data.getClickListener());
    }
}

/*
 * Binds a text item to a TextView. The whole row gets the item's own click listener, replacing the
 * one from any earlier bind.
 */
package com.veltevio.cloudmachine.fk;

import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.fl.TextData;
import com.veltevio.pretender_lib.R;

public class TextViewHolder extends BaseViewHolder<TextData> {

    private TextView textView;

    public TextViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.pretender_text);
    }

    @Override
    public void bind(TextData data) {
        super.bind(data);

        textView.setText(data.getText());
        itemView.setOnClickListener(data.getClickListener());
    }
}

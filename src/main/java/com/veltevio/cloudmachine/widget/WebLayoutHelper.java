/*
 * Swaps a page's content view for a status panel. bind inflates the panel next to the content and
 * hides it. setState shows one of the panel's three sub-views and hides the content, and dismiss
 * or state 0 brings the content back. bind must run before setErrorText, setState, isShowing or
 * dismiss, since they use the views it stores.
 */
package com.veltevio.cloudmachine.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bj.ActivityBinder;

/**
 * A state view over a page's content: 1 loading, 2 an error with its own text, 3 a network error;
 * a tap on it tells the listener the state it showed. 0 (dismiss) shows the content again.
 */
public class WebLayoutHelper {
    private View content;
    private View stateView;
    private View loadingView;
    private View errorView;
    private View netErrorView;
    private int state;
    private ActivityBinder.WebLayoutListener listener;

    /**
     * Puts the state view beside content in root, in content's place.
     */
    public void bind(ViewGroup root, View content) {
        this.content = content;
        stateView = LayoutInflater.from(root.getContext()).inflate(R.layout.view_state_default, root, false);
        loadingView = stateView.findViewById(R.id.layout_loading);
        errorView = stateView.findViewById(R.id.layout_load_filed);
        netErrorView = stateView.findViewById(R.id.layout_no_net);
        // Inserting the panel at the index after content, with content's own layout params, gives
        // it the same slot in the parent's layout.
        root.addView(stateView, root.indexOfChild(content) + 1, content.getLayoutParams());
        stateView.setVisibility(View.GONE);
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the state current at tap time, so a tap on the network-error panel
                    // reports 3; with no listener set, taps do nothing.
                    listener.onAction(state);
                }
            }
        });
    }

    public void setOnActionListener(ActivityBinder.WebLayoutListener listener) {
        this.listener = listener;
    }

    public void setErrorText(String text) {
        TextView textView = (TextView) errorView.findViewById(R.id.tv_state_failed_text);
        textView.setText(text);
    }

    public void setState(int state) {
        this.state = state;
        if (state == 0) {
            dismiss();
            return;
        }
        // A state outside 0–3, such as 4, hides all three sub-views but still shows the empty
        // panel over the hidden content.
        loadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        netErrorView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        stateView.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }

    public int getState() {
        return state;
    }

    public boolean isShowing() {
        return stateView.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        state = 0;
        stateView.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }
}

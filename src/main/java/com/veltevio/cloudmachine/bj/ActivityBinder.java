/*
 * State views for a list, all taken from one inflated layout. bind inflates the layout, bindStates
 * maps each state to the view with its id and wires the retry and empty-text views, and setState
 * then shows the mapped view of the current state and hides the others. The state and the empty
 * text are kept in fields, so values set before bind, or before a rebind, are applied to the new
 * view.
 */
package com.veltevio.cloudmachine.bj;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.loading.LoadingView;

/**
 * The state views of a list, from a layout holding one view per state (view_state_default by
 * default; bindStates maps the states to their ids).
 */
public class ActivityBinder extends LoadingView {

    /**
     * Told which state a web page's state view showed when it was tapped (WebLayoutHelper).
     */
    public interface WebLayoutListener {
        void onAction(int state);
    }

    private int layoutId = R.layout.view_state_default;
    protected View view;
    private final SparseArray<View> stateViews = new SparseArray<>();
    /**
     * Remembered apart from the views so bind can apply a state that was set before the view
     * existed.
     */
    private int state = STATE_CONTENT;
    private CharSequence emptyText;

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public ActivityBinder bind(Context context) {
        // Each bind inflates a new view and rebuilds the map below, so views from an earlier bind
        // are no longer touched.
        view = LayoutInflater.from(context).inflate(layoutId, null, false);
        stateViews.clear();
        bindStates();
        setState(state);
        return this;
    }

    @Override
    public View getView() {
        return view;
    }

    protected void bindStates() {
        // Ids missing from the layout are skipped, so a custom layout may leave out states; such a
        // state then shows none of the views.
        setStateView(STATE_LOADING, R.id.layout_loading);
        setStateView(STATE_EMPTY, R.id.layout_no_data);
        setStateView(STATE_NO_NET, R.id.layout_no_net);
        setStateView(STATE_FAILED, R.id.layout_load_filed);
        setStateView(STATE_NO_LOGIN, R.id.layout_no_login);
        // The setup steps run after every state is mapped, since they look the views up in the
        // map.
        setupLoading();
        setupFailed();
        setupEmpty();
        setupNoNet();
    }

    protected void setStateView(int state, int id) {
        View stateView = view.findViewById(id);
        if (stateView != null) {
            stateViews.put(state, stateView);
        }
    }

    protected void setupLoading() {
    }

    protected void setupFailed() {
        // A tap on the failed or no-network view runs the retry action.
        setRetryOnClick(stateViews.get(STATE_FAILED));
    }

    protected void setupNoNet() {
        setRetryOnClick(stateViews.get(STATE_NO_NET));
    }

    protected void setupEmpty() {
        // Text given before bind is applied once the view exists.
        if (emptyText != null) {
            setEmptyText(emptyText);
        }
    }

    private void setRetryOnClick(View stateView) {
        if (stateView != null) {
            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is read at tap time, so one set after bind still applies.
                    if (retryAction != null) {
                        retryAction.run();
                    }
                }
            });
        }
    }

    /**
     * The text of the no-data view.
     */
    public void setEmptyText(CharSequence text) {
        emptyText = text;
        // Without a view the text is only stored; bind applies it later through setupEmpty.
        if (view == null) {
            return;
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_state_empty_text);
        if (textView != null) {
            textView.setText(text);
            // Spanned text can hold links, and LinkMovementMethod makes them clickable.
            if (text instanceof Spanned) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void setState(int state) {
        this.state = state;
        // Exactly the mapped view of this state is visible; a state with no view, such as content,
        // hides all of them.
        for (int i = 0; i < stateViews.size(); i++) {
            stateViews.valueAt(i).setVisibility(stateViews.keyAt(i) == state ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getState() {
        return state;
    }
}

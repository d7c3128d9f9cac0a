package com.veltevio.cloudmachine.loading;

import android.content.Context;
import android.view.View;

/**
 * What a list shows instead of its rows: 1 loading, 2 no data, 3 no network, 4 failed (tap to
 * retry), 5 not logged in; 0 shows the rows.
 */
public abstract class LoadingView {
    public static final int STATE_CONTENT = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_NO_NET = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_NO_LOGIN = 5;

    protected Runnable retryAction;

    /**
     * Makes the view for context and returns this.
     */
    public abstract LoadingView bind(Context context);

    public LoadingView createLoadingView(Context context) {
        return bind(context);
    }

    public abstract View getView();

    public abstract void setState(int state);

    public abstract int getState();

    /**
     * Run when the failed or no-network view is tapped.
     */
    public void setRetryAction(Runnable retryAction) {
        this.retryAction = retryAction;
    }
}

/*
 * Loads one page of scripts for the script list by calling ScriptApi.fetchScripts and turning the
 * reply into ScriptItem objects. Each path in this code ends in a DataCallback call. It calls
 * onLoaded with the converted list, or onEmpty for a request that was not sent, a missing body, a
 * nonzero code or missing counts. The attached view is only stored in an inner holder.
 */
package com.veltevio.cloudmachine.dn;

import com.veltevio.cloudmachine.proto.ScriptListProto;
import com.veltevio.cloudmachine.proto.ScriptMessages;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.dm.ScriptItem;
import com.veltevio.cloudmachine.api.ScriptApi;

import java.util.ArrayList;
import java.util.List;

public class ScriptListPresenterImpl implements ScriptListContract.ScriptListPresenter {
    /**
     * Holds the view passed to attachView. It is created in the constructor, so attachView never
     * finds it null.
     */
    private AttachedView attachedView;

    public ScriptListPresenterImpl() {
        attachedView = new AttachedView();
    }

    @Override
    public void attachView(ScriptListContract.ScriptListView view) {
        if (attachedView != null) {
            attachedView.setView(view);
        }
    }

    @Override
    public void loadScripts(int start, int count, String name, String pkg, final DataCallback callback) {
        // A false return means the request was not sent, and that is reported to the caller as
        // onEmpty.
        boolean result = ScriptApi.fetchScripts(start, count, name, pkg, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                // onFailure does not read its argument, so a null response still just reaches
                // callback.onEmpty.
                if (response == null || response.data == null) {
                    onFailure(response);
                    return;
                }
                final ScriptListProto.ScriptListBody body = (ScriptListProto.ScriptListBody) response.data;
                if (body.getCode() == 0) {
                    ScriptListProto.ScriptCounts counts = body.getCounts();
                    if (counts == null) {
                        onFailure(response);
                        return;
                    }
                    List<ScriptItem> messages = new ArrayList<>();
                    // Items keep the server's order. Zero public scripts still yields onLoaded
                    // with an empty list rather than onEmpty.
                    for (int i = 0; i < counts.getPublicScriptsCount(); i++) {
                        ScriptMessages.ScriptMessage snapshot = counts.getPublicScripts(i);
                        messages.add(new ScriptItem().from(snapshot));
                    }
                    callback.onLoaded(messages);
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onProgress(int cur, int total) {

            }

            @Override
            public void onFailure(Response response) {
                callback.onEmpty();
            }
        });
        if (!result) {
            callback.onEmpty();
        }
    }

    private class AttachedView implements ScriptListContract.ScriptListView {
        private ScriptListContract.ScriptListView view;

        public void setView(ScriptListContract.ScriptListView view) {
            this.view = view;
        }
    }
}

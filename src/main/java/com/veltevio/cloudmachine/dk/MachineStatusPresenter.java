/*
 * Loads an order's status records over the network, turns them into timeline items and passes them
 * to the list's DataCallback. Each outcome is reported twice: to the callback for the list, and
 * through ViewProxy to the attached view, which is shown on success and hidden on any failure.
 * After detach the proxy is dropped, so replies that arrive later skip the view but still reach
 * the callback.
 */
package com.veltevio.cloudmachine.dk;

import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.dj.MachineStatusItem;
import com.veltevio.cloudmachine.util.DateUtils2;
import com.veltevio.cloudmachine.request.FileRequests;

import java.util.ArrayList;
import java.util.List;

public class MachineStatusPresenter implements MachineStatusContract.Presenter {
    /**
     * Forwards to the attached view without a null check, so attachView must run before any load
     * completes.
     */
    private class ViewProxy implements MachineStatusContract.View2 {
        private MachineStatusContract.View2 delegate;

        @Override
        public void show() {
            delegate.show();
        }

        @Override
        public void hide() {
            delegate.hide();
        }

        public void setView(MachineStatusContract.View2 view) {
            delegate = view;
        }

        public void clearView() {
            delegate = null;
        }
    }

    @Override
    public void attachView(MachineStatusContract.View2 view) {
        // Once detach has set the proxy to null, this does nothing, so a detached presenter cannot
        // be reattached.
        if (viewProxy != null) {
            viewProxy.setView(view);
        }
    }

    @Override
    public void detach() {
        if (viewProxy != null) {
            viewProxy.clearView();
            viewProxy = null;
        }
    }

    @Override
    public void loadMachineStatus(String orderId, DataCallback callback) {
        if (!FileRequests.sendTag(orderId, new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                // A missing response, a missing payload, a nonzero code and a missing record list
                // all go to onFailure, so the callback gets a single failure signal in each case.
                if (response == null || response.data == null) {
                    onFailure(response);
                    return;
                }
                ClearProtocol.ClearResponse resp = (ClearProtocol.ClearResponse) response.data;
                if (resp.getCode() == 0) {
                    ClearProtocol.RecordList list = resp.getRecordList();
                    if (list == null) {
                        onFailure(response);
                        return;
                    }
                    List<ListItem> cachedList = new ArrayList<>();
                    for (int i = 0; i < list.getRecordCount(); ++i) {
                        ClearProtocol.OrderRecord record = list.getRecord(i);
                        // the date is shown only for the first record of each day
                        cachedList.add(new MachineStatusItem()
                                .setRecord(record)
                                .setHighlight(i == 0)
                                .setShowDate(i == 0 || !DateUtils2.isSameDay(list.getRecord(i).getTime() * 1000L, list.getRecord(i - 1).getTime() * 1000L)));
                    }
                    if (viewProxy != null) {
                        viewProxy.show();
                    }
                    callback.onLoaded(cachedList);
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Response response) {
                callback.onFailure();
                if (viewProxy != null) {
                    viewProxy.hide();
                }
            }

            @Override
            public void onProgress(int current, int total) {
            }
        })) {
            // A false return from sendTag is treated as an immediate failure and reported here
            // rather than through the NetCallback.
            callback.onFailure();
            viewProxy.hide();
        }

    }

    /**
     * Created together with the presenter, so attachView finds it non-null; detach sets it to
     * null.
     */
    private ViewProxy viewProxy = new ViewProxy();
}

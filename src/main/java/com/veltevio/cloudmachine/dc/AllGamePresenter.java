/*
 * Fetches pages of games for the all-games grid and turns each proto GameItem into an AllGameItem.
 * fetchFirst and fetchMore both call loadGames, and fetchFirst always asks for page 0. A page with
 * a zero code reaches onLoaded. A non-zero code, a network failure, or a request that
 * sendIndexedValue reports as not sent each end in onEmpty.
 */
package com.veltevio.cloudmachine.dc;

import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.item.AllGameItem;
import com.veltevio.cloudmachine.request.ValueRequests;
import com.veltevio.cloudmachine.pager.BasePresenter;
import com.veltevio.cloudmachine.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AllGamePresenter extends BasePresenter {

    @Override
    protected void fetchFirst(int size, BasePresenter.FetchCallback callback) {
        loadGames(0, size, callback);
    }

    @Override
    protected void fetchMore(int size, int page, BasePresenter.FetchCallback callback) {
        // loadGames takes page before size, the reverse of this method's parameters, so the
        // arguments are swapped here on purpose.
        loadGames(page, size, callback);
    }

    public void loadGames(int page, int size, final BasePresenter.FetchCallback callback) {
        boolean success = ValueRequests.sendIndexedValue(page, size, new NetCallback() {

            @Override
            public void onSuccess(Response response) {
                List list = new ArrayList<>();
                // The response body is cast straight to MyMachineResponse; the code check below
                // decides between building the page and the failure path.
                MyGameRecord.MyMachineResponse res = (MyGameRecord.MyMachineResponse) response.data;
                // A non-zero code goes through onFailure, so it also ends as onEmpty. An empty game
                // list still reaches onLoaded as an empty page.
                if (res.getCode() == 0) {
                    // Games sit in the response's nested games message; each one becomes one
                    // AllGameItem in the server's order.
                    List<ComboProto.GameItem> gList = res.getGames().getItemsList();
                    Logger.log("AllGamePresenter", "res list size : " + gList.size());
                    for (ComboProto.GameItem gameItem : gList) {
                        list.add(new AllGameItem(gameItem));
                    }
                    callback.onLoaded(list);
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onProgress(int current, int total) {

            }

            @Override
            public void onFailure(Response response) {
                // On a failure the body may be null, so the proto code is logged only when a body
                // is present; the callback gets onEmpty either way.
                MyGameRecord.MyMachineResponse res = (MyGameRecord.MyMachineResponse) response.data;
                if (res != null) {
                    Logger.log("AllGamePresenter", "proto error code = " + res.getCode());
                }
                callback.onEmpty();
            }
        });

        // When sendIndexedValue returns false, the page callback is ended here with onEmpty
        // instead of waiting for a network result.
        if (!success) {
            callback.onEmpty();
        }
    }
}

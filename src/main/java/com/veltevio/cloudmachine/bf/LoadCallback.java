package com.veltevio.cloudmachine.bf;

/**
 * Asked by the adapter for a page: page 0 is the first, pageSize rows each; the rows go to
 * callback.
 */
public interface LoadCallback<T> {
    void onLoad(int page, int pageSize, DataCallback<T> callback);
}

package com.veltevio.cloudmachine.bf;

import java.util.List;

/**
 * Where a page of rows is delivered: the rows, no (more) rows, or a failed request.
 */
public interface DataCallback<T> {
    void onLoaded(List<T> items);

    void onEmpty();

    void onFailure();
}

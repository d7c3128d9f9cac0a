/*
 * Callback that receives the status a StatusView held when it was clicked.
 */
package com.veltevio.cloudmachine.status;

public interface OnStatusClickListener {

    void onStatusClick(int status);
}

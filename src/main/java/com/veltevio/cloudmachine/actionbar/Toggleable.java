/*
 * Contract for components that can be shown and hidden on request.
 */
package com.veltevio.cloudmachine.actionbar;

public interface Toggleable {
    public void show();
    public void hide();
}

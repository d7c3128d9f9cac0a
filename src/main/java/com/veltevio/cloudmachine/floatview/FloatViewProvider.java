package com.veltevio.cloudmachine.floatview;

import com.veltevio.cloudmachine.dialog.CommonDialogs;

/**
 * A factory registered with ModuleRegistry: makes the float view for an id, or null for ids it
 * does not know.
 */
public interface FloatViewProvider {
    FloatView createFloatView(int id, CommonDialogs.BaseDialogParams params);
}

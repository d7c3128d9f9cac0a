/*
 * Builds floating views from a numeric kind code. When no parameters are passed it supplies
 * defaults, builds a loading view for code 100002 with the application context, and tags the view
 * with its code. Any other code returns null.
 */
package com.veltevio.cloudmachine.fh;

import android.app.Application;

import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.floatview.FloatView;
import com.veltevio.cloudmachine.floatview.FloatViewProvider;
import com.veltevio.cloudmachine.dialog2.LoadingDialogView;
import com.veltevio.cloudmachine.util.AppContext;

public class FloatViewFactory implements FloatViewProvider{

    @Override
    public FloatView createFloatView(int what, CommonDialogs.BaseDialogParams params) {
        if(null == params){
            // Code 100002 needs a LoadingDialogConfig because of the cast below. A non-null params
            // passed for that code must also be one, or the cast throws ClassCastException.
            params = (what == 100002) ? new CommonDialogs.LoadingDialogConfig() : new CommonDialogs.BaseDialogParams();
        }
        Application app = AppContext.getContext();
        FloatView floatView = null;
        switch (what){
            case 100002: floatView = new LoadingDialogView(app, (CommonDialogs.LoadingDialogConfig)params);
                break;
        }
        if(null != floatView){
            floatView.setFloatViewTag(what);
        }
        return floatView;
    }
}

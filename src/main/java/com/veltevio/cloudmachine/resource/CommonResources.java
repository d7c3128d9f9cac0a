package com.veltevio.cloudmachine.resource;

import com.veltevio.cloudmachine.R;

/**
 * The view ids shared by the app's dialog layouts.
 */
public class CommonResources {
    public static class Ids {
        public static final int confirmId = R.id.common_dialog_btn_pos;
        public static final int cancelId = R.id.common_dialog_btn_neg;
        public static final int messageId = R.id.common_dialog_message;
        public static final int titleId = R.id.common_dialog_title;
    }
}

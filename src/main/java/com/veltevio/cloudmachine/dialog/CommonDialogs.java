package com.veltevio.cloudmachine.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;

/**
 * The params of the common float dialogs (100001 message, 100002 loading, 10004 download) and the
 * view providers that give them their look. A provider comes from the config, else from the
 * provider class set here at start-up (InitManager), else the built-in LAYOUT is used.
 */
public class CommonDialogs {

    public static Class<? extends CommonDialogProvider> commonProviderClass;
    public static Class<? extends LoadingViewProvider> loadingProviderClass;
    public static Class<? extends DownloadDialogProvider> downloadProviderClass;

    /**
     * What a float view is shown with; each view id has its own subclass.
     */
    public static class BaseDialogParams {
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * A title, a message and a confirm and a cancel button (view 100001).
     */
    public static class DialogConfig extends BaseDialogParams {
        public boolean cancelable = true;
        public CharSequence title;
        public CharSequence message;
        public CharSequence confirmText;
        public CharSequence cancelText;
        public View.OnClickListener confirmListener;
        public View.OnClickListener cancelListener;
        public boolean hideConfirmButton;
        public boolean showCloseButton = true;
        public boolean showTitle = true;
        public boolean centerMessage;
        /**
         * A button tap closes the dialog before its listener runs.
         */
        public boolean dismissOnClick = true;
        public boolean dismissOnTouchOutside;
        public DismissListener dismissListener;
        public CommonDialogProvider provider;

        public static class Builder {
            private final DialogConfig config = new DialogConfig();

            public Builder setTitle(CharSequence title) {
                config.title = title;
                return this;
            }

            public Builder setMessage(CharSequence message) {
                config.message = message;
                return this;
            }

            public Builder setCancelText(CharSequence text) {
                config.cancelText = text;
                return this;
            }

            public Builder setCancelHidden(boolean hidden) {
                config.showCloseButton = !hidden;
                return this;
            }

            public Builder setConfirmText(CharSequence text) {
                config.confirmText = text;
                return this;
            }

            public Builder setConfirmListener(View.OnClickListener listener) {
                config.confirmListener = listener;
                return this;
            }

            public DialogConfig build() {
                return config;
            }

            public void show(DialogManager dialogManager) {
                dialogManager.show(100001, config);
            }
        }
    }

    /**
     * A spinner with a message (view 100002).
     */
    public static class LoadingDialogConfig extends BaseDialogParams {
        public boolean cancelable;
        public CharSequence message;
        public boolean showProgressBar = true;
        /**
         * The window takes neither focus nor touches; they reach what lies below.
         */
        public boolean passThroughTouches;
        public LoadingViewProvider provider;
    }

    /**
     * Downloads url to savePath with a progress bar (view 10004).
     */
    public static class Download extends BaseDialogParams {
        private String url;
        private String savePath;
        private String title;
        private String tips;
        private DownloadCallback callback;
        private DownloadDialogProvider provider;

        public String getUrl() {
            return url;
        }

        public String getSavePath() {
            return savePath;
        }

        public String getTitle() {
            return title;
        }

        public String getTips() {
            return tips;
        }

        public DownloadCallback getCallback() {
            return callback;
        }

        public DownloadDialogProvider getProvider() {
            return provider;
        }

        public interface DownloadCallback {
            void onSuccess();

            void onFailure();
        }

        public static class DownloadRequest {
            private final Download download = new Download();

            public DownloadRequest setUrl(String url) {
                download.url = url;
                return this;
            }

            public DownloadRequest setSavePath(String savePath) {
                download.savePath = savePath;
                return this;
            }

            public DownloadRequest setTitle(String title) {
                download.title = title;
                return this;
            }

            public DownloadRequest setTips(String tips) {
                download.tips = tips;
                return this;
            }

            public DownloadRequest setCallback(DownloadCallback callback) {
                download.callback = callback;
                return this;
            }

            public DownloadRequest setProvider(DownloadDialogProvider provider) {
                download.provider = provider;
                return this;
            }

            /**
             * Shows the download dialog, which starts the download.
             */
            public void start() {
                DialogManager.getInstance().show(10004, download);
            }
        }
    }

    /**
     * The views of a message dialog. The upper-case ids are the built-in layout's, the lower-case
     * ones the popup look's (popup.CommonViewHolder).
     */
    public interface CommonDialogProvider {
        int LAYOUT = R.layout.widget_dialog_common_default;
        int CONTENT_ID = R.id.common_layout_content;
        int CONFIRM_ID = R.id.common_dialog_btn_pos;
        int CANCEL_ID = R.id.common_dialog_btn_neg;
        int MESSAGE_ID = R.id.common_dialog_message;
        int TITLE_ID = R.id.common_dialog_title;

        int layoutId = R.layout.view_popup_common;
        int closeId = R.id.common_dialog_close;
        int titleId = R.id.common_dialog_title;
        int subTitleId = R.id.common_dialog_sub_title;
        int contentId = R.id.common_dialog_message;
        int buttonId = R.id.common_dialog_btn_pos;

        /**
         * Makes the views, laid out for the dialog they will be the content of.
         */
        void attach(ViewGroup parent);

        View getRootView();

        View getContentView();

        TextView getConfirmButton();

        TextView getCancelButton();

        TextView getMessageText();

        TextView getTitleText();

        TextView getSubTitleView();
    }

    public interface LoadingViewProvider {
        int LAYOUT = R.layout.widget_dialog_loading;
        int DIALOG_ID = R.id.common_layout_content;
        int DISMISS_ID = R.id.common_dialog_dismiss_area;
        int MESSAGE_ID = R.id.common_dialog_message;

        int layoutId = R.layout.view_popup_loading;
        int iconId = R.id.common_dialog_icon;
        int titleId = R.id.common_dialog_title;
        int containerId = R.id.common_layout_content;

        void attach(ViewGroup parent);

        View getRootView();

        /**
         * The box; taps on it are kept from the dismiss area.
         */
        View getDialogView();

        /**
         * Taps here close a cancelable dialog.
         */
        View getDismissArea();

        TextView getMessageText();

        View getIconView();
    }

    public interface DownloadDialogProvider {
        int LAYOUT = R.layout.widget_dialog_download;
        int CONTAINER_ID = R.id.common_layout_content;
        int TITLE_ID = R.id.common_dialog_title;
        int PROGRESS_ID = R.id.common_dialog_progress;
        int PERCENT_ID = R.id.common_dialog_percent;
        int TIPS_ID = R.id.common_dialog_tips;

        int layoutId = R.layout.view_popup_progress;
        int containerId = R.id.common_layout_content;
        int titleId = R.id.common_dialog_title;
        int progressId = R.id.common_dialog_progress;
        int buttonId = R.id.common_dialog_btn_pos;
        int messageId = R.id.common_dialog_message;

        void attach(ViewGroup parent);

        View getRootView();

        ViewGroup getContentContainer();

        TextView getTitleText();

        ProgressBar getProgressBar();

        TextView getPercentText();

        TextView getTipsText();
    }
}

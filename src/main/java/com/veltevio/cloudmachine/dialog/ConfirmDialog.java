/*
 * Shows a fixed-size confirmation dialog with no title bar, a prompt and two buttons, and forwards
 * button taps to a ConfirmListener and an HmcpUIListener. The constructor inflates the layout,
 * then sizes and places the window for the given orientation, then looks up the views. After
 * construction, showMessage fills the texts and shows the dialog. While the prompt equals the
 * exit-message string resource, plain dismiss calls are ignored, so a Yes or No tap, which calls
 * super.dismiss directly, is what closes it. dialogType keeps the type passed to the four-argument
 * showMessage.
 */
package com.veltevio.cloudmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.LogUtils;

/**
 * @Description: 自定义对话框
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives Yes taps through onConfirm. No taps reach onCancel only when the prompt is not the
     * exit message.
     */
    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    private static final String TAG = ConfirmDialog.class.getSimpleName();
    // view
    private final View contentView;
    private TextView promptText;
    private Button yesButton;
    private Button noButton;

    private ConfirmListener listener;
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    private Context context;
    private HmcpUIListener exitListener;
    /**
     * exitListener may be null, because onClick checks it before calling onExitQueue.
     */
    public ConfirmDialog(Context context, ScreenOrientation orientation, HmcpUIListener exitListener) {
        super(context, R.style.privilin_hmcp_dialog_style);
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.exitListener = exitListener;
        contentView = View.inflate(context, R.layout.privilin_hmcp_layout_dialog, null);
        if ("cloudphone".equals("tv")) {
            contentView.setFocusable(true);
        }
        setContentView(contentView);
        // initView runs after setContentView because findViewById searches the inflated content;
        // before that the buttons would be null.
        adjustWindow(orientation);

        initView();
    }

    private void initView() {
        LogUtils.i(TAG, "===initView===");
        promptText = (TextView) findViewById(R.id.tvPromptInfo);
        yesButton = (Button) findViewById(R.id.btnYes);
        noButton = (Button) findViewById(R.id.btnNo);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    private void adjustWindow(ScreenOrientation orientation) {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width and height come from dimension resources resolved to pixels and truncated to int.
        layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.privilin_hmcp_common_270dp);
        layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.privilin_hmcp_common_173dp);
        if (orientation == ScreenOrientation.PORTRAIT) {
            layoutParams.gravity = Gravity.BOTTOM;
            // verticalMargin is a fraction of the screen height, for example a dimension of 804 px
            // over a height of 2400 px gives 0.335, which lifts the bottom-anchored dialog by
            // about a third of the screen.
            layoutParams.verticalMargin = context.getResources().getDimension(R.dimen.privilin_hmcp_common_268dp) / ConfigUtil.getScreenHeight(context);
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }
        window.setAttributes(layoutParams);
    }

    private int dialogType;
    /**
     * The type is stored before showing so dismiss can test it later; the three-argument overload
     * leaves any earlier dialogType in place.
     */
    public void showMessage(String msg, String yesBtnStr, String noBtnStr, int type) {
        dialogType = type;
        showMessage(msg, yesBtnStr, noBtnStr);
    }


    public void showMessage(String msg, String yesBtnStr, String noBtnStr) {
        LogUtils.i(TAG, "===show===" + msg + "yes===" + yesBtnStr + "no===" + noBtnStr);
        // Null or empty texts keep whatever the view already held, so a reused dialog can show the
        // previous call's prompt or labels.
        if (promptText != null && !TextUtils.isEmpty(msg)) {
            String format;
            // The two characters backslash and n become a real line break, so a prompt written as
            // one line with that pair shows as two lines.
            format = msg.replace("\\n", "\n");
            promptText.setText(format);
        }
        if (yesButton != null && !TextUtils.isEmpty(yesBtnStr)) {
            String format = yesBtnStr.replace("\\n", "\n");
            yesButton.setText(format);
        }
        if ("cloudphone".equals("tv")) {
            yesButton.setTextColor(context.getResources().getColor(R.color.privilin_hmcp_btn_text_color_dialog));
            noButton.setTextColor(context.getResources().getColor(R.color.privilin_hmcp_btn_text_color_dialog));
            yesButton.requestFocus();
        }
        if (noButton != null && !TextUtils.isEmpty(noBtnStr)) {
            String format = noBtnStr.replace("\\n", "\n");
            noButton.setText(format);
        }
        // Touches outside the dialog do not close it, and show is called even when all three texts
        // were empty.
        setCanceledOnTouchOutside(false);
        this.show();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        LogUtils.i(TAG, "==========onClick=======");
        // After onConfirm the dialog is dismissed below, whatever the prompt text is.
        if (id == R.id.btnYes) {
            if (listener != null)
                listener.onConfirm();
        } else if (id == R.id.btnNo) {
            // With the exit message shown, No skips both callbacks and just closes the dialog;
            // with any other text it calls exitListener.onExitQueue before listener.onCancel.
            if (!promptText.getText().equals(contentView.getResources().getString(R.string.privilin_hmcp_exit_message))) {
                if (exitListener != null)
                    exitListener.onExitQueue();
                if (listener != null)
                    listener.onCancel();
            }
        }
        // super.dismiss bypasses the override below, so the exit-message guard does not stop a
        // button tap from closing the dialog.
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // the exit message can only be closed through the buttons
        if (promptText.getText().equals(contentView.getResources().getString(R.string.privilin_hmcp_exit_message))) {
            // Returning leaves the dialog on screen; Dialog.cancel, used by the back key, also
            // goes through this override.
            return;
        }
        // For any prompt other than the exit message, both branches end in super.dismiss.
        if (dialogType == 7){
            if ("cloudphone".equals("tv")) {
                if (listener != null)
                    listener.onCancel();
            }
            super.dismiss();
        }else {
            super.dismiss();
        }
    }
}

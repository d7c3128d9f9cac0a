/*
 * Sends the user to the phone-binding page or the phone-change page, and reports the outcome
 * through one shared Callback. checkPhoneBinding stores the callback. It opens a page at once when
 * a user is logged in, and otherwise waits for a login result. finishWithPhone and
 * finishWithCancel each fire the stored callback and then drop it. Bind pages register with
 * addListener and removeListener, and removing the last one cancels a flow that has not already
 * finished.
 */
package com.veltevio.cloudmachine.bindgate;

import android.content.Context;
import android.text.TextUtils;

import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.phonebind.BaseBindActivity;
import com.veltevio.cloudmachine.phonebind.BindPhoneActivity;
import com.veltevio.cloudmachine.phonebind.ChangePhoneActivity;

import java.util.ArrayList;
import java.util.List;

public class PhoneBindManager {

    /**
     * Static, so a second checkPhoneBinding call replaces a callback that has not fired yet. It is
     * null again once either finish method has run.
     */
    private static Callback callback;

    private static volatile PhoneBindManager instance;

    private List<BaseBindActivity> listeners = new ArrayList<>();

    private PhoneBindManager() {

    }

    public static PhoneBindManager getInstance() {

        if (instance == null) {
            synchronized (PhoneBindManager.class) {

                if (instance == null) {
                    instance = new PhoneBindManager();
                }
            }
        }

        return instance;
    }

    public void checkPhoneBinding(final Context context, Callback aCallback) {

        callback = aCallback;

        if (UserSession.isLoggedIn()) {
            openBindPage(context);
        } else {

            LoginManager.getInstance().addCallback(new LoginCallback() {
                @Override
                public void onResult(int errorCode, int unreadInfoCount) {
                    // Only error code 0 counts as a successful login. Any other code ends the flow
                    // through onCancel.
                    if (errorCode == 0) {
                        openBindPage(context);
                    } else {
                        finishWithCancel();
                    }
                }
            });
        }
    }

    public void finishWithCancel() {

        if (callback != null) {
            callback.onCancel();
        }

        callback = null;
    }

    public void finishWithPhone(String phone) {

        if (callback != null) {
            callback.onPhoneBound(phone);
        }

        callback = null;
    }

    private void openBindPage(Context context) {

        String phone = UserSession.getInstance().getPhone();
        // A null or empty stored phone means nothing is bound yet, so the bind page opens.
        // Otherwise the change page opens.
        if (TextUtils.isEmpty(phone)) {
            BindPhoneActivity.start(context);
        } else {
            ChangePhoneActivity.start(context);
        }
    }

    public interface Callback {

        void onPhoneBound(String phone);

        void onCancel();
    }

    public void addListener(BaseBindActivity activity) {
        listeners.add(activity);
    }

    public void removeListener(BaseBindActivity activity) {
        listeners.remove(activity);

        // finishWithCancel ignores a callback that is already null. So closing the pages after
        // finishWithPhone has run does not also fire onCancel.
        if (listeners.size() <= 0) {
            finishWithCancel();
        }
    }

}

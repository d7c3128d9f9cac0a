package com.veltevio.cloudmachine.request3;

import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.session.UserSession;

/**
 * Command 3100 requests to the account server (ACCOUNT_SERVICE): an AccountMessage of one type,
 * carrying the logged-in user; every reply is an AccountResponse. Each returns NetManager's answer to
 * the send (false: not sent, no callback).
 */
public class AccountRequest extends ProtoRequestBase {
    public static final int COMMAND = 3100;

    /** The credential saved for an account name (reply user_info.token). */
    public static boolean sendUinQuery(String uin, NetCallback callback) {
        return send(message(10).setUinQuery(AccountProto.UinQuery.newBuilder().setUin(uin)), callback);
    }

    /** Login with account name, key (password) and credential (reply user_info). */
    public static boolean sendLogin(String uin, String key, String credential, NetCallback callback) {
        return send(message(11).setBind(AccountProto.BindRequest.newBuilder()
                .setUin(uin)
                .setKey(key)
                .setCredential(credential == null ? "" : credential)), callback);
    }

    /** Sends an SMS code to the phone for a task: 101 register, 102 bind, 103 reset password, 105 check. */
    public static boolean sendSmsCode(String phone, int task, NetCallback callback) {
        return send(message(12).setSmsCode(AccountProto.SmsCode.newBuilder()
                .setPhone(phone)
                .setTask(task)), callback);
    }

    /** Checks the SMS code the phone got for the task. */
    public static boolean checkSmsCode(String phone, String code, int task, NetCallback callback) {
        return send(message(13).setSmsCode(AccountProto.SmsCode.newBuilder()
                .setPhone(phone)
                .setCode(code)
                .setTask(task)), callback);
    }

    /** The logged-in user's account info (reply type 14 with cloud_info). */
    public static boolean sendAccountInfo(NetCallback callback) {
        return send(message(14), callback);
    }

    /** Registers an account (reply user_info). */
    public static boolean sendRegister(String ref, String password, String mobile, String code,
                                             int channelId, NetCallback callback) {
        return send(message(15).setContact(AccountProto.ContactRequest.newBuilder()
                .setRef(ref == null ? "" : ref)
                .setPassword(password)
                .setMobile(mobile == null ? "" : mobile)
                .setCode(code == null ? "" : code)
                .setChannelId(channelId)), callback);
    }

    /** Changes the password (old one given), or with reset sets it again by mobile and SMS code. */
    public static boolean sendProfileUpdate(String newPassword, String oldPassword, String mobile, String code,
                                            boolean reset, NetCallback callback) {
        return send(message(16).setProfileUpdate(AccountProto.ProfileUpdate.newBuilder()
                .setNewPassword(newPassword)
                .setOldPassword(oldPassword == null ? "" : oldPassword)
                .setMobile(mobile == null ? "" : mobile)
                .setCode(code == null ? "" : code)
                .setReset(reset)), callback);
    }

    private static AccountProto.AccountMessage.Builder message(int type) {
        UserSession session = UserSession.getInstance();
        return AccountProto.AccountMessage.newBuilder()
                .setResult(0)
                .setType(type)
                .setUid(session.getUin())
                .setToken(session.getKey());
    }

    private static boolean send(AccountProto.AccountMessage.Builder message, NetCallback callback) {
        ApiResult.Envelope wrapper = buildRequest(COMMAND, message.build().toByteArray());
        return NetManager.getInstance().sendRequest(AppConfig2.ACCOUNT_SERVICE, wrapper.toByteArray(), callback);
    }
}

/*
 * Process-wide entry point for the cloud phone feature. init does the following: stores the
 * credentials and config provider; copies the non-null callbacks from InitOptions; sets testing
 * mode for server URLs from the debug flag; loads the enable flag; registers the response parser,
 * component manager and float view factory. openActivity then launches CloudMachineActivity and
 * reports an opening event whose channel comes from the config provider, so init has to run first.
 * Other classes read the stored values through the singleton's getters.
 */
package com.veltevio.cloudmachine.sdk;

import android.content.Context;
import android.content.Intent;

import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.component.ComponentManager;
import com.veltevio.cloudmachine.component.ModuleRegistry;
import com.veltevio.cloudmachine.config3.PretenderFlag;
import com.veltevio.cloudmachine.config3.ServerUrls;
import com.veltevio.cloudmachine.fh.FloatViewFactory;
import com.veltevio.cloudmachine.network.RequestManager;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.request2.ActionResponseParser;
import com.veltevio.cloudmachine.ui.CloudMachineActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 对外暴露的接口
 * 1. 初始化
 * 2. 打开云手机界面
 */
public class CloudMachineSdk {
    private String token;
    private String appId;
    private String accountId;
    private String channel;

    private InitOptions.ExitListener exitListener;
    private InitOptions.ExtraCallbacks extras;
    private ConfigProvider configProvider;
    private final AccountManager accountManager = new AccountManager();

    /**
     * Lazily creates the single instance, checking once without the lock and again while holding
     * the class lock.
     */
    public static CloudMachineSdk getInstance() {
        if (INSTANCE == null) {
            synchronized (CloudMachineSdk.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CloudMachineSdk();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns the flag that init loads through PretenderFlag.loadPretenderFlag.
     */
    public boolean isEnabled() {
        return PretenderFlag.isPretender;
    }

    public void init(boolean isDebug, String token, String appId, ConfigProvider configProvider, String channel,
                     String accountId, InitOptions initOptions) {
        ServerUrls.setTestingMode(isDebug);
        PretenderFlag.loadPretenderFlag();

        this.token = token;
        this.appId = appId;
        this.configProvider = configProvider;
        this.accountId = accountId;
        this.channel = channel;

        // Each callback replaces the stored one only when it is non-null, so a later init with
        // missing callbacks keeps the earlier ones.
        if (initOptions != null) {
            if (initOptions.getExitListener() != null) {
                exitListener = initOptions.getExitListener();
            }
            if (initOptions.getExtras() != null) {
                extras = initOptions.getExtras();
            }
        }

        RequestManager.getInstance().register(new ActionResponseParser());

        ComponentManager.getInstance().init(AppContext.getContext());

        ModuleRegistry.getInstance().register(new FloatViewFactory());
    }

    /**
     * 打开云手机
     */
    public void openActivity() {
        Intent intent = new Intent(AppContext.getContext(), CloudMachineActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity,
        // as Android requires.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
        Map<String, String> map = new HashMap<>();
        // This needs the provider passed to init. If none was set, getConfigProvider() returns
        // null and this line fails.
        map.put("channel", "" + getConfigProvider().getConfig().getChannelId());
        map.put("version", AppContext.getVersionName((Context) AppContext.getContext()));
        DataReport.Event event = DataReport.getInstance().newEvent().setImmediate();
        for (Map.Entry<String, String> extra : map.entrySet()) {
            event.addExtra(extra.getKey(), extra.getValue());
        }
        // The event is marked immediate and is sent with code 2000000, carrying the channel and
        // version extras.
        event.report(2000000);
    }

    private static CloudMachineSdk INSTANCE;

    public String getToken() {
        return token;
    }

    public InitOptions.ExitListener getExitListener() {
        return exitListener;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public InitOptions.ExtraCallbacks getExtras() {
        return extras;
    }

    public ConfigProvider getConfigProvider() {
        return configProvider;
    }

    public String getAppId() {
        return appId;
    }
}

/*
 * Static startup wiring for the application, driven by init, which runs each setup step in a fixed
 * order on the calling thread. It sets shared static state such as AppConfig.testMode,
 * ChannelConfig fields and CommonDialogs provider classes. It also registers callbacks with the
 * network, account, analytics and UI libraries that call back into DeviceInfo and ComponentManager
 * when those libraries need them. flushCache and reportChannelId are separate entry points that
 * rely on singletons set up here.
 */
package com.veltevio.cloudmachine;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.veltevio.cloudmachine.request2.ActionResponseParser;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.config.ApkDirs;
import com.veltevio.cloudmachine.core.DebugLog;
import com.veltevio.cloudmachine.core.ErrorReporter;
import com.veltevio.cloudmachine.config2.ServerUrls;
import com.veltevio.cloudmachine.util.BackgroundExecutor;
import com.veltevio.cloudmachine.util.TipsUtil;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.component.ComponentManager;
import com.veltevio.cloudmachine.component.ModuleRegistry;
import com.veltevio.cloudmachine.config.AppConfig;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.config.AppKeys;
import com.veltevio.cloudmachine.config.ChannelConfig;
import com.veltevio.cloudmachine.ipc.DataSource;
import com.veltevio.cloudmachine.request.MessageDecoder;
import com.veltevio.cloudmachine.device.DeviceInfo;
import com.veltevio.cloudmachine.device.ResponseParser;
import com.veltevio.cloudmachine.popup.BasicViewHolder;
import com.veltevio.cloudmachine.popup.CommonViewHolder;
import com.veltevio.cloudmachine.popup.PopupViewFactory;
import com.veltevio.cloudmachine.popup.ProgressViewHolder;
import com.veltevio.cloudmachine.floating.FloatViewFactory;
import com.veltevio.cloudmachine.login.UserStateListener;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.network.NetworkCallback;
import com.veltevio.cloudmachine.network.NetworkListener;
import com.veltevio.cloudmachine.bk.ConfigRegistry;
import com.veltevio.cloudmachine.bk.PhoneParams;
import com.veltevio.cloudmachine.bk.PlaceholderBuilder;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.report.ReportInfoProvider;
import com.veltevio.cloudmachine.network.RequestManager;
import com.veltevio.cloudmachine.sdk.CloudMachineSdk;
import com.veltevio.cloudmachine.sdk.InitOptions;
import com.veltevio.cloudmachine.sdk.ConfigProvider;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.settings2.AboutActivity;
import com.veltevio.cloudmachine.share.config.ShareConfig;
import com.veltevio.cloudmachine.cache.CloudMachineUserManager;
import com.veltevio.cloudmachine.utils.ApkUtil;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class InitManager {

    /**
     * AppContext is set first because later steps, for example initPlaceholderViews, read
     * resources through AppContext.getContext().
     */
    public static void init(final Application application) {

        AppContext.init(application);
        // The stored preference is consulted only when overrideTestEnv is set, and it falls back
        // to the current testMode. The override must happen here, before initNetwork and
        // initAccountSdk pass testMode on.
        if (AppConfig.overrideTestEnv) {
            AppConfig.testMode = PreferenceHelper.getBoolean("TEST_SERVER_CONFIG", AppConfig.testMode);
        }
        Logger.log("InitManager", "当前是否为测试环境：" + AppConfig.testMode);
        DebugLog.init("");

        ErrorReporter.setup(new AppKeys());

        AppConfig.load();

        initNetwork();

        CloudMachineUserManager.getInstance().registerStateListener();

        UserSession.init(application);
        // Copied after AppConfig.load and before DeviceInfo.init, so DeviceInfo starts with the
        // loaded platform value.
        DeviceInfo.platform = AppConfig.platform;
        DeviceInfo.init(application);

        // 统计
        initAnalytics();

        // The toast window callbacks below route views through this manager's view manager.
        ComponentManager.getInstance().init(application);

        /*
         * 注入弹窗模块
         * 注入悬浮窗模块
         */
        ModuleRegistry.getInstance().register(new PopupViewFactory());
        // Registers a popup factory and a floating-view factory in the ModuleRegistry singleton.
        ModuleRegistry.getInstance().register(new FloatViewFactory());

        /*
         * 自定义弹窗布局
         */
        CommonDialogs.loadingProviderClass = BasicViewHolder.class;
        // Classes rather than instances are stored, so CommonDialogs picks the layout holder type
        // for loading, download-progress and common dialogs.
        CommonDialogs.downloadProviderClass = ProgressViewHolder.class;
        CommonDialogs.commonProviderClass = CommonViewHolder.class;

        // toast样式
        ToastUtil2.init(application);
        ToastUtil2.setLayout(R.layout.view_toast);
        // Toast views are added and removed through ComponentManager's view manager instead of the
        // WindowManager in lp. Both methods report success by always returning true.
        ToastUtil2.setWindowCallback(new ToastUtil2.WindowCallback() {
            @Override
            public boolean addView(View view, WindowManager.LayoutParams lp) {
                ComponentManager.getInstance().getViewManager().addView(view, lp);
                return true;
            }

            @Override
            public boolean removeView(View view) {
                ComponentManager.getInstance().getViewManager().removeView(view);
                return true;
            }
        });

        // The authority is produced by formatting authorityFormat with the package name. The
        // English locale keeps the result independent of the device's language settings.
        if(ChannelConfig.authorityFormat.contains("")){
            ChannelConfig.authority = String.format(Locale.ENGLISH, ChannelConfig.authorityFormat, application.getPackageName());
        }

        // These two parsers are registered now; initAccountSdk later adds ActionResponseParser to
        // the same RequestManager.
        RequestManager.getInstance().register(new MessageDecoder());
        RequestManager.getInstance().register(new ResponseParser());
        //设置异常上报错误日志数据接口
        CrashReport.initCrashReport(application, "", false);

        // 空白占位图
        initPlaceholderViews();

        // After push setup, the next step replaces the default uncaught-exception handler with a
        // GlobalExceptionHandler. It wraps whichever default handler exists at that moment, so
        // that handler still runs after the log line.
        initPush(application);
        // 统一崩溃处理
        Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));

        initAccountSdk(application);
        // Share setup receives the launcher icon and AppKeys.appSecret.
        ShareConfig.install(R.drawable.icon_launcher, "", "", "", AppKeys.appSecret);
        // Runs last, so any earlier step that reads ChannelConfig.channel sees the value it had
        // before this assignment.
        initDeviceInfo(application);

    }


    /**
     * The action parser is registered before the SDK is initialised. The SDK then gets the test
     * flag, app name, app id, a header provider and options whose exit listener opens
     * AboutActivity with the context passed to init.
     */
    private static void initAccountSdk(Context context) {
        RequestManager.getInstance().register(new ActionResponseParser());
        CloudMachineSdk.getInstance()
                .init(AppConfig.testMode,
                        context.getString(R.string.app_name),
                        AppKeys.appId,
                        new ConfigProvider() {
                            @Override
                            public ApiResult.UserInfo2 getConfig() {
                                // Uses the same DeviceInfo.buildCommonHead source as the analytics
                                // and network callbacks, so all three send matching common
                                // headers.
                                return DeviceInfo.buildCommonHead();
                            }
                        },
                        "",
                        "",
                        new InitOptions() {
                            @Override
                            public ExitListener getExitListener() {
                                // A new listener object is returned on each call; it only starts
                                // AboutActivity.
                                return new ExitListener() {
                                    @Override
                                    public void onExit() {
                                        AboutActivity.start(context);
                                    }
                                };
                            }

                            @Override
                            public ExtraCallbacks getExtras() {
                                // An anonymous ExtraCallbacks that overrides nothing.
                                return new ExtraCallbacks() {

                                };
                            }
                        });
    }

    /**
     * 初始化推送
     */
    private static void initPush(Context context) {
        Logger.log("InitManager", "");
        // Umeng is configured before the push agent registers with the same context.
        UMConfigure.init(context, "", "demo_market", UMConfigure.DEVICE_TYPE_PHONE, "");
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                Logger.log("InitManager", "");
                Logger.log("InitManager", "deviceToken : " + deviceToken);
            }

            @Override
            public void onFailure(String error, String errorCode) {
                Logger.log("InitManager", "");
                Logger.log("InitManager", "" + error);
                Logger.log("InitManager", "" + errorCode);
            }
        });
        //【可选】需要添加小米厂商通道时调用
        MiPushRegistar.register(context, "", "");
        //【可选】需要添加华为厂商通道时调用
        HuaWeiRegister.register(context);
    }

    /**
     * 初始化默认样式
     */
    private static void initPlaceholderViews() {

        // Configures the shared placeholder style with colors read from resources. It then
        // registers the providers that create its parameter objects.
        PlaceholderBuilder.getInstance()
                .setEnabled(true)
                .setTitleColor(AppContext.getContext().getResources().getColor(R.color.common_text_first))
                .setMessageColor(AppContext.getContext().getResources().getColor(R.color.common_text_third))
                .setButtonColor(AppContext.getContext().getResources().getColor(R.color.common_green))
                .setBackgroundColor(AppContext.getContext().getResources().getColor(android.R.color.white));

        // Each provider builds a new PhoneParams on every call. The first is empty, the second
        // sets the no-data drawable, and the third sets the no-network drawable, refresh label and
        // no-network text. An empty callback, null, DensityUtils.dipToPx's result for 16f, and the
        // primary text color are also passed in.
        ConfigRegistry.getInstance().init(new ConfigRegistry.ConfigProvider() {
                                              @Override
                                              public PhoneParams provide() {
                                                  return new PhoneParams();
                                              }
                                          },
                new ConfigRegistry.ControlProvider() {
                    @Override
                    public PhoneParams provide() {
                        return new PhoneParams()
                                .setType(R.drawable.icon_no_data);
                    }
                },
                new ConfigRegistry.DefaultProvider() {
                    @Override
                    public PhoneParams provide() {
                        return new PhoneParams()
                                .setType(R.drawable.icon_no_net)
                                .setPhoneId(AppContext.getContext().getResources().getString(R.string.common_refresh))
                                .setHeight(AppContext.getContext().getResources().getColor(android.R.color.white))
                                .setWidth(AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.pt_24))
                                .setToken(AppContext.getContext().getResources().getString(R.string.status_no_net));
                    }
                },
                new ConfigRegistry.Callback() {

                },
                null, DensityUtils.dipToPx(AppContext.getContext(), 16f), AppContext.getContext().getResources().getColor(R.color.common_text_first));

    }

    /**
     * 刷新
     */
    public static void flushCache() {
        // 余额
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on BackgroundExecutor, so flushCache returns before the balance request
                // finishes. The activity-popup flag after it is cleared at once, not when this
                // request completes.
                CloudMachineUserManager.getInstance().requestBalance();
            }
        });
        // 活动弹窗标志清空
        TipsUtil.activityShown = false;
    }

    /**
     * Sends one event with ApkDirs.channelId as a string extra. It does not set up DataReport
     * itself; init does that through initAnalytics.
     */
    public static void reportChannelId() {
        DataReport.getInstance()
                .newEvent()
                .addExtra("channelId", String.valueOf(ApkDirs.channelId))
                .report(1000);
    }

    /**
     * 初始化统计
     */
    private static void initAnalytics() {
        // The provider is called by DataReport whenever it needs a header, so the head is built at
        // report time, not at registration.
        ReportInfoProvider provider = new ReportInfoProvider() {
            @Override
            public ApiResult.UserInfo2 getInfo() {
                return DeviceInfo.buildCommonHead();
            }
        };

        // The channel id is turned into a string once, here, at initialisation.
        DataReport.getInstance().init(AppConfig2.reportAppKey,
                "",
                String.valueOf(ApkDirs.channelId),
                provider);
    }

    private static void initNetwork() {
        // The network LoginManager gets test mode and ServerUrls credentials plus two callbacks.
        // Head building is delegated to DeviceInfo at call time, so DeviceInfo.init having run
        // later in init does not matter unless a request is made during startup.
        LoginManager.getInstance().init(AppConfig.testMode, ServerUrls.appId, ServerUrls.appKey, ServerUrls.channel, new NetworkCallback() {
            @Override
            public ApiResult.UserInfo2 getCommonHead() {
                return DeviceInfo.buildCommonHead();
            }

            @Override
            public ApiResult.UserInfo2 getHead(boolean needSid, String userId) {
                return DeviceInfo.buildHead(needSid, userId);
            }
        }, new NetworkListener() {
            @Override
            public void login(Context context, DataSource source) {
                // A different class with the same simple name as the imported LoginManager, hence
                // the qualified name. Login and both state-dispatch methods are forwarded to it
                // unchanged.
                com.veltevio.cloudmachine.user.LoginManager.getInstance().login(context, source);
            }

            @Override
            public void dispatchLoginState(int state, Handler handler, CopyOnWriteArrayList<UserStateListener> listeners) {
                com.veltevio.cloudmachine.user.LoginManager.getInstance().dispatchLoginState(state, handler, listeners);
            }

            @Override
            public void postUserStateChange(int state, Handler handler, CopyOnWriteArrayList<UserStateListener> listeners) {
                com.veltevio.cloudmachine.user.LoginManager.getInstance().postUserStateChange(state, handler, listeners);
            }
        });
    }

    private static void initDeviceInfo(Context context) {
        // The channel is read from the installed package through ApkUtil and kept in
        // ChannelConfig.channel.
        ChannelConfig.channel = ApkUtil.getChannel(context);
        Logger.log("InitManager", "" + ChannelConfig.channel);
    }

}

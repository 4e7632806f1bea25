/*
 * Keeps one process-wide instance that serves the settings of a CDComponentConfigs, plus a send id
 * stored on the instance itself. init stores the application context and replaces the instance.
 * When init has not run, getInstance falls back to an instance with default settings, so callers
 * get empty strings and zeros instead of null. The user setters write through to the configs
 * object that was passed in, so every later getter sees the change.
 */
package com.tormelin.component.core;

import android.app.Application;
import android.content.Context;

/**
 * Holds the app's ids and the current user for the components (HTTP headers, pay, help chat).
 * The user fields change as the user logs in and out.
 */
public class CDComponent {
    /**
     * Set only by init and null before it; CDRouter passes it to each module's init.
     */
    public static Context context;

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile CDComponent instance;

    private final CDComponentConfigs configs;
    private final boolean debug;
    private volatile String sendId = "";

    private CDComponent(CDComponentConfigs configs, boolean debug) {
        this.configs = configs;
        this.debug = debug;
    }

    public static void init(Application application, CDComponentConfigs configs, boolean debug) {
        context = application;
        // init takes no lock and replaces any fallback instance made earlier by getInstance, and
        // values set on that fallback are lost.
        instance = new CDComponent(configs, debug);
    }

    public static CDComponent getInstance() {
        if (instance == null) {
            synchronized (CDComponent.class) {
                if (instance == null) instance = new CDComponent(new CDComponentConfigs(), false);
            }
        }
        return instance;
    }

    public boolean isDebug() { return debug; }

    public String getAppId() { return configs.appId; }

    public String getAppKey() { return configs.appKey; }

    public String getProductX() { return configs.productX; }

    public String getCoreVersion() { return configs.coreVersion; }

    public int getLangId() { return configs.langId; }

    /**
     * The setters change the same configs object that was given to init, so any other holder of
     * that object sees the change too.
     */
    public void setLangId(int langId) { configs.setLangId(langId); }

    public String getChannel() { return configs.channel; }

    public String getGuid() { return configs.guid; }

    public String getXguid() { return configs.xguid; }

    public String getHttpBaseUrl() { return configs.httpBaseUrl; }

    public int getServerProtocolVersion() { return configs.serverProtocolVersion; }

    public String getSid() { return configs.sid; }

    public void setSid(String sid) { configs.setSid(sid); }

    public String getUserId() { return configs.userId; }

    public void setUserId(String userId) { configs.setUserId(userId); }

    public String getUserAccountName() { return configs.userAccountName; }

    public void setUserAccountName(String name) { configs.setUserAccountName(name); }

    public String getUserNickname() { return configs.userNickname; }

    public void setUserNickname(String nickname) { configs.setUserNickname(nickname); }

    public String getUserHeadUrl() { return configs.userHeadUrl; }

    public void setUserHeadUrl(String url) { configs.setUserHeadUrl(url); }

    public String getUserHeadFrameUrl() { return configs.userHeadFrameUrl; }

    public void setUserHeadFrameUrl(String url) { configs.setUserHeadFrameUrl(url); }

    public String getSendId() { return sendId; }

    /**
     * null is stored as "", matching the orEmpty rule in CDComponentConfigs.
     */
    public void setSendId(String sendId) { this.sendId = sendId == null ? "" : sendId; }
}

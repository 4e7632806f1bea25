/*
 * Holds settings as package-private fields that CDComponent reads directly. Every setter returns
 * this, so calls can be chained, and each String setter turns null into "" through orEmpty, so the
 * String fields never hold null. The int fields keep 0 until they are set. CDComponent also calls
 * the sid and user setters after init.
 */
package com.tormelin.component.core;

/**
 * The app's ids, user and server settings handed to {@link CDComponent#init}.
 */
public class CDComponentConfigs {
    /**
     * All String fields start as "" so they match what orEmpty stores for null.
     */
    String appId = "";
    String appKey = "";
    String productX = "";
    String coreVersion = "";
    /**
     * langId and serverProtocolVersion stay 0 until set.
     */
    int langId;
    String channel = "";
    String guid = "";
    String xguid = "";
    String sid = "";
    String userId = "";
    String userAccountName = "";
    String userNickname = "";
    String userHeadUrl = "";
    String userHeadFrameUrl = "";
    String httpBaseUrl = "";
    int serverProtocolVersion;

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public CDComponentConfigs setAppId(String appId) { this.appId = orEmpty(appId); return this; }

    public CDComponentConfigs setAppKey(String appKey) { this.appKey = orEmpty(appKey); return this; }

    public CDComponentConfigs setProductX(String productX) { this.productX = orEmpty(productX); return this; }

    public CDComponentConfigs setCoreVersion(String coreVersion) { this.coreVersion = orEmpty(coreVersion); return this; }

    /**
     * Int values are stored as given, with no range check.
     */
    public CDComponentConfigs setLangId(int langId) { this.langId = langId; return this; }

    public CDComponentConfigs setChannel(String channel) { this.channel = orEmpty(channel); return this; }

    public CDComponentConfigs setGuid(String guid) { this.guid = orEmpty(guid); return this; }

    public CDComponentConfigs setXguid(String xguid) { this.xguid = orEmpty(xguid); return this; }

    public CDComponentConfigs setSid(String sid) { this.sid = orEmpty(sid); return this; }

    public CDComponentConfigs setUserId(String userId) { this.userId = orEmpty(userId); return this; }

    public CDComponentConfigs setUserAccountName(String name) { this.userAccountName = orEmpty(name); return this; }

    public CDComponentConfigs setUserNickname(String nickname) { this.userNickname = orEmpty(nickname); return this; }

    public CDComponentConfigs setUserHeadUrl(String url) { this.userHeadUrl = orEmpty(url); return this; }

    public CDComponentConfigs setUserHeadFrameUrl(String url) { this.userHeadFrameUrl = orEmpty(url); return this; }

    public CDComponentConfigs setHttpBaseUrl(String url) { this.httpBaseUrl = orEmpty(url); return this; }

    public CDComponentConfigs setServerProtocolVersion(int version) { this.serverProtocolVersion = version; return this; }
}

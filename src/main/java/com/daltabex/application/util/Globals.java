/*
 * Holds the running app's session, user, device and warlock values in one lazily created instance.
 * Callers reach it through getInstance and then read or overwrite each value through its plain
 * getter and setter. The tests read it back to check what a log-in or a language change left in
 * memory.
 */
package com.daltabex.application.util;

/**
 * In-memory state of the running app: the session, the user, this device and the teller being
 * viewed. Fields start empty (the language as "tr"), never null.
 */
public class Globals {

    /**
     * Created on the first getInstance call and then returned by every later one, so all callers
     * share the same field values.
     */
    private static Globals instance;

    /**
     * Stays "tr" until setLanguage replaces it; LanguageAndTermsTest expects "ru" here after
     * Russian is chosen on Splash.
     */
    private String language = "tr";
    /**
     * LoginTest compares this with the session key that Prefs keeps after a log-in, and with the
     * key the stub store maps to the user.
     */
    private String sessionKey = "";
    private String userId = "";
    private String userName = "";
    private String deviceId = "";
    private String installationId = "";
    private String gmail = "";
    private String simId = "";
    private String operator = "";
    private String warlockName = "";
    private String warlockid = "";

    /**
     * Synchronized so that two threads calling at once cannot each pass the null check and create
     * separate instances.
     */
    public static synchronized Globals getInstance() {
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }

    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getSessionKey() { return sessionKey; }
    public void setSessionKey(String sessionKey) { this.sessionKey = sessionKey; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getInstallationId() { return installationId; }
    public void setInstallationId(String installationId) { this.installationId = installationId; }
    public String getGmail() { return gmail; }
    public void setGmail(String gmail) { this.gmail = gmail; }
    public String getSimId() { return simId; }
    public void setSimId(String simId) { this.simId = simId; }
    public String getOperator() { return operator; }
    public void setOperator(String operator) { this.operator = operator; }
    public String getWarlockName() { return warlockName; }
    public void setWarlockName(String warlockName) { this.warlockName = warlockName; }
    public String getWarlockid() { return warlockid; }
    public void setWarlockid(String warlockid) { this.warlockid = warlockid; }
}

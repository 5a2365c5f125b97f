/*
 * Keeps the signed-in user, app settings and several date and comment string pairs in one private
 * SharedPreferences file. Reads go through a per-instance handle, and writes go through a single
 * static editor that each constructor call replaces. Every setter commits synchronously right
 * after its put, so the value is on disk when the call returns. Two setters also copy their value
 * into Globals. logOut blanks the session fields, then signs out of Facebook and drops the
 * Firebase topic tied to the user id.
 */
package com.daltabex.application.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessaging;

@SuppressLint("CommitPrefEdits")
public class Prefs
{
    Context _context;
    private static final String PREF_NAME = "myPrefs";
    private static final String USER_ID = "userId";
    private static final String PIC_URL = "picUrl";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String USER_NAME = "userName";
    private static final String LANGUAGE = "lang";
    private static final String INSTALLATION_ID = "daltabexInstallationId";
    private static final String CAN_SEE_WALL = "canSeeWall";
    private static final String SABRINA_LAST_DATE = "sabrinaLastDate";
    private static final String SABRINA_COMMENT = "sabrinaComment";
    private static final String GULLU_LAST_DATE = "gulluLastDate";
    private static final String GULLU_COMMENT = "gulluComment";
    private static final String TARIK_LAST_DATE = "tarikLastDate";
    private static final String TARIK_COMMENT = "tarikComment";
    private static final String SESSION_KEY = "session_key";
    private static final String USER_VIP = "userVip";
    private static final String CREDIT = "credit";
    /**
     * Zero is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;
    SharedPreferences pref;
    /**
     * Static, so it is shared by every Prefs and by the static logOut; whichever constructor ran
     * last supplies it, and all of them point at the same file.
     */
    static SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public Prefs(Context context)
    {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // logOut depends on this assignment, so some Prefs must be constructed before logOut is
        // called.
        editor = pref.edit();
    }

    /**
     * Only the picture, session key, name, id, wall flag and VIP fields are reset. Language,
     * installation id, credit, the first-launch flag and the date and comment pairs survive a
     * logout.
     */
    public static void logOut()
    {
        // The in-memory session key is cleared along with the stored one, so code reading Globals
        // also sees the user as logged out.
        Globals.getInstance().setSessionKey("");
        editor.putString(PIC_URL, "");
        // This writes an empty string, not a removal, so getSessionKey returns "" after logout
        // rather than its null default.
        editor.putString(SESSION_KEY, "");
        editor.putString(USER_NAME, "");
        editor.putString(USER_ID, "");
        editor.putBoolean(CAN_SEE_WALL, false);
        editor.putString(USER_VIP, "");
        // Local state is committed before the two remote sign-outs. Each of those catches and logs
        // its own failure, so neither can block the other or undo the cleared fields. The Firebase
        // topic uses Globals' user id, because the stored one has just been blanked.
        editor.commit();

        //FACEBOOK LOGOUT
        try { LoginManager.getInstance().logOut(); }catch (Exception e) {Log.e("Logout", "Facebook Error");}

        //REMOVE FIREBASE SUBSCRIPTIONS
        try{FirebaseMessaging.getInstance().unsubscribeFromTopic("kullanici_id." + Globals.getInstance().getUserId());}catch (Exception e){Log.e("Logout", "Firebase Error");}
    }

    /**
     * Defaults to true when the key was never written, so a fresh install counts as a first launch
     * until setFirstTimeLaunch(false) is called.
     */
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }
    public String getPicUrl() {
        return pref.getString(PIC_URL, "");
    }

    public void setPicUrl(String sPicUrl) {
        editor.putString(PIC_URL, sPicUrl);
        editor.commit();
    }
    public String getUserId() {
        return pref.getString(USER_ID, "");
    }

    public void setUserId(String sUserId) {
        editor.putString(USER_ID, sUserId);
        editor.commit();
    }
    public String getSessionKey() {
        // A null default separates "never logged in" from "logged out", which stores an empty
        // string.
        return pref.getString(SESSION_KEY, null);
    }

    public void setSessionKey(String sSessionKey) {
        editor.putString(SESSION_KEY, sSessionKey);
        editor.commit();
    }
    public String getUserName() {
        return pref.getString(USER_NAME, "");
    }

    public void setUserName(String sName) {
        editor.putString(USER_NAME, sName);
        editor.commit();
    }
    /**
     * Credit is kept as text, so callers parse it themselves; it is empty when unset.
     */
    public String getCredit() {
        return pref.getString(CREDIT, "");
    }

    public void setCredit(String sName) {
        editor.putString(CREDIT, sName);
        editor.commit();
    }
    public Boolean canSeeWall() {
        return pref.getBoolean(CAN_SEE_WALL, false);
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing inside
     * putBoolean.
     */
    public void setCanSeeWall(Boolean sCanSee) {
        editor.putBoolean(CAN_SEE_WALL, sCanSee);
        editor.commit();
    }
    public String getUserVip() {
        return pref.getString(USER_VIP, "");
    }

    public void setUserVip(String sUser) {
        editor.putString(USER_VIP, sUser);
        editor.commit();
    }

    /**
     * The date and comment pairs store whatever strings callers pass, with no format check, and
     * read back "" until first written.
     */
    public String getGulluLastDate() {
        return pref.getString(GULLU_LAST_DATE, "");
    }

    public void setGulluLastDate(String sDate) {
        editor.putString(GULLU_LAST_DATE, sDate);
        editor.commit();
    }
    public String getGulluComment() {
        return pref.getString(GULLU_COMMENT, "");
    }

    public void setGulluComment(String sComment) {
        editor.putString(GULLU_COMMENT, sComment);
        editor.commit();
    }
    public String getSabrinaLastDate() {
        return pref.getString(SABRINA_LAST_DATE, "");
    }

    public void setSabrinaLastDate(String sDate) {
        editor.putString(SABRINA_LAST_DATE, sDate);
        editor.commit();
    }
    public String getSabrinaComment() {
        return pref.getString(SABRINA_COMMENT, "");
    }

    public void setSabrinaComment(String sComment) {
        editor.putString(SABRINA_COMMENT, sComment);
        editor.commit();
    }
    public String getTarikLastDate() {
        return pref.getString(TARIK_LAST_DATE, "");
    }

    public void setTarikLastDate(String sDate) {
        editor.putString(TARIK_LAST_DATE, sDate);
        editor.commit();
    }
    public String getTarikComment() {
        return pref.getString(TARIK_COMMENT, "");
    }

    public void setTarikComment(String sComment) {
        editor.putString(TARIK_COMMENT, sComment);
        editor.commit();
    }

    public String getLanguage() {
        // Falls back to "tr" when no language was ever saved. Reading does not update Globals;
        // only setLanguage does.
        return pref.getString(LANGUAGE, "tr");
    }

    public void setLanguage(String sLang) {
        // Globals is updated before the commit, so in-memory code sees the new language even if
        // the write fails.
        Globals.getInstance().setLanguage(sLang);
        editor.putString(LANGUAGE, sLang);
        editor.commit();
    }

    public String getInstallationId() {
        return pref.getString(INSTALLATION_ID, "");
    }

    public void setInstallationId(String sInst) {
        // Mirrors the id into Globals first, like setLanguage, so the running app and the stored
        // copy agree.
        Globals.getInstance().setInstallationId(sInst);
        editor.putString(INSTALLATION_ID, sInst);
        editor.commit();
    }
}

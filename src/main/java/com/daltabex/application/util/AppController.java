package com.daltabex.application.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class AppController extends Application {

    public static final String TAG = "AppController";

    public Context context = this;

    /**
     * Returns null until onCreate has run, because mInstance is only assigned there.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialisation of the Application's preferences
        // The boolean InitialRun is set to true when the app is run for the first time
        SharedPreferences preferences = getSharedPreferences(
                "InitialRun",
                Context.MODE_PRIVATE
        );
        // Writes the flag only when the key is absent, so a value stored later by other code
        // survives every restart.
        if (!preferences.contains("InitialRun")) {
            preferences.edit().putBoolean("InitialRun", true).apply();
        }

        // Initialisation of the AppController
        mInstance = this;

        // Initialisation of Utils
        Utils.initialize(this);

        // The device and installation ids that the login and registration requests send
        Prefs prefs = new Prefs(this);
        if (prefs.getInstallationId().equals("")) {
            prefs.setInstallationId(java.util.UUID.randomUUID().toString());
        }
        Globals.getInstance().setInstallationId(prefs.getInstallationId());
        Globals.getInstance().setDeviceId(android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID));
    }
}

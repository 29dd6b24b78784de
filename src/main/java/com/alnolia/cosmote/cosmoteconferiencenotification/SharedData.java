/*
 * Reads and writes the app's persisted values (conference id, registration id, badge count, device
 * UUID, auth token, registered role and the isAmbaEvent flag) in the default SharedPreferences. It
 * also reports fixed app and device identifiers and the installed version code. Every accessor
 * goes through the static context, so that field must be assigned before the first call. Setters
 * write with apply, so the next getter sees the new value at once while the disk write finishes in
 * the background.
 */
package com.alnolia.cosmote.cosmoteconferiencenotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class SharedData {

    /**
     * These are process-wide flags held only in memory; unlike the preference-backed values below,
     * they return to these starting values whenever the process starts again.
     */
    public static boolean mainScreenJustOpened = true;
    public static boolean appHasJustOpened = true;
    public static boolean navFromHome = false;

    /**
     * Must be assigned before any method here runs, since every accessor reaches preferences or
     * the package manager through it.
     */
    public static Context context;


    /**
     * A missing key yields the empty-string default.
     */
    public static String getConfid() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("confid","");
    }

    public static void setConfid(String confid) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("confid",confid).apply();
    }


    public static boolean isAmbaEvent() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isAmbaEvent",false);
    }

    public static void setIsAmbaEvent(boolean isAmba) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isAmbaEvent",isAmba).apply();
    }


    public static String getRegid() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("regid","");
    }

    public static void setRegid(String regid) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("regid",regid).apply();
    }


    /**
     * Defaults to 0 when no count has been stored.
     */
    public static int getBadgeNumber() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("badgeNumber",0);
    }

    public static void setBadgeNumber(int badgeNumber) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("badgeNumber",badgeNumber).apply();
    }

    /**
     * A value written by setUUID always wins, and the older udid key is read only while uuid is
     * missing or empty; storing an empty string through setUUID therefore makes the older value
     * come back.
     */
    public static String getUUID() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = prefs.getString("uuid","");

        if(uuid.isEmpty()) {
            //Fall back to the older 'udid' key
            uuid = prefs.getString("udid","");
        }

        return uuid;
    }

    public static void setUUID(String uuid) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("uuid",uuid).apply();
    }


    public static String getAuthToken() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("authToken","");
    }

    public static void setAuthToken(String authToken) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("authToken",authToken).apply();
    }



    public static String getRegisteredRole() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("registeredRole","");
    }

    public static void setRegisteredRole(String registeredRole) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("registeredRole",registeredRole).apply();
    }

    /**
     * Returns the versionCode of this app's own installed package; a NameNotFoundException is
     * rethrown as a RuntimeException, so callers need no checked handling.
     */
    public static int getAppVersion() {

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * This and getDeviceType are fixed identifiers with no stored state and no use of context.
     */
    public static String getAppID() {
        return "ambassadors";
    }

    public static String getDeviceType() {
        return "android";
    }

}

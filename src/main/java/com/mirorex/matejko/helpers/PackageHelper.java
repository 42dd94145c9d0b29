/*
 * Shared static constants: a debug logging switch, a log prefix, a version label and the package
 * names that other classes look up and compare against.
 */
package com.mirorex.matejko.helpers;

public class PackageHelper {
    /**
     * Utils.log writes nothing while this is false.
     */
    public static Boolean DEBUGGING = true;
    public static String LOG_TAG = "MATEJKO: ";

    public static String versionName = "1.0";

    public static String PG_XPOSED_INSTALLER = "de.robv.android.xposed.installer";
    public static String PG_MATEJKO = "com.mirorex.matejko";
    public static String PG_UNLOCKER = "com.mirorex.matejkoprounlocker";

    public static String androidFramework = "android";
    public static String SystemUI = "com.android.systemui";
    public static String Settings = "com.android.settings";
    public static String smsAPP = "com.android.mms";
}

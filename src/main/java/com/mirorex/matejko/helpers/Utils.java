/*
 * Static helpers shared by the activities; the only state is the read-only class allow-list.
 * isProInstalled builds on appInstalledOrNot and adds an installer check on top. The preference
 * loader reads a serialized map through a stream whose class resolution is limited to that
 * allow-list. It then writes each supported value into the given preferences in one commit.
 */
package com.mirorex.matejko.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.WindowManager;

import de.robv.android.xposed.XposedBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Utils {

    /**
     * Allow-list for resolveClass below: any class outside it, including one nested inside the
     * map, aborts the read with InvalidClassException. Number is listed because Integer, Long and
     * Float also send their superclass descriptor. A map holding a Double or any other type
     * therefore fails as a whole.
     */
    private static final Set<String> PREFERENCE_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.HashMap",
            "java.util.LinkedHashMap",
            "java.util.HashSet",
            "java.util.LinkedHashSet",
            "java.lang.String",
            "java.lang.Boolean",
            "java.lang.Number",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float"));

    /**
     * With addTAG, the message "x" is logged as "MATEJKO: x"; nothing is logged at all while
     * DEBUGGING is false.
     */
    public static void log(String message, boolean addTAG) {
        if (PackageHelper.DEBUGGING)
            XposedBridge.log(addTAG ? PackageHelper.LOG_TAG + message : message);
    }


    public static void setStatusBarTranslucent(boolean makeTranslucent, Activity a) {
        if (makeTranslucent) {
            a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Returns true when getPackageInfo finds the package named by uri and false when it throws
     * NameNotFoundException; uri holds a package name, not a URI.
     */
    public static boolean appInstalledOrNot(Context ctx, String uri) {
        PackageManager pm = ctx.getPackageManager();
        boolean app_installed = false;
        try {
            PackageInfo info = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.fillInStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Copies in 1024-byte chunks and overwrites any existing target; both streams are closed even
     * on failure. IOExceptions are only printed to standard output, and there is no return value.
     */
    public static void copyFile(String filepath, String storefilepath) {
        try {
            File f1 = new File(filepath);
            File f2 = new File(storefilepath);
            try (InputStream in = new FileInputStream(f1);
                 OutputStream out = new FileOutputStream(f2)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            System.out.println("File copied.");
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Replaces all of prefs with the map in file. clear() and the puts share one editor, so
     * nothing changes unless the whole map is read. Returns true only after commit has been
     * called.
     */
    public static boolean loadSharedPreferencesFromFile(SharedPreferences prefs, String file) {
        boolean res = false;
        ObjectInputStream input = null;
        try {
            File savedFile = new File(file);
            input = new ObjectInputStream(new FileInputStream(savedFile)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!PREFERENCE_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in preferences file");
                    }
                    return super.resolveClass(desc);
                }
            };
            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.clear();
            @SuppressWarnings("unchecked")
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();

                // Values of other types, such as sets, are skipped and stay cleared.
                if (v instanceof Boolean)
                    prefEdit.putBoolean(key, (Boolean) v);
                else if (v instanceof Float)
                    prefEdit.putFloat(key, (Float) v);
                else if (v instanceof Integer)
                    prefEdit.putInt(key, (Integer) v);
                else if (v instanceof Long)
                    prefEdit.putLong(key, (Long) v);
                else if (v instanceof String)
                    prefEdit.putString(key, ((String) v));
            }
            prefEdit.commit();
            res = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * True only when the unlocker package is installed and the package manager reports a non-empty
     * installer name for it. Any exception while reading the installer leaves the second flag
     * false.
     */
    public static boolean isProInstalled(Context context) {
        boolean isPro = appInstalledOrNot(context, PackageHelper.PG_UNLOCKER);
        boolean isPlaySotre = false;
        try {
            String installer = context.getPackageManager().getInstallerPackageName(PackageHelper.PG_UNLOCKER);
            if (!TextUtils.isEmpty(installer)) {
                isPlaySotre = true;
            } else {
                isPlaySotre = false;
            }
        } catch (Throwable e) {
            e.fillInStackTrace();
        }
        System.out.println("Is Pro Instaled ? " + isPro + "   is Play Store ?  " + isPlaySotre);
        if (isPlaySotre && isPro) {
            return true;
        } else {
            return false;
        }
    }

    public static void setEnabled(Preference pref, Boolean bool) {
        pref.setEnabled(bool);
    }

}

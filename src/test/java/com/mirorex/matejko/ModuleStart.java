package com.mirorex.matejko;

import android.content.res.XResForwarder;
import android.content.res.XResources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Environment;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * The module's start: does the Xposed framework's part and no more. It places the given preferences
 * file where the module reads it, loads the class that assets/xposed_init names, calls initZygote
 * with the built resource package as the module's path, then handleInitPackageResources for three
 * packages, and prints the log and every replacement registered. Run it with:
 * mvn -q test -Dtest=ModuleStart -Dprefs=FILE (by default src/test/resources/example_preferences.xml)
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleStart {

    /** Where the module reads the app's preferences; on a device the app's own file lies there. */
    static final File PREFERENCES = new File(Environment.getDataDirectory(),
            "data/com.mirorex.matejko/shared_prefs/com.mirorex.matejko_preferences.xml");

    /** Loads the module as the framework does and calls its initZygote. */
    static Object loadModule() throws Throwable {
        String className;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("xposed_init")))) {
            className = in.readLine().trim();
        }
        Object module = Class.forName(className).newInstance();
        IXposedHookZygoteInit.StartupParam startupParam = new IXposedHookZygoteInit.StartupParam();
        startupParam.modulePath = "target/matejko.ap_";
        ((IXposedHookZygoteInit) module).initZygote(startupParam);
        return module;
    }

    /** Hands the module one package's resources, as the framework does when that package loads them. */
    static XResources initPackageResources(Object module, String packageName) throws Throwable {
        XC_InitPackageResources.InitPackageResourcesParam resparam = new XC_InitPackageResources.InitPackageResourcesParam();
        resparam.packageName = packageName;
        resparam.res = new XResources(packageName);
        ((IXposedHookInitPackageResources) module).handleInitPackageResources(resparam);
        return resparam.res;
    }

    @Test
    public void start() throws Throwable {
        PREFERENCES.getParentFile().mkdirs();
        Files.copy(new File(System.getProperty("prefs", "src/test/resources/example_preferences.xml")).toPath(), PREFERENCES.toPath(), StandardCopyOption.REPLACE_EXISTING);
        XResources.getSystemWideReplacements().clear();
        Object module = loadModule();
        print("system-wide", XResources.getSystemWideReplacements());
        for (String packageName : new String[]{"com.android.systemui", "com.android.mms", "com.android.settings"})
            print(packageName, initPackageResources(module, packageName).getReplacements());
        System.out.println("log:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Xposed"))
            System.out.println("  " + item.msg);
    }

    private static void print(String where, Map<String, Object> replacements) throws Throwable {
        System.out.println(where + ":");
        for (Map.Entry<String, Object> e : replacements.entrySet()) {
            Object value = e.getValue();
            String shown;
            if (value instanceof XResForwarder) {
                XResForwarder forwarder = (XResForwarder) value;
                shown = "module's " + forwarder.getResources().getResourceName(forwarder.getId());
            } else if (value instanceof XResources.DrawableLoader) {
                InsetDrawable drawable = (InsetDrawable) ((XResources.DrawableLoader) value).newDrawable(null, 0);
                GradientDrawable shape = (GradientDrawable) drawable.getDrawable();
                shown = String.format("rounded drawable #%08X, corner radius %.0f px", shape.getColor().getDefaultColor(), shape.getCornerRadius());
            } else {
                shown = String.format("#%08X", value);
            }
            System.out.println("  " + e.getKey() + " = " + shown);
        }
    }
}

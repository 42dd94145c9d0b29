// Stand-in for the Xposed framework's XResources (not served by any registry): the resources of one
// app package, on which the module registers replacements; only the members the module calls, and
// the lists of what is registered, which the host reads.
package android.content.res;

import android.graphics.drawable.Drawable;

import java.util.LinkedHashMap;
import java.util.Map;

public class XResources {

    private static final Map<String, Object> systemWideReplacements = new LinkedHashMap<>();

    private final String packageName;
    private final Map<String, Object> replacements = new LinkedHashMap<>();

    public XResources(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Replaces the resource pkg:type/name of this package by a value, an XResForwarder or a
     * DrawableLoader. A package's resources hold no other package's names.
     */
    public void setReplacement(String pkg, String type, String name, Object replacement) {
        if (!pkg.equals(packageName))
            throw new Resources.NotFoundException(pkg + ":" + type + "/" + name + " is not in " + packageName);
        replacements.put(pkg + ":" + type + "/" + name, replacement);
    }

    /** Replaces the framework resource pkg:type/name in every app. */
    public static void setSystemWideReplacement(String pkg, String type, String name, Object replacement) {
        systemWideReplacements.put(pkg + ":" + type + "/" + name, replacement);
    }

    /** What is registered on these resources, by pkg:type/name, in order. */
    public Map<String, Object> getReplacements() {
        return replacements;
    }

    /** What is registered system-wide, by pkg:type/name, in order. */
    public static Map<String, Object> getSystemWideReplacements() {
        return systemWideReplacements;
    }

    /** Makes a drawable each time the replaced drawable is loaded. */
    public static abstract class DrawableLoader {
        public abstract Drawable newDrawable(XResources res, int id) throws Throwable;
    }
}

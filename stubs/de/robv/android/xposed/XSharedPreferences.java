// Stand-in for the Xposed framework's XSharedPreferences (not served by any registry): reads an app's
// SharedPreferences XML file from another process; only the members the module calls.
package de.robv.android.xposed;

import android.os.Environment;

import com.android.internal.util.XmlUtils;

import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class XSharedPreferences {

    private final File file;
    private Map<String, ?> map;
    private long loadedModified, loadedSize;

    public XSharedPreferences(File prefFile) {
        file = prefFile;
        reload();
    }

    /** The package's default preferences, PACKAGE_preferences.xml in its data folder. */
    public XSharedPreferences(String packageName) {
        this(new File(Environment.getDataDirectory(), "data/" + packageName + "/shared_prefs/" + packageName + "_preferences.xml"));
    }

    /** Reads the file again; a missing or unreadable file gives no values. */
    public synchronized void reload() {
        loadedModified = file.lastModified();
        loadedSize = file.length();
        try (InputStream in = new FileInputStream(file)) {
            map = XmlUtils.readMapXml(in);
        } catch (FileNotFoundException e) {
            map = new HashMap<>();
        } catch (XmlPullParserException | IOException e) {
            XposedBridge.log("Cannot read " + file + ": " + e);
            map = new HashMap<>();
        }
    }

    /** Whether the file was changed since it was last read. */
    public synchronized boolean hasFileChanged() {
        return file.lastModified() != loadedModified || file.length() != loadedSize;
    }

    /** Makes the file readable by all users, so that other apps' processes can read it. */
    public boolean makeWorldReadable() {
        return file.exists() && file.setReadable(true, false);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        Boolean v = (Boolean) map.get(key);
        return v != null ? v : defValue;
    }

    public synchronized int getInt(String key, int defValue) {
        Integer v = (Integer) map.get(key);
        return v != null ? v : defValue;
    }
}

// Stand-in for the Xposed framework's XModuleResources (not served by any registry): the module's own
// resources, read from its APK, whose ids can be forwarded to another package's resources.
package android.content.res;

public class XModuleResources extends Resources {

    private XModuleResources(AssetManager assets) {
        super(assets, null, null);
    }

    public static XModuleResources createInstance(String path, XResources origRes) {
        AssetManager assets = new AssetManager();
        assets.addAssetPath(path);
        return new XModuleResources(assets);
    }

    /** Stands for the module's resource id wherever a replacement is registered. */
    public XResForwarder fwd(int id) {
        return new XResForwarder(this, id);
    }
}

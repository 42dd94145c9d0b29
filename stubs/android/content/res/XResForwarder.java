// Stand-in for the Xposed framework's XResForwarder (not served by any registry): a resource of the
// module's, by its resources and id, handed on as a replacement.
package android.content.res;

public class XResForwarder {

    private final Resources resources;
    private final int id;

    public XResForwarder(Resources resources, int id) {
        this.resources = resources;
        this.id = id;
    }

    public Resources getResources() {
        return resources;
    }

    public int getId() {
        return id;
    }
}

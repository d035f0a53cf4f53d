// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Mesh: one submesh with an Appearance; no geometry is drawn.
package javax.microedition.m3g;

public class Mesh extends Node {
    private Appearance appearance = new Appearance();

    Mesh() {
    }

    public Appearance getAppearance(int index) {
        checkIndex(index);
        return appearance;
    }

    public void setAppearance(int index, Appearance appearance) {
        checkIndex(index);
        this.appearance = appearance;
    }

    /** A new Mesh with no parent, the same user ID and its own Appearance. */
    public Object3D duplicate() {
        Mesh copy = new Mesh();
        copy.setUserID(getUserID());
        return copy;
    }

    private static void checkIndex(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("submesh index " + index + ": this mesh has one");
        }
    }
}

// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Group: keeps its children in a Vector.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private final Vector children = new Vector();

    Group() {
    }

    /** Like real M3G: a node that already has a parent must be removed from it first. */
    public void addChild(Node child) {
        if (child == null) {
            throw new NullPointerException("child is null");
        }
        if (child == this || child.parent != null) {
            throw new IllegalArgumentException("child already has a parent or is this group");
        }
        children.addElement(child);
        child.parent = this;
    }

    /** A node that is not a child of this group is ignored. */
    public void removeChild(Node child) {
        if (child != null && children.removeElement(child)) {
            child.parent = null;
        }
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++) {
            found = ((Node) children.elementAt(i)).find(userID);
        }
        return found;
    }
}

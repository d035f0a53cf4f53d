// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Node: keeps its parent; nothing is rendered.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    /** Set and cleared by Group.addChild / Group.removeChild. */
    Node parent;

    Node() {
    }

    public void setRenderingEnable(boolean enable) {
    }

    public Node getParent() {
        return parent;
    }
}

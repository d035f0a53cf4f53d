// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Material: keeps no colour, as nothing is drawn.
package javax.microedition.m3g;

public class Material extends Object3D {
    public Material() {
    }

    public void setColor(int target, int argb) {
    }
}

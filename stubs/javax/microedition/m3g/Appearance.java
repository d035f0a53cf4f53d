// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Appearance: keeps nothing, as nothing is drawn.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    public Appearance() {
    }

    public void setMaterial(Material material) {
    }

    public void setTexture(int index, Texture2D texture) {
    }
}

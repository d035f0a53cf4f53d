// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Image2D: keeps no pixels, as nothing is drawn.
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public Image2D(int format, Object image) {
    }
}

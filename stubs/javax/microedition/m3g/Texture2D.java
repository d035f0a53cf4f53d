// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Texture2D: textures nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    public Texture2D(Image2D image) {
    }
}

// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Background: only its colour is drawn, never its image.
package javax.microedition.m3g;

public class Background extends Object3D {
    private int color;

    public Background() {
    }

    public void setImageMode(int modeX, int modeY) {
    }

    public void setImage(Image2D image) {
    }

    /** ARGB clear colour, black by default; Graphics3D.render fills with it. */
    public int getColor() {
        return color;
    }
}

// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Transformable: keeps the translation only.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private float tx, ty, tz;

    Transformable() {
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
    }

    public void getTranslation(float[] xyz) {
        xyz[0] = tx;
        xyz[1] = ty;
        xyz[2] = tz;
    }

    public void setTranslation(float x, float y, float z) {
        tx = x;
        ty = y;
        tz = z;
    }

    public void translate(float x, float y, float z) {
        tx += x;
        ty += y;
        tz += z;
    }

    public void preRotate(float angle, float ax, float ay, float az) {
    }

    public void setScale(float sx, float sy, float sz) {
    }

    public void setTransform(Transform transform) {
    }
}

// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Transform: keeps no matrix, as nothing reads it back.
package javax.microedition.m3g;

public class Transform {
    public Transform() {
    }

    public void set(float[] matrix) {
    }
}

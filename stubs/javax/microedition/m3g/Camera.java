// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Camera: keeps its perspective projection.
package javax.microedition.m3g;

public class Camera extends Node {
    /** The value of the real Camera.PERSPECTIVE. */
    private static final int PERSPECTIVE = 50;

    private float fovy = 60F;
    private float aspect = 1F;
    private float near = 1F;
    private float far = 1000F;

    Camera() {
    }

    /** Fills fovy, aspect, near and far and returns the projection type. */
    public int getProjection(float[] params) {
        if (params != null) {
            params[0] = fovy;
            params[1] = aspect;
            params[2] = near;
            params[3] = far;
        }
        return PERSPECTIVE;
    }

    public void setPerspective(float fovy, float aspect, float near, float far) {
        this.fovy = fovy;
        this.aspect = aspect;
        this.near = near;
        this.far = far;
    }
}

// Stand-in for JSR-184 (M3G) javax.microedition.m3g.World: keeps its background and active camera.
package javax.microedition.m3g;

public class World extends Group {
    private Background background;
    private Camera activeCamera;

    World() {
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }

    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }

    /** Searches the background too, as real M3G does for objects the world refers to. */
    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        if (found == null && background != null) {
            found = background.find(userID);
        }
        return found;
    }
}

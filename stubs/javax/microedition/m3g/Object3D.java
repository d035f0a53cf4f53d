// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Object3D: keeps a user ID, animates nothing.
package javax.microedition.m3g;

public abstract class Object3D {
    private int userID;

    Object3D() {
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /** Returns this object if its user ID matches, else null (Group searches its children too). */
    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }

    /** No animation data is kept, so nothing changes. */
    public int animate(int time) {
        return 0;
    }

    /** Only Mesh, the one class the game duplicates, makes a copy. */
    public Object3D duplicate() {
        throw new IllegalStateException("M3G stand-in: only a Mesh can be duplicated");
    }
}

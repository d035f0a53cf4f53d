// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Graphics3D: clears to the background colour, draws no geometry.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;

    private Graphics target;

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** The target must be a javax.microedition.lcdui.Graphics. */
    public void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        if (!(target instanceof Graphics)) {
            throw new IllegalArgumentException("target is not a Graphics: " + target);
        }
        this.target = (Graphics) target;
    }

    /** Fills the bound target's clip area with the world background's colour (black when none). */
    public void render(World world) {
        if (target == null) {
            throw new IllegalStateException("no target is bound");
        }
        Background background = world.getBackground();
        int rgb = background == null ? 0 : background.getColor() & 0xFFFFFF;
        int oldColor = target.getColor();
        target.setColor(rgb);
        target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
        target.setColor(oldColor);
    }

    public void releaseTarget() {
        target = null;
    }
}

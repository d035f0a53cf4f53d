// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Light: lights nothing.
package javax.microedition.m3g;

public class Light extends Node {
    Light() {
    }

    public void setIntensity(float intensity) {
    }

    public void setColor(int rgb) {
    }
}

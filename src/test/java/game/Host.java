package game;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.MIDletBridge;

/** Test helper: the game in this JVM as ScreenManager.loadAll joins it, or the suite in headless MicroEmulator. */
final class Host {

    // MainCanvas's key codes
    static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8, BACK = -7;

    /**
     * MIDlet-1 is the name, the icon and the MIDlet class.
     */
    static final String MIDLET_1 = "3D Racer, game/icon.png, game.GameMIDlet";

    static ScreenManager manager;

    /** Loads the game as ScreenManager.loadAll does (RMS in memory, no display: images stay blank). */
    static void load() throws Exception {
        // Record stores live in memory, so nothing is written to disk.
        new org.microemu.app.Common(null).setRecordStoreManager(new org.microemu.util.MemoryRecordStoreManager());
        MainCanvas.WIDTH = 176;
        MainCanvas.HEIGHT = 220;
        MainCanvas.midlet = new GameMIDlet();
        FastTrig.init();
        Scene3D.init();
        SoundPlayer sound = new SoundPlayer();
        // All three screens share one SoundPlayer.
        ScreenManager.screens[0] = new IntroScreen(sound);
        ScreenManager.screens[1] = new MenuScreen(sound);
        ScreenManager.screens[2] = new GameMenu(sound);
        // null: there is no display in this JVM.
        manager = new ScreenManager(null);
    }

    /** Runs n frames of the game loop. */
    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Advanced here because no canvas runs its loop.
            MainCanvas.slowCnt++;
            manager.tick();
        }
    }

    /** A key press and its release, as MainCanvas hands them on, then the frames that play out its animation. */
    static void key(int code) {
        ScreenManager.keyPressed(code);
        ScreenManager.keyReleased(code);
        // 40 frames are enough for the key's animation to end.
        tick(40);
    }

    /** Loads a race on the track as the game does and returns a rival's car. */
    static Car race(int track) {
        GameMenu.trackId = track;
        // trackId picks the track; balls[1] is the first rival.
        BallManager.loadStage(0);
        return BallManager.balls[1];
    }

    /** Puts the car at x, y, heading angle degrees at the speed given, on the segment there. */
    static void place(Car car, float x, float y, float angle, float speed) {
        car.vecPos[0] = x;
        car.vecPos[1] = y;
        car.angle = angle;
        car.vecHeading[0] = FastTrig.cosDeg(angle);
        car.vecHeading[1] = FastTrig.sinDeg(angle);
        car.vecSpeed[0] = car.vecHeading[0] * speed;
        car.vecSpeed[1] = car.vecHeading[1] * speed;
        // -1 when x, y lies off every segment.
        car.jumpSeg = BallManager.stageData.findSegment(car.vecPos);
    }

    /**
     * Races the player as a person would: steers towards the next waypoint, brakes in the corners,
     * and, stuck at a wall (a jump missed), backs up and makes for the waypoint after the nearest.
     */
    static void drive() {
        Track track = BallManager.stageData;
        int waypoint = 0;
        int stuck = 0;
        // Stops when the race leaves state 1, or after 20000 frames.
        for (int frame = 0; frame < 20000 && GameMenu.state == 1; frame++) {
            Car car = BallManager.playerBall;
            if (track.isNearWaypoint(car.vecPos, waypoint)) {
                waypoint = (waypoint + 1) % track.waypointCount;
            }
            // Counts frames below speed 1. At 30 it retargets, and frames 30..49 hold DOWN to back
            // up.
            stuck = car.currentSpeed < 1 ? stuck + 1 : 0;
            if (stuck == 30) {
                for (int i = 0; i < track.waypointCount; i++) {
                    // Manhattan distance is enough to pick the nearest waypoint.
                    if (distance(car, i) < distance(car, waypoint)) {
                        waypoint = i;
                    }
                }
                waypoint = (waypoint + 1) % track.waypointCount;
            }
            // Subtracting 4 times the angular velocity damps overshoot; a ±3 degree dead band
            // avoids jitter.
            float turn = FastTrig.angleBetween2D(car.vecHeading, new float[] {track.waypoints[waypoint][0] - car.vecPos[0], track.waypoints[waypoint][1] - car.vecPos[1]}) - 4 * car.angularVel;
            hold(LEFT, turn > 3);
            hold(RIGHT, turn < -3);
            // Also brakes above speed 10 when the waypoint just passed has its fourth value other
            // than -1.
            hold(DOWN, stuck >= 30 && stuck < 50 || track.waypoints[(waypoint + track.waypointCount - 1) % track.waypointCount][3] != -1 && car.currentSpeed > 10);
            tick(1);
            if (frame % 10 == 0) {
                // Lets the wall clock advance, since race times are read from it.
                pause(1);   // the race clock is the phone's clock
            }
        }
    }

    private static float distance(Car car, int waypoint) {
        float[] waypointPos = BallManager.stageData.waypoints[waypoint];
        return Math.abs(waypointPos[0] - car.vecPos[0]) + Math.abs(waypointPos[1] - car.vecPos[1]);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Holds a key down (MainCanvas.keyPressed) or lets it go (MainCanvas.keyReleased). */
    static void hold(int code, boolean down) {
        if (down) {
            ScreenManager.keyPressed(code);
        } else {
            ScreenManager.keyReleased(code);
        }
    }

    /** The suite jar as the build makes it, with the given MIDlet-1. */
    static File suiteJar(String midlet1) throws IOException {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue("MIDlet-Name", "3D Racer");
        attributes.putValue("MIDlet-Vendor", "3D Racer developers");
        attributes.putValue("MIDlet-Version", "1.0");
        attributes.putValue("MIDlet-1", midlet1);
        attributes.putValue("MicroEdition-Profile", "MIDP-2.0");
        attributes.putValue("MicroEdition-Configuration", "CLDC-1.1");
        File classes = new File("target/classes");
        // A new temp file under target for each call.
        File jar = File.createTempFile("suite", ".jar", new File("target"));
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            for (Object path : Files.walk(classes.toPath()).filter(Files::isRegularFile).toArray()) {
                // Jar entries need '/' separators, including on Windows.
                String name = classes.toPath().relativize((java.nio.file.Path) path).toString().replace('\\', '/');
                // Left out so the emulator's own javax.microedition classes are used.
                if (!name.startsWith("javax/")) {
                    out.putNextEntry(new JarEntry(name));
                    Files.copy((java.nio.file.Path) path, out);
                }
            }
        }
        return jar;
    }

    /** Starts the suite in headless MicroEmulator, RMS in files, and returns its MIDlet. */
    static MIDlet start(File jar) {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        // RMS in files, so a later start reads what an earlier one saved.
        org.microemu.app.Main.main(new String[] {"--headless", "--rms", "file", jar.getPath()});
        // Waits until the emulator has switched to the new MIDlet.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != before);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** A static field of the running suite (its classes are the MIDlet class loader's own). */
    static Object read(MIDlet midlet, String className, String name) throws Exception {
        return member(midlet, className, name).get(null);
    }

    static Field member(MIDlet midlet, String className, String name) throws Exception {
        // Loaded through the MIDlet's class loader; the test's own copy of the class is a
        // different class.
        Field field = midlet.getClass().getClassLoader().loadClass(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A field of one of the running suite's objects. */
    static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int state(MIDlet midlet) {
        try {
            return (Integer) read(midlet, "game.ScreenManager", "currentState");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A key pressed and released on the emulated phone. */
    static void press(MIDlet midlet, int code) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms and fails after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            pause(20);
        }
    }
}

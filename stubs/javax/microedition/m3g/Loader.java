// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Loader: reads the placeholder text model
// ("<userID> <ClassName>" a line) instead of a real .m3g file, and builds a World of empty objects.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

public class Loader {
    private Loader() {
    }

    /** Returns a one-element array holding a World whose children are the objects the file names. */
    public static Object3D[] load(String name) throws IOException {
        InputStream in = open(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        String text;
        try {
            text = readAll(in);
        } finally {
            in.close();
        }

        World world = new World();
        int start = 0;
        int lineNo = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            lineNo++;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            int space = line.indexOf(' ');
            if (space < 0) {
                throw new IOException(name + ":" + lineNo + ": expected \"<userID> <ClassName>\"");
            }
            int userID;
            try {
                userID = Integer.parseInt(line.substring(0, space));
            } catch (NumberFormatException e) {
                throw new IOException(name + ":" + lineNo + ": bad user ID");
            }
            String className = line.substring(space + 1).trim();
            if (className.equals("Background")) {
                Background background = new Background();
                background.setUserID(userID);
                world.setBackground(background);
                continue;
            }
            Node node;
            if (className.equals("Group")) {
                node = new Group();
            } else if (className.equals("Mesh")) {
                node = new Mesh();
            } else if (className.equals("Camera")) {
                node = new Camera();
            } else if (className.equals("Light")) {
                node = new Light();
            } else {
                throw new IOException(name + ":" + lineNo + ": unknown class " + className);
            }
            node.setUserID(userID);
            world.addChild(node);
        }
        return new Object3D[] { world };
    }

    /**
     * Under MicroEmulator this class comes from the emulator's classpath, so the game's
     * resources are reached through the running MIDlet's class loader.
     */
    private static InputStream open(String name) {
        String path = name.startsWith("/") ? name.substring(1) : name;
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet != null) {
            ClassLoader midletLoader = midlet.getClass().getClassLoader();
            if (midletLoader != null) {
                return midletLoader.getResourceAsStream(path);
            }
        }
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            InputStream in = context.getResourceAsStream(path);
            if (in != null) {
                return in;
            }
        }
        return Loader.class.getResourceAsStream("/" + path);
    }

    private static String readAll(InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, "UTF-8");
        StringBuffer text = new StringBuffer();
        char[] buf = new char[256];
        int n;
        while ((n = reader.read(buf)) != -1) {
            text.append(buf, 0, n);
        }
        return text.toString();
    }
}

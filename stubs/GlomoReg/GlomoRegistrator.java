// Stand-in for the GlomoReg registration/licence library's GlomoRegistrator: checks the suite's
// MIDlet-1 attribute; there is no licence server or key, so the copy is never registered.
package GlomoReg;

import javax.microedition.midlet.MIDlet;

public class GlomoRegistrator {
    public GlomoRegistrator(MIDlet m) {
    }

    /** Returns "" when MIDlet-1 (trimmed) equals one of infos, else why it does not. */
    public static String CheckMidletsSecutiry(MIDlet midlet, String[] infos) {
        String value = midlet.getAppProperty("MIDlet-1");
        if (value != null) {
            value = value.trim();
            for (int i = 0; i < infos.length; i++) {
                if (value.equals(infos[i])) {
                    return "";
                }
            }
        }
        return "MIDlet-1 attribute " + value + " does not match this suite";
    }

    /** No key and no way to register: always false. */
    public boolean isRegistered() {
        return false;
    }

    /** Counts no demo days. */
    public int getDemoModeElapsed() {
        return 0;
    }
}

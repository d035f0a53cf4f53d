// Stand-in for the GlomoReg registration/licence library's RegThread: reports the copy
// unregistered on standard output and ends; it shows no form (a Display change would pause the game).
package glomoRegForms;

import GlomoReg.GlomoRegistrator;

import javax.microedition.midlet.MIDlet;

public class RegThread extends Thread {
    public RegThread(MIDlet m, GlomoRegistrator reg) {
    }

    public void run() {
        System.out.println("GlomoReg stand-in: this copy is not registered");
    }
}

/*
 * Runs a security check on the MIDlet against one app descriptor string. If it passes, a
 * registrator is built and a registration thread may be started. If it fails, the screen is
 * cleared and the MIDlet ends itself.
 */
package unnamed;

import GlomoReg.GlomoRegistrator;

import glomoRegForms.RegThread;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GlomoRegStarter {
	private static GlomoRegistrator reg = null;
	
	private static String appInfo = "3D Racer, game/icon.png, game.GameMIDlet";

	public static void start(MIDlet m) {
		MIDlet midlet = m;
		boolean startThread=false;

		String ResultSec;
		if ((ResultSec = GlomoRegistrator.CheckMidletsSecutiry(midlet, new String[]{appInfo})).compareTo("") == 0){//here all security is OK
			reg = new GlomoRegistrator(midlet);
			startThread = true;
		}

		if (startThread){
			RegThread thread = new RegThread(m, reg);
			// The thread starts only while fewer than 3 demo units have elapsed or the app is
			// unregistered; otherwise nothing else happens here.
			if( reg.getDemoModeElapsed() < 3 || !reg.isRegistered())
			  thread.start();
		}else {
			try {
				Display.getDisplay(m).setCurrent(null);
				m.notifyDestroyed();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Keeps game progress and settings as string records in an RMS record store, each record holding
 * one writeUTF-encoded string. The constructor opens or creates the store and, if it has no
 * records, fills it through initDefaults and then appends one empty record. readAllStrings reads
 * every value back in record order, and updateRecord overwrites one record by ID. Record IDs
 * follow the append order in initDefaults, so the group order there fixes which ID holds which
 * value. close releases the store.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 *  Persistent save store for settings, unlocked cars and levels, and best times. 
 *
 */
public final class SaveStore {
    
    /** RMS store of saved data. */
    private RecordStore  store = null;
    
    /** An enumeration of the record store. */
    RecordEnumeration enumeration = null;
    
    int recordIndex;
    
    public SaveStore() {
        try {
            // The second argument creates the store when it does not exist yet, so a first run and
            // later runs take the same path.
            store = RecordStore.openRecordStore("threedspeeder", true);
            enumeration = 
                store.enumerateRecords( null, null, true ) ;
            // An empty store marks a first run; an existing store is left as it is, and nothing is
            // loaded from it here.
            if(!enumeration.hasNextElement()) {
                System.out.println("no previous record");
                initDefaults();
                appendRecord("");
            }
        }
        catch(Exception exp) { 
            // Any failure is only logged, so store can stay null; readAllStrings then returns
            // all-null slots and updateRecord only logs.
            ScreenManager.logDebug(3,
                                   "open recordstore exp: " + exp);
        }
    }
        
    /**
     * Writes seven groups in order, one record per entry: car flags, difficulty flags, track
     * flags, best lap times, best times, one volume record and one record of "1". With 3 cars and
     * 2 difficulties, the car flags take IDs 1–3 and the difficulty flags IDs 4–5 in a fresh
     * store. Each default is also copied into its live static field.
     */
    final void initDefaults() {
        int[] defLengths = new int [] {
            Car.UNLOCKED.length, GameMenu.unlockedDifficulty.length,
        Track.trackLocked.length, Track.bestLapTimes.length,
        Track.bestTimes.length, 1, 1 };
        // The outer loop fixes the group order and so the record IDs; inserting a group shifts
        // every later ID.
        for(int s = 0; s < defLengths.length; s++) {
            for(int i = 0; i < defLengths[s]; i++) {
                switch(s) {
                    
                    case 0:
                        if(Car.UNLOCKED[i])
                            appendRecord("1");
                        else
                            appendRecord("0");
                        Car.AVAILABLE[i] = Car.UNLOCKED[i];
                        break;
                    case 1:
                        if(GameMenu.unlockedDifficulty[i])
                            appendRecord("1");
                        else
                            appendRecord("0");
                        GameMenu.unlockedTracks[i] =
                            GameMenu.unlockedDifficulty[i];
                        break;
                        
                    case 2:
                        if(Track.trackLocked[i])
                            appendRecord("1");
                        else
                            appendRecord("0");
                        Track.trackOpen[i] = Track.trackLocked[i];
                        break;
                    case 3:
                        appendRecord("0");
                        Track.bestLapTimes[i] = 0;
                        break;
                    case 4:
                        appendRecord("0");
                        Track.bestTimes[i] = 0;
                        break;
                    case 5:
                        appendRecord("50");
                        SoundPlayer.volume = 50;
                        break;
                    case 6:
                        // Only a record is written for this group; no field is set.
                        appendRecord("1");
                        break;
                }
            
            }
        }
    }
        
        public final String[] readAllStrings() {
            // Capacity is fixed at 100: slots past the record count stay null, and a 101st record
            // would overflow the array, which the catch swallows, returning the strings read so
            // far.
            String[] strings = new String[100];
            int index = 0;
            try {
                RecordEnumeration enumeration = 
                    store.enumerateRecords( null, null, true ) ;
                while (enumeration.hasNextElement()) {
                    // The enumeration only counts records; the data is fetched by ID index+1, so
                    // the n-th string comes from record ID n, which matches the IDs handed out in
                    // append order.
                    enumeration.nextRecord();
                    DataInputStream is = new DataInputStream
                       (new ByteArrayInputStream
                        (store.getRecord(index+1)));
                    strings[index++] = is.readUTF() ;
                }
                enumeration.destroy();
            } catch (Exception e) {}
            return strings;
        }
    
    /**
     * index is an RMS record ID starting at 1, so readAllStrings()[k] is record k+1. Setting an ID
     * that does not exist throws inside setRecord, and that error is only logged.
     */
    public final void updateRecord(String str, int index) {
        try {
            ByteArrayOutputStream bas = new ByteArrayOutputStream ();
            DataOutputStream os = new DataOutputStream( bas );
            // writeUTF adds a two-byte length prefix, so "50" is stored as four bytes.
            os.writeUTF (str) ;
            byte[] data = bas.toByteArray () ;
            store.setRecord(index, data, 0, data.length);
            bas.close();
            os.flush();
        }
        catch(Exception exp) {
            ScreenManager.logDebug(3,
                                   "addData " + index + " exp: " + exp);
        }
    }

    
    private void appendRecord(String str) {
        try {
            ByteArrayOutputStream bas = new ByteArrayOutputStream ();
            DataOutputStream os = new DataOutputStream( bas );
            os.writeUTF (str) ;
            byte[] data = bas.toByteArray () ;
            // addRecord gives each new record the next ID, which is why the order of initDefaults
            // becomes the record layout.
            store.addRecord(data, 0, data.length);
            bas.close();
            os.flush() ;
        }
        catch(Exception exp) {

            ScreenManager.logDebug(3,
                                   "setData exp: " + exp);
        }
    }
    
        public final void close() {
            try {
                // Failures on close are ignored, including when the store never opened.
                store.closeRecordStore();
            }
            catch(Exception exp) {}
        }
        
        private RecordStore getStore() {
            return store;
        }
        
        private int getRecordCount() throws RecordStoreNotOpenException {
            // Throws when the store is not open.
            return store.getNumRecords();
        }
}

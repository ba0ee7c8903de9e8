/*
 * Stores string values by key in one MIDP record store, with each record holding the text
 * #key#value. Every public call opens the store, scans all records and closes it again. getValue
 * returns the text after the marker of the last matching record, "" when none matches, and null on
 * a store error. setValue rewrites every matching record, adds a new one through addValue when
 * none matched, and returns "" on success or the exception message.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Storage {
    private static String storeName = "loveSMS_11";
    private static RecordStore rs;
    
    private Storage() {
    }
    
    public static String getValue(final String key) {
        String value = "";
        try {
            rs = RecordStore.openRecordStore(Storage.storeName, true);
            // Record IDs are read as 1 to getNumRecords.
            for (int i = 1; i <= rs.getNumRecords(); ++i) {
                final String marker = new StringBuffer().append("#").append(key).append("#").toString();
                final String record = new String(rs.getRecord(i));
                // The marker may sit anywhere in the record, and the value is the rest of the
                // record after it: "#score#42" gives "42".
                if (record.indexOf(marker) >= 0) {
                    value = record.substring(record.indexOf(marker) + marker.length());
                }
            }
            rs.closeRecordStore();
            return value;
        }
        catch (RecordStoreException ex) {
            closeAfterFailure();
            return null;
        }
    }
    
    public static String setValue(final String key, final String value) {
        String string = "";
        try {
            rs = RecordStore.openRecordStore(Storage.storeName, true);
            for (int i = 1; i <= rs.getNumRecords(); ++i) {
                final String marker = new StringBuffer().append("#").append(key).append("#").toString();
                final String record = new String(rs.getRecord(i));
                if (record.indexOf(marker) >= 0) {
                    string = new StringBuffer().append("#").append(key).append("#").append(value).toString();
                    rs.setRecord(i, string.getBytes(), 0, string.getBytes().length);
                }
            }
            rs.closeRecordStore();
            // string keeps the initial "" literal only when no record matched, since a match
            // builds a new string, so this reference test is true only then.
            if (string == "") {
                return addValue(key, value);
            }
            return "";
        }
        catch (RecordStoreException ex) {
            closeAfterFailure();
            return ex.getMessage();
        }
    }
    
    private static String addValue(final String key, final String value) {
        try {
            rs = RecordStore.openRecordStore(Storage.storeName, true);
            final String string = new StringBuffer().append("#").append(key).append("#").append(value).toString();
            rs.addRecord(string.getBytes(), 0, string.getBytes().length);
            rs.closeRecordStore();
            return "";
        }
        catch (RecordStoreException ex) {
            closeAfterFailure();
            return ex.getMessage();
        }
    }
    
    /**
     * Closes the store that a failed step left open. When the open itself failed, rs is null or a
     * store closed before, and closing it fails in turn; that is ignored.
     */
    private static void closeAfterFailure() {
        try {
            rs.closeRecordStore();
        }
        catch (Exception ex) {}
    }
}

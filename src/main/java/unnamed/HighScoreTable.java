/*
 * Keeps a fixed-size score list of rowsPerPage × pageCount slots in memory and mirrors it to a
 * MIDP RecordStore. The constructor loads the store and falls back to initDefaults when the store
 * is missing, the wrong size or unreadable. Records 1 to N each hold one name and one score, and
 * record N+1 holds the last entered name and value. qualifies tests a value against the last row
 * of the current page, and insert sorts the value into that page and then rewrites every record
 * through save.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * This class implements a table that keeps the top N scores in a RecordStore.
 */

public class HighScoreTable {

    // Labels for each row on the table
    private String labels[];

    // Current (last entered) name, padded to 8 characters
    private String title;

    // Names and scores in the table
    private String names[];
    private int    scores[];

    /**
     * Sort order for qualifies and insert. The constructor sets 0, so rows are kept highest first.
     */
    private byte   ascending;    // 1=Ascending, 0=Descending

    private int    lastValue;    // previous value added to the table
    /**
     * Row within the current page, counted from 0. insert always sets it to where the value
     * landed, and qualifies sets it to -1 when a value is rejected.
     */
    public  int    cursor;       // position of the last value (or -1 if it didn't qualify)

    // Number of rows per page.
    public  int    rowsPerPage;
    private int    pageCount;    // Number of pages total
    private int    page;         // Current page number

    private String storeName;    // RecordStore
    private RecordStore store;

    /**
     * Constructor
     *
     * @param storeName    - String that describes store name.
     * @param rowsPerPage  - Number of rows per page.
     * @param pageCount    - Number of pages of scores.
     * @param labels       - String array containing titles for the rows.
     * @param title        - Default name, cut to 8 characters.
     */
    public HighScoreTable(String storeName, int rowsPerPage, int pageCount, String[] labels, String title) {
        // Record and display dimensions
        this.storeName = storeName;
        this.rowsPerPage = rowsPerPage;
        this.pageCount = pageCount;

        this.labels = labels;

        // Longer names are cut to 8 characters here. Only initDefaults and insert pad them to 8,
        // and getName and getTitle trim that padding off again.
        if (title.length() > 8) {
            this.title = title.substring(0, 8);
        } else {
            this.title = title;
        }

        ascending = 0;
        // One flat array covers all pages, and row r of page p is at index p * rowsPerPage + r.
        // For example, with 5 rows per page, row 2 of page 1 is at index 7.
        names = new String[rowsPerPage * pageCount];
        scores = new int[rowsPerPage * pageCount];
        page = 0;

        try { // create a new file if none exists
            store = RecordStore.openRecordStore(storeName, false);
        } catch(Exception e) {
            System.out.println("No RecordStore");
            initDefaults();
            return;
        }

        try { // check the record count, rebuild the store if it doesn't match
            // A valid store has one record per slot plus the title record, for example 5 × 2 + 1 =
            // 11. Any other count causes the store to be deleted and rebuilt.
            if (store.getNumRecords() != rowsPerPage * pageCount + 1) {
                System.out.println("Invalid RecordStore Size");
                store.closeRecordStore();
                RecordStore.deleteRecordStore(storeName);
                initDefaults();
                return;
            }
        } catch(Exception e) {
            return;
        }

        try {
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            byte[] record = null;

            // Record IDs start at 1, so record ii fills slot ii - 1.
            for (int ii = 1; ii <= rowsPerPage * pageCount; ii++) {
                record = store.getRecord(ii);
                bais = new ByteArrayInputStream(record);
                dis = new DataInputStream(bais);

                names[ii - 1] = dis.readUTF();
                scores[ii - 1] = dis.readInt();

                dis.close();
                bais.close();
            }

            // read the title
            record = store.getRecord(rowsPerPage * pageCount + 1);
            bais = new ByteArrayInputStream(record);
            dis = new DataInputStream(bais);

            // the title is stored with writeUTF in save()
            this.title = dis.readUTF();
            lastValue = dis.readInt();

            dis.close();
            bais.close();
            store.closeRecordStore();
        } catch(Exception e) {
            System.out.println("RecordStore Reading Error");
            // A record that fails to parse discards the whole store and replaces it with defaults.
            try {
                store.closeRecordStore();
                RecordStore.deleteRecordStore(storeName);
                initDefaults();
            } catch(Exception e1) {
            }
            return;
        }
    }

    public HighScoreTable(String storeName, int width) {
        this(storeName, width, 1, new String[1], "没有名字");
    }

    private void initDefaults() {
        // Pads the default name to at least 8 characters, the same form that insert gives to
        // entered names.
        while (title.length() < 8) {
            title += " ";
        }

        for (int I = 0; I < rowsPerPage * pageCount; I++) {
            names[I] = title;
            scores[I] = 0;
        }

        lastValue = 0;
        // Writes the defaults at once so the next construction finds a store of the expected size.
        save();
    }

    private void save() {
        boolean createRecords = false;

        try { // check if already contains the record
            // An existing store is overwritten record by record. If it cannot be opened, it is
            // created and filled with addRecord instead.
            store = RecordStore.openRecordStore(storeName, false);
        } catch(Exception e) {
            System.out.println("No RecordStore");
            createRecords = true;
        }

        try { // write the record
            if (createRecords) {
                store = RecordStore.openRecordStore(storeName, true);
            }

            ByteArrayOutputStream baos = null;
            DataOutputStream dos = null;
            byte record[] = null;

            for (int I = 0; I < rowsPerPage * pageCount; I++) {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeUTF(names[I]);
                dos.writeInt(scores[I]);

                record = baos.toByteArray();

                if (createRecords) {
                    // Records added to a new store get IDs 1, 2, 3 and so on in order, which are
                    // the IDs the constructor reads back.
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(I + 1, record, 0, record.length);
                }

                dos.close();
                baos.close();
            }

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeUTF(title);
            dos.writeInt(lastValue);

            record = baos.toByteArray();

            if (createRecords) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(rowsPerPage * pageCount + 1, record, 0,  record.length);
            }

            dos.close();
            baos.close();
            store.closeRecordStore();
        } catch(Exception e) {
            System.out.println("Saving Error");
            try {
                store.closeRecordStore();
            } catch(Exception e1) {
            }
            return;
        }
    }

    public String getName(int I) {
        return names[page * rowsPerPage + I].trim();
    }

    public int getScore(int I) {
        return scores[page * rowsPerPage + I];
    }

    public boolean qualifies(int value) {
        // Zero never qualifies, because 0 also marks an empty slot in ascending mode.
        if (value == 0) return false;
        if (ascending == 0) {
            // In descending mode the value must strictly beat the page's last row. For example,
            // with 30 there, 40 qualifies but 30 does not.
            if (value <= scores[(page + 1) * rowsPerPage - 1]) cursor = -1;
            return value > scores[(page + 1) * rowsPerPage - 1];
        } else {
            // In ascending mode an empty last row (score 0) accepts any non-zero value. Otherwise
            // the value must be strictly lower.
            if (scores[(page + 1) * rowsPerPage - 1] != 0) {
                if (value >= scores[(page + 1) * rowsPerPage - 1]) cursor = -1;
            }
            return (scores[(page + 1) * rowsPerPage - 1] == 0 || value < scores[(page + 1) * rowsPerPage - 1]);
        }
    }

    public String getTitle() {
        return title.trim();
    }

    public void insert(String name, int value) {
        int ii;

        title = name;
        while (title.length() < 8) {
            title += " ";
        }

        lastValue = value;

        // The page's last row is overwritten, which drops its old entry, and the new value then
        // moves up from there.
        names[(page + 1) * rowsPerPage - 1] = title;
        scores[(page + 1) * rowsPerPage - 1] = lastValue;

        cursor = rowsPerPage - 1;

        // One insertion pass: while the new value beats the row above it, the two rows swap. For
        // example, with descending scores 50, 40, 30, 20, 10 and value 35, slot 4 gets 35, which
        // passes 20 and 30 and stops below 40, leaving cursor at 2.
        for (ii = (page + 1) * rowsPerPage - 2; ii >= page * rowsPerPage; ii--) {
            if (ascending == 0) {
                if (lastValue > scores[ii]) {
                    names[ii + 1] = names[ii];
                    scores[ii + 1] = scores[ii];
                    names[ii] = title;
                    scores[ii] = lastValue;
                    cursor = ii - page * rowsPerPage;
                }
            } else {
                // Rows scored 0 are also passed, so empty slots sink below real scores.
                if (lastValue < scores[ii] || scores[ii] == 0) {
                    names[ii + 1] = names[ii];
                    scores[ii + 1] = scores[ii];
                    names[ii] = title;
                    scores[ii] = lastValue;
                    cursor = ii - page * rowsPerPage;
                }
            }
        }

        save();
    }
}

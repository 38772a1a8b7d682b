/*
 * Exercises HighScoreTable against a real record store named rules-hsl inside the emulated phone:
 * which scores qualify, where inserts land, what survives a reopen, and how a store of the wrong
 * shape is rebuilt.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The table's rules, on the phone's own record stores. */
public class HighScoreTableTest {

    private static final String STORE = "rules-hsl";

    @Before
    public void emptyStore() {
        // Record stores live in the emulated phone, so it is booted once. The store is then
        // deleted so that every test starts with none.
        if (Phone.midlet() == null) {
            Phone.startToMenu();
        }
        try {
            RecordStore.deleteRecordStore(STORE);
        } catch (Exception none) {
            // not there yet
        }
    }

    private static HighScoreTable filled() {
        HighScoreTable table = new HighScoreTable(STORE, 5);
        for (int i = 1; i <= 5; i++) {
            // From the top the rows become 500, 400, 300, 200, 100, so the bottom row holds 100.
            table.insert("P" + i, i * 100);
        }
        return table;
    }

    @Test
    public void onlyAScoreAboveTheBottomRowQualifiesAndNeverZero() {
        assertFalse(new HighScoreTable(STORE, 5).qualifies(0));
        HighScoreTable table = filled();
        // A score equal to the bottom row does not qualify and leaves the cursor at -1.
        assertFalse(table.qualifies(100));
        assertEquals(-1, table.cursor);
        assertTrue(table.qualifies(101));
    }

    @Test
    public void insertKeepsTheOrderAndATieStaysBelow() {
        HighScoreTable table = filled();
        // The tie lands under the existing 300, at row 3, and pushes 100 off the end.
        table.insert("Tie", 300);
        assertEquals("P5", table.getName(0));
        assertEquals(300, table.getScore(2));
        assertEquals("P3", table.getName(2));
        assertEquals("Tie", table.getName(3));
        assertEquals(3, table.cursor);
        assertEquals(200, table.getScore(4));
        table.insert("Top", 900);
        assertEquals("Top", table.getName(0));
        assertEquals(0, table.cursor);
    }

    @Test
    public void theTableAndTheLastNameSurviveAReopen() {
        filled().insert("Last", 250);
        HighScoreTable again = new HighScoreTable(STORE, 5);
        assertEquals("P5", again.getName(0));
        assertEquals(250, again.getScore(3));
        assertEquals("Last", again.getTitle());
    }

    @Test
    public void aStoreOfAnotherShapeIsRebuiltWithDefaults() throws Exception {
        filled();
        RecordStore rs = RecordStore.openRecordStore(STORE, false);
        // One extra record changes the store's shape, so the next open discards it and writes
        // default rows.
        rs.addRecord(new byte[1], 0, 1);
        rs.closeRecordStore();
        HighScoreTable rebuilt = new HighScoreTable(STORE, 5);
        assertEquals(0, rebuilt.getScore(0));
        assertEquals("没有名字", rebuilt.getName(0));
        assertEquals(6, RecordStore.openRecordStore(STORE, false).getNumRecords());
    }
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * SaveStore's record layout: the play count in record 1, level n in record n+2.
 */
public class SaveStoreTest{

	@Test
	public void levelsAreAppendedInOrderThenOverwritten() throws Exception{
		Phone.start();
		SaveStore store = new SaveStore();
		assertEquals(0, store.getLevelCount());
		Phone.saveLevel(0, 1);
		Phone.saveLevel(1, 2, 3);
		Phone.saveLevel(0, 4, 5, 6);

		assertEquals(2, store.getLevelCount());
		assertTrue(store.getSubPass(0)[6]);
		assertFalse(store.getSubPass(0)[1]);
		assertTrue(store.getSubPass(1)[3]);
		assertArrayEquals(new int[]{3, 2}, store.getStarCounts());
		assertArrayEquals(new int[]{30, 20}, store.getTotalScores());
		RecordStore records = store.openStore();
		assertEquals(1, records.getRecord(1)[0]);
		assertEquals(4, records.getNextRecordID());
		records.closeRecordStore();

		// Asking for a level not saved yet fails, but leaves the store closed, so it can be deleted.
		store.getSubScores(2);
		RecordStore.deleteRecordStore("elceHitDiamond");
	}

	@Test
	public void clearingKeepsThePlayCountAndStartsLevelsAgainAtRecordTwo(){
		Phone.start();
		SaveStore store = new SaveStore();
		Phone.saveLevel(0, 1);
		Phone.saveLevel(1);
		store.deleteStore();

		assertEquals(1, store.getTimes());
		assertEquals(0, store.getLevelCount());
		Phone.saveLevel(0, 7);
		assertEquals(1, store.getLevelCount());
		assertTrue(store.getSubPass(0)[7]);
	}
}

/*
 * Plays each job on the real MIDlet through Phone, starting from a fresh install each time,
 * pressing keys and checking either painted pixels or what SaveStore reads back. A screen is a
 * 128x128 array of RGB values indexed y*128+x, and the two helpers cut rows or rectangles out of
 * it. Because screens change on timers, a test waits with waitPixel for a page's colour before it
 * presses keys or saves levels that the page will read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * One test for each job a player can do (../shared/JOBS.md), played on the real MIDlet.
 */
public class JobsTest{

	/**
	 * Returns the whole rows from fromY up to but not including toY; for example, 100 to 128 gives
	 * 28*128 = 3584 values, the strip where the selected menu entry is drawn.
	 */
	private static int[] rows(int[] screen, int fromY, int toY){
		return Arrays.copyOfRange(screen, fromY * 128, toY * 128);
	}

	/**
	 * Scans the half-open rectangle [x0,x1) by [y0,y1) and returns true at the first pixel that is
	 * not rgb, which shows that text or a row was drawn over a plain background; an empty
	 * rectangle gives false.
	 */
	private static boolean hasPixelOtherThan(int[] screen, int rgb, int x0, int y0, int x1, int y1){
		for(int y = y0; y < y1; y++)
			for(int x = x0; x < x1; x++)
				if(screen[y * 128 + x] != rgb) return true;
		return false;
	}

	@Test
	public void job01_startShowsThreeLogosThenTheMenu(){
		Phone phone = Phone.start();
		phone.waitPixel(20, 40, 0x3366CC);
		// The clock starts once the first logo appears, so shown measures only how long that logo
		// stays up before the second logo replaces it.
		long first = System.currentTimeMillis();
		phone.waitPixel(10, 10, 0xCC3333);
		long shown = System.currentTimeMillis() - first;
		assertTrue("first logo shown " + shown + " ms", shown > 1000 && shown < 4000);
		phone.waitPixel(30, 50, 0x33AA55);
		phone.toMenu();
		// Only the strip from y 100 down is checked, because that is where the selected menu entry
		// is drawn.
		assertTrue("one menu entry", hasPixelOtherThan(phone.paint(), Phone.INDEX_PAGE, 0, 100, 128, 128));
	}

	@Test
	public void job02_trialPlaysThreeStartsThenExpiresAndCloses() throws Exception{
		Phone phone = Phone.start();
		phone.startAgain();
		phone.startAgain();
		phone.waitPixel(20, 40, 0x3366CC);
		// The first start plus two startAgain calls make three starts, so three plays are counted.
		assertEquals(3, new SaveStore().getTimes());

		// A fourth start gets the white trial screen, is not counted, and ends the MIDlet.
		phone.startAgain();
		int[] screen = phone.paint();
		assertEquals(Phone.WHITE, screen[0]);
		assertTrue("trial text", hasPixelOtherThan(screen, Phone.WHITE, 0, 40, 128, 100));
		assertEquals(3, new SaveStore().getTimes());
		Phone.waitFor("the MIDlet to end", phone::ended);
	}

	@Test
	public void job03_upAndDownWrapOverSixEntries(){
		Phone phone = Phone.start();
		phone.toMenu();
		// Six entries give seven snapshots: each is taken before a DOWN, so after six presses the
		// selection wraps and entries[6] must equal entries[0].
		int[][] entries = new int[7][];
		for(int i = 0; i < 7; i++){
			entries[i] = rows(phone.paint(), 100, 128);
			phone.key(Phone.DOWN);
		}
		for(int i = 0; i < 6; i++)
			for(int j = i + 1; j < 6; j++)
				assertFalse("entries " + i + " and " + j, Arrays.equals(entries[i], entries[j]));
		assertArrayEquals(entries[0], entries[6]);
		// After seven DOWNs the selection is on entry 1, so two UPs go to entry 0 and then wrap to
		// entry 5.
		phone.key(Phone.UP, Phone.UP);
		assertArrayEquals(entries[5], rows(phone.paint(), 100, 128));
	}

	@Test
	public void job04_newGameWithoutSaveShowsPrologueThenSubLevels(){
		Phone phone = Phone.start();
		phone.toMenu();
		phone.key(Phone.OK);
		// Right after OK the screen is black at the top-left, before the sub-level page comes.
		assertEquals(0, phone.pixel(0, 0));
		phone.waitPixel(2, 2, Phone.SUB_LEVEL_PAGE);
		assertEquals(Phone.CURSOR, phone.subLevelCell(0));
		assertEquals(Phone.OPEN, phone.subLevelCell(1));
		assertEquals(0, new SaveStore().getLevelCount());
	}

	@Test
	public void job05_newGameOverSaveAsksThenClearsOrKeeps(){
		Phone phone = Phone.start();
		Phone.saveLevel(0, 3);
		phone.toMenu();
		phone.key(Phone.OK);
		assertEquals(Phone.LABEL, phone.pixel(100, 70));
		assertEquals(Phone.BUTTON, phone.pixel(104, 119));
		// Right soft declines the prompt, so the menu returns and the save is kept.
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(Phone.INDEX_PAGE, phone.pixel(100, 70));
		assertEquals(1, new SaveStore().getLevelCount());

		// The first OK asks again and the second one confirms, so the save is cleared and
		// sub-level 3 shows as open rather than solved, while the play count stays at 1.
		phone.key(Phone.OK, Phone.OK);
		phone.waitPixel(2, 2, Phone.SUB_LEVEL_PAGE);
		assertEquals(Phone.OPEN, phone.subLevelCell(3));
		SaveStore store = new SaveStore();
		assertEquals(0, store.getLevelCount());
		assertEquals(1, store.getTimes());
	}

	@Test
	public void job06_continueWithoutSaveShowsNoRecordThenTheHighestLevel(){
		Phone phone = Phone.start();
		phone.toMenu();
		phone.key(Phone.DOWN, Phone.OK);
		assertEquals(Phone.LABEL, phone.pixel(100, 70));
		phone.waitPixel(100, 70, Phone.INDEX_PAGE);

		// The levels are saved while the menu is shown, so the next Continue finds them.
		Phone.saveLevel(0);
		Phone.saveLevel(1);
		phone.key(Phone.OK);
		assertEquals(Phone.LEVEL_PAGE, phone.pixel(2, 2));
		assertEquals(Phone.SELECTED, phone.pixel(43, 49));
		assertEquals(Phone.UNLOCKED, phone.pixel(79, 50));
	}

	@Test
	public void job07_levelSelectMovesAmongUnlockedLevels(){
		Phone phone = Phone.start();
		Phone.saveLevel(0);
		Phone.saveLevel(1, 5);
		phone.toMenu();
		// DOWN moves the selection on the level page to the cell at (79,50), and the cell at
		// (55,54) stays locked because only two levels are saved.
		phone.key(Phone.DOWN, Phone.OK, Phone.DOWN);
		assertEquals(Phone.SELECTED, phone.pixel(79, 50));
		assertEquals(Phone.UNLOCKED, phone.pixel(43, 49));
		assertEquals(Phone.LOCKED, phone.pixel(55, 54));
		phone.key(Phone.UP);
		assertEquals(Phone.SELECTED, phone.pixel(43, 49));

		phone.key(Phone.OK);
		assertEquals(Phone.SUB_LEVEL_PAGE, phone.pixel(2, 2));
		// Sub-level 5 is marked solved, so the level that was opened is the one saved with it.
		assertEquals(Phone.SOLVED, phone.subLevelCell(5));
		phone.key(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		assertEquals(Phone.INDEX_PAGE, phone.pixel(5, 5));
	}

	@Test
	public void job08_subLevelGridWrapsMarksSolvedAndOpensPlay(){
		Phone phone = Phone.start();
		Phone.saveLevel(0, 3);
		phone.toMenu();
		phone.key(Phone.DOWN, Phone.OK, Phone.OK);
		assertEquals(Phone.SOLVED, phone.subLevelCell(3));
		// The grid is 5 by 4. LEFT from cell 0 wraps to 19, DOWN from 19, which is the bottom of
		// column 4, wraps to cell 4 at the top, and UP then RIGHT go from 4 back to 19 and wrap to
		// 0.
		phone.key(Phone.LEFT);
		assertEquals(Phone.CURSOR, phone.subLevelCell(19));
		phone.key(Phone.DOWN);
		assertEquals(Phone.CURSOR, phone.subLevelCell(4));
		phone.key(Phone.UP, Phone.RIGHT);
		assertEquals(Phone.CURSOR, phone.subLevelCell(0));

		phone.key(Phone.OK);
		assertEquals(Phone.GAME_PAGE, phone.pixel(120, 5));
		phone.key(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		assertEquals(Phone.LEVEL_PAGE, phone.pixel(2, 2));
	}

	@Test
	public void job09_playSlidesRestartsAndSolvesWithAStar(){
		Phone phone = Phone.start();
		phone.newGame();
		phone.key(Phone.OK);
		int[] start = phone.paint();
		phone.key(Phone.LEFT);
		// Only the top 112 rows are compared, which holds the board area. STAR must then restore
		// the whole starting screen exactly.
		assertFalse("the board moved", Arrays.equals(rows(start, 0, 112), rows(phone.paint(), 0, 112)));
		phone.key(Phone.STAR);
		assertArrayEquals(start, phone.paint());

		phone.slide("DDDDD");
		phone.waitPixel(45, 15, Phone.STAR_BIG);
		phone.waitPixel(2, 2, Phone.SUB_LEVEL_PAGE);
		// Moving the cursor off cell 0 lets that cell show its solved colour instead of the cursor
		// colour.
		phone.key(Phone.RIGHT);
		assertEquals(Phone.SOLVED, phone.subLevelCell(0));
	}

	@Test
	public void job10_playMenuSavesOpensHelpAndGoesBack(){
		Phone phone = Phone.start();
		phone.newGame();
		// The first OK starts play and the second opens the pause menu. UP moves the dark
		// highlight from y 67 down to y 95, so the selection wraps to the bottom entry.
		phone.key(Phone.OK, Phone.OK);
		assertEquals(Phone.PAUSE_PAGE, phone.pixel(1, 47));
		assertEquals(Phone.DARK, phone.pixel(3, 67));
		phone.key(Phone.UP);
		assertEquals(Phone.DARK, phone.pixel(3, 95));
		phone.key(Phone.DOWN);

		phone.key(Phone.OK);
		assertEquals(Phone.LABEL, phone.pixel(100, 70));
		assertEquals(1, new SaveStore().getLevelCount());
		Phone.waitFor("the saving label to go", () -> phone.pixel(100, 70) != Phone.LABEL);
		assertEquals(Phone.PAUSE_PAGE, phone.pixel(1, 47));

		// DOWN then OK from the saving entry opens help, and from help's entry DOWN then OK goes
		// back to the main menu.
		phone.key(Phone.DOWN, Phone.OK);
		assertEquals(Phone.DARK, phone.pixel(124, 112));
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(Phone.PAUSE_PAGE, phone.pixel(1, 47));
		phone.key(Phone.DOWN, Phone.OK);
		assertEquals(Phone.INDEX_PAGE, phone.pixel(5, 5));
	}

	@Test
	public void job11_finishingALevelUnlocksTheNext(){
		Phone phone = Phone.start();
		// All 20 sub-levels of the first level are saved as solved except sub-level 0, so solving
		// sub-level 0 finishes the level.
		Phone.saveLevel(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19);
		phone.toMenu();
		phone.key(Phone.DOWN, Phone.OK, Phone.OK, Phone.OK);
		phone.slide("DDDDD");
		Phone.waitFor("the level-complete panel",
			() -> { int[] s = phone.paint(); return s[45 * 128 + 8] == Phone.PASS && s[15 * 128 + 45] != Phone.STAR_BIG; });
		phone.waitPixel(2, 2, Phone.LEVEL_PAGE);
		assertEquals(Phone.SELECTED, phone.pixel(43, 49));
		assertEquals(2, new SaveStore().getLevelCount());
	}

	@Test
	public void job11_finishingTheEighthLevelShowsEndingThenRecords(){
		Phone phone = Phone.start();
		for(int level = 0; level < 7; level++)
			Phone.saveLevel(level);
		Phone.saveLevel(7, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19);
		phone.toMenu();
		phone.key(Phone.DOWN, Phone.OK, Phone.OK, Phone.OK);
		phone.slide("LLULLLLL");
		phone.waitPixel(0, 0, 0);
		assertFalse("five lines of ending text", hasPixelOtherThan(phone.paint(), 0, 0, 94, 128, 108));
		// After the ending screen the records page follows, drawn on its box colour.
		phone.waitPixel(14, 3, Phone.BOX);
		assertEquals(8, new SaveStore().getLevelCount());
	}

	@Test
	public void job12_recordsShowEachSavedLevel(){
		Phone phone = Phone.start();
		phone.toMenu();
		phone.key(Phone.DOWN, Phone.DOWN, Phone.OK);
		assertEquals(Phone.LABEL, phone.pixel(100, 70));

		// This save is made while the no-record label is still up. Two solved sub-levels at 10
		// points and one star each give the expected star count of 2 and score of 20 for the first
		// level.
		Phone.saveLevel(0, 2, 7);
		Phone.saveLevel(1);
		phone.waitPixel(100, 70, Phone.INDEX_PAGE);
		assertArrayEquals(new int[]{2, 0}, new SaveStore().getStarCounts());
		assertArrayEquals(new int[]{20, 0}, new SaveStore().getTotalScores());
		phone.key(Phone.OK);
		int[] screen = phone.paint();
		assertEquals(Phone.BOX, screen[3 * 128 + 14]);
		assertTrue("level 1 row", hasPixelOtherThan(screen, Phone.BOX, 13, 14, 43, 26));
		assertTrue("level 2 row", hasPixelOtherThan(screen, Phone.BOX, 44, 27, 74, 39));
		assertFalse("no level 3 row", hasPixelOtherThan(screen, Phone.BOX, 13, 40, 43, 52));
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(Phone.INDEX_PAGE, phone.pixel(5, 5));
	}

	@Test
	public void job13_helpScrollsNineOfTwentySevenLines(){
		Phone phone = Phone.start();
		phone.toMenu();
		phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.OK);
		int[] top = phone.paint();
		assertEquals(Phone.DARK, top[52 * 128 + 122]);
		assertEquals(Phone.WHITE, top[67 * 128 + 122]);
		for(int i = 0; i < 17; i++)
			phone.key(Phone.DOWN);
		int[] nextToLast = phone.paint();
		phone.key(Phone.DOWN);
		int[] bottom = phone.paint();
		assertFalse("line 27 comes into view", Arrays.equals(nextToLast, bottom));
		assertEquals(Phone.WHITE, bottom[52 * 128 + 122]);
		assertEquals(Phone.DARK, bottom[67 * 128 + 122]);
		phone.key(Phone.DOWN);
		assertArrayEquals(bottom, phone.paint());
		for(int i = 0; i < 18; i++)
			phone.key(Phone.UP);
		assertArrayEquals(top, phone.paint());
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(Phone.INDEX_PAGE, phone.pixel(5, 5));
	}

	@Test
	public void job14_aboutShowsPublisherAndGoesBack(){
		Phone phone = Phone.start();
		phone.toMenu();
		// From entry 0, two UPs wrap to entry 5 and then reach entry 4, which opens the about
		// page.
		phone.key(Phone.UP, Phone.UP, Phone.OK);
		int[] screen = phone.paint();
		assertEquals(Phone.BACK_TEX, screen[112 * 128 + 124]);
		assertEquals(Phone.BUTTON, screen[119 * 128 + 104]);
		assertTrue("publisher text", hasPixelOtherThan(screen, Phone.BACK_TEX, 0, 26, 100, 100));
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(Phone.INDEX_PAGE, phone.pixel(5, 5));
	}

	@Test
	public void job15_exitEndsTheMidlet(){
		Phone phone = Phone.start();
		phone.toMenu();
		// A single UP wraps to the last entry, exit, and the MIDlet keeps running until OK is
		// pressed.
		phone.key(Phone.UP);
		assertFalse(phone.ended());
		phone.key(Phone.OK);
		Phone.waitFor("the MIDlet to end", phone::ended);
	}
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of play that the jobs rest on, checked on boards laid into a sub-level being played.
 */
public class RulesTest{

	private static Phone playFirstSubLevel(){
		Phone phone = Phone.start();
		phone.newGame();
		phone.key(Phone.OK);
		return phone;
	}

	/** The cell (row, col) of a board seen sliding up, turned so that it slides toward direction. */
	private static int[] turned(char direction, int row, int col){
		switch(direction){
			case 'U': return new int[]{row, col};
			case 'D': return new int[]{15 - row, col};
			case 'L': return new int[]{col, row};
			default: return new int[]{col, 15 - row};
		}
	}

	private static void put(int[][] tiles, char direction, int value, int[][] cells){
		for(int[] cell : cells){
			int[] at = turned(direction, cell[0], cell[1]);
			tiles[at[0]][at[1]] = value;
		}
	}

	// Seen sliding up: A is held by the wall above its cell (6,6), so all of A stays; B sits
	// under A's cell (3,4) and is found blocked only after A is; C is at the edge; D is free.
	private static final int[][] WALL = {{5, 6}};
	private static final int[][] A = {{3, 4}, {3, 5}, {4, 5}, {5, 5}, {6, 5}, {6, 6}};
	private static final int[][] B = {{4, 4}};
	private static final int[][] C = {{0, 10}};
	private static final int[][] D = {{9, 12}, {9, 13}, {10, 12}};
	private static final int[][] D_MOVED = {{8, 12}, {8, 13}, {9, 12}};

	@Test
	public void slidesMoveWholeRegionsUntilWallsEdgesAndBlockedRegions() throws Exception{
		Phone phone = playFirstSubLevel();
		for(char direction : "UDLR".toCharArray()){
			// Colour 2 is named but absent, so no slide here is taken for a solve.
			MapLoader board = phone.setBoard(new int[]{2, 0, 0, 0});
			int[][] expected = new int[16][16];
			for(int[][] tiles : new int[][][]{board.tiles, expected}){
				put(tiles, direction, 1, WALL);
				put(tiles, direction, 3, A);
				put(tiles, direction, 4, B);
				put(tiles, direction, 5, C);
			}
			put(board.tiles, direction, 5, D);
			put(expected, direction, 5, D_MOVED);

			phone.slide(String.valueOf(direction));
			for(int row = 0; row < 16; row++)
				assertArrayEquals(direction + " row " + row, expected[row], board.tiles[row]);
		}
	}

	@Test
	public void solvedOnlyWhenEveryColourIsOneRegionAfterMoreThanTwoMoves() throws Exception{
		Phone phone = playFirstSubLevel();
		MapLoader board = phone.setBoard(new int[]{2, 3, 0, 0}, "202", "", "", "", "", "300003");
		phone.slide("LL");
		assertEquals("colour 2 joined on the first move, not checked yet", 2, board.tiles[0][1]);
		phone.slide("L");
		assertEquals("joined colour 2 is marked", 6, board.tiles[0][1]);
		assertEquals("colour 3 is still split", 3, board.tiles[5][2]);
		phone.slide("L");
		assertEquals("still playing: colour 3 slid and joined", 7, board.tiles[5][1]);
		phone.waitPixel(8, 45, Phone.PASS);
	}

	@Test
	public void starNeedsThePreviewShapeAndScoreFallsWithMoves() throws Exception{
		Phone phone = playFirstSubLevel();
		MapLoader board = phone.setBoard(new int[]{2, 0, 0, 0}, "", "", "", "", "000002", "0220");
		board.objects = new int[][]{{0, 2}, {2, 2}};
		phone.slide("LLLL");
		phone.waitPixel(45, 15, Phone.STAR_BIG);
		phone.waitPixel(2, 2, Phone.SUB_LEVEL_PAGE);

		phone.key(Phone.RIGHT, Phone.OK);
		board = phone.setBoard(new int[]{2, 0, 0, 0}, "2", "", "", "2");
		board.objects = new int[][]{{2, 2}};
		phone.slide("LLLLLLLLLLLLLLLLLLLLUU");
		phone.waitPixel(8, 45, Phone.PASS);
		assertNotEquals(Phone.STAR_BIG, phone.pixel(45, 15));
		phone.waitPixel(2, 2, Phone.SUB_LEVEL_PAGE);

		phone.key(Phone.OK, Phone.OK, Phone.OK);
		SaveStore store = new SaveStore();
		// 4 of 20 steps at level 1 give (20-4+1)*2; 22 moves give the base 2.
		assertEquals(34, store.getSubScores(0)[0]);
		assertEquals(2, store.getSubScores(0)[1]);
		assertTrue(store.getSubStars(0)[0]);
		assertFalse(store.getSubStars(0)[1]);
	}
}

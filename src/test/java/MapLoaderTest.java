import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * MapLoader on the real level files: header, tiles and shape across CR LF, codes, skipping.
 */
public class MapLoaderTest{

	private static int[] digits(String row){
		int[] values = new int[row.length()];
		for(int i = 0; i < values.length; i++)
			values[i] = row.charAt(i) - '0';
		return values;
	}

	@Test
	public void readsTheAskedMapOfALevelFile(){
		MapLoader map = new MapLoader();
		map.loadMap(1, 0);
		assertArrayEquals(digits("0000000000000000"), map.tiles[0]);
		assertArrayEquals(digits("0000150000300000"), map.tiles[9]);
		assertArrayEquals(digits("0000010300000040"), map.tiles[13]);
		assertArrayEquals(digits("0000000000000000"), map.tiles[15]);
		assertArrayEquals(new int[][]{digits("333"), digits("300")}, map.objects);
		assertArrayEquals(new int[]{0, 3, 4, 5}, map.codes);

		// The last map, number 'j', past nineteen skipped ones; "|0" drops the previous shape.
		map.loadMap(1, 19);
		assertArrayEquals(digits("0000000020000000"), map.tiles[2]);
		assertArrayEquals(digits("0000011111004000"), map.tiles[13]);
		assertNull(map.objects);
		assertArrayEquals(new int[]{2, 0, 4, 0}, map.codes);
	}
}

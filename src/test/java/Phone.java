import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the Main MIDlet in MicroEmulator in-process (headless, memory record store,
 * so every start is a fresh install), presses keys as the phone does, through the emulator's event
 * thread to the canvas that Display shows, and reads what the canvas paints on that thread.
 */
class Phone{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, RIGHT_SOFT = -7, STAR = 42;

	// Colours of the placeholder pictures, each at a point where only that picture is drawn.
	static final int INDEX_PAGE = 0xE8D8B0, LEVEL_PAGE = 0x6B8E5A, SUB_LEVEL_PAGE = 0x204060;
	static final int GAME_PAGE = 0x8B6B3D, PAUSE_PAGE = 0x2E2000, DARK = 0x533D00; // menu bar, help column
	static final int LABEL = 0xF5DEB3, PASS = 0x402000, STAR_BIG = 0xCC6600, BUTTON = 0x7A5C1E;
	static final int BOX = 0xC9B376, BACK_TEX = 0x4A3520, WHITE = 0xFFFFFF;
	static final int OPEN = 0xC0C0C0, CURSOR = 0xFF9900, SOLVED = 0x33CC33;
	static final int UNLOCKED = 0xF0E68C, SELECTED = 0xFF3300, LOCKED = 0x555555;

	final MIDlet midlet;
	private final Display display;
	private final DisplayAccess keys;
	PuzzleCanvas canvas;

	private Phone(MIDlet midlet){
		this.midlet = midlet;
		display = Display.getDisplay(midlet);
		keys = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		waitForNewCanvas();
	}

	static Phone start(){
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[]{"--resizableDevice", "128", "128", "--appclassloader", "system", "Main"});
		return new Phone(MIDletBridge.getCurrentMIDlet());
	}

	/** Starts the MIDlet again, as the phone does on a resume: Main shows a new canvas. */
	void startAgain() throws Exception{
		((Main)midlet).startApp();
		waitForNewCanvas();
	}

	private void waitForNewCanvas(){
		PuzzleCanvas old = canvas;
		waitFor("the game's canvas", () -> {
			Displayable shown = display.getCurrent();
			return shown instanceof PuzzleCanvas && shown != old;
		});
		canvas = (PuzzleCanvas)display.getCurrent();
	}

	boolean ended(){
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	void key(int... codes){
		for(int code : codes){
			keys.keyPressed(code);
			keys.keyReleased(code);
		}
		onEventThread(() -> {});
	}

	/** Runs action on the emulator's event thread once the events before it are handled. */
	private void onEventThread(Runnable action){
		RuntimeException[] thrown = new RuntimeException[1];
		CountDownLatch done = new CountDownLatch(1);
		display.callSerially(() -> {
			try{
				action.run();
			}
			catch(RuntimeException e){ thrown[0] = e; }
			done.countDown();
		});
		waitFor("the event thread", () -> {
			try{
				return done.await(25, TimeUnit.MILLISECONDS) || ended();
			}
			catch(InterruptedException e){ throw new RuntimeException(e); }
		});
		if(thrown[0] != null) throw thrown[0];
	}

	/** What the canvas paints now, as 128x128 RGB values. */
	int[] paint(){
		for(int attempt = 0;; attempt++){
			Image image = Image.createImage(128, 128);
			try{
				onEventThread(() -> canvas.paint(image.getGraphics()));
			}
			catch(RuntimeException e){
				// The 200 ms tick may be swapping a screen's images right now.
				if(attempt == 20) throw e;
				pause(20);
				continue;
			}
			int[] rgb = new int[128 * 128];
			image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
			for(int i = 0; i < rgb.length; i++)
				rgb[i] &= 0xFFFFFF;
			return rgb;
		}
	}

	int pixel(int x, int y){
		return paint()[y * 128 + x];
	}

	/** The cell of the sub-level grid, 0 to 19. */
	int subLevelCell(int index){
		return pixel(27 + index % 5 * 16, 51 + index / 5 * 16);
	}

	void waitPixel(int x, int y, int rgb){
		waitFor(String.format("%06x at %d,%d", rgb, x, y), () -> pixel(x, y) == rgb);
	}

	void toMenu(){
		waitPixel(5, 5, INDEX_PAGE);
	}

	/** From the main menu, with no save: New game, then the prologue up to sub-level select. */
	void newGame(){
		toMenu();
		key(OK);
		waitPixel(2, 2, SUB_LEVEL_PAGE);
	}

	/** The board being played, as MapLoader holds it. */
	MapLoader board() throws Exception{
		Field field = PuzzleCanvas.class.getDeclaredField("board");
		field.setAccessible(true);
		return (MapLoader)field.get(canvas);
	}

	/** Replaces the board being played: one string per row from the top, '0'-'5' per column. */
	MapLoader setBoard(int[] codes, String... rows) throws Exception{
		MapLoader board = board();
		for(int r = 0; r < 16; r++)
			for(int c = 0; c < 16; c++)
				board.tiles[r][c] = r < rows.length && c < rows[r].length() ? rows[r].charAt(c) - '0' : 0;
		board.codes = codes;
		board.objects = null;
		return board;
	}

	/** Slides the board by the given keys, one per character of U, D, L, R. */
	void slide(String moves){
		for(char move : moves.toCharArray())
			key(move == 'U' ? UP : move == 'D' ? DOWN : move == 'L' ? LEFT : RIGHT);
	}

	static void saveLevel(int level, int... solvedSubLevels){
		int[] scores = new int[20];
		boolean[] stars = new boolean[20], solved = new boolean[20];
		for(int i : solvedSubLevels){
			solved[i] = true;
			stars[i] = true;
			scores[i] = 10;
		}
		new SaveStore().writeScores(level, scores, stars, solved);
	}

	static void waitFor(String what, BooleanSupplier condition){
		long end = System.currentTimeMillis() + 15000;
		while(!condition.getAsBoolean()){
			if(System.currentTimeMillis() > end) fail("waited in vain for " + what);
			pause(25);
		}
	}

	static void pause(long millis){
		try{
			Thread.sleep(millis);
		}
		catch(InterruptedException e){ throw new RuntimeException(e); }
	}
}

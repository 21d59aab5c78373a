/*
 * Runs a sliding-block puzzle game on a Nokia full-screen canvas. The integer fields `screen` and
 * `subState` pick what paint draws and how each key is handled. A 200 ms TimerTask and keyPressed
 * both change those fields: the timer drives splash logos, timed messages and the screen changes
 * that follow a solved board, and the keys drive menus and moves. PageImages sets are unloaded and
 * loaded in pairs whenever the screen changes, and SaveStore supplies and stores per-level
 * progress. On the board, each slide method marks blocked cells in `visited` by flood fill and
 * then shifts every unblocked region one cell. keyReleased then checks whether each target colour
 * forms one connected group.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class PuzzleCanvas extends FullCanvas {
        private int menuIndex;
        private MIDlet midlet;
        /**
         * Shared small system font that every text-drawing method sets before drawString.
         */
        public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        /**
         * Tick counter advanced by the timer task. Most timed transitions test it for equality
         * with a target, so it is reset to 0 whenever one screen hands over to another.
         */
        private int frame;
        private Timer timer;
        private TimerTask tickTask;
        /**
         * Selects the paint branch: 0 splash, 1 main menu, 2 score table, 4 help, 5 level select,
         * 6 sub-level grid, 7 play, 8 star reward, 9 drawLevelComplete, 10 drawEnding, 11
         * drawAbout, 12 drawPrologue, 13 drawTrialExpired.
         */
        private int screen;
        private SaveStore saveData;
        private PageImages assets;
        /**
         * Per-screen mode. On the main menu 9 is idle, 0 asks for confirmation, and 1 or 3 shows a
         * timed label. In play 9 is idle, 8 is the pause menu, 1 is the save label and 7 means the
         * board was just solved. The value also survives a trip into help, so help knows where to
         * return.
         */
        private int subState;
        /**
         * Index of the first help line shown, kept in 0..18 so that nine visible lines never run
         * past the 27-entry array.
         */
        private int scrollOffset;
        /**
         * Current level index, 0..7 in play. It becomes 8 after the last level, which the timer
         * uses to switch to the ending.
         */
        private int level;
        /**
         * Selected sub-level, 0..19, laid out as row * 5 + col on the 4 x 5 grid. It indexes
         * solved, starred and subScores, and MapLoader.loadMap also receives it.
         */
        private int cursor;
        private MapLoader board;
        /**
         * Number of solved sub-levels in the current level. advanceLevel moves on when it reaches
         * 20.
         */
        private int completedCount;
        /**
         * Count of direction presses in play, whether or not anything moved. It gates
         * keyReleased's solve check and feeds computeScore.
         */
        private int moveCount;
        /**
         * Scratch marks for the flood fills, sized to the board in resetBoard. It is cleared at
         * the start of each slide and each solveValue, so no marks carry between them.
         */
        private boolean[][] visited;
        /**
         * Number of target values found as one connected group since the board was loaded. Only
         * resetBoard sets it back to 0.
         */
        private int groupCount;
        /**
         * Per-sub-level arrays for the current level (20 entries each), filled by loadLevel and
         * written back through saveData.writeScores.
         */
        private boolean[] solved;
        private boolean[] starred;
        private int[] subScores;
        /**
         * Cancels the tick task before releasing state. This keeps the timer from touching the
         * nulled arrays or unloaded images, then ends the MIDlet. It is called both from a key
         * press and from the timer thread.
         */
        private void exitGame() {
                tickTask.cancel();
                visited = null;
                solved = null;
                starred = null;
                subScores = null;
                assets.unloadPublic();
                midlet.notifyDestroyed();
        }

        /**
         * Fills a w by h block of 8-pixel tiles starting at x,y. For example, 16 x 16 covers the
         * 128 x 128 screen and 14 x 14 covers the 112-pixel board area.
         */
        private void drawTiledBackground(Graphics g, int x, int y, int w, int h) {
int ty;
int tx;

                for (ty = 0; ty < h; ++ty) {
                        for (tx = 0; tx < w; ++tx) {
                                // tx << 3 is tx * 8. Anchor 20 is Graphics.TOP | Graphics.LEFT,
                                // used for every image and string in this class.
                                g.drawImage(assets.backTex, x + (tx << 3), y + (ty << 3), 20);
                        }
                }

        }

        private void drawSoftKey(Graphics g, int x, int y, String label) {
                g.drawImage(assets.button, x, y, 20);
                // The == test compares String references. It matches because every caller passes
                // one of these literals, which Java interns. Any other label draws the bare button
                // with no icon.
                if (label == "Y") {
                        g.drawImage(assets.buttonIcons[0], x + 6, y + 3, 20);
                } else if (label == "N") {
                        g.drawImage(assets.buttonIcons[2], x + 8, y + 3, 20);
                } else if (label == "B") {
                        g.drawImage(assets.buttonIcons[1], x + 6, y + 3, 20);
                }

        }

        /**
         * Maps a tile or code value to its fill colour. Values 1..9 have colours, and anything
         * else falls through to 0. Solved groups are raised by 4, so codes 2..5 show as 6..9 once
         * solved.
         */
        private int colorForValue(int value) {
int color;

                color = 0;
                switch (value) {
                case 1:
                        color = 0xF5ECE0;
                        break;
                case 2:
                        color = 0xF56133;
                        break;
                case 3:
                        color = 0xCC33;
                        break;
                case 4:
                        color = 0x2677FF;
                        break;
                case 5:
                        color = 0xFFBB00;
                        break;
                case 6:
                        color = 0xBB9999;
                        break;
                case 7:
                        color = 0x99BB99;
                        break;
                case 8:
                        color = 0x9999BB;
                        break;
                case 9:
                        color = 0xDDBB99;
                }

                return color;
        }

        /**
         * Draws the square tile grid at the canvas origin in 7-pixel cells, so a board of N tiles
         * spans N * 7 pixels. Empty cells (0) are skipped and leave the tiled background showing.
         */
        private void drawBoard(Graphics g) {
int offsetX;
int offsetY;
int cellSize;
int col;
int row;

                cellSize = 7;
                for (row = 0; row < board.tiles.length; ++row) {
                        for (col = 0; col < board.tiles.length; ++col) {
                                if (board.tiles[row][col] > 0) {
                                        offsetX = col * cellSize;
                                        offsetY = row * cellSize;
                                        g.setColor(colorForValue(board.tiles[row][col]));
                                        g.fillRect(offsetX, offsetY, cellSize, cellSize);
                                        // Where a neighbour holds a different value, a white line
                                        // goes on the top and left edges and a black line on the
                                        // bottom and right. This gives each same-valued region a
                                        // raised outline. Edges on the board border get no line
                                        // because the bounds tests fail there.
                                        if (row - 1 >= 0
                                                && board.tiles[row - 1][col] != board.tiles[row][col]) {
                                                g.setColor(0xFFFFFF);
                                                g.drawLine(offsetX, offsetY, offsetX + cellSize - 1, offsetY);
                                        }

                                        // row <= length - 2 keeps row + 1 inside the array.
                                        if (row <= board.tiles.length - 2
                                                && board.tiles[row + 1][col] != board.tiles[row][col]) {
                                                g.setColor(0);
                                                g.drawLine(offsetX, offsetY + cellSize - 1, offsetX + cellSize
                                                        - 1, offsetY + cellSize - 1);
                                        }

                                        if (col - 1 >= 0
                                                && board.tiles[row][col - 1] != board.tiles[row][col]) {
                                                g.setColor(0xFFFFFF);
                                                g.drawLine(offsetX, offsetY, offsetX, offsetY + cellSize - 1);
                                        }

                                        if (col <= board.tiles.length - 2
                                                && board.tiles[row][col + 1] != board.tiles[row][col]) {
                                                g.setColor(0);
                                                g.drawLine(offsetX + cellSize - 1, offsetY, offsetX + cellSize
                                                        - 1, offsetY + cellSize - 1);
                                        }
                                }
                        }
                }

        }

        /**
         * Draws the label background image with its text offset 22 pixels right and 6 down. The
         * caller must set the font and colour first.
         */
        private void drawLabel(Graphics g, int x, int y, String text) {
                g.drawImage(assets.doing, x, y, 20);
                g.drawString(text, x + 22, y + 6, 20);
        }

        /**
         * Draws the three-item pause menu over the play screen.
         */
        private void drawMenu(Graphics g) {
int anchor;
int startY;
int startX;

                startX = 0;
                startY = 45;
                g.drawImage(assets.pausePage, startX, startY, 20);
                g.setColor(0x533D00);
                // The highlight bar steps 14 pixels per item. For example, menuIndex 2 gives y =
                // 45 + 21 + 28 = 94, which sits just above the third string drawn at 45 + 50 = 95.
                g.fillRect(startX + 2, startY + 21 + menuIndex * 14, 64, 13);
                g.setColor(0xE4D7B3);
                g.setFont(smallFont);
                anchor = 20;
                g.drawString("\u83dc  \u5355", startX + 21, startY + 3, anchor);
                g.drawString("\u4fdd\u5b58\u8fdb\u5ea6", startX + 5, startY + 22, anchor);
                g.drawString("\u5e2e\u52a9", startX + 5, startY + 36, anchor);
                g.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355", startX + 5, startY + 50, anchor);
        }

        /**
         * Draws one 6-pixel swatch per positive target code, 9 pixels apart starting at x 23 along
         * the bottom. A zero code leaves its slot empty but still takes up its position.
         */
        private void drawStarBar(Graphics g) {
int i;
int count;
int value;
int startX;
int startY;

                startX = 23;
                startY = 118;
                count = board.codes.length;
                for (i = 0; i < count; ++i) {
                        value = board.codes[i];
                        if (value > 0) {
                                g.setColor(colorForValue(value));
                                g.fillRect(startX + i * 9, startY, 6, 6);
                        }
                }

        }

        /**
         * Draws the target shape from board.objects as 3-pixel cells at (113, 108), with the small
         * star icon above it. When the map has no objects array nothing is drawn, and awardStar
         * likewise never grants a star.
         */
        private void drawPreview(Graphics g) {
int row;
int col;
int baseY;
int baseX;

                if (board.objects != null) {
                        g.drawImage(assets.starSmall, 115, 85, 20);
                        for (row = 0; row < board.objects.length; ++row) {
                                for (col = 0; col < board.objects[0].length; ++col) {
                                        if (board.objects[row][col] > 0) {
                                                baseX = 113 + col * 3;
                                                baseY = 108 + row * 3;
                                                g.setColor(colorForValue(board.objects[row][col]));
                                                g.fillRect(baseX, baseY, 3, 3);
                                        }
                                }
                        }

                }
        }

        /**
         * Sets up the save data and checks the play count first, so an out-of-times start goes
         * straight to screen 13. The first splash logo is loaded either way, then the tick task
         * starts.
         */
        public PuzzleCanvas(MIDlet midlet) {
                this.midlet = midlet;
                screen = 0;
                saveData = new SaveStore();
                saveData.initTimes();
                if (saveData.isOutOfTimes()) {
                        screen = 13;
                }

                assets = new PageImages();
                assets.loadLogoYd();
                timer = new Timer();
                // Drives splash screens, screen transitions and the trial-expired exit
                tickTask = new TimerTask() {

                        // Runs every 200 ms on the timer thread. Each screen has its own if block,
                        // checked in order, so a block that changes `screen` can let a later block
                        // for the new screen run in the same tick. For example, screen 12 calls
                        // loadLevel, which sets screen 6, and advanceLevel then runs at once.
                        public void run() {
                                // Exits once frame passes 12, which is 13 ticks or about 2.6 s
                                // after the screen appears.
                                if (screen == 13) {
                                        ++frame;
                                        if (frame > 12) {
                                                exitGame();
                                        }
                                }

                                if (screen == 0) {
                                        // Logo schedule: the first logo is swapped for the second
                                        // at tick 8 and the second for the third at tick 16. The
                                        // shared images load at 20, and at 24 the main menu takes
                                        // over with the index page loaded. drawSplash draws
                                        // nothing on frames 8 and 16, the ticks on which these
                                        // swaps happen.
                                        switch (frame) {
                                        case 8:
                                                assets.unloadLogoYd();
                                                assets.loadLogoSina();
                                                break;
                                        case 16:
                                                assets.unloadLogoSina();
                                                assets.loadLogoCo();
                                                break;
                                        case 20:
                                                assets.loadPublic();
                                                break;
                                        case 24:
                                                assets.unloadLogoCo();
                                                assets.loadIndex();
                                                // The reset to 0 is followed by ++frame below, so
                                                // the main menu starts with frame 1.
                                                frame = 0;
                                                screen = 1;
                                                subState = 9;
                                        }

                                        ++frame;
                                        repaint();
                                }

                                // Main-menu labels in subState 1, 3 or 5 disappear after about 8
                                // ticks, when subState returns to 9.
                                if (screen == 1
                                        && (subState == 1 || subState == 3 || subState == 5)) {
                                        if (frame >= 8) {
                                                frame = 0;
                                                subState = 9;
                                                repaint();
                                        }

                                        ++frame;
                                }

                                // The prologue stays for about 10 ticks, then the index page is
                                // swapped for the sub-level page. loadLevel then opens the
                                // sub-level grid for `level`.
                                if (screen == 12) {
                                        if (frame == 10) {
                                                frame = 0;
                                                subState = 9;
                                                assets.unloadIndex();
                                                assets.loadSubLevel();
                                                loadLevel();
                                                repaint();
                                        }

                                        ++frame;
                                }

                                // advanceLevel raises level to 8 after the last level. Returning
                                // to level select then goes straight to the ending instead.
                                if (screen == 5 && level == 8) {
                                        screen = 10;
                                        assets.unloadLevel();
                                        repaint();
                                }

                                // The level-complete banner shows for 7 ticks, then the level
                                // select screen replaces it.
                                if (screen == 9) {
                                        if (frame == 7) {
                                                frame = 0;
                                                screen = 5;
                                                assets.unloadSubLevel();
                                                assets.loadLevel();
                                                repaint();
                                        }

                                        ++frame;
                                }

                                // Polled every tick while the sub-level grid is open. A completed
                                // level is detected here after the star-reward screen hands back
                                // to the grid, not at the moment of solving.
                                if (screen == 6) {
                                        advanceLevel();
                                }

                                // The star reward shows for 7 ticks. Then the game images are
                                // released and the board is cleared before the grid returns.
                                if (screen == 8) {
                                        if (frame == 7) {
                                                frame = 0;
                                                screen = 6;
                                                assets.unloadGame();
                                                assets.loadSubLevel();
                                                repaint();
                                                board.clearMap();
                                        }

                                        ++frame;
                                }

                                if (screen == 7) {
                                        // subState 0 and 1 both return to the pause menu (8) after
                                        // 7 ticks. subState 1 is set by the save entry in
                                        // confirmMenu, so the save label gives way to the menu
                                        // again.
                                        if (subState == 0) {
                                                if (frame == 7) {
                                                        frame = 0;
                                                        subState = 8;
                                                        repaint();
                                                }

                                                ++frame;
                                        }

                                        if (subState == 1) {
                                                if (frame == 7) {
                                                        frame = 0;
                                                        subState = 8;
                                                        repaint();
                                                }

                                                ++frame;
                                        }

                                        // After a solve (subState 7), about four ticks pass before
                                        // the star-reward screen. The >= test still fires if frame
                                        // was already past 4 when the solve happened.
                                        if (subState == 7) {
                                                if (frame >= 4) {
                                                        frame = 0;
                                                        screen = 8;
                                                        subState = 9;
                                                        repaint();
                                                }

                                                ++frame;
                                        }
                                }

                                // The ending shows for 10 ticks, then the score table takes over.
                                if (screen == 10) {
                                        if (frame == 10) {
                                                screen = 2;
                                                frame = 0;
                                                repaint();
                                        }

                                        ++frame;
                                }

                        }

                };
                // First run immediately, then every 200 ms.
                timer.schedule(tickTask, 0L, 200L);
        }

        /**
         * Fills the screen black and draws the six story lines in 14-pixel steps from y 24.
         */
        private void drawPrologue(Graphics g) {
int i;

                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                String[] lines = {
                        "\u65e5\u6708\u795e\u6559\u79d8\u6280\u5438\u661f\u5927\u6cd5",
                        "\u91cd\u73b0\u6c5f\u6e56\uff0c\u5f15\u8d77\u6c5f\u6e56\u4e2d",
                        "\u4eba\u7684\u8840\u62fc\u4e89\u593a\uff0c\u4e71\u4e16\u4e4b",
                        "\u4e2d\u79d8\u7c4d\u7adf\u7136\u843d\u5230\u4e86\u4f60\u7684",
                "\u624b\u4e2d\uff0c\u4e8e\u662f\u4f60\u9690\u5c45\u6df1\u5c71", "\u5f00\u59cb\u523b\u82e6\u4fee\u70bc\u2026" };
                g.setColor(0xFFCC00);
                g.setFont(smallFont);
                for (i = 0; i < lines.length; ++i) {
                        g.drawString(lines[i], 4, 24 + i * 14, 20);
                }

        }

        private void drawEnding(Graphics g) {
int i;

                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                String[] lines = {
                        "\u7ecf\u8fc7\u65e0\u6570\u65e5\u591c\u7684\u523b\u82e6\u4fee",
                        "\u70bc\uff0c\u7ec8\u4e8e\u4fee\u5f97\u5438\u661f\u5927\u6cd5",
                        "\u7684\u6700\u9ad8\u5883\u754c\u3002\u54c8\u54c8\u54c8\u54c8",
                        "\uff0c\u4f60\u957f\u7b11\u4e00\u58f0\u3002\u6c5f\u6e56\u7684",
                "\u8840\u96e8\u8165\u98ce\u4ece\u6b64\u5f00\u59cb\u2026" };
                g.setColor(0xFFCC00);
                g.setFont(smallFont);
                for (i = 0; i < lines.length; ++i) {
                        g.drawString(lines[i], 4, 24 + i * 14, 20);
                }

        }

        /**
         * Draws the about text in 13-pixel steps from the top over the tiled background, with a
         * back key at the bottom right.
         */
        private void drawAbout(Graphics g) {

                String[] lines = {
                        "------------\u5173\u4e8e------------",
                        "",
                        "\u793a\u4f8b\u516c\u53f8\u4ee3\u7406\u53d1\u884c",
                        "\u53d1\u884c\u5546\u7f51\u7ad9\uff1a",
                        "http://www.publisher.example",
                        "\u5ba2\u670d\u7535\u8bdd\uff1a555-0100",
                        "\u5ba2\u670dEMAIL: ",
                        "support@publisher.example" };
                drawTiledBackground(g, 0, 0, 16, 16);
                g.setColor(0xFFFFFF);
                g.setFont(smallFont);
int i;
                for (i = 0; i < lines.length; ++i) {
                        g.drawString(lines[i], 2, i * 13, 20);
                }

                drawSoftKey(g, 103, 118, "B");
        }

        /**
         * Paints a fixed 128 x 128 area, where the other full-screen methods use getWidth and
         * getHeight.
         */
        private void drawTrialExpired(Graphics g) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 128, 128);
                g.setColor(0xFF0000);
                g.setFont(smallFont);
                g.drawString("\u5df2\u4e09\u6b21\u8bd5\u7528", 10, 44, 20);
                g.drawString("\u8bf7\u8d2d\u4e70\u6b63\u5f0f\u7248", 10, 64, 20);
                g.drawString("\u8c22\u8c22\uff01", 10, 84, 20);
        }

        /**
         * Shows nine of the 27 lines, starting at scrollOffset. A scroll arrow appears only when
         * more lines lie above or below.
         */
        private void drawHelp(Graphics g) {

                String[] lines = {
                        "------------\u5e2e\u52a9------------",
                        "\u6e38\u620f\u4ecb\u7ecd\uff1a",
                        "\u672c\u6e38\u620f\u4e3a\u76ca\u667a\u7c7b\u6e38\u620f\u3002",
                        "\u5c06\u6240\u6709\u5de6\u4e0b\u89d2\u6240\u63d0\u793a\u7684",
                        "\u989c\u8272\u7684\u65b9\u5757\u8fde\u6210\u4e00\u7247\uff0c",
                        "\u5219\u8fc7\u5173\uff08\u767d\u8272\u65b9\u5757\u4e0d\u80fd",
                        "\u79fb\u52a8\uff09\u3002",
                        "\u6309\u952e\u8bf4\u660e\uff1a",
                        "\u65b9\u5411\u62162-8-4-6\u6570\u5b57\u952e\uff1a",
                        "\u79fb\u52a8\u65b9\u5757",
                        "OK\u952e\u6216\u5de6\u8f6f\u952e\uff1a",
                        "\u786e\u8ba4\u6216\u5f39\u51fa\u83dc\u5355",
                        "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de",
                        "*\u952e\uff1a\u8be5\u5c0f\u5173\u91cd\u65b0\u5f00\u59cb",
                        "\u4fdd\u5b58\u8fdb\u5ea6\uff1a",
                        "\u6e38\u620f\u4e2d\u53ef\u6309OK\u952e\u6216\u5de6\u8f6f",
                        "\u952e\u5f39\u51fa\u83dc\u5355\uff0c\u518d\u9009\u62e9\u201c",
                        "\u4fdd\u5b58\u8fdb\u5ea6\u201d\uff0c\u53ef\u4fdd\u5b58\u8be5",
                        "\u5927\u5173\u5df2\u5b8c\u6210\u7684\u5c0f\u5173",
                        "\u6e38\u620f\u5956\u52b1\uff1a",
                        "\u65b9\u5757\u7ec4\u5408\u5f62\u72b6\u8ddf\u53f3\u4e0b\u89d2",
                        "\u63d0\u793a\u7684\u5f62\u72b6\u76f8\u540c\uff0c\u5219\u4f1a",
                        "\u5f97\u5230\u4e00\u9897\u661f\u661f",
                        "",
                        "\u5ba2\u670d\u7535\u8bdd\uff1a555-0100",
                        "\u5ba2\u670dEMAIL: ",
                "support@publisher.example" };

                drawTiledBackground(g, 0, 0, 16, 16);
                g.setColor(0x533D00);
                g.fillRect(120, 0, 8, 118);
                g.setColor(0);
                if (scrollOffset > 0) {
                        g.drawImage(assets.arrows[0], 121, 50, 20);
                }

                // 18 is the largest offset: 18 + 9 = 27 lines, so the loop below reads index 26 at
                // most.
                if (scrollOffset < 18) {
                        g.drawImage(assets.arrows[1], 121, 65, 20);
                }

                g.setColor(0xFFFFFF);
                g.setFont(smallFont);
int i;
                for (i = scrollOffset; i < 9 + scrollOffset; ++i) {
                        g.drawString(lines[i], 0, 13 * (i - scrollOffset), 20);
                }

                drawSoftKey(g, 103, 118, "B");
        }

        private void drawLevelComplete(Graphics g) {
                g.drawImage(assets.pass, 4, 39, 20);
                g.setColor(0xFFCC00);
                g.setFont(smallFont);
                g.drawString("\u6b64\u7ea7\u4fee\u70bc\u5df2\u6210\uff0c", 14, 51, 20);
                g.drawString("\u7ec3\u5f97\u5927\u6cd5\u6307\u65e5\u53ef\u5f85\u3002", 14, 65, 20);
        }

        /**
         * The full play page, preview and star bar are redrawn only before the first move or while
         * the pause menu is open. Other paints redraw just the 14 x 14-tile board area and its
         * overlays.
         */
        private void drawPlay(Graphics g) {
int labelY;
int labelX;

                if (moveCount == 0 || subState == 8) {
                        g.drawImage(assets.gamePage, 0, 0, 20);
                        drawPreview(g);
                        drawStarBar(g);
                }

                drawTiledBackground(g, 0, 0, 14, 14);
                drawBoard(g);
                if (subState == 1) {
                        g.setColor(0);
                        g.setFont(smallFont);
                        labelY = 52;
                        labelX = 19;
                        drawLabel(g, labelX, labelY, "\u4fdd\u5b58\u4e2d\u2026");
                }

                if (subState == 8) {
                        drawMenu(g);
                }

        }

        /**
         * When the finished sub-level earned a star, it draws the big star with the level's star
         * total. The result banner then moves down from y 39 to 64 to make room.
         */
        private void drawStarReward(Graphics g) {
                int labelY = 39;
                int labelX = 4;
                g.setFont(smallFont);
                if (starred[cursor]) {
                        g.drawImage(assets.starBig, 39, 11, 20);
                        g.setColor(0xFFFF00);
                        g.drawString(countStarred() + "", 61, 32, 20);
                        labelY = 64;
                }

                g.drawImage(assets.pass, labelX, labelY, 20);
                g.setColor(0xFFCC00);
                g.drawString("\u6c14\u8840\u878d\u901a\uff0c", labelX + 33, labelY + 12, 20);
                g.drawString("\u529f\u529b\u6e10\u5f3a\u3002", labelX + 33, labelY + 26, 20);
        }

        /**
         * Draws a 9-row grid with a header row. The data rows for each entry of the star array
         * start at y 15, 13 pixels apart, so up to eight rows fit.
         */
        private void drawScoreTable(Graphics g) {
int y;
int x;
int row;
int col;


                // scores is indexed by the same row as stars, so it must be at least as long.
                int[] scores = saveData.getTotalScores();
                int[] stars = saveData.getStarCounts();
                drawTiledBackground(g, 0, 0, 16, 16);
                g.setColor(0xC9B376);
                y = 1;
                for (row = 0; row < 9; ++row) {
                        for (col = 0; col < 2; ++col) {
                                g.fillRect(13 + col * 31, y + row * 13, 30, 12);
                        }
                        g.fillRect(75, y + row * 13, 40, 12);
                }
                g.setColor(0);
                g.setFont(smallFont);
                g.drawString("\u5173\u5361", 17, y + 1, 20);
                g.drawString("\u661f\u661f", 48, y + 1, 20);
                g.drawString("\u5f97\u5206", 83, y + 1, 20);
                for (row = 0; row < stars.length; ++row) {
                        g.drawString(row + 1 + "", 26, 15 + row * 13, 20);
                        g.drawString(stars[row] + "", 56, 15 + row * 13, 20);
                        g.drawString(scores[row] + "", 85, 15 + row * 13, 20);
                }

                drawSoftKey(g, 103, 118, "B");
        }

        /**
         * Nokia key codes: -5 select, -6 left soft, -7 right soft, -1 to -4 up, down, left, right.
         * The key groups are separate ifs, so one key code can match only one group.
         */
        public void keyPressed(int keyCode) {
                // Fire and left soft key share one handler.
                if (keyCode == -5 || keyCode == -6) {
                        switch (screen) {
                        case 1:
                                // A confirmed new game wipes the saved progress before the prologue
                                // starts.
                                if (subState == 0) {
                                        screen = 12;
                                        saveData.deleteStore();
                                        level = 0;
                                        repaint();
                                }

                                // This test comes after the subState == 0 test on purpose.
                                // handleFireKey can set subState to 0, and in the other order the
                                // same press would fall straight into the confirmation and delete
                                // the save.
                                if (subState == 9) {
                                        handleFireKey();
                                        repaint();
                                }
                                break;
                        // loadLevel switches to screen 6 itself after reading the chosen level's
                        // progress.
                        case 5:
                                assets.unloadLevel();
                                assets.loadSubLevel();
                                loadLevel();
                                repaint();
                                break;
                        // Starts the sub-level under the cursor. resetBoard loads map (level,
                        // cursor) and zeroes the move and group counts.
                        case 6:
                                screen = 7;
                                assets.unloadSubLevel();
                                assets.loadGame();
                                resetBoard();
                                repaint();
                                break;
                        case 7:
                                // In play the fire key opens the pause menu and, once it is open,
                                // confirms the highlighted item. subState 7 (just solved) ignores
                                // it.
                                if (subState == 8) {
                                        confirmMenu();
                                } else if (subState == 9) {
                                        subState = 8;
                                        repaint();
                                }
                                break;
                        }
                }

                if (keyCode == -7) {
                        switch (screen) {
                        case 1:
                                if (subState == 0) {
                                        subState = 9;
                                        repaint();
                                }
                                break;
                        // The index page is still loaded if the score table was opened from the
                        // main menu. It is not loaded when the table follows the ending, so it is
                        // loaded on demand here.
                        case 2:
                                subState = 9;
                                screen = 1;
                                if (assets.indexPage == null) {
                                        assets.loadIndex();
                                }

                                repaint();
                                break;
                        // Going back from level select resets the main-menu highlight to item 1.
                        case 5:
                                screen = 1;
                                assets.unloadLevel();
                                assets.loadIndex();
                                subState = 9;
                                menuIndex = 1;
                                repaint();
                                break;
                        case 6:
                                screen = 5;
                                assets.unloadSubLevel();
                                assets.loadLevel();
                                repaint();
                                break;
                        case 7:
                                if (subState == 9) {
                                        screen = 6;
                                        assets.unloadGame();
                                        assets.loadSubLevel();
                                        repaint();
                                } else if (subState == 8) {
                                        subState = 9;
                                        repaint();
                                }
                                break;
                        case 11:
                                screen = 1;
                                assets.unloadHelp();
                                assets.loadIndex();
                                repaint();
                                break;
                        // Help returns to where it was opened from. subState 8 means it came from
                        // the pause menu, so play resumes with that menu open. subState 9 means it
                        // came from the main menu. The scroll position is reset either way.
                        case 4:
                                if (subState == 8) {
                                        screen = 7;
                                        assets.unloadHelp();
                                        assets.loadGame();
                                }

                                if (subState == 9) {
                                        screen = 1;
                                        assets.unloadHelp();
                                        assets.loadIndex();
                                }

                                scrollOffset = 0;
                                repaint();
                        }
                }

                // The star key reloads the current sub-level from its map, but only in normal
                // play.
                if (keyCode == KEY_STAR && screen == 7 && subState == 9) {
                        resetBoard();
                        repaint();
                }

                // Shared by the four direction blocks below, which each read it from saveData
                // before use.
                int levelCount;
                if (keyCode == -1 || keyCode == KEY_NUM2) {
                        switch (screen) {
                        // Main-menu selection wraps over its six items: up from 0 goes to 5.
                        case 1:
                                if (menuIndex > 0) {
                                        --menuIndex;
                                } else {
                                        menuIndex = 5;
                                }
                                repaint();
                                break;
                        // The level choice wraps inside the saved range 0..levelCount-1. Up and
                        // left behave the same, and with no save the level stays at 0.
                        case 5:
                                levelCount = saveData.getLevelCount();
                                if (levelCount == 0) {
                                        level = 0;
                                } else if (level > 0) {
                                        --level;
                                } else {
                                        level = levelCount - 1;
                                }
                                repaint();
                                break;
                        case 4:
                                if (scrollOffset > 0) {
                                        --scrollOffset;
                                }
                                repaint();
                                break;
                        case 6:
                                // Up moves one row on the 5-column grid and wraps to the bottom
                                // row of the same column. For example, cursor 2 becomes 2 + 15 =
                                // 17.
                                if (cursor - 5 >= 0) {
                                        cursor -= 5;
                                } else {
                                        cursor += 15;
                                }
                                repaint();
                                break;
                        case 7:
                                // Each press counts as a move even when no region can slide.
                                if (subState == 9) {
                                        slideUp();
                                        moveCount++;
                                        repaint();
                                }
                                // The pause menu has three items, so the highlight wraps between 0
                                // and 2.
                                if (subState == 8) {
                                        if (menuIndex > 0) {
                                                --menuIndex;
                                        } else {
                                                menuIndex = 2;
                                        }
                                        repaint();
                                }
                                break;
                        }
                }

                if (keyCode == -2 || keyCode == KEY_NUM8) {
                        switch (screen) {
                        case 1:
                                if (menuIndex < 5) {
                                        ++menuIndex;
                                } else {
                                        menuIndex = 0;
                                }
                                repaint();
                                break;
                        case 5:
                                levelCount = saveData.getLevelCount();
                                if (levelCount == 0) {
                                        level = 0;
                                } else if (level < levelCount - 1) {
                                        ++level;
                                } else {
                                        level = 0;
                                }
                                repaint();
                                break;
                        case 4:
                                if (scrollOffset < 18) {
                                        ++scrollOffset;
                                }
                                repaint();
                                break;
                        case 6:
                                // Down wraps from the bottom row to the top of the same column.
                                // For example, cursor 17 gives 22, which is not below 20, so it
                                // becomes 17 - 15 = 2.
                                if (cursor + 5 < 20) {
                                        cursor += 5;
                                } else {
                                        cursor -= 15;
                                }
                                repaint();
                                break;
                        case 7:
                                if (subState == 9) {
                                        slideDown();
                                        moveCount++;
                                        repaint();
                                }
                                if (subState == 8) {
                                        if (menuIndex < 2) {
                                                ++menuIndex;
                                        } else {
                                                menuIndex = 0;
                                        }
                                        repaint();
                                }
                        }
                }

                if (keyCode == -3 || keyCode == KEY_NUM4) {
                        switch (screen) {
                        case 5:
                                levelCount = saveData.getLevelCount();
                                if (levelCount == 0) {
                                        level = 0;
                                } else if (level > 0) {
                                        --level;
                                } else {
                                        level = levelCount - 1;
                                }
                                repaint();
                                break;
                        case 6:
                                // Left and right step through 0..19 in reading order and wrap at
                                // both ends.
                                if (cursor > 0) {
                                        --cursor;
                                } else {
                                        cursor = 19;
                                }
                                repaint();
                                break;
                        case 7:
                                if (subState == 9) {
                                        slideLeft();
                                        moveCount++;
                                        repaint();
                                }
                        }
                }

                if (keyCode == -4 || keyCode == KEY_NUM6) {
                        switch (screen) {
                        case 5:
                                levelCount = saveData.getLevelCount();
                                if (levelCount == 0) {
                                        level = 0;
                                } else if (level < levelCount - 1) {
                                        ++level;
                                } else {
                                        level = 0;
                                }
                                repaint();
                                break;
                        case 6:
                                if (cursor < 19) {
                                        ++cursor;
                                } else {
                                        cursor = 0;
                                }
                                repaint();
                                break;
                        case 7:
                                if (subState == 9) {
                                        slideRight();
                                        moveCount++;
                                        repaint();
                                }
                        }
                }

        }

        public void keyReleased(int keyCode) {
                // The solve check runs on key release, only in normal play and only after more
                // than two moves.
                if (screen != 7 || moveCount <= 2 || subState != 9) {
                        return;
                }

                checkSolved();
                repaint();
        }

        /**
         * Acts on the main-menu item. Items that need saved progress either ask for confirmation
         * or show a timed label (subState 1 or 3) when the save holds no levels.
         */
        private void handleFireKey() {
                int levelCount;
                switch (menuIndex) {
                case 0:
                        // A new game over existing progress asks first (subState 0). With nothing
                        // saved it goes straight to the prologue.
                        if (saveData.getLevelCount() > 0) {
                                subState = 0;
                        } else {
                                level = 0;
                                screen = 12;
                        }
                        repaint();
                        break;
                case 1:
                        levelCount = saveData.getLevelCount();
                        if (levelCount > 0) {
                                // Continuing picks the last level in the save, so the player
                                // starts at the furthest level reached.
                                level = levelCount - 1;
                                screen = 5;
                                subState = 9;
                                assets.unloadIndex();
                                assets.loadLevel();
                        } else {
                                subState = 1;
                        }

                        repaint();
                        break;
                case 2:
                        if (saveData.getLevelCount() > 0) {
                                screen = 2;
                        } else {
                                subState = 3;
                        }
                        repaint();
                        break;
                case 3:
                        screen = 4;
                        assets.unloadIndex();
                        assets.loadHelp();
                        repaint();
                        break;
                case 4:
                        // The about screen uses the same image set as help, so help's load and
                        // unload calls are reused.
                        screen = 11;
                        assets.unloadIndex();
                        assets.loadHelp();
                        repaint();
                        break;
                case 5:
                        exitGame();
                }

        }

        /**
         * Acts on the pause-menu item. Save shows the saving label through subState 1 and stores
         * the current level's three arrays.
         */
        private void confirmMenu() {
                switch (menuIndex) {
                case 0:
                        subState = 1;
                        repaint();
                        saveData.writeScores(level, subScores, starred, solved);
                        break;
                case 1:
                        // Help is opened with subState left at 8, which sends the right soft key
                        // in help back to this menu.
                        screen = 4;
                        assets.unloadGame();
                        assets.loadHelp();
                        repaint();
                        break;
                case 2:
                        screen = 1;
                        assets.unloadGame();
                        assets.loadIndex();
                        subState = 9;
                        menuIndex = 1;
                        repaint();
                }

        }

        /**
         * Draws the eight level markers at fixed positions. Image 1 marks the chosen level, or
         * level 0 when the save is empty. Image 0 marks other levels below levelCount, and image 2
         * marks the rest.
         */
        public void drawLevelSelect(Graphics g) {
                drawTiledBackground(g, 0, 0, 16, 16);
                g.drawImage(assets.levelPage, 0, 0, 20);
                int[][] positions = {
                        { 78, 49 },
                        { 42, 48 },
                        { 54, 53 },
                        { 68, 52 },
                        { 54, 89 },
                        { 63, 112 },
                        { 68, 34 },
                { 61, 9 } };
                int levelCount = saveData.getLevelCount();
int i;
                for (i = 0; i < 8; ++i) {
                        if (levelCount == 0) {
                                if (i == 0) {
                                        g.drawImage(assets.levelMenus[1], positions[i][0],
                                                positions[i][1], 20);
                                } else {
                                        g.drawImage(assets.levelMenus[2], positions[i][0],
                                                positions[i][1], 20);
                                }
                        }

                        if (levelCount > 0) {
                                if (i < levelCount) {
                                        if (i == level) {
                                                g.drawImage(assets.levelMenus[1], positions[i][0],
                                                        positions[i][1], 20);
                                        } else {
                                                g.drawImage(assets.levelMenus[0], positions[i][0],
                                                        positions[i][1], 20);
                                        }
                                } else {
                                        g.drawImage(assets.levelMenus[2], positions[i][0],
                                                positions[i][1], 20);
                                }
                        }
                }

                drawSoftKey(g, 5, 118, "Y");
                drawSoftKey(g, 103, 118, "B");
        }

        /**
         * Draws the 4 x 5 grid of sub-levels 16 pixels apart. The cursor image takes priority over
         * the solved image, so a solved sub-level under the cursor shows as selected.
         */
        public void drawSubLevelSelect(Graphics g) {
                int menuX = 0;
                int menuY = 0;
                int selectColor = 0xFE00DD;
int idx;
                drawTiledBackground(g, 0, 0, 16, 16);
                g.drawImage(assets.subLevelPage, 0, 0, 20);
                g.setColor(selectColor);
                g.setFont(smallFont);
                g.drawString("\u4fee\u70bc " + (level + 1) + " \u7ea7",
                        41, 18, 20);
                for (int row = 0; row < 4; ++row) {
                        for (int col = 0; col < 5; ++col) {
                                idx = row * 5 + col;
                                menuX = 26 + col * 16;
                                menuY = 50 + row * 16;
                                if (cursor == idx) {
                                        g.drawImage(assets.subLevelMenus[1], menuX, menuY,
                                                20);
                                } else if (solved[idx]) {
                                        g.drawImage(assets.subLevelMenus[2], menuX, menuY,
                                                20);
                                } else {
                                        g.drawImage(assets.subLevelMenus[0], menuX, menuY,
                                                20);
                                }
                        }
                }

                drawSoftKey(g, 5, 118, "Y");
                drawSoftKey(g, 103, 118, "B");
        }

        /**
         * Picks the logo from the tick count set by the timer task. Frames 8 and 16 fall in no
         * range and draw nothing.
         */
        public void drawSplash(Graphics g) {
                if (frame < 8) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, getWidth(), getHeight());
                        g.drawImage(assets.logoYd, 15, 28, 20);
                }

                if (frame > 8 && frame < 16) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, getWidth(), getHeight());
                        g.drawImage(assets.logoSina, 6, 6, 20);
                }

                if (frame > 16 && frame < 24) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, getWidth(), getHeight());
                        g.drawImage(assets.logoCo, 22, 40, 20);
                }

        }

        /**
         * Shows only the highlighted option's text at a fixed spot, over the index page. The
         * confirmation prompt and the no-record label are drawn on top when subState calls for
         * them.
         */
        private void drawMainMenu(Graphics g) {
                int menuX = 41;
                int menuY = 107;
                g.setColor(0);
                g.setFont(smallFont);
                g.drawImage(assets.indexPage, 0, 0, 20);
                String[] options = {
                        "  \u65b0\u6e38\u620f",
                        "\u8bfb\u53d6\u8fdb\u5ea6",
                        "\u67e5\u770b\u8bb0\u5f55",
                        "   \u5e2e  \u52a9",
                        "   \u5173  \u4e8e",
                "   \u9000  \u51fa" };
                g.drawString(options[menuIndex], menuX, menuY, 20);
                int labelX = 19;
                int labelY = 52;
                if (subState == 0) {
                        drawLabel(g, labelX, labelY, "\u6e05\u9664\u8fdb\u5ea6?");
                        drawSoftKey(g, 5, 118, "Y");
                        drawSoftKey(g, 103, 118, "N");
                }

                if (subState == 1 || subState == 3) {
                        drawLabel(g, labelX, labelY, "\u6ca1\u6709\u8bb0\u5f55");
                }

        }

        /**
         * Screen 3 has no case, so nothing is painted for it.
         */
        public void paint(Graphics g) {
                switch (screen) {
                case 0:
                        drawSplash(g);
                        break;
                case 1:
                        drawMainMenu(g);
                        break;
                case 2:
                        drawScoreTable(g);
                        break;
                case 4:
                        drawHelp(g);
                        break;
                case 5:
                        drawLevelSelect(g);
                        break;
                case 6:
                        drawSubLevelSelect(g);
                        break;
                case 7:
                        drawPlay(g);
                        break;
                case 8:
                        drawStarReward(g);
                        break;
                case 9:
                        drawLevelComplete(g);
                        break;
                case 10:
                        drawEnding(g);
                        break;
                case 11:
                        drawAbout(g);
                        break;
                case 12:
                        drawPrologue(g);
                        break;
                case 13:
                        drawTrialExpired(g);
                }
        }

        /**
         * Reads the current level's progress when the save holds any level, and counts solved
         * entries into completedCount. With an empty save it starts three fresh 20-entry arrays.
         * Either way it opens the sub-level grid.
         */
        private void loadLevel() {
                completedCount = 0;
                if (saveData.getLevelCount() != 0) {
                        solved = saveData.getSubPass(level);
                        starred = saveData.getSubStars(level);
                        subScores = saveData.getSubScores(level);
int i;
                        for (i = 0; i < 20; ++i) {
                                if (solved[i]) {
                                        ++completedCount;
                                }
                        }
                } else {
                        solved = new boolean[20];
                        starred = new boolean[20];
                        subScores = new int[20];
                }

                subState = 9;
                screen = 6;
        }

        /**
         * Builds a fresh MapLoader for (level, cursor) and sizes visited to its tiles. The move
         * count, group count and menu highlight are zeroed for the new board.
         */
        private void resetBoard() {
                menuIndex = 0;
                moveCount = 0;
                groupCount = 0;
                board = new MapLoader();
                board.loadMap(level, cursor);
                int size = board.tiles.length;
                visited = new boolean[size][size];
                repaint();
        }

        /**
         * For each positive target code among the first four, solveValue raises groupCount when
         * that value forms one region. The board counts as solved only when groupCount equals the
         * number of positive codes. For example, codes {2, 3, 0, 0} need two groups.
         */
        private void checkSolved() {
int i;

                int activeCount = 0;
                for (i = 0; i < 4; i++) {
                        if (board.codes[i] > 0) {
                                activeCount++;
                                solveValue(board.codes[i]);
                        }
                }

                // Values already raised by 4 in an earlier check no longer equal their codes and
                // are not counted again. groupCount keeps their earlier count until resetBoard.
                if (groupCount != activeCount) {
                        return;
                }

                // Replaying a solved sub-level decrements here and increments below, so
                // completedCount goes up by one only for the first solve.
                if (solved[cursor]) {
                        --completedCount;
                } else {
                        solved[cursor] = true;
                }

                // The star flag is recomputed on every solve, so a replay without the shape clears
                // an earlier star.
                starred[cursor] = false;
                awardStar();
                ++completedCount;
                // subState 7 blocks further moves, and the timer moves on to the star-reward
                // screen.
                subState = 7;
                subScores[cursor] = computeScore();
        }

        // If all tiles of this value form one connected region, marks them (+4) and counts the group
        private void solveValue(int value) {
int col;
int row;

                // Each unvisited cell of `value` starts a flood fill, so regionCount is the number
                // of separate 4-connected regions of that value.
                int regionCount = 0;
                clearVisited();

                int size = board.tiles.length;
                row = 0;
                while (true) {
                        if (row < size) {
                                for (col = 0; col < size; ++col) {
                                        if (board.tiles[row][col] != value
                                                || visited[row][col]) {
                                                continue;
                                        }
                                        fillRegion(row, col, value);
                                        ++regionCount;
                                        // A second region means the value is split, so the method
                                        // returns at once and changes nothing.
                                        if (regionCount > 1) {
                                                return;
                                        }
                                }
                        } else {
                                break;
                        }

                        ++row;
                }

                // With exactly one region, every tile of the value is raised by 4 to mark it
                // solved. For example, 3 becomes 7, which colorForValue draws differently and
                // findTargetValue looks for. A value absent from the board gives 0 regions and is
                // not counted.
                if (regionCount == 1) {
                        for (row = 0; row < size; ++row) {
                                for (col = 0; col < size; ++col) {
                                        if (board.tiles[row][col] == value) {
                                                board.tiles[row][col] += 4;
                                        }
                                }
                        }

                        ++groupCount;
                }

        }

        /**
         * Flips each true entry, which leaves every entry false.
         */
        private void clearVisited() {
int col;
int row;

                int size = board.tiles.length;
                for (row = 0; row < size; ++row) {
                        for (col = 0; col < size; ++col) {
                                if (visited[row][col]) {
                                        visited[row][col] = !visited[row][col];
                                }
                        }
                }

        }

        /**
         * Recursive 4-way flood fill that marks every cell connected to (row, col) with the same
         * value. It stops at other values and at cells already marked. Recursion can go as deep as
         * the number of cells in the region.
         */
        private void fillRegion(int row, int col, int value) {
                if (value != board.tiles[row][col]) {
                        return;
                }
                if (visited[row][col]) {
                        return;
                }

                visited[row][col] = true;
                int size = board.tiles.length;

                if (row > 0) {
                        fillRegion(row - 1, col, board.tiles[row][col]);
                }

                if (col > 0) {
                        fillRegion(row, col - 1, board.tiles[row][col]);
                }

                if (row < size - 1) {
                        fillRegion(row + 1, col, board.tiles[row][col]);
                }

                if (col < size - 1) {
                        fillRegion(row, col + 1, board.tiles[row][col]);
                }

        }

        /**
         * Moves every movable region one cell up as a block. Cells in `visited` stay put:
         * non-empty cells on the top row, fixed tiles (value 1), and every region with a cell
         * directly below a blocked cell. The rest shift up. Tiles of value 1 never move.
         */
        private void slideUp() {
int col;
int row;

                clearVisited();
                int size = board.tiles.length;
                // Non-empty cells against the top edge cannot move, whatever their value.
                for (col = 0; col < size; ++col) {
                        if (board.tiles[0][col] > 0) {
                                visited[0][col] = true;
                        }
                }

                for (row = 1; row < size; ++row) {
                        for (col = 0; col < size; ++col) {
                                int cell = board.tiles[row][col];

                                if (cell == 1) {
                                        visited[row][col] = true;
                                }

                                // A movable cell under a blocked cell blocks its whole same-valued
                                // region through fillRegion. Rows are scanned top down, so the
                                // cell above has already been classified.
                                if (cell > 1 && visited[row - 1][col]) {
                                        fillRegion(row, col, cell);
                                }
                        }
                }

                // A later fill can newly block cells in rows already scanned, so floodUp repeats
                // until no unblocked cell sits under a blocked one.
                floodUp();
                // Moving rows top down means the cell above an unblocked tile is empty or was
                // vacated earlier in this loop. For example, a column 0,2,2,3 becomes 2,2,3,0. Row
                // 0 never moves, so row - 1 stays in range.
                for (row = 1; row < size; ++row) {
                        for (col = 0; col < size; ++col) {
                                if (board.tiles[row][col] > 1 && !visited[row][col]) {
                                        board.tiles[row - 1][col] = board.tiles[row][col];
                                        board.tiles[row][col] = 0;
                                }
                        }
                }

        }

        /**
         * Mirror of slideUp toward the bottom edge. Rows are scanned from size - 2 upward so that
         * each cell's lower neighbour is already classified.
         */
        private void slideDown() {
int col;
int row;

                clearVisited();
                int size = board.tiles.length;
                for (col = 0; col < size; ++col) {
                        if (board.tiles[size - 1][col] > 0) {
                                visited[size - 1][col] = true;
                        }
                }

                for (row = size - 2; row >= 0; --row) {
                        for (col = 0; col < size; ++col) {
                                int cell = board.tiles[row][col];

                                if (cell == 1) {
                                        visited[row][col] = true;
                                }
                                if (cell > 1 && visited[row + 1][col]) {
                                        fillRegion(row, col, cell);
                                }
                        }

                }

                floodDown();
                // Starting at row size - 1 is in range because every non-empty cell there was
                // marked, so the move condition fails and row + 1 is never read there. Working
                // upward moves the lower tiles first, so each tile lands in an emptied cell.
                for (row = size - 1; row >= 0; --row) {
                        for (col = 0; col < size; ++col) {
                                if (board.tiles[row][col] > 1 && !visited[row][col]) {
                                        board.tiles[row + 1][col] = board.tiles[row][col];
                                        board.tiles[row][col] = 0;
                                }
                        }
                }

        }

        /**
         * Mirror of slideUp toward the left edge. Columns are scanned from 1 rightward and column
         * 0 is pinned.
         */
        private void slideLeft() {
int col;
int row;

                clearVisited();
                int size = board.tiles.length;
                for (row = 0; row < size; ++row) {
                        if (board.tiles[row][0] > 0) {
                                visited[row][0] = true;
                        }
                }

                for (col = 1; col < size; ++col) {
                        for (row = 0; row < size; ++row) {
                                int cell = board.tiles[row][col];

                                if (cell == 1) {
                                        visited[row][col] = true;
                                }

                                if (cell > 1 && visited[row][col - 1]) {
                                        fillRegion(row, col, cell);
                                }
                        }
                }

                floodLeft();
                // Column 0 holds only marked or empty cells, so col - 1 is never read out of
                // range. Working left to right frees each target cell before a tile lands in it.
                for (col = 0; col < size; ++col) {
                        for (row = 0; row < size; ++row) {
                                if (board.tiles[row][col] > 1 && !visited[row][col]) {
                                        board.tiles[row][col - 1] = board.tiles[row][col];
                                        board.tiles[row][col] = 0;
                                }
                        }
                }

        }

        /**
         * Mirror of slideUp toward the right edge. Columns are scanned from size - 2 leftward and
         * the last column is pinned.
         */
        private void slideRight() {
int col;
int row;

                clearVisited();
                int size = board.tiles.length;
                for (row = 0; row < size; ++row) {
                        if (board.tiles[row][size - 1] > 0) {
                                visited[row][size - 1] = true;
                        }
                }

                for (col = size - 2; col >= 0; --col) {
                        for (row = 0; row < size; ++row) {
                                int cell = board.tiles[row][col];

                                if (cell == 1) {
                                        visited[row][col] = true;
                                }
                                if (cell > 1 && visited[row][col + 1]) {
                                        fillRegion(row, col, cell);
                                }
                        }

                }

                floodRight();
                // The last column's non-empty cells are all marked, so col + 1 stays in range.
                // Working right to left moves the rightmost tiles first.
                for (col = size - 1; col >= 0; --col) {
                        for (row = 0; row < size; ++row) {
                                if (board.tiles[row][col] > 1 && !visited[row][col]) {
                                        board.tiles[row][col + 1] = board.tiles[row][col];
                                        board.tiles[row][col] = 0;
                                }
                        }
                }

        }

        /**
         * Finds the first unblocked movable cell whose left neighbour is blocked, blocks its
         * region, then rescans from the start. The fill can mark cells in columns already passed.
         * The recursion ends when a full scan finds no such cell, and its depth is the number of
         * regions it blocks.
         */
        private void floodLeft() {
int col;
int row;

                int size = board.tiles.length;
                for (col = 1; col < size; ++col) {
                        for (row = 0; row < size; ++row) {
                                if (board.tiles[row][col] > 1 && !visited[row][col]
                                        && visited[row][col - 1]) {
                                        fillRegion(row, col, board.tiles[row][col]);
                                        floodLeft();
                                        return;
                                }
                        }

                }

        }

        /**
         * Same fixed-point search as floodLeft, propagating blocks downward from the row above.
         */
        private void floodUp() {
int col;
int row;

                int size = board.tiles.length;
                for (row = 1; row < size; ++row) {
                        for (col = 0; col < size; ++col) {
                                if (board.tiles[row][col] > 1 && !visited[row][col]
                                        && visited[row - 1][col]) {
                                        fillRegion(row, col, board.tiles[row][col]);
                                        floodUp();
                                        return;
                                }
                        }

                }

        }

        /**
         * Same fixed-point search, propagating blocks upward from the row below, scanning from the
         * bottom.
         */
        private void floodDown() {
int col;
int row;

                int size = board.tiles.length;
                for (row = size - 2; row >= 0; --row) {
                        for (col = 0; col < size; ++col) {
                                if (board.tiles[row][col] > 1 && !visited[row][col]
                                        && visited[row + 1][col]) {
                                        fillRegion(row, col, board.tiles[row][col]);
                                        floodDown();
                                        return;
                                }
                        }

                }

        }

        /**
         * Same fixed-point search, propagating blocks leftward from the column to the right.
         */
        private void floodRight() {
int col;
int row;

                int size = board.tiles.length;
                for (col = size - 2; col >= 0; --col) {
                        for (row = 0; row < size; ++row) {
                                if (board.tiles[row][col] > 1 && !visited[row][col]
                                        && visited[row][col + 1]) {
                                        fillRegion(row, col, board.tiles[row][col]);
                                        floodRight();
                                        return;
                                }
                        }

                }

        }

        /**
         * Runs each tick on the sub-level grid. Once all 20 sub-levels are solved it shows the
         * completion banner, saves the level and moves `level` on. The screen changes to 9 at
         * once, so this body runs once per completed level.
         */
        private void advanceLevel() {
                if (completedCount == 20) {
                        screen = 9;
                        repaint();
                        // solved is reset before the write, so the level is stored with all solved
                        // flags false but with its scores and star flags kept.
                        solved = new boolean[20];
                        saveData.writeScores(level, subScores, starred, solved);
                        // Fresh arrays start the next level. The same empty arrays are written for
                        // level + 1 when the finished level was the last one stored and not level
                        // 7.
                        starred = new boolean[20];
                        subScores = new int[20];
                        if (level < 7 && level == saveData.getLevelCount() - 1) {
                                saveData.writeScores(level + 1, subScores, starred, solved);
                        }

                        // After level 7 this reaches 8, which the timer turns into the ending.
                        ++level;
                }

        }

        /**
         * Returns the score stored into subScores[cursor]. Each move saved under the map's step
         * count for the level adds 2 on top of a base of 2*(level+1). Example: level 0, 10 steps, 6
         * moves gives (10-6+0+1)*2 = 10. Going over the step count gives the base alone, e.g. 6 at
         * level 2.
         */
        private int computeScore() {
                int maxSteps = board.selectStep(level);
                int score = 0;
                if (moveCount > maxSteps) {
                        score = (level + 1) * 2;
                } else {
                        score = (maxSteps - moveCount + level + 1) * 2;
                }

                return score;
        }

        /**
         * Counts the stars in the current level's 20 sub-levels, shown on the star-reward screen.
         */
        private int countStarred() {
                int count = 0;
int i;
                for (i = 0; i < 20; ++i) {
                        if (starred[i]) {
                                ++count;
                        }
                }

                return count;
        }

        // Awards a star when the solved target region matches the preview shape
        private void awardStar() {
int col;
int k;
int row;

                // With no target shape there is nothing to match and no star is given.
                if (board.objects != null) {
                        boolean found = false;
                        int objectStartCol = 0;
                        int targetRow = 0;
                        int targetCol = 0;

                        int boardCols = board.tiles.length;
                        int objectCols = board.objects[0].length;
                        int objectRows = board.objects.length;
                        int targetValue = findTargetValue();

                        // objectStartCol becomes the column of the leftmost positive cell in the
                        // shape's top row. It stays 0 if that row has none.
                        col = 0;
                        while (true) {
                                if (col < objectCols) {
                                        if (board.objects[0][col] <= 0) {
                                                ++col;
                                                continue;
                                        }

                                        objectStartCol = col;
                                }
                                break;
                        }

                        // The row-major scan stops at the first tile holding the solved target
                        // value. That tile is the top row of the group and the leftmost cell in
                        // that row, the one that must line up with objects[0][objectStartCol].
                        row = 0;
                        while (row < boardCols) {
                                for (col = 0; col < boardCols; ++col) {
                                        if (board.tiles[row][col] == targetValue) {
                                                found = true;
                                                targetRow = row;
                                                targetCol = col;
                                                break;
                                        }
                                }

                                if (found) {
                                        break;
                                }

                                ++row;
                        }

                        // If the group's top-left cell lies further left than the shape's start
                        // column, the shape cannot be placed on the board and no star is given.
                        if (targetCol - objectStartCol < 0) {
                                return;
                        }
                        col = targetCol - objectStartCol;
                        row = 0;
                        // Every positive shape cell must land on a tile holding the target value.
                        // Tiles of that value outside the shape are not checked. For example,
                        // shape {{0,3},{3,3}} has start column 1 and target 7. A group at (2,4),
                        // (3,3), (3,4) gives offset col 3 and checks (2,4), (3,3) and (3,4), so
                        // the star is given.
                        while (row < objectRows) {
                                for (k = 0; k < objectCols; ++k) {
                                        if (board.objects[row][k] <= 0) {
                                                continue;
                                        }
                                        if (row + targetRow >= boardCols || k + col >= boardCols
                                                || board.tiles[row + targetRow][k + col] != targetValue) {
                                                return;
                                        }
                                }

                                ++row;
                        }

                        starred[cursor] = true;
                }

        }

        /**
         * Returns the first positive value in the shape's top row plus 4, the value that colour
         * takes once solveValue marks it. It returns 0 when the top row has no positive entry.
         */
        private int findTargetValue() {
                int targetValue = 0;
int colCount;
int col;

                colCount = board.objects[0].length;
                for (col = 0; col < colCount; ++col) {
                        if (board.objects[0][col] > 0) {
                                targetValue = board.objects[0][col] + 4;
                                break;
                        }
                }

                return targetValue;
        }

}

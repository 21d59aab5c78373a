/*
 * Starts the game: each startApp call creates a PuzzleCanvas bound to this MIDlet and shows it,
 * while pause and destroy do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet{
    private static Display display;
    private static PuzzleCanvas canvas;

    public void destroyApp(boolean unconditional){}

    public void pauseApp(){}

    public void startApp() throws MIDletStateChangeException{
        display = Display.getDisplay(this);

        canvas = new PuzzleCanvas(this);
        display.setCurrent(canvas);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.zenravio.lib.NETLib;
import com.zenravio.lib.SMSLib;

import game.GameMIDlet;

/**
 * Statics are shared by both tests, so the MIDlet is started once and its canvas reused.
 */
@RunWith(EmulatorRunner.class)
public class StartTest {

    /** Keeps the text drawn on it; colours, fonts and fills draw nothing. */
    static final class TextGraphics extends Graphics {
        final StringBuffer text = new StringBuffer();

        public void setColor(int rgb) {
        }

        public void setFont(javax.microedition.lcdui.Font font) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
            // Each call ends with a newline, so text from separate calls never runs together into
            // a false match.
            text.append(data, offset, length).append('\n');
        }

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
        }
    }

    /** Paints the canvas until the start scene's text is drawn, for at most the given time. */
    static boolean drawsText(GameCanvas canvas, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        TextGraphics graphics = new TextGraphics();
        // Text collects across paints within this call only, since every call makes a new
        // TextGraphics.
        while (graphics.text.toString().indexOf("Card Game") < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Painted under the game's lock, so this never overlaps a frame drawn by the game
            // thread.
            synchronized (GameCanvas.getLock()) {
                canvas.paint(graphics);
            }
        }
        return graphics.text.toString().indexOf("Card Game") >= 0;
    }

    private static Display display;
    private static GameCanvas canvas;

    /** Starts the MIDlet once for the class, as the host does, and waits for its first frame. */
    static synchronized void start() throws InterruptedException {
        if (canvas == null) {
            GameMIDlet midlet = new GameMIDlet();
            // Made before the game thread asks for it: two threads' first calls could make two Displays.
            display = Display.getDisplay(midlet);
            midlet.startApp();
            Displayable current;
            // Bounded only by the test's timeout.
            while (!((current = display.getCurrent()) instanceof GameCanvas)) {
                Thread.sleep(20);
            }
            // Set before the check below, so a later call returns at once even if the first frame
            // drew no text.
            canvas = (GameCanvas) current;
            assertTrue(drawsText(canvas, 30000));
        }
    }

    @Test(timeout = 60000)
    public void theMidletReachesTheStartScene() throws Exception {
        start();
        // Some frames later the scene still runs: a frame that is not ticked draws nothing.
        Thread.sleep(500);
        assertTrue(drawsText(canvas, 2000));
        assertTrue(Prefs.getObject("SMSLib") instanceof SMSLib);
        assertTrue(Prefs.getObject("NETLib") instanceof NETLib);
    }

    @Test(timeout = 60000)
    public void theInputDialogShowsWhileEditedAndTheCanvasComesBackAfterCancel() throws Exception {
        start();
        // As the show-editor builtin does; then the script marks the dialog pending.
        canvas.markActive();
        InputDialog.showEditorSimple("Ann", 0, new int[0], 0, 0, 0, 0);
        InputDialog.setPending(true);
        Form form = (Form) InputDialog.getDisplay();
        // The display switches forms asynchronously, so the test waits until the form is current.
        while (display.getCurrent() != form) {
            Thread.sleep(20);
        }
        Field dialog = InputDialog.class.getDeclaredField("instance");
        dialog.setAccessible(true);
        ((CommandListener) dialog.get(null)).commandAction(new Command("Cancel", Command.CANCEL, 0), form);
        // Pending is still set: the script clears it once it has read the result.
        while (display.getCurrent() != canvas) {
            Thread.sleep(20);
        }
        // Cancel gives result code 3.
        assertEquals(3, InputDialog.currentResultCode());
        InputDialog.setPending(false);
        assertTrue(drawsText(canvas, 2000));
    }
}

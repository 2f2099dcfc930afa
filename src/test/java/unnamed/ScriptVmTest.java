package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;

import game.GameMIDlet;

/**
 * Statics are fresh per class but shared by its tests: globals, Prefs, touch state and queued draw
 * commands carry from one test to the next.
 */
@RunWith(EmulatorRunner.class)
public class ScriptVmTest {
    // A script that never ends fails its test, and so does one left waiting for it.
    @Rule
    public final Timeout timeout = Timeout.seconds(20);

    /** Ticks every VM as GameCanvas.run does, until none is left; false if they outlive the bound. */
    static boolean tickUntilDone(int maxTicks) {
        // tickAll answers true once no VM is left.
        for (int i = 0; i < maxTicks; i++) {
            if (ScriptVm.tickAll()) {
                return true;
            }
        }
        return false;
    }

    /** One frame of GameCanvas.run: input frames advanced, every VM ticked, input frames ended. */
    static void frame() {
        // Input is advanced before the tick so scripts see this frame's presses, and the pending
        // reset is applied and the frame ended only after they ran.
        KeyState.advanceFrame();
        TouchTracker.advanceFrames();
        ScriptVm.tickAll();
        TouchTracker.applyPendingReset();
        KeyState.endFrame();
    }

    @Test
    public void scriptRunsFunctionsArraysRecordsAndAThreadToTheEnd() {
        ScriptVm vm = ScriptVm.create(new ScriptRunner(null), 16, 32, 64);
        vm.load("/engine.cs", true);

        assertTrue(tickUntilDone(20));
        assertEquals(5, Prefs.getInt("Total"));
        assertEquals(3, Prefs.getInt("Length"));
        assertEquals(42, Prefs.getInt("PointY"));
        assertEquals(14, Prefs.getInt("Worker"));
        assertTrue(Prefs.getString("Stats").matches("\\d+,\\d+,\\d+"));
        assertTrue(Prefs.getBoolean("Done"));
    }

    @Test
    public void aSynchronousCallRunsPastAWaitAndItsThreadEndsWithTheScript() {
        ScriptVm vm = ScriptVm.create(new ScriptRunner(null), 16, 32, 64);
        vm.load("/sync.cs", false);
        ScriptVm thread = (ScriptVm) vm.call("spawn_0", null).getObject();
        assertTrue(thread.isAlive());
        vm.destroy();
        assertFalse(thread.isAlive());
    }

    @Test
    public void drawingBuiltinsAreQueuedAndReplayedOntoAnImage() {
        ScriptVm vm = ScriptVm.create(new ScriptRunner(null), 16, 32, 64);
        vm.load("/draw.cs", true);
        assertTrue(tickUntilDone(5));
        BitmapFont.loadSettings();

        Image image = Image.createImage(8, 8);
        CommandRecorder.replayCommands(image.getGraphics());
        int[] pixels = new int[64];
        image.getRGB(pixels, 0, 8, 0, 0, 8, 8);
        // A new mutable image starts white, so untouched pixels read 0xFFFFFF.
        assertEquals(0xFFFFFF, pixels[0] & 0xFFFFFF);
        assertEquals(0xFF0000, pixels[3 * 8 + 3] & 0xFFFFFF);
        assertEquals(0xFFFFFF, pixels[5 * 8 + 5] & 0xFFFFFF);
    }

    /** The colour of tile i of /digits.png: 12 tiles of 2x2, digits 0..9, then '-' and '+'. */
    static int tileColor(int i) {
        // Additive operators bind before shifts; e.g. i = 3 gives red 60, green 195 and blue 70,
        // which is 0x3CC346.
        return i * 20 << 16 | 255 - i * 20 << 8 | 40 + i * 10;
    }

    @Test
    public void signedNumbersFromASpriteSheetDrawTheirSignTile() {
        // Packs 12 into the top byte and 1 into the third: the same pair that applyType2Mark takes
        // as separate arguments.
        SpriteSheet sheet = new SpriteSheet("/digits.png", 12 << 24 | 1 << 16);
        CommandRecorder.flushQueues();
        // With tiles 2 pixels wide, -3 draws sign tile 10 at x 0 and digit 3 at x 2. The +42
        // below, four rows down, draws tile 11, then 4 and 2 at x 2 and 4.
        CommandRecorder.drawSprite(sheet, -3, true, 0, 0, 0, 0);
        CommandRecorder.drawSprite(sheet, 42, true, 0, 0, 4, 0);
        Image image = Image.createImage(8, 8);
        CommandRecorder.replayCommands(image.getGraphics());
        int[] pixels = new int[64];
        image.getRGB(pixels, 0, 8, 0, 0, 8, 8);
        assertEquals(tileColor(10), pixels[0] & 0xFFFFFF);
        assertEquals(tileColor(3), pixels[2] & 0xFFFFFF);
        assertEquals(tileColor(11), pixels[4 * 8] & 0xFFFFFF);
        assertEquals(tileColor(4), pixels[4 * 8 + 2] & 0xFFFFFF);
        assertEquals(tileColor(2), pixels[4 * 8 + 4] & 0xFFFFFF);
        // Flushed so these commands are not replayed by a later test in the class.
        CommandRecorder.flushQueues();
    }

    @Test
    public void aSheetRegisteredWithoutLoadingIsFoundByName() {
        // As the sprite-sheet mark builtin does with load false; every draw by name looks up arg 0.
        ImageCache.applyType2Mark("/digits.png", 12, 1, 0, false);
        assertEquals(2, ImageCache.getImage("/digits.png", 0).getKind());
    }

    @Test
    public void anIconTokenIsLaidOutInItsLine() {
        // The font size that config.cs sets.
        ScriptVm.setGlobal("FontSize", new ScriptValue(12));
        BitmapFont.loadSettings();
        RichTextLayout text = new RichTextLayout();
        text.layout("Icon $I02 here", null, 20, 0);
        assertEquals(1, text.getLineCount());
    }

    @Test
    public void aBracketMovedToTheNextLineCountsInItsWidth() {
        ScriptVm.setGlobal("FontSize", new ScriptValue(12));
        BitmapFont.loadSettings();
        RichTextLayout text = new RichTextLayout();
        // Four chars a line: the line breaks after "&&&(" and the bracket moves down to the next,
        // which the full stop would join at the next break.
        text.layout("&&&(&&&&.", null, 4, 0);
        text.paint(Image.createImage(64, 64).getGraphics(), 0, -1, 0, 0, 0, 0);
        assertEquals(3, text.getLineCount());
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aCustomFontDrawsEveryCharAndOutlinesInTheSecondaryColour() {
        // /font12: 12-pixel glyphs, all set, for the wide U+FF1F and U+FFE5 and the narrow # and ?.
        ScriptVm.setGlobal("FontSize", new ScriptValue(12));
        ScriptVm.setGlobal("ScreenW", new ScriptValue(32));
        BitmapFont.loadSettings();
        BitmapFont.load("/font12");
        BitmapFont font = BitmapFont.getInstance();
        try {
            Image image = Image.createImage(32, 16);
            font.setPrimaryColor(0x0000FF);
            // A wide char of the last code group, then a narrow char past the table, drawn as '?'.
            font.drawString("\uFFE5\u00E9", image.getGraphics(), 0, 0, 0);
            assertEquals(0x0000FF, pixel(image, 5, 5));
            assertEquals(0x0000FF, pixel(image, 14, 5));
            // The outline right of '#' is in the secondary colour with its alpha halved; MicroEmulator's
            // drawRGB writes the colour without blending.
            font.setStyle(2);
            font.setSecondaryColor(0x00FF00);
            font.drawString("#", image.getGraphics(), 20, 2, 0);
            assertEquals(0x00FF00, pixel(image, 26, 5));
        } finally {
            // Back to the system font for the other tests.
            font.setStyle(0);
            BitmapFont.load("/no-font");
        }
    }

    @Test
    public void aTileFillLaysItsColumnsAcrossAndItsRowsDown() {
        // GameHandler's tile fill, a custom draw named with ../shared/tools/hashname (AFMQFAXD_0),
        // recorded by the six-argument custom-draw case (AVFSWYZK_6): 3 columns and 1 row of tile
        // 0 of /digits.png from (0, 0).
        ScriptVm.setGlobal("FontSize", new ScriptValue(12));
        BitmapFont.loadSettings();
        ScriptRunner scene = new GameMIDlet().createScene("Scene_1");
        ScriptValue sheet = new ScriptValue();
        sheet.setObject(new SpriteSheet("/digits.png", 12 << 24 | 1 << 16));
        ScriptValue[] args = new ScriptValue[9];
        // Arguments left unset read as number 0, not null.
        for (int i = 0; i < args.length; i++) {
            args[i] = new ScriptValue(0);
        }
        args[0] = new ScriptValue("AFMQFAXD_0");
        args[1] = sheet;
        args[2] = new ScriptValue(3);
        args[3] = new ScriptValue(1);
        CommandRecorder.flushQueues();
        scene.dispatch(null, "AVFSWYZK_6", args);
        Image image = Image.createImage(8, 8);
        CommandRecorder.replayCommands(image.getGraphics());
        assertEquals(tileColor(0), pixel(image, 0, 0));
        // Columns are 2 pixels apart, so x 4 is the third column. Row 2 stays white because one
        // row of 2-pixel tiles covers rows 0 and 1 only.
        assertEquals(tileColor(0), pixel(image, 4, 0));
        assertEquals(0xFFFFFF, pixel(image, 0, 2));
        CommandRecorder.flushQueues();
    }

    @Test
    public void aScreenWideImageBufferIsDrawnByTheImageRegionCase() {
        ScriptVm.setGlobal("FontSize", new ScriptValue(12));
        BitmapFont.loadSettings();
        // A 176 by 8 buffer (type 1 mark), filled red, drawn from (170, 0) by the image region case
        // (ADXGBHSR_8, named with ../shared/tools/hashname): 6 by 8 pixels to (0, 0).
        ImageCache.applyType1Mark("/buffer", 176, 8);
        ImageBuffer buffer = (ImageBuffer) ImageCache.getImage("/buffer", 0);
        buffer.getGraphics().setColor(0xFF0000);
        buffer.getGraphics().fillRect(0, 0, 176, 8);
        ScriptValue[] args = new ScriptValue[9];
        for (int i = 0; i < args.length; i++) {
            args[i] = new ScriptValue(0);
        }
        args[0] = new ScriptValue("/buffer");
        args[1] = new ScriptValue(170);
        args[3] = new ScriptValue(6);
        args[4] = new ScriptValue(8);
        CommandRecorder.flushQueues();
        new ScriptRunner(null).dispatch(null, "ADXGBHSR_8", args);
        Image image = Image.createImage(8, 8);
        CommandRecorder.replayCommands(image.getGraphics());
        // The source runs from x 170 to the buffer's right edge (170 + 6 = 176), so x 0 to 5 are
        // red and x 6 is untouched.
        assertEquals(0xFF0000, pixel(image, 5, 7));
        assertEquals(0xFFFFFF, pixel(image, 6, 0));
        CommandRecorder.flushQueues();
    }

    @Test
    public void scriptSeesItsTouchRegionAndAMappedKey() {
        // Key codes as GameCanvas.loadKeyTables hands them on: slot 5 (Key_Center) is code -5,
        // and the first action (Act_Up, slot 30) and the fifth (Act_Confirm, slot 34) map keys.
        KeyState.setKeyMappings(new int[] {-1, -2, -3, -4, -5}, new int[] {1, 1, 2, 2, 3, 3, 4, 4, 5, 5});
        ScriptVm vm = ScriptVm.create(new ScriptRunner(null), 16, 32, 64);
        vm.load("/input.cs", true);
        frame();

        // A press outside the region, as GameCanvas.pointerPressed passes it on.
        TouchTracker.updateTouch(40, 40, true);
        frame();
        assertFalse(Prefs.getBoolean("Tapped"));
        TouchTracker.updateTouch(40, 40, false);
        frame();

        TouchTracker.updateTouch(15, 15, true);
        KeyState.setKey(KeyState.findKeyIndex(-5), true);
        // Both the key slot and the action slot it maps to are set, as a real press would set
        // them.
        KeyState.setKey(KeyState.findActionIndex(KeyState.findKeyIndex(-5)), true);
        frame();
        assertTrue(Prefs.getBoolean("Tapped"));
        assertTrue(Prefs.getBoolean("Confirmed"));
        vm.destroy();
    }

    @Test
    public void aPressThatMovesAFewPixelsStaysATapAndALongMoveIsADrag() {
        // Cleared because touch state carries over from earlier tests in the class.
        TouchTracker.resetState();
        // As GameCanvas.pointerPressed and pointerDragged pass them on.
        TouchTracker.updateTouch(40, 40, true);
        // A move of (3, -4) from the press, 5 pixels, stays a tap; the 20-pixel move below makes
        // it a drag.
        TouchTracker.recordMove(43, 36);
        assertFalse(TouchTracker.isMoved());
        TouchTracker.recordMove(60, 40);
        assertTrue(TouchTracker.isMoved());
        // The release leaves no touch held for later tests.
        TouchTracker.updateTouch(60, 40, false);
    }

    @Test
    public void aSoundEffectWithNoVolumeControlStartsAndReplays() {
        // MicroEmulator's sampled player has no volume control.
        Prefs.setBoolean("UseSE", true);
        ScriptVm.setGlobal("BufSE", new ScriptValue(64));
        AudioPlayer.initSoundCache();
        // Read first, since the counter is shared with every class and test that played sound
        // before.
        int starts = EmulatorRunner.SilentMixers.clipStarts;
        AudioPlayer.playSe("/se.wav", 1);
        AudioPlayer.playSe("/se.wav", 1);
        assertEquals(starts + 2, EmulatorRunner.SilentMixers.clipStarts);
        // Must not throw on a clip that has no volume control.
        AudioPlayer.setVolume(50);
        AudioPlayer.releaseSe();
    }

    @Test
    public void storedDataIsReadBackAndSurvivesAReopen() throws Exception {
        ScriptVm vm = ScriptVm.create(new ScriptRunner(null), 16, 32, 64);
        vm.load("/data.cs", false);
        vm.call("store_0", null);
        assertEquals(120, Prefs.getInt("ReadBack"));
        assertTrue(Prefs.getBoolean("Saved"));

        // The program starting again: nothing held in memory, the record store is read.
        Field store = DataStore.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, new ObjectMap());
        vm.call("load_0", null);
        assertTrue(Prefs.getBoolean("Opened"));
        assertEquals(120, Prefs.getInt("Score"));
        assertEquals("Ann", Prefs.getString("Name"));
        ValueList items = Prefs.getValue("Items").getArray();
        assertEquals(2, items.count);
        assertEquals(5, ((ScriptValue) items.elements[1]).number);
    }

    @Test
    public void aDeletedDataSetStaysSelectedAndEmpty() {
        ScriptVm vm = ScriptVm.create(new ScriptRunner(null), 16, 32, 64);
        vm.load("/data.cs", false);
        vm.call("reset_0", null);
        assertEquals(9, Prefs.getInt("Reset"));
    }

    @Test
    public void inputDialogResultReachesTheScript() throws Exception {
        InputDialog.init();
        ScriptVm vm = ScriptVm.create(new ScriptRunner(null), 16, 32, 64);
        vm.load("/dialog.cs", false);
        vm.call("ask_0", null);
        assertTrue(InputDialog.isPending());
        // As the show-editor builtin does, then the player types and presses OK.
        InputDialog.showEditorSimple("", 0, new int[0], 0, 0, 0, 0);
        Form form = (Form) InputDialog.getDisplay();
        assertEquals("Name", form.getTitle());
        ((TextField) form.get(0)).setString("Ann");
        Field dialog = InputDialog.class.getDeclaredField("instance");
        dialog.setAccessible(true);
        ((CommandListener) dialog.get(null)).commandAction(new Command("OK", Command.OK, 0), form);

        vm.call("answer_0", null);
        // OK gives code 2; cancel gives 3, as StartTest checks.
        assertEquals(2, Prefs.getInt("Code"));
        assertEquals("Ann", Prefs.getString("Typed"));
    }
}

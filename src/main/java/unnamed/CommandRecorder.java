/*
 * Records drawing calls as pooled command objects sorted into numbered layers, then replays them
 * onto a Graphics in a later pass. Each recording method takes the next entry of a fixed pool of
 * 128 DrawCommand objects, stores an opcode and its arguments in it, and appends it to the current
 * layer's queue. replayCommands walks layers 1 to 9 in order and dispatches each opcode to
 * Graphics, the shared BitmapFont, or the referenced sheet, panel, buffer, layout or scene.
 * flushQueues must run between rounds of recording to empty the queues and return the pool, while
 * beginBuffer and endBuffer run a separate pass in layer 0 that is replayed and discarded at once,
 * leaving what layers 1 to 9 already hold in place.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so there is one recorder for the whole program, and every caller shares
 * the same pool, queues, layer and buffer state.
 */
public final class CommandRecorder {

    // create and reuse command objects
    private static DrawCommand[] commands = new DrawCommand[128];
    static {
        // The pool is filled once here, so recording methods never allocate; they overwrite the
        // fields of the entry at commandCount.
        for (int i = 0; i < commands.length; i++) {
            commands[i] = new DrawCommand();
        }
    }
    /**
     * Index of the next free pool entry and also the number of entries in use. Every recording
     * call bumps it, and only flushQueues resets it. At most 128 commands fit between flushes
     * across all layers; the next call indexes past the pool array and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int      commandCount;

    // layers queue commands which pile up over time
    private static ValueList[] queues = new ValueList[10];
    static {
        // Index 0 is kept for buffer mode, and setLayer only accepts 1 to 9, so normal recording
        // never lands there.
        for (int i = 0; i < queues.length; i++) {
            queues[i] = new ValueList();
        }
    }
    // draw routine runs layer 1 -> layer 9
    private static int      layer     = 5;

    // buffer mode state
    private static boolean bufferMode;
    /**
     * Layer in effect before beginBuffer, which endBuffer puts back.
     */
    private static int     savedLayer;
    /**
     * Pool position at beginBuffer. Buffered commands take entries from here upward, so entries
     * already queued in layers 1 to 9 are not overwritten, and a flush in buffer mode rewinds to
     * this value.
     */
    private static int     savedCommandCount;
    /**
     * Target of the buffered replay, held from beginBuffer until endBuffer and then dropped.
     */
    private static Graphics bufferGraphics;

    /**
     * Selects the queue that later recording calls append to; commands already recorded keep their
     * layer.
     */
    public static void setLayer(int z) {
        // Valid layers are 1 to queues.length - 1, that is 1 to 9, so 0 and 10 both throw.
        if (z <= 0 || z > queues.length - 1) {
            throw new IllegalArgumentException();
        }
        // While buffering, endBuffer replays only layer 0, so a command sent to any other layer
        // would not be drawn by it; the switch is therefore refused.
        if (bufferMode) {
            throw new SolverException(4, "In bufferMode");
        }
        layer = z;
    }
    public static int getLayer() {
        return layer;
    }

    // ===========================
    // buffer mode records into layer 0, which endBuffer() replays
    // directly onto the graphics given to beginBuffer()
    // ===========================

    public static void beginBuffer(Graphics g) {
        // A second beginBuffer while already buffering is ignored and keeps the first saved layer,
        // pool position and graphics, so buffers do not nest.
        if (!bufferMode) {
            savedLayer = layer;
            // Layer 0 is set directly here because setLayer rejects it.
            layer = 0;
            savedCommandCount = commandCount;
            bufferMode = true;
            bufferGraphics = g;
        }
    }

    // replay layer 0 onto the buffer graphics and restore the previous layer and command list
    public static void endBuffer() {
        // Without a matching beginBuffer, this does nothing.
        if (bufferMode) {
            // bufferMode is still true at this point, so the replay draws layer 0 only.
            replayCommands(bufferGraphics);
            layer = savedLayer;
            // flushQueues runs before bufferMode is cleared, so it empties only queue 0 and
            // rewinds the pool to savedCommandCount. Run afterwards, it would wipe layers 1 to 9,
            // reset the pool to 0 and force the layer back to 5.
            flushQueues();
            bufferMode = false;
            bufferGraphics = null;
        }
    }

    /**
     * Records opcode 3. The clip is applied to the Graphics at replay and stays in force for all
     * later commands in replay order, including those in higher layers, until another clip
     * command.
     */
    public static void setClip(int x, int y, int w, int h) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 3;
        cmd.arg1 = x;
        cmd.arg2 = y;
        cmd.arg3 = w;
        cmd.arg4 = h;
        // The command goes after anything already in this layer, so commands within one layer
        // replay in call order.
        queues[layer].add(cmd);
    }

    /**
     * Records opcode 0. At replay it fills from (0, 0) using the ScreenW and ScreenH preferences
     * read at that moment, and it leaves the Graphics color set to this color.
     */
    public static void clearScreen(int color) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 0;
        cmd.arg1 = color;
        queues[layer].add(cmd);
    }

    /**
     * Records opcode 10. The color set at replay applies to every later primitive in replay order,
     * across layers too.
     */
    public static void setColor(int color) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 10;
        cmd.arg1 = color;
        queues[layer].add(cmd);
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 11;
        cmd.arg1 = x1;
        cmd.arg2 = y1;
        cmd.arg3 = x2;
        cmd.arg4 = y2;
        queues[layer].add(cmd);
    }

    public static void drawRect(int x, int y, int w, int h) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 12;
        cmd.arg1 = x;
        cmd.arg2 = y;
        cmd.arg3 = w;
        cmd.arg4 = h;
        queues[layer].add(cmd);
    }

    public static void fillRect(int x, int y, int w, int h) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 13;
        cmd.arg1 = x;
        cmd.arg2 = y;
        cmd.arg3 = w;
        cmd.arg4 = h;
        queues[layer].add(cmd);
    }

    public static void fillTriangle(int x1, int y1, int x2, int y2, int x3,
        int y3) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 14;
        cmd.arg1 = x1;
        cmd.arg2 = y1;
        cmd.arg3 = x2;
        cmd.arg4 = y2;
        cmd.arg5 = x3;
        cmd.arg6 = y3;
        queues[layer].add(cmd);
    }

    /**
     * startAngle and arcAngle are passed unchanged to Graphics.drawArc at replay, in degrees.
     */
    public static void drawArc(int x, int y, int w, int h,
        int startAngle, int arcAngle) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 15;
        cmd.arg1 = x;
        cmd.arg2 = y;
        cmd.arg3 = w;
        cmd.arg4 = h;
        cmd.arg5 = startAngle;
        cmd.arg6 = arcAngle;
        queues[layer].add(cmd);
    }

    public static void fillArc(int x, int y, int w, int h,
        int startAngle, int arcAngle) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 16;
        cmd.arg1 = x;
        cmd.arg2 = y;
        cmd.arg3 = w;
        cmd.arg4 = h;
        cmd.arg5 = startAngle;
        cmd.arg6 = arcAngle;
        queues[layer].add(cmd);
    }

    /**
     * Records opcode 80. At replay the scene receives the whole DrawCommand and reads the constant
     * from target and the eight arguments itself, so their meaning is fixed by
     * ScriptRunner.drawCustom.
     */
    public static void drawCustomImage(ScriptRunner scene, String constant, int x, int y,
        int srcX, int srcY, int width, int height, int transform, int anchor) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 80;
        cmd.scene = scene;
        cmd.target = constant;
        cmd.arg1 = x;
        cmd.arg2 = y;
        cmd.arg3 = srcX;
        cmd.arg4 = srcY;
        cmd.arg5 = width;
        cmd.arg6 = height;
        cmd.arg7 = transform;
        cmd.arg8 = anchor;
        queues[layer].add(cmd);
    }

    // Draws a single sprite from a tileset
    public static void drawSprite(SpriteSheet sheet, int spriteToDraw,
        int x, int y, int transformation, int anchor) {
        // Records opcode 31, which is replayed as SpriteSheet.drawTile with the tile index,
        // position, transformation and anchor in that order.
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 31;
        cmd.target = sheet;
        cmd.arg1 = spriteToDraw;
        cmd.arg2 = x;
        cmd.arg3 = y;
        cmd.arg4 = transformation;
        cmd.arg5 = anchor;
        queues[layer].add(cmd);
    }

    // Draws a number from sprites in a tileset
    public static void drawSprite(SpriteSheet sheet, int number,
        boolean plus, int spacing, int x, int y, int anchor) {
        // Records opcode 30. plus is stored as 1 or 0 in arg2, and only 1 makes the replay draw a
        // sign tile before the digits, whatever the sign of number.
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 30;
        cmd.target = sheet;
        cmd.arg1 = number;
        cmd.arg2 = plus ? 1 : 0;
        cmd.arg3 = spacing;
        cmd.arg4 = x;
        cmd.arg5 = y;
        cmd.arg6 = anchor;
        queues[layer].add(cmd);
    }

    // Draws a region of a sprite sheet's image
    public static void drawSpriteRegion(SpriteSheet sheet, int srcX, int srcY,
        int width, int height, int x, int y, int anchor, int transformation) {
        // Records opcode 32. anchor and transformation are stored as indexes into
        // ImageCache.anchors and ImageCache.transforms, not as raw Graphics constants, so an
        // out-of-range value fails only at replay, where the exception is printed and the command
        // is skipped.
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 32;
        cmd.target = sheet;
        cmd.arg1 = srcX;
        cmd.arg2 = srcY;
        cmd.arg3 = width;
        cmd.arg4 = height;
        cmd.arg5 = x;
        cmd.arg6 = y;
        cmd.arg7 = anchor;
        cmd.arg8 = transformation;
        queues[layer].add(cmd);
    }

    public static void drawComponent(ImageBuffer buffer, int srcX, int srcY, int width, int height, int x,
        int y, int transform, int anchor) {
        // Records opcode 20, which is replayed as ImageBuffer.drawTile with the source rectangle,
        // destination, transform and anchor.
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 20;
        cmd.target = buffer;
        cmd.arg1 = srcX;
        cmd.arg2 = srcY;
        cmd.arg3 = width;
        cmd.arg4 = height;
        cmd.arg5 = x;
        cmd.arg6 = y;
        cmd.arg7 = transform;
        cmd.arg8 = anchor;
        queues[layer].add(cmd);
    }

    // Draws an animation frame from a sprite sheet
    public static void drawPanel(RotatableImage panel, int panelToDraw, int x, int y,
        int source_x, int source_width, int anchor) {
        // Records opcode 41, which is replayed as RotatableImage.drawFrame with the six arguments
        // in stored order.
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 41;
        cmd.target = panel;
        cmd.arg1 = panelToDraw;
        cmd.arg2 = x;
        cmd.arg3 = y;
        cmd.arg4 = source_x;
        cmd.arg5 = source_width;
        cmd.arg6 = anchor;
        queues[layer].add(cmd);
    }

    // Draws a framed image at the given scale
    public static void drawPanelRegion(RotatableImage panel, int panelToDraw,
        int xpos, int ypos, int source_x, int source_width,
        int scale, int anchor) {
        // Records opcode 42, which is replayed as RotatableImage.drawScaled with the seven
        // arguments in stored order.
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 42;
        cmd.target = panel;
        cmd.arg1 = panelToDraw;
        cmd.arg2 = xpos;
        cmd.arg3 = ypos;
        cmd.arg4 = source_x;
        cmd.arg5 = source_width;
        cmd.arg6 = scale;
        cmd.arg7 = anchor;
        queues[layer].add(cmd);
    }

    // Draws a frame being rotated and flipped
    public static void drawPanelFull(RotatableImage panel, int panelToDraw, int x, int y,
            int source_x, int source_width, int scale, int anchor, int angle) {
        // Records opcode 43, which is replayed as RotatableImage.drawRotated with angle as the
        // last argument.
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 43;
        cmd.target = panel;
        cmd.arg1 = panelToDraw;
        cmd.arg2 = x;
        cmd.arg3 = y;
        cmd.arg4 = source_x;
        cmd.arg5 = source_width;
        cmd.arg6 = scale;
        cmd.arg7 = anchor;
        cmd.arg8 = angle;
        queues[layer].add(cmd);
    }

    public static void drawNumber(int number, boolean plus, int x, int y, int anchor) {
        // Records opcode 70. The shared BitmapFont draws it at replay with whatever color, alpha
        // and style the preceding font commands in replay order left set.
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 70;
        cmd.arg1 = number;
        cmd.arg2 = plus ? 1 : 0;
        cmd.arg3 = x;
        cmd.arg4 = y;
        cmd.arg5 = anchor;
        queues[layer].add(cmd);
    }

    // Draws a number from frames of a sprite sheet
    public static void drawPanelFlagged(RotatableImage panel, int number, boolean plus,
        int spacing, int x, int y, int anchor, int source_width) {
        // Records opcode 40. At replay it is laid out like the sprite-sheet number of opcode 30,
        // but it uses the frame size and passes source_width to each drawFrame.
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 40;
        cmd.target = panel;
        cmd.arg1 = number;
        cmd.arg2 = plus ? 1 : 0;
        cmd.arg3 = spacing;
        cmd.arg4 = x;
        cmd.arg5 = y;
        cmd.arg6 = anchor;
        cmd.arg7 = source_width;
        queues[layer].add(cmd);
    }

    /**
     * Font-state opcodes 60 to 63 change the BitmapFont singleton when replayed, so each setting
     * outlasts its layer and the replay pass until something changes it again.
     */
    public static void setFontPrimaryColor(int color) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 60;
        cmd.arg1 = color;
        queues[layer].add(cmd);
    }

    public static void setFontSecondaryColor(int color) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 61;
        cmd.arg1 = color;
        queues[layer].add(cmd);
    }

    public static void setFontAlpha(int alpha) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 62;
        cmd.arg1 = alpha;
        queues[layer].add(cmd);
    }

    public static void setFontStyle(int style) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 63;
        cmd.arg1 = style;
        queues[layer].add(cmd);
    }

    /**
     * The text reference stays in the pool entry until flushQueues nulls it.
     */
    public static void drawString(String text, int x, int y, int anchor) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 71;
        cmd.target = text;
        cmd.arg1 = x;
        cmd.arg2 = y;
        cmd.arg3 = anchor;
        queues[layer].add(cmd);
    }

    /**
     * Records opcode 72, which is replayed as RichTextLayout.paint over the given region with the
     * anchor and mode.
     */
    public static void drawWidget(RichTextLayout widget, int regX, int regY,
        int regWidth, int regHeight, int anchor, int mode) {
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 72;
        cmd.target = widget;
        cmd.arg1 = regX;
        cmd.arg2 = regY;
        cmd.arg3 = regWidth;
        cmd.arg4 = regHeight;
        cmd.arg5 = anchor;
        cmd.arg6 = mode;
        queues[layer].add(cmd);
    }

    // replayed through RotatableImage.fillTiled with the color (alpha << 24) | color
    public static void fillTriangleFromRegion(int x, int y, int width, int height,
        int color, int alpha) {
        // At replay, alpha goes into the top byte, so color should fit in 24 bits. With alpha 128
        // and color 0xFF0000, the value passed is 0x80FF0000; any higher bits set in color would
        // be ORed into the alpha byte.
        DrawCommand cmd;
        (cmd = commands[commandCount++]).opcode = 2;
        cmd.target = null;
        cmd.arg1 = x;
        cmd.arg2 = y;
        cmd.arg3 = width;
        cmd.arg4 = height;
        cmd.arg5 = color;
        cmd.arg6 = alpha;
        queues[layer].add(cmd);
    }

    /**
     * Must run after the recorded commands have been replayed and before the next round of
     * recording, because the pool and queues are only emptied here.
     */
    public static void flushQueues() {
        // Outside buffer mode the whole set of recorded commands is discarded. Inside it, only
        // layer 0 is cleared and the pool rewinds to where beginBuffer found it, leaving layers 1
        // to 9 and their pool entries intact.
        if (!bufferMode) {
            for (int i = 0; i < queues.length; i++) {
                queues[i].clear();
            }
            commandCount = 0;
        } else {
            queues[0].clear();
            commandCount = savedCommandCount;
        }
        // clear references
        for (int i = commandCount; i < commands.length; i++) {
            // Entries below commandCount stay untouched because queues still hold them. From there
            // to the end of the pool, scene and target are nulled, so unused entries do not keep
            // images, strings, layouts or scenes reachable.
            commands[i].scene = null;
            commands[i].target = null;
        }
        // After every normal flush the layer goes back to 5, so a caller wanting another layer
        // must set it again. In buffer mode setLayer would throw, which is why this check exists.
        if (!bufferMode) setLayer(5);
    }

    /**
     * Draws the queued commands without removing them, so a second call draws everything again;
     * only flushQueues empties the queues. Graphics state such as color and clip, set by one
     * command, carries on to the commands that follow.
     */
    public static void replayCommands(Graphics g) {
        DrawCommand cmd;
        // The font is the shared singleton, so font commands replayed here change it for text
        // drawn later anywhere.
        BitmapFont font = BitmapFont.getInstance();
        ValueList cmdQueue;
        int z;

        // draw layers from back to front
        for (z = 0; z < queues.length; z++) {
            // In buffer mode only z = 0 is drawn, and the loop then stops. Otherwise z = 0 is
            // skipped and layers 1 to 9 are drawn, so later layers cover earlier ones.
            if (bufferMode) {
                if (z > 0) {
                    break;
                }
            }
            else {
                if (z <= 0) {
                    continue;
                }
            }
            cmdQueue = queues[z];
            for (int n = 0; n < cmdQueue.count; n++) {
                cmd = (DrawCommand)cmdQueue.elements[n];
                // Each command has its own try block. A failing command, such as a wrong cast, a
                // null target or an out-of-range table index, prints its stack trace, and replay
                // goes on with the next command.
                try {
                    switch (cmd.opcode) {
                    case 0:
                        g.setColor(cmd.arg1);
                        // The screen size is read from preferences at replay, not at record time.
                        g.fillRect(0, 0, Prefs.getInt("ScreenW"),
                            Prefs.getInt("ScreenH"));
                        break;
                    case 3:
                        g.setClip(cmd.arg1, cmd.arg2, cmd.arg3, cmd.arg4);
                        break;
                    case 10:
                        g.setColor(cmd.arg1);
                        break;
                    case 11:
                        g.drawLine(cmd.arg1, cmd.arg2, cmd.arg3, cmd.arg4);
                        break;
                    case 12:
                        g.drawRect(cmd.arg1, cmd.arg2, cmd.arg3, cmd.arg4);
                        break;
                    case 13:
                        g.fillRect(cmd.arg1, cmd.arg2, cmd.arg3, cmd.arg4);
                        break;
                    case 14:
                        g.fillTriangle(cmd.arg1, cmd.arg2, cmd.arg3,
                            cmd.arg4, cmd.arg5, cmd.arg6);
                        break;
                    case 15:
                        g.drawArc(cmd.arg1, cmd.arg2, cmd.arg3, cmd.arg4,
                            cmd.arg5, cmd.arg6);
                        break;
                    case 16:
                        g.fillArc(cmd.arg1, cmd.arg2, cmd.arg3, cmd.arg4,
                            cmd.arg5, cmd.arg6);
                        break;
                    // Opcode 17 draws target as a whole Image at (arg1, arg2) with anchor arg3.
                    case 17:
                        g.drawImage((Image)cmd.target, cmd.arg1, cmd.arg2, cmd.arg3);
                        break;
                    // Opcode 1 passes eight arguments straight to Graphics.drawRegion: the source
                    // rectangle, the transform, the destination and the anchor.
                    case 1:
                        g.drawRegion((Image)cmd.target, cmd.arg1, cmd.arg2,
                            cmd.arg3, cmd.arg4, cmd.arg5, cmd.arg6, cmd.arg7, cmd.arg8);
                        break;
                    case 80:
                        cmd.scene.drawCustom(g, cmd);
                        break;
                    case 31:
                        ((SpriteSheet)cmd.target).drawTile(g, cmd.arg1, cmd.arg2,
                            cmd.arg3, cmd.arg4, cmd.arg5);
                        break;
                    case 30:
                        SpriteSheet sprite = (SpriteSheet)cmd.target;

                        // A sheet without tiles cannot supply digit tiles. The exception is caught
                        // below, and only this command is skipped.
                        if (!sprite.hasTiles()) {
                            throw new SolverException(2, "Invalid format");
                        }
                        // Index 0 holds the digit count, index 1 holds the sign value, and the
                        // digits start at index 2 and are drawn in array order.
                        int[] digits = Util.intDigits(cmd.arg1);
                        int count = digits[0];
                        int x = cmd.arg4;
                        int y = cmd.arg5;
                        int spacingX = sprite.tileWidth + cmd.arg3;
                        // The row is aligned by its full width: the digit count, plus one if the
                        // sign is drawn, times the tile width plus spacing. arg3 is then added
                        // once more as a leading gap.
                        x += ImageCache.alignOffsetX(cmd.arg6, (count
                            + (cmd.arg2 == 1 ? 1 : 0)) * spacingX);
                        // For example, with tileWidth 8, spacing 2, two digits and plus true,
                        // spacingX is 10 and the aligned width is (2 + 1) * 10 = 30. x moves by
                        // the alignment offset for 30 pixels and then by 2, and the sign and both
                        // digits land at x, x + 10 and x + 20.
                        x += cmd.arg3;
                        // Vertical alignment uses a single tile height, since the row is one tile
                        // tall.
                        y += ImageCache.alignOffsetY(cmd.arg6,
                            sprite.tileHeight);
                        if (cmd.arg2 == 1) {
                            // The sign tiles follow the ten digits: 10 is '-' and 11 is '+', as
                            // digits[1] is 0 for a negative number and 1 otherwise.
                            sprite.drawTile(g, digits[1] + 10, x, y, 0, 0);
                            x += spacingX;
                        }
                        for (int i = 0; i < count; i++) {
                            sprite.drawTile(g, digits[i + 2], x, y, 0, 0);
                            x += spacingX;
                        }
                        break;
                    case 32:
                        sprite = (SpriteSheet)cmd.target;
                        // A sheet with no image is skipped without an exception.
                        if (sprite.image != null) {
                            // Graphics.drawRegion takes the transform before the destination, so
                            // arg8 comes ahead of arg5 and arg6 here, unlike the order
                            // drawSpriteRegion stored them in.
                            g.drawRegion(sprite.image, cmd.arg1,
                                cmd.arg2, cmd.arg3, cmd.arg4,
                                ImageCache.transforms[cmd.arg8],
                                cmd.arg5, cmd.arg6,
                                ImageCache.anchors[cmd.arg7]);
                        }
                        break;
                    case 70:
                        // An arg2 of 1 turns the sign on, as it does for the sprite-sheet number.
                        font.drawNumber(g, cmd.arg1, cmd.arg2 == 1,
                            cmd.arg3, cmd.arg4, cmd.arg5);
                        break;
                    case 60:
                        font.setPrimaryColor(cmd.arg1);
                        break;
                    case 61:
                        font.setSecondaryColor(cmd.arg1);
                        break;
                    case 62:
                        font.setAlpha(cmd.arg1);
                        break;
                    case 63:
                        font.setStyle(cmd.arg1);
                        break;
                    // Opcodes 64 and 65 reset the font colors and take no arguments.
                    case 64:
                        font.resetPrimaryColor();
                        break;
                    case 65:
                        font.resetSecondaryColor();
                        break;
                    case 71:
                        font.drawString((String)cmd.target, g,
                            cmd.arg1, cmd.arg2, cmd.arg3);
                        break;
                    case 72:
                        RichTextLayout layout = ((RichTextLayout)cmd.target);

                        layout.paint(g, cmd.arg1, cmd.arg2, cmd.arg3,
                            cmd.arg4, cmd.arg5, cmd.arg6);
                        break;
                    case 20:
                        ImageBuffer buffer = (ImageBuffer)cmd.target;
                        buffer.drawTile(g, cmd.arg1, cmd.arg2, cmd.arg3,
                            cmd.arg4, cmd.arg5, cmd.arg6, cmd.arg7, cmd.arg8);
                        break;
                    case 21:
                        // whole buffer image
                        buffer = (ImageBuffer)cmd.target;
                        // Opcode 21 draws the full buffer, taking the source size from the
                        // buffer's width and height at replay time. Its four arguments are the
                        // destination x and y, the transform and the anchor.
                        buffer.drawTile(g, 0, 0, buffer.width, buffer.height,
                            cmd.arg1, cmd.arg2, cmd.arg3, cmd.arg4);
                        break;
                    case 41:
                        RotatableImage panel = ((RotatableImage)cmd.target);

                        panel.drawFrame(g, cmd.arg1, cmd.arg2, cmd.arg3,
                            cmd.arg4, cmd.arg5, cmd.arg6);
                        break;
                    case 42:
                        panel = ((RotatableImage)cmd.target);

                        panel.drawScaled(g, cmd.arg1, cmd.arg2, cmd.arg3,
                            cmd.arg4, cmd.arg5, cmd.arg6, cmd.arg7);
                        break;
                    case 43:
                        panel = ((RotatableImage)cmd.target);

                        panel.drawRotated(g, cmd.arg1, cmd.arg2, cmd.arg3,
                           cmd.arg4, cmd.arg5, cmd.arg6, cmd.arg7, cmd.arg8);
                        break;
                    case 40:
                        panel = (RotatableImage)cmd.target;

                        // The checks and layout match opcode 30, with frame width and height in
                        // place of the tile size.
                        if (!panel.hasFrames()) {
                            throw new SolverException(2, "Invalid format");
                        }
                        digits = Util.intDigits(cmd.arg1);
                        count = digits[0];
                        x = cmd.arg4;
                        y = cmd.arg5;
                        spacingX = panel.frameWidth + cmd.arg3;
                        x += ImageCache.alignOffsetX(cmd.arg6, (count
                            + (cmd.arg2 == 1 ? 1 : 0)) * spacingX);
                        x += cmd.arg3;
                        y += ImageCache.alignOffsetY(cmd.arg6,
                            panel.frameHeight);
                        if (cmd.arg2 == 1) {
                            // Frames are drawn with source x 0, the recorded source_width and
                            // anchor 0, because the row has already been aligned by hand above.
                            panel.drawFrame(g, digits[1] + 10, x, y, 0, cmd.arg7, 0);
                            x += spacingX;
                        }
                        for (int i = 0; i < count; i++) {
                            panel.drawFrame(g, digits[i + 2], x, y, 0, cmd.arg7, 0);
                            x += spacingX;
                        }
                        break;
                    case 2:
                        RotatableImage.fillTiled(g, cmd.arg1, cmd.arg2,
                            cmd.arg3, cmd.arg4, (cmd.arg6 << 24) | cmd.arg5);
                        break;
                    default:
                        // Unknown opcodes draw nothing and raise no error.
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

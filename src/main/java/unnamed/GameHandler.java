/*
 * Adds script calls and draw commands on top of ScriptRunner, built around a TileCounts model in
 * the store field and a GameState kept in Prefs under "userData". dispatch switches on the hash
 * code of the script method name; names it does not match go to ScriptRunner.dispatch, and
 * drawCustom likewise hands unmatched draw targets to the superclass. User-data calls dereference
 * the Prefs entry without a null check, so the load call must run first; TileCounts calls likewise
 * need the call that creates store. GameState persists to the record "landlord2", read through
 * GameState's stream constructor and written field by field in saveUserData.
 */
package unnamed;

import com.zenravio.lib.NETLib;
import com.zenravio.lib.SMSLib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extended {@link ScriptRunner} adding network ranking and verification,
 * SMS payments, user-data persistence, tile counting and extra drawing
 * commands (text as tiles, tile lists, grid borders, tile fills).
 */
public abstract class GameHandler extends ScriptRunner {

    /** Values passed to {@link AudioPlayer#setVolume}, indexed by the stored level. */
    private static int[] LEVEL_VOLUMES = {0, 20, 50, 100};

    /**
     * One-pixel scratch buffer for getRGB when a border command samples a sheet's center color; it
     * is allocated once in the constructor, so drawing does not allocate it.
     */
    private int[] pixelBuffer;
    /**
     * Current TileCounts model; one dispatch case creates it and another sets it to null, so each
     * case that calls into it needs the creating call to have run since.
     */
    private TileCounts store;
    /**
     * Origin offsets set together by one dispatch case and applied in paint; while both are zero,
     * paint leaves the translation untouched.
     */
    private int offsetX;
    private int offsetY;

    public GameHandler(GameCanvas canvas) {
        super(canvas);
        Prefs.getString("ServerURL");
        Prefs.getInt("Game_ID");
        // One element is enough because the getRGB call below reads a single 1x1 region.
        pixelBuffer = new int[1];
    }

    /**
     * Each value-returning case overwrites and returns the inherited result object, and cases that
     * only act return null.
     */
    public final ScriptValue dispatch(ScriptVm vm, String method, ScriptValue[] args) {
        // script method names are matched by their hash codes
        switch (method.hashCode()) {
            case 1292972839:
                // Returns the padded hex checksum that resolveString computes over the resource
                // named by the string argument.
                result.setString(resolveString((String) args[0].object));
                return result;
            case 755636255:
                // Passes the numeric argument to store.computerPlay and wraps the returned int[];
                // through toList a null array becomes an empty list.
                result.setArray(toList(store.computerPlay(args[0].number)));
                return result;
            case 822346292:
                result.setNumber(Util.elapsedMillis());
                return result;
            case 509367259:
                // Returns the character code at index arg1 of the string; an index outside the
                // string throws StringIndexOutOfBoundsException.
                result.setNumber(((String) args[0].object).charAt(args[1].number));
                return result;
            case -2095413748:
                // Loading happens only while no user data is in Prefs, so repeated calls keep the
                // state already in memory.
                if (Prefs.getObject("userData") == null) {
                    GameState state = (GameState) Prefs.getObject("userData");
                    if (state == null) {
                        RecordReader reader = new RecordReader();
                        try {
                            DataInputStream stream = reader.openRecord("landlord2");
                            // The catch below installs a default GameState when the record is
                            // missing or unreadable, so later user-data calls find a state either
                            // way.
                            GameState newState = new GameState(stream);
                            Prefs.setObject("userData", newState);
                        } catch (Exception e) {
                            Prefs.setObject("userData", new GameState());
                        } finally {
                            // closeRecord runs whether the read succeeded or failed.
                            reader.closeRecord();
                        }
                    }
                    // Applies the loaded or default volume level straight away.
                    applyVolumeLevel();
                }
                return null;
            case -1089696222:
                GameState statState = (GameState) Prefs.getObject("userData");
                // Stores the second argument in the stats table under the string key.
                statState.stats.put((String) args[0].object, args[1]);
                return result;
            case 1268465837:
                GameState getState = (GameState) Prefs.getObject("userData");
                result.copyFrom(getState.stats.get((String) args[0].object));
                return result;
            case -612896285:
                // The boolean from saveUserData is dropped; the script gets null whether or not
                // the write succeeded.
                saveUserData();
                return null;
            case 207791573:
                GameState clearStats = (GameState) Prefs.getObject("userData");
                clearStats.stats.clear();
                return null;
            case 207791574:
                GameState removeState = (GameState) Prefs.getObject("userData");
                removeState.stats.remove((String) args[0].object);
                return null;
            case -65790062:
                // The argument's truth value is passed to store.hint, and the returned array is
                // wrapped as a list.
                result.setArray(toList(store.hint(args[0].isTrue())));
                return result;
            case -499542653:
                // Replaces any previous model with a fresh TileCounts.
                store = new TileCounts();
                return null;
            case 2027670020:
                result.setNumber(store.getTableType());
                return result;
            case 138931943:
                NETLib netLibSetScore = (NETLib) Prefs.getObject("NETLib");
                // Passes a number and three strings to NETLib.setScore and returns its int result
                // to the script.
                result.setNumber(netLibSetScore.setScore(args[0].number,
                        (String) args[1].object, (String) args[2].object, (String) args[3].object));
                return result;
            case 414439843:
                // Converts the script list into an int[] for playerPlay; a null list becomes a
                // null array.
                result.setNumber(store.playerPlay(toIntArray((ValueList) args[0].object)));
                return result;
            case 502825731:
                // Turns a character code into a one-character string, so 65 gives "A".
                result.setString(String.valueOf((char) args[0].number));
                return result;
            case -485980335:
                NETLib netLibGetRanking = (NETLib) Prefs.getObject("NETLib");
                String rankValue = netLibGetRanking.getRankingList();
                // A null ranking list becomes a script null rather than a string.
                if (rankValue != null) {
                    result.setString(rankValue);
                } else {
                    result.setNull();
                }
                return result;
            case -1905154170:
                result.setNumber(store.getLandlord());
                return result;
            case -1400315714:
                GameState clearFlagsState = (GameState) Prefs.getObject("userData");
                clearFlagsState.eventFlags.clearFlags();
                return null;
            case -1400315713:
                GameState clearFlagsState2 = (GameState) Prefs.getObject("userData");
                clearFlagsState2.eventFlags.clearFlagsBelow(args[0].number);
                return null;
            case 951670335:
                GameState levelState = (GameState) Prefs.getObject("userData");
                // The level is stored before being applied; a level outside 0..3 is kept, but the
                // volume does not change because applyVolumeLevel catches the index error.
                levelState.volumeLevel = args[0].number;
                applyVolumeLevel();
                return null;
            case -2001811379:
                String text = (String) args[0].object;
                String[] parts = Util.split(text, (String) args[1].object);
                // Capacity is the part count plus one, matching the spare slot toList allocates.
                ValueList tokens0 = new ValueList(parts.length + 1);
                for (int i = 0; i < parts.length; i++) {
                    tokens0.add(new ScriptValue(parts[i]));
                }
                result.setArray(tokens0);
                return result;
            case 1230045169:
                NETLib netLibCheckVerify = (NETLib) Prefs.getObject("NETLib");
                String verifyResponse = netLibCheckVerify.checkVerify((String) args[0].object);
                if (verifyResponse == null) {
                    result.setNull();
                } else {
                    result.setString(verifyResponse);
                }
                return result;
            case 1542018316:
                store.newDeal();
                return null;
            case 804785628:
                store.releaseFinders();
                return null;
            case 761236458:
                store.newTrick();
                return null;
            case 13809292:
                // A second argument of type 0 gives the seat an empty int array; any other type is
                // converted as a list.
                store.setHand(args[0].number, args[1].type == 0 ? new int[0] : toIntArray((ValueList) args[1].object));
                return null;
            case -745353566:
                result.setNumber(store.getCardsLeft());
                return result;
            case -1075282921:
                result.setArray(toList(store.getTableCards()));
                return result;
            case -1793471421:
                result.setNumber(store.getTableSeat());
                return result;
            case 1281122892:
                NETLib netLibVerify = (NETLib) Prefs.getObject("NETLib");
                netLibVerify.verify();
                return null;
            case -2061096091:
                // Begin index is inclusive and end index exclusive, so ("abcdef", 1, 3) gives
                // "bc".
                result.setString(((String) args[0].object).substring(args[1].number, args[2].number));
                return result;
            case -339641450:
                GameState eventState = (GameState) Prefs.getObject("userData");
                EventFlags eventFlags = eventState.eventFlags;
                int eventIndex = args[0].number;
                // Bounds are checked before reading; with ten flags, indexes 0..9 return a boolean
                // and 10 throws SolverException with code 4.
                if (eventIndex >= 0 && eventIndex < eventFlags.flags.length) {
                    result.setBoolean(eventFlags.flags[eventIndex]);
                    return result;
                }
                throw new SolverException(4, new StringBuffer().append("Error event index : ").append(eventIndex).toString());
            case 1423923356:
                SMSLib smsLimit = (SMSLib) Prefs.getObject("SMSLib");
                result.setBoolean(smsLimit.isLimit());
                return result;
            case 1542364491:
                SMSLib smsPrice = (SMSLib) Prefs.getObject("SMSLib");
                result.setNumber(smsPrice.getPrice(args[0].number));
                return result;
            case 884125253:
                offsetX = args[0].number;
                offsetY = args[1].number;
                return null;
            case 1484436132:
                try {
                    // Looks up the SMS center number property and maps it to a group index; any
                    // exception during lookup or matching yields -1.
                    String phoneNumber = System.getProperty("wireless.messaging.sms.smsc");
                    result.setNumber(CodeTable.findGroupIndex(phoneNumber));
                } catch (Exception e) {
                    result.setNumber(-1);
                }
                return result;
            case 1597163786:
                GameState setFlagState = (GameState) Prefs.getObject("userData");
                setFlagState.eventFlags.setFlag(args[0].number, true);
                return null;
            case 1597163787:
                GameState flagState = (GameState) Prefs.getObject("userData");
                flagState.eventFlags.setFlag(args[0].number, args[1].isTrue());
                return null;
            case 1069300691:
                // markActive is called on the host before SMSLib.pay, and pay's boolean is
                // returned.
                host.markActive();
                result.setBoolean(((SMSLib) Prefs.getObject("SMSLib")).pay());
                return result;
            case 1411807710:
                SMSLib smsGoto = (SMSLib) Prefs.getObject("SMSLib");
                smsGoto.prepay(args[0].number, args[1].number);
                return null;
            case -455417496:
                result.setString(Util.replace((String) args[0].object, (String) args[1].object, (String) args[2].object));
                return result;
            case 372979593:
                // Until the creating call runs again, every case that uses store throws
                // NullPointerException.
                store = null;
                return null;
            case -1440501189:
                store.setLandlord(args[0].number);
                return null;
            case -985134902:
                GameState getLevelState = (GameState) Prefs.getObject("userData");
                result.setNumber(getLevelState.volumeLevel);
                return result;
            case 1779886358:
                result.setArray(toList(store.getBidLevels()));
                return result;
            default:
                return super.dispatch(vm, method, args);
        }
    }

    /**
     * Maps the stored level to a player volume; level 2 gives setVolume(50), and level 0 gives 0.
     */
    private static void applyVolumeLevel() {
        try {
            GameState state = (GameState) Prefs.getObject("userData");
            // The stored level indexes LEVEL_VOLUMES, so it must be 0..3.
            AudioPlayer.setVolume(LEVEL_VOLUMES[state.volumeLevel]);
        } catch (Exception e) {
            // missing user data or out-of-range level: leave the volume unchanged
        }
    }

    public final void drawCustom(Graphics graphics, DrawCommand cmd) {
        // Draw targets, like script methods, are chosen by the hash code of the target string.
        switch (((String) cmd.target).hashCode()) {
            case -2033873560:
                // draws each printable character as a tile, starting at tile 0 for ' '
                String label = (String) valueAt(cmd.arg1).object;
                SpriteSheet font = (SpriteSheet) ImageCache.getImage((String) valueAt(cmd.arg2).object, 0);
                int charWidth = font.tileWidth;
                int textX = cmd.arg3;
                int textY = cmd.arg4;
                for (int i = 0; i < label.length(); i++) {
                    char ch = label.charAt(i);
                    // Space and control characters draw nothing but still advance one tile width,
                    // so later characters stay aligned; 'A' (65) draws tile 33.
                    if (ch > ' ') {
                        font.drawTile(graphics, ch - 32, textX, textY, 0, 0);
                    }
                    textX += charWidth;
                }
                break;
            case -1786637950:
                SpriteSheet sheetR = (SpriteSheet) ImageCache.getImage((String) valueAt(cmd.arg1).object, 0);
                ValueList rowData = (ValueList) valueAt(cmd.arg2).object;
                if (rowData != null) {
                    int startX = cmd.arg3;
                    int startY = cmd.arg4;
                    int stepW = cmd.arg5;
                    int stepH = cmd.arg6;
                    int rowLen = cmd.arg7;
                    // Tiles wrap every rowLen entries: with rowLen 4, entry 6 sits in column 2,
                    // row 1, at startX + 2*stepW, startY + stepH.
                    for (int i = 0; i < rowData.count; i++) {
                        int posX = startX + (i % rowLen) * stepW;
                        int posY = startY + (i / rowLen) * stepH;
                        sheetR.drawTile(graphics, ((ScriptValue) rowData.elements[i]).number, posX, posY, 0, 0);
                    }
                }
                break;
            case 132355872:
                int cellW;
                int cellH;
                int startId;
                int rowCount;
                int colCount;
                int offX;
                int offY;
                int color;
                Object grid = valueAt(cmd.arg1).object;
                int centerX = cmd.arg2;
                int centerY = cmd.arg3;
                int gridW = cmd.arg4;
                int gridH = cmd.arg5;
                int colorIndex = cmd.arg6;
                // Kind 2 takes the SpriteSheet path; any other kind is cast to RotatableImage.
                if (((Drawable) grid).getKind() == 2) {
                    SpriteSheet sheet = (SpriteSheet) grid;
                    if (sheet.image != null) {
                        // A palette entry of 0 means no color was chosen, and the branch below
                        // samples one instead.
                        color = Prefs.palette[colorIndex];
                        if (color == 0) {
                            // no palette color: sample the sheet's center pixel
                            Image sheetImage = sheet.image;
                            int imageWidth = sheetImage.getWidth();
                            sheetImage.getRGB(pixelBuffer, 0, 1, imageWidth / 2, sheetImage.getHeight() / 2, 1, 1);
                            color = pixelBuffer[0];
                        }
                        cellW = sheet.tileWidth;
                        cellH = sheet.tileHeight;
                        // Grid size is cut down to whole tiles and centered on (centerX, centerY);
                        // gridW 100 with 16-pixel tiles gives 6 columns, offX 48, so the left edge
                        // is at centerX - 48.
                        colCount = gridW / cellW;
                        rowCount = gridH / cellH;
                        offX = colCount * cellW / 2;
                        offY = rowCount * cellH / 2;
                        // Tiles 1 and 7 run along the top and bottom edges, 3 and 5 down the
                        // sides, and tiles 0, 2, 6 and 8 go on the corners afterwards.
                        for (startId = 0; startId < colCount; ++startId) {
                            sheet.drawTile(graphics, 1, centerX - offX + startId * cellW, centerY - offY, 6, 0);
                            sheet.drawTile(graphics, 7, centerX - offX + startId * cellW, centerY + offY, 0, 0);
                        }
                        startId = 0;
                        while (startId < rowCount) {
                            sheet.drawTile(graphics, 3, centerX - offX, centerY - offY + startId * cellH, 2, 0);
                            sheet.drawTile(graphics, 5, centerX + offX, centerY - offY + startId * cellH, 0, 0);
                            ++startId;
                        }
                        sheet.drawTile(graphics, 0, centerX - offX, centerY - offY, 4, 0);
                        sheet.drawTile(graphics, 2, centerX + offX, centerY - offY, 6, 0);
                        sheet.drawTile(graphics, 6, centerX - offX, centerY + offY, 2, 0);
                        sheet.drawTile(graphics, 8, centerX + offX, centerY + offY, 0, 0);
                        graphics.setColor(color);
                        // The interior rectangle is colCount*cellW by rowCount*cellH, which is the
                        // truncated grid size, not gridW by gridH.
                        graphics.fillRect(centerX - offX, centerY - offY, colCount * cellW, rowCount * cellH);
                    }
                    break;
                }
                RotatableImage rotAnim = (RotatableImage) grid;
                if (rotAnim.pixels != null) {
                    int[] framePixels = rotAnim.pixels;
                    // The fill color is the middle entry of the frame's pixel array.
                    color = framePixels[framePixels.length / 2];
                    cellW = rotAnim.frameWidth;
                    cellH = rotAnim.frameHeight;
                    // Same truncation and centering as the sprite-sheet path, using frame size in
                    // place of tile size.
                    colCount = gridW / cellW;
                    rowCount = gridH / cellH;
                    offX = colCount * cellW / 2;
                    offY = rowCount * cellH / 2;
                    for (startId = 0; startId < colCount; ++startId) {
                        rotAnim.drawFrame(graphics, 1, centerX - offX + startId * cellW, centerY - offY, 6, 255, 0);
                        rotAnim.drawFrame(graphics, 7, centerX - offX + startId * cellW, centerY + offY, 0, 255, 0);
                    }
                    startId = 0;
                    while (startId < rowCount) {
                        rotAnim.drawFrame(graphics, 3, centerX - offX, centerY - offY + startId * cellH, 2, 255, 0);
                        rotAnim.drawFrame(graphics, 5, centerX + offX, centerY - offY + startId * cellH, 0, 255, 0);
                        ++startId;
                    }
                    rotAnim.drawFrame(graphics, 0, centerX - offX, centerY - offY, 4, 255, 0);
                    rotAnim.drawFrame(graphics, 2, centerX + offX, centerY - offY, 6, 255, 0);
                    rotAnim.drawFrame(graphics, 6, centerX - offX, centerY + offY, 2, 255, 0);
                    rotAnim.drawFrame(graphics, 8, centerX + offX, centerY + offY, 0, 255, 0);
                    // The interior is filled through RotatableImage.fillTiled with the sampled
                    // color, not with graphics.fillRect.
                    RotatableImage.fillTiled(graphics, centerX - offX, centerY - offY, colCount * cellW, rowCount * cellH, color);
                    break;
                }
                break;
            case 136286369:
                // This sheet is taken straight from the script value rather than looked up through
                // ImageCache as the other commands do.
                SpriteSheet fillSheet = (SpriteSheet) valueAt(cmd.arg1).object;
                if (fillSheet.image != null) {
                    cellW = fillSheet.tileWidth;
                    cellH = fillSheet.tileHeight;
                    colCount = cmd.arg2;
                    rowCount = cmd.arg3;
                    offX = cmd.arg4;
                    offY = cmd.arg5;
                    // Draws tile 0 on every cell; 3 columns by 2 rows of 16-pixel tiles from
                    // (offX, offY) place it at six points 16 pixels apart.
                    for (startId = 0; startId < colCount; ++startId) {
                        for (int r = 0; r < rowCount; ++r) {
                            // Columns go across and rows down.
                            int gridY = offY + r * cellH;
                            int gridX = offX + startId * cellW;
                            fillSheet.drawTile(graphics, 0, gridX, gridY, 0, 0);
                        }
                    }
                    break;
                }
                break;
            case 1344910080:
                SpriteSheet cellsImage = (SpriteSheet) ImageCache.getImage((String) valueAt(cmd.arg1).object, 0);
                cellW = cmd.arg2;
                cellH = cmd.arg3;
                colCount = cmd.arg4;
                rowCount = cmd.arg5;
                offX = cmd.arg6;
                // Draws tile 0 arg2 times from (arg3, arg4), adding arg5 to x and arg6 to y each
                // step; 3 steps from (10, 20) with step (5, 0) give x values 10, 15 and 20.
                for (startId = 0; startId < cellW; ++startId) {
                    cellsImage.drawTile(graphics, 0, cellH, colCount, 0, 0);
                    cellH += rowCount;
                    colCount += offX;
                }
                break;
            case 616450334:
                SpriteSheet tilesImage = (SpriteSheet) ImageCache.getImage((String) valueAt(cmd.arg1).object, 0);
                ValueList tilesData = (ValueList) valueAt(cmd.arg2).object;
                if (tilesData != null) {
                    ValueList digitMask = (ValueList) valueAt(cmd.arg3).object;
                    centerX = cmd.arg4;
                    centerY = cmd.arg5;
                    gridW = cmd.arg6;
                    gridH = cmd.arg7;
                    for (int i = 0; i < tilesData.count; i++) {
                        int rowY = centerY;
                        // A nonzero mask entry drops that tile by arg7 pixels; the mask is indexed
                        // with the tile index, so it must be at least as long as the tile list.
                        if (digitMask != null && ((ScriptValue) digitMask.elements[i]).number != 0) {
                            rowY = centerY + gridH;
                        }
                        tilesImage.drawTile(graphics, ((ScriptValue) tilesData.elements[i]).number, centerX, rowY, 0, 0);
                        // Each tile advances x by arg6, whether or not the mask lowered it.
                        centerX += gridW;
                    }
                }
                break;
            default:
                super.drawCustom(graphics, cmd);
                break;
        }
    }

    /**
     * Writes the dealer flag, the volume level, the flag count and flags, and then the stat count
     * and key/value pairs, in that order; returns false when there is no user data or any write
     * throws.
     */
    private static boolean saveUserData() {
        GameState state = (GameState) Prefs.getObject("userData");
        if (state == null) {
            return false;
        }
        RecordWriter writer = new RecordWriter();
        try {
            DataOutputStream stream = writer.beginWrite("landlord2", false);
            stream.writeBoolean(state.dealerFlag);
            stream.writeInt(state.volumeLevel);

            // flags array
            EventFlags flags = state.eventFlags;
            // The flag count is written first so a reader knows how many booleans follow.
            stream.writeInt(flags.flags.length);
            for (int i = 0; i < flags.flags.length; ++i) {
                stream.writeBoolean(flags.flags[i]);
            }

            // stats table
            SettingsStore stats = state.stats;
            Enumeration keys = stats.map.keys();
            // The entry count precedes the pairs for the same reason, and each value is written by
            // SettingsStore.writeValue after its UTF key.
            stream.writeInt(stats.map.size);
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                stream.writeUTF(key);
                stats.writeValue((ScriptValue) stats.map.get(key), stream);
            }

            // commit is reached only when every write above succeeded.
            writer.commit();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // close runs on success, on failure and on the early-exception path.
            writer.close();
        }
    }

    /**
     * Null in gives null out; otherwise each element's number is copied in list order.
     */
    private static int[] toIntArray(ValueList values) {
        if (values == null) return null;
        int[] result = new int[values.count];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((ScriptValue) values.elements[i]).number;
        }
        return result;
    }

    /**
     * A null array becomes an empty list so scripts never receive null here; otherwise capacity is
     * the length plus one.
     */
    private static ValueList toList(int[] values) {
        if (values == null) {
            return new ValueList();
        } else {
            ValueList result = new ValueList(values.length + 1);
            for (int i = 0; i < values.length; i++) {
                result.add(new ScriptValue(values[i]));
            }
            return result;
        }
    }

    public final void paint(Graphics g) {
        if (offsetX != 0 || offsetY != 0) {
            int translateX = g.getTranslateX();
            int translateY = g.getTranslateY();
            // translate is relative, so subtracting the current translation sets the origin to
            // exactly (offsetX, offsetY); current 5 and offset 20 give translate(15), which leaves
            // the origin at 20.
            g.translate(offsetX - translateX, offsetY - translateY);
        }
    }

    /**
     * Reads the named resource fully and returns an 8-digit hex checksum of it,
     * or an empty string if it cannot be read.
     */
    private static String resolveString(String key) {
        try {
            DataInputStream reader = Util.openStream(key);
            // Buffer size comes from available(), so the checksum covers what the stream reports
            // as readable in one go.
            byte[] source = new byte[reader.available()];
            reader.readFully(source);
            reader.close();
            int computed = 0;
            for (int i = 0; i < source.length; i++) {
                // Signed bytes fold in as computed*31 + byte, and int overflow wraps silently.
                computed = computed * 31 + source[i];
            }
            // Hashes the decimal text of the sum and formats that hash in hex; padding then turns
            // "a3f" into "00000a3f".
            String expected = Integer.toHexString(String.valueOf(computed).hashCode());
            while (expected.length() < 8) {
                expected = new StringBuffer().append("0").append(expected).toString();
            }
            return expected;
        } catch (Exception e) {
        }
        // Any failure to open or read the resource ends here with the empty string.
        return "";
    }
}

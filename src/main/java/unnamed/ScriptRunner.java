/*
 * Base scene that runs one script VM at a time and answers that script's built-in function calls.
 * startScript destroys any live VM and evicts idle cached images before it creates and loads a new
 * one. pause, resume and stop reach that VM only when its state calls for it. dispatch picks a
 * built-in by the hash of its name and forwards the arguments to drawing, input, touch, audio,
 * storage, image and scene services. Values come back in one static result object shared by every
 * runner, so a caller must read or copy it before the next call. A static ring of 64 values holds
 * the copies passed to custom image drawing, and valueAt reads them back by slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScriptRunner {

    /**
     * Fixed ring of 64 reusable values. Slots are overwritten in turn, so a slot id points at its
     * value only until 64 more values have been copied in.
     */
    private static ScriptValue[] pool;
    /**
     * Next slot that poolSlot fills; it runs from 0 to 63 and then wraps back to 0.
     */
    private static int poolIndex;

    /**
     * Single return value shared by every dispatch call on every instance; each call that returns
     * a value overwrites it.
     */
    protected static ScriptValue result;
    /**
     * Canvas that this runner forwards scene changes, key and pointer switches, pause, restart,
     * app properties and platform requests to.
     */
    protected GameCanvas host;

    /**
     * VM started by the latest startScript; null until the first start, and left set after it is
     * destroyed.
     */
    private ScriptVm player;

    static {
        // All 64 slots are created once here, so poolSlot only copies into existing objects and
        // never allocates.
        pool = new ScriptValue[64];
        poolIndex = 0;
        for (int i = 0;i < pool.length;i++) {
            pool[i] = new ScriptValue();
        }
        result = new ScriptValue();
    }

    // Constants (type 2) are passed by their own number; other values are copied into the ring pool.
    private static int poolSlot(ScriptValue v) {
        if (v.type == 2) {
            return v.number;
        }
        // Example: with poolIndex at 63, the value goes into slot 63 and poolIndex wraps to 0, so
        // the next value overwrites slot 0.
        int id = poolIndex;
        poolIndex++;
        if (poolIndex == pool.length) {
            poolIndex = 0;
        }
        // The slot object is reused and v itself is not stored, so the returned id names this pool
        // entry rather than the caller's object.
        pool[id].copyFrom(v);
        return id;
    }

    /**
     * Returns the slot object itself, with no range check, so idx must be 0 to 63; it holds
     * whatever was copied there last.
     */
    public static ScriptValue valueAt(int idx) {
        return pool[idx];
    }

    public ScriptRunner(GameCanvas canvas) {
        host = canvas;
    }

    public String getName() {
        return "Script";
    }

    /**
     * Only one VM runs per runner. A live VM is destroyed before the new one is created with sx, w
     * and h and then given the file to load.
     */
    public final void startScript(String filename, int sx, int w, int h, boolean caller) {
        // Idle cached images are evicted only when a live VM is torn down, not on a first start.
        if (player != null && player.isAlive()) {
            player.destroy();
            ImageCache.evictIdle();
        }
        player = ScriptVm.create(this, sx, w, h);
        player.load(filename, true);
    }

    public final void pause() {
        // The paused check means pause is never forwarded to a VM that is already paused, and
        // nothing happens before any VM exists.
        if (player != null && !player.isPaused()) {
            player.pause();
        }
    }

    public final void resume() {
        // Forwards resume only to a paused VM, so calling it on a running or missing VM does
        // nothing.
        if (player != null && player.isPaused()) {
            player.resume();
        }
    }

    public final void stop() {
        // Destroys the VM only while it is alive. player stays set, so pause and resume still
        // check its state afterwards.
        if (player != null && player.isAlive()) {
            player.destroy();
        }
    }

    /**
     * Hook for subclasses; first tells whether this is the first activation. The scene scripts use
     * it to start their script once.
     */
    public void onActivated(boolean first) {
    }

    /**
     * Hook for subclasses to draw the scene; this base version draws nothing.
     */
    public void paint(Graphics g) {
    }

    /**
     * Runs the built-in called name and returns either the shared result or null when the function
     * yields no value. Only name.hashCode() is compared, and a hash that matches no case throws
     * SolverException with code 2. Arguments are read by position without count checks, so the
     * caller must supply as many as the chosen case reads. Key and touch queries answer only when
     * vm.isDescendant() is true, and otherwise give false or null.
     */
    public ScriptValue dispatch(ScriptVm vm, String name, ScriptValue args[]) {
        switch (name.hashCode()) {
            case -2050879850: {
                // Reports the recorder's current layer as a number.
                result.setNumber(CommandRecorder.getLayer());
                return result;
            }
            case -2032088526: {
                // The first argument's truth value switches key input on or off for the whole
                // host, not just this VM.
                host.setKeysEnabled(args[0].isTrue());
                return null;
            }
            case -2014179500: {
                // Touch regions are kept per VM, so the same region name under another VM is not
                // removed.
                TouchTracker.removeRegion(vm, args[0].getString());
                return null;
            }
            case -1966667477: {
                // The argument is passed straight to nextRandom, whose range rules apply.
                result.setNumber(Util.nextRandom(args[0].getNumber()));
                return result;
            }
            case -1921341406: {
                host.releaseScenes(false);
                return null;
            }
            case -1905666137: {
                // Takes a music name and a number, both passed unchanged to playMusic.
                AudioPlayer.playMusic(args[0].getString(), args[1].getNumber());
                return null;
            }
            case -1860173861: {
                // The title and text are dropped without error when the dialog is not initialized.
                if (InputDialog.isInitialized()) {
                    InputDialog.setTitleAndText(args[0].getString(), args[1].getString());
                }
                return null;
            }
            case -1819965287: {
                // Only a descendant VM learns the first pressed key's name; any other VM, or a key
                // with no name entry, gets null.
                if (vm.isDescendant()) {
                    String x;
                    // keyNames is indexed by the key index from firstPressedKey(); a null entry
                    // means that key has no script name.
                    if ((x = KeyState.keyNames[KeyState.firstPressedKey()]) != null) {
                        result.setString(x);
                    } else {
                        result.setNull();
                    }
                } else {
                    result.setNull();
                }
                return result;
            }
            case -1819965286: {
                // The key is found by its script name; VMs that are not descendants always see it
                // as up.
                if (vm.isDescendant()) {
                    result.setBoolean(KeyState.isDown(KeyState.findKeyByName(args[0].getString())));
                } else {
                    result.setBoolean(false);
                }
                return result;
            }
            case -1819965284: {
                if (vm.isDescendant()) {
                    // Takes a key name and two numbers, which go unchanged to checkRepeat with the
                    // key's index.
                    result.setBoolean(KeyState.checkRepeat(KeyState.findKeyByName(args[0].getString()), args[1].getNumber(), args[2].getNumber()));
                } else {
                    result.setBoolean(false);
                }
                return result;
            }
            case -1700387016: {
                // save's boolean outcome becomes the script's result.
                result.setBoolean(DataStore.save());
                return result;
            }
            case -1675446359: {
                // Resumes both music and sound effects, in the same order the pausing case stops
                // them.
                AudioPlayer.resumeMusic();
                AudioPlayer.resumeSe();
                return null;
            }
            case -1561533824: {
                InputDialog.setPending(args[0].isTrue());
                return null;
            }
            case -1547797377: {
                // The alpha is applied only while the UseEffect preference is on; otherwise the
                // call is ignored without error.
                if (Prefs.getBoolean("UseEffect")) {
                    CommandRecorder.setFontAlpha(args[0].getNumber());
                }
                return null;
            }
            case -1499974880: {
                if (vm.isDescendant()) {
                    // Regions are looked up under this VM; VMs that are not descendants always get
                    // false.
                    result.setBoolean(TouchTracker.isRegionActive(vm, args[0].getString()));
                } else {
                    result.setBoolean(false);
                }
                return result;
            }
            case -1499974878: {
                if (vm.isDescendant()) {
                    // Takes a region name and two numbers for isRepeatTriggered; VMs that are not
                    // descendants always get false.
                    result.setBoolean(TouchTracker.isRepeatTriggered(vm, args[0].getString(), args[1].getNumber(), args[2].getNumber()));
                } else {
                    result.setBoolean(false);
                }
                return result;
            }
            case -1482170790: {
                // open's success flag becomes the script's result.
                result.setBoolean(DataStore.open(args[0].getString()));
                return result;
            }
            case -1346173417: {
                // One-argument form passes 0 as ImageCache's second argument; the next case takes
                // that value from args[1].
                Drawable drawable = ImageCache.getImage(args[0].getString(), 0);
                // The image object is handed to the script, which may pass it back to the size and
                // draw cases in place of a name.
                result.setObject(drawable);
                return result;
            }
            case -1346173416: {
                Drawable drawable = ImageCache.getImage(args[0].getString(), args[1].getNumber());
                result.setObject(drawable);
                return result;
            }
            case -1320569657: {
                DataStore.remove(args[0].getString());
                return null;
            }
            case -1241136214: {
                // Drops every touch region at once, regardless of which VM added it.
                TouchTracker.clearAll();
                return null;
            }
            case -1223786435: {
                String x;
                // A null from resolveString becomes script null instead of a string.
                if ((x = resolveString(args[0].getString())) != null) {
                    result.setString(x);
                } else {
                    result.setNull();
                }
                return result;
            }
            case -1163155950: {
                // Asks the host to restart and returns null at once.
                host.restart();
                return null;
            }
            case -1149837685: {
                // The argument is an index into Prefs.palette, not a color; an index outside the
                // palette throws.
                CommandRecorder.clearScreen(Prefs.palette[args[0].getNumber()]);
                return null;
            }
            case -1143648826: {
                CommandRecorder.fillArc(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber());
                return null;
            }
            case -1122668441: {
                // Position relative to the named region of this VM; the flag in args[1] is passed
                // to getRelativeX as is.
                result.setNumber(TouchTracker.getRelativeX(vm, args[0].getString(), args[1].isTrue()));
                return result;
            }
            case -1122667480: {
                // Same as the case above, for the Y axis.
                result.setNumber(TouchTracker.getRelativeY(vm, args[0].getString(), args[1].isTrue()));
                return result;
            }
            case -1045834073: {
                // Sets the named key and also the action index findActionIndex maps it to, so both
                // read as down or up together.
                int key = KeyState.findKeyByName(args[0].getString());
                boolean down = args[1].isTrue();
                KeyState.setKey(key, down);
                KeyState.setKey(KeyState.findActionIndex(key), down);
                return null;
            }
            case -1042742045: {
                // One-argument form releases with 0 as the second argument; the next case takes it
                // from args[1].
                ImageCache.release(args[0].getString(), 0);
                return null;
            }
            case -1042742044: {
                ImageCache.release(args[0].getString(), args[1].getNumber());
                return null;
            }
            case -1042738811: {
                // Resets the clip to the full screen, using the ScreenW and ScreenH preferences as
                // width and height.
                CommandRecorder.setClip(0, 0, Prefs.getInt("ScreenW"), Prefs.getInt("ScreenH"));
                return null;
            }
            case -1009510958: {
                // Takes only a name; the separate remove case also passes just a name, to
                // DataStore.remove.
                DataStore.delete(args[0].getString());
                return null;
            }
            case -971182378: {
                TouchTracker.resetState();
                return null;
            }
            case -931281710: {
                // Returns the dialog's current text as a string.
                result.setString(InputDialog.getInputText());
                return result;
            }
            case -804281613: {
                // Time comes from Util.elapsedMillis as a script number.
                result.setNumber(Util.elapsedMillis());
                return result;
            }
            case -795765792: {
                if (vm.isDescendant()) {
                    // Movement is reported only to descendant VMs; others always get false.
                    result.setBoolean(TouchTracker.isMoved());
                } else {
                    result.setBoolean(false);
                }
                return result;
            }
            case -618663940: {
                CommandRecorder.fillRect(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber());
                return null;
            }
            case -498610017: {
                if (vm.isDescendant()) {
                    // Touch state is reported only to descendant VMs; others always get false.
                    result.setBoolean(TouchTracker.isTouching());
                } else {
                    result.setBoolean(false);
                }
                return result;
            }
            case -490892031: {
                ValueList options = args[2].getArray();
                // Converts the script array to ints before the call, because showEditor takes a
                // plain int array.
                int values[] = new int[options.size()];
                for (int i = 0;i < options.size();i++) {
                    values[i] = ((ScriptValue) options.get(i)).getNumber();
                }
                // The host is marked active before either editor is shown.
                host.markActive();
                // Type 1 values pass the last argument as a boolean; every other type passes it as
                // a number, which selects showEditorSimple.
                if (args[6].getType() == 1) {
                    InputDialog.showEditor(args[0].getString(), args[1].getNumber(), values, args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].isTrue());
                } else {
                    InputDialog.showEditorSimple(args[0].getString(), args[1].getNumber(), values, args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber());
                }
                return null;
            }
            case -410738487: {
                // Ends the drawing redirect that the ImageBuffer case starts with beginBuffer.
                CommandRecorder.endBuffer();
                return null;
            }
            case -371755117: {
                // Palette-index form; the next case packs three channel numbers instead.
                CommandRecorder.setColor(Prefs.palette[args[0].getNumber()]);
                return null;
            }
            case -371755115: {
                // Example: 255, 128, 0 packs to 0xFF8000 before it is passed to setColor.
                CommandRecorder.setColor(packBytes(args[0].getNumber(), args[1].getNumber(), args[2].getNumber()));
                return null;
            }
            case -299064051: {
                CommandRecorder.drawLine(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber());
                return null;
            }
            case -210896415: {
                // Stops the host and returns null; nothing after this call is run by dispatch.
                host.stop();
                return null;
            }
            case -131296515: {
                CommandRecorder.drawRect(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber());
                return null;
            }
            // Missing trailing arguments default to 0 before drawing the custom image.
            case -44017977: {
                // Each case falls through to the next, so entering at the case that zeroes args[k]
                // also zeroes every later slot up to args[8]. Example: entering where args[6] is
                // zeroed also zeroes args[7] and args[8]. args must therefore always hold nine
                // entries.
                args[1].setNumber(0);
            }
            case -44017976: {
                args[2].setNumber(0);
            }
            case -44017975: {
                args[3].setNumber(0);
            }
            case -44017974: {
                args[4].setNumber(0);
            }
            case -44017973: {
                args[5].setNumber(0);
            }
            case -44017972: {
                args[6].setNumber(0);
            }
            case -44017971: {
                args[7].setNumber(0);
            }
            case -44017970: {
                args[8].setNumber(0);
                // This break, and the one in the next case, are the only ways out of the switch to
                // the drawCustomImage call after it.
                break;
            }
            case -44017969: {
                // All eight trailing arguments were supplied, so nothing is zeroed.
                break;
            }
            case 118998693: {
                CommandRecorder.drawArc(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber());
                return null;
            }
            case 119550670: {
                // The number goes to AudioPlayer.setVolume unchanged.
                AudioPlayer.setVolume(args[0].getNumber());
                return null;
            }
            case 123695623: {
                // Clip rectangle from four numbers; the full-screen case above resets it.
                CommandRecorder.setClip(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber());
                return null;
            }
            case 142479327: {
                // Stores the value object from args[1] under the name in args[0].
                DataStore.put(args[0].getString(), args[1]);
                return null;
            }
            case 176865300: {
                ((RichTextLayout) args[0].getObject()).setScroll(args[1].getNumber(), args[2].getNumber());
                return null;
            }
            case 260900758: {
                RichTextLayout rt = (RichTextLayout) args[0].getObject();
                // Line count of a layout made by the layout-creating case below.
                result.setNumber(rt.getLineCount());
                return result;
            }
            case 275219180: {
                // The first argument's truth value switches pointer input on or off for the host.
                host.setPointerEnabled(args[0].isTrue());
                return null;
            }
            case 275521196: {
                // Keeps the current touch position and only updates the flag from args[0].
                TouchTracker.updateTouch(TouchTracker.getX(), TouchTracker.getY(), args[0].isTrue());
                return null;
            }
            case 275521197: {
                // Records a move to the position in args[0] and args[1].
                TouchTracker.recordMove(args[0].getNumber(), args[1].getNumber());
                return null;
            }
            case 275521198: {
                // Sets position and flag together from three arguments.
                TouchTracker.updateTouch(args[0].getNumber(), args[1].getNumber(), args[2].isTrue());
                return null;
            }
            case 350226482: {
                // The flag in args[0] is passed to popScene as is.
                host.popScene(args[0].isTrue());
                return null;
            }
            case 357096402: {
                // result takes the stored value through copyFrom, so the shared result object is
                // returned, not DataStore's own value.
                result.copyFrom(DataStore.get(args[0].getString()));
                return result;
            }
            case 412644619: {
                // Selects the layer that later recorded commands use; the layer query case above
                // reads it back.
                CommandRecorder.setLayer(args[0].getNumber());
                return null;
            }
            case 477813502: {
                System.gc();
                return null;
            }
            case 522728746: {
                // args[0] must be an ImageBuffer; recorded drawing goes to its Graphics until the
                // endBuffer case runs.
                CommandRecorder.beginBuffer(((ImageBuffer) args[0].getObject()).getGraphics());
                return null;
            }
            case 620159988: {
                // Shifts the style by the Speed preference minus 3 and clamps at 0. Example:
                // argument 1 with Speed 1 gives max(0, -1) = 0; with Speed 5 it gives 3.
                CommandRecorder.setFontStyle(Math.max(0, args[0].getNumber() + Prefs.getInt("Speed") - 3));
                return null;
            }
            case 672219523: {
                // Region of this VM from a name, four numbers and a sixth number, all passed
                // unchanged.
                TouchTracker.addRegion(vm, args[0].getString(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber());
                return null;
            }
            case 672219524: {
                // Region size comes from the image named in args[3], widened by args[4] and
                // heightened by args[5]. Example: a 40x20 image with 4 and 2 gives a 44x22 region
                // at args[1], args[2].
                Drawable image = ImageCache.getImage(args[3].getString(), 0);
                TouchTracker.addRegion(vm, args[0].getString(), args[1].getNumber(), args[2].getNumber(), image.getWidth() + args[4].getNumber(), image.getHeight() + args[5].getNumber(), args[6].getNumber());
                return null;
            }
            case 681844558: {
                // The string is handed on through sendMessage to host.platformRequest.
                sendMessage(args[0].getString());
                return null;
            }
            case 704152902: {
                result.setNumber(TouchTracker.getX());
                return result;
            }
            case 704153863: {
                result.setNumber(TouchTracker.getY());
                return result;
            }
            case 715737934: {
                // Result code of the input dialog as a number.
                result.setNumber(InputDialog.currentResultCode());
                return result;
            }
            case 757325680: {
                host.pause();
                return null;
            }
            case 867433675: {
                // Overwrites one palette entry; later palette-index cases such as clear, color and
                // font colors read the new value.
                Prefs.palette[args[0].getNumber()] = args[1].getNumber();
                return null;
            }
            case 896593483: {
                // toString is used, so a value of any type can be logged.
                DebugLog.log(args[0].toString());
                return null;
            }
            case 968341738: {
                // Text and three numbers go unchanged to drawString.
                CommandRecorder.drawString(args[0].getString(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber());
                return null;
            }
            case 1008514082: {
                // Palette-index form; the case two below packs three channel numbers instead.
                CommandRecorder.setFontSecondaryColor(Prefs.palette[args[0].getNumber()]);
                return null;
            }
            case 1008514084: {
                CommandRecorder.setFontSecondaryColor(packBytes(args[0].getNumber(), args[1].getNumber(), args[2].getNumber()));
                return null;
            }
            case 1008517926: {
                // Palette-index form for the primary color; the next case packs three channel
                // numbers.
                CommandRecorder.setFontPrimaryColor(Prefs.palette[args[0].getNumber()]);
                return null;
            }
            case 1008517928: {
                CommandRecorder.setFontPrimaryColor(packBytes(args[0].getNumber(), args[1].getNumber(), args[2].getNumber()));
                return null;
            }
            case 1053982828: {
                Drawable drawable;
                // A string argument (type 3) names a cached image; any other type must already
                // hold a Drawable object. Kind 2 is drawn as a SpriteSheet, and every other kind
                // is cast to RotatableImage.
                switch ((drawable = args[0].getType() == 3 ? ImageCache.getImage(args[0].getString(), 0) : (Drawable) args[0].getObject()).getKind()) {
                    case 2: {
                        CommandRecorder.drawSprite((SpriteSheet) drawable, 0, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), 0);
                        break;
                    }
                    default: {
                        // Panels get a fixed 255 here while the sprite path passes 0 as its last
                        // argument.
                        CommandRecorder.drawPanel((RotatableImage) drawable, 0, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), 255, 0);
                        break;
                    }
                }
                return null;
            }
            case 1053982829: {
                Drawable drawable;
                switch ((drawable = args[0].getType() == 3 ? ImageCache.getImage(args[0].getString(), 0) : (Drawable) args[0].getObject()).getKind()) {
                    case 2: {
                        SpriteSheet sprite;
                        // Sheets with tiles take args[1] as their first draw argument; without
                        // tiles the first is 0 and args[1] to args[4] shift one place right.
                        if ((sprite = (SpriteSheet) drawable).hasTiles()) {
                            CommandRecorder.drawSprite(sprite, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), 0);
                            break;
                        }
                        CommandRecorder.drawSprite(sprite, 0, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber());
                        break;
                    }
                    default: {
                        RotatableImage panel;
                        // Panels follow the same rule: frames use args[1] first, otherwise 0 leads
                        // and the arguments shift right.
                        if ((panel = (RotatableImage) drawable).hasFrames()) {
                            CommandRecorder.drawPanel(panel, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), 255, 0);
                            break;
                        }
                        CommandRecorder.drawPanel(panel, 0, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), 0);
                        break;
                    }
                }
                return null;
            }
            case 1053982830: {
                Drawable drawable;
                switch ((drawable = args[0].getType() == 3 ? ImageCache.getImage(args[0].getString(), 0) : (Drawable) args[0].getObject()).getKind()) {
                    case 2: {
                        // Six-argument form: sprites take args[1] to args[5] in order.
                        CommandRecorder.drawSprite((SpriteSheet) drawable, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber());
                        break;
                    }
                    default: {
                        RotatableImage panel;
                        // Panels with frames add 0 at the end; without frames 0 leads instead.
                        if ((panel = (RotatableImage) drawable).hasFrames()) {
                            CommandRecorder.drawPanel(panel, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), 0);
                            break;
                        }
                        CommandRecorder.drawPanel(panel, 0, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber());
                        break;
                    }
                }
                return null;
            }
            case 1053982831: {
                RotatableImage panel;
                // Unlike the other draw cases, the image is always cast to RotatableImage, with no
                // kind check.
                if ((panel = args[0].getType() == 3 ? (RotatableImage) ImageCache.getImage(args[0].getString(), 0) : (RotatableImage) args[0].getObject()).hasFrames()) {
                    CommandRecorder.drawPanel(panel, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber());
                } else {
                    CommandRecorder.drawPanelRegion(panel, 0, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber());
                }
                return null;
            }
            case 1053982832: {
                Drawable drawable;
                switch ((drawable = args[0].getType() == 3 ? ImageCache.getImage(args[0].getString(), 0) : (Drawable) args[0].getObject()).getKind()) {
                    case 1: {
                        // Kind 1 is drawn as an ImageBuffer component, kind 2 as a sprite region
                        // and every other kind as a panel. This eight-argument form passes 0 where
                        // the next case passes args[8].
                        CommandRecorder.drawComponent((ImageBuffer) drawable, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber(), args[7].getNumber(), 0);
                        break;
                    }
                    case 2: {
                        CommandRecorder.drawSpriteRegion((SpriteSheet) drawable, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber(), args[7].getNumber(), 0);
                        break;
                    }
                    default: {
                        RotatableImage panel;
                        // Panels with frames take args[1] to args[7] as given; without frames a
                        // leading 0 is added.
                        if ((panel = (RotatableImage) drawable).hasFrames()) {
                            CommandRecorder.drawPanelRegion(panel, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber(), args[7].getNumber());
                            break;
                        }
                        CommandRecorder.drawPanelFull(panel, 0, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber(), args[7].getNumber());
                        break;
                    }
                }
                return null;
            }
            case 1053982833: {
                Drawable drawable;
                switch ((drawable = args[0].getType() == 3 ? ImageCache.getImage(args[0].getString(), 0) : (Drawable) args[0].getObject()).getKind()) {
                    case 1: {
                        // Nine-argument form: every kind gets args[1] to args[8] unchanged.
                        CommandRecorder.drawComponent((ImageBuffer) drawable, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber(), args[7].getNumber(), args[8].getNumber());
                        break;
                    }
                    case 2: {
                        CommandRecorder.drawSpriteRegion((SpriteSheet) drawable, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber(), args[7].getNumber(), args[8].getNumber());
                        break;
                    }
                    default: {
                        CommandRecorder.drawPanelFull((RotatableImage) drawable, args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber(), args[7].getNumber(), args[8].getNumber());
                        break;
                    }
                }
                return null;
            }
            case 1100481719: {
                // args[4] is a palette index, so an index outside the palette throws.
                CommandRecorder.fillTriangleFromRegion(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), Prefs.palette[args[4].getNumber()], args[5].getNumber());
                return null;
            }
            case 1127704104: {
                // The three mark cases return the string that ImageCache builds from the name and
                // the numbers.
                result.setString(ImageCache.applyType1Mark(args[0].getString(), args[1].getNumber(), args[2].getNumber()));
                return result;
            }
            case 1127706989: {
                result.setString(ImageCache.applyType3Mark(args[0].getString(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].isTrue()));
                return result;
            }
            case 1127720443: {
                result.setString(ImageCache.applyType2Mark(args[0].getString(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].isTrue()));
                return result;
            }
            case 1189648669: {
                RichTextLayout rt = new RichTextLayout();
                // A style that is not a string (any type but 3) is passed to layout as null.
                String style = args[1].getType() == 3 ? args[1].getString() : null;
                rt.layout(args[0].getString(), style, args[2].getNumber(), args[3].getNumber());
                // The new layout object is returned to the script, which passes it back to the
                // scroll, line-count, re-layout and widget cases.
                result.setObject(rt);
                return result;
            }
            case 1218276405: {
                // Height of a named image or of a Drawable object, chosen the same way as in the
                // draw cases.
                Drawable drawable = args[0].getType() == 3 ? ImageCache.getImage(args[0].getString(), 0) : (Drawable) args[0].getObject();
                result.setNumber(drawable.getHeight());
                return result;
            }
            case 1218290820: {
                // Width of a named image or of a Drawable object, chosen the same way as in the
                // draw cases.
                Drawable drawable = args[0].getType() == 3 ? ImageCache.getImage(args[0].getString(), 0) : (Drawable) args[0].getObject();
                result.setNumber(drawable.getWidth());
                return result;
            }
            case 1354659517: {
                ((ImageBuffer) args[0].getObject()).setAnchor(args[1].getNumber(), args[2].getNumber(), args[3].getNumber());
                return null;
            }
            case 1433735847: {
                // Width is measured with BitmapFont, not with the recorder's current font
                // settings.
                result.setNumber(BitmapFont.stringWidth(args[0].getString()));
                return result;
            }
            case 1475611894: {
                CommandRecorder.drawWidget((RichTextLayout) args[0].getObject(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber());
                return null;
            }
            case 1581741119: {
                // The new script gets the three numbers from player.stackSizes(). If the current
                // scene is this runner, startScript first destroys its live VM.
                int buf[] = player.stackSizes();
                host.currentScene().startScript(args[0].getString(), buf[0], buf[1], buf[2], true);
                return null;
            }
            case 1581741122: {
                // Same as the case above, but the three numbers come from the script's arguments.
                host.currentScene().startScript(args[0].getString(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), true);
                return null;
            }
            case 1581860387: {
                // A number, a flag and three more numbers go unchanged to drawNumber.
                CommandRecorder.drawNumber(args[0].getNumber(), args[1].isTrue(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber());
                return null;
            }
            case 1581860389: {
                Drawable drawable;
                // Kind 2 draws as a sprite; every other kind draws as a flagged panel with a fixed
                // 255.
                if ((drawable = args[0].getType() == 3 ? ImageCache.getImage(args[0].getString(), 0) : (Drawable) args[0].getObject()).getKind() == 2) {
                    CommandRecorder.drawSprite((SpriteSheet) drawable, args[1].getNumber(), args[2].isTrue(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber());
                } else {
                    CommandRecorder.drawPanelFlagged((RotatableImage) drawable, args[1].getNumber(), args[2].isTrue(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber(), 255);
                }
                return null;
            }
            case 1581860390: {
                // Same panel call as the case above, with args[7] in place of the fixed 255 and no
                // kind check.
                CommandRecorder.drawPanelFlagged(args[0].getType() == 3 ? (RotatableImage) ImageCache.getImage(args[0].getString(), 0) : (RotatableImage) args[0].getObject(), args[1].getNumber(), args[2].isTrue(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber(), args[6].getNumber(), args[7].getNumber());
                return null;
            }
            case 1601973143: {
                AudioPlayer.stopMusic();
                return null;
            }
            case 1647745739: {
                host.resume();
                return null;
            }
            case 1714749573: {
                AudioPlayer.releaseSe();
                return null;
            }
            case 1745270073: {
                // Scene name and flag go unchanged to switchScene.
                host.switchScene(args[0].getString(), args[1].isTrue());
                return null;
            }
            case 1809349185: {
                // One-argument form removes with 0 as the second argument; the next case takes it
                // from args[1].
                ImageCache.removeEntry(args[0].getString(), 0);
                return null;
            }
            case 1809349186: {
                ImageCache.removeEntry(args[0].getString(), args[1].getNumber());
                return null;
            }
            case 1810681490: {
                ((RichTextLayout) args[0].getObject()).layout(args[1].getString(), args[2].getString(), args[3].getNumber(), args[4].getNumber());
                return null;
            }
            case 1878694585: {
                // Sound effect name and a number go unchanged to playSe.
                AudioPlayer.playSe(args[0].getString(), args[1].getNumber());
                return null;
            }
            case 1931641018: {
                // Pauses music and then sound effects; the resume case restarts both.
                AudioPlayer.pauseMusic();
                AudioPlayer.pauseSe();
                return null;
            }
            case 2002429648: {
                // Clears all key states, not only those set by the key-setting case.
                KeyState.clearAll();
                return null;
            }
            case 2017901986: {
                CommandRecorder.fillTriangle(args[0].getNumber(), args[1].getNumber(), args[2].getNumber(), args[3].getNumber(), args[4].getNumber(), args[5].getNumber());
                return null;
            }
            default:
                // An unmatched hash throws here, so unknown names never fall through to the custom
                // draw.
                throw new SolverException(2, "Invalid function :" + name);
        }
        // Reached only through the breaks in the fall-through group. args[0] names the image, and
        // args[1] to args[8] become pool slot ids or, for type 2 values, their own numbers. The
        // pool has 64 slots, so an earlier call's slots can be overwritten after eight more calls
        // that pass no type 2 values.
        CommandRecorder.drawCustomImage(this, args[0].getString(), poolSlot(args[1]), poolSlot(args[2]), poolSlot(args[3]), poolSlot(args[4]), poolSlot(args[5]), poolSlot(args[6]), poolSlot(args[7]), poolSlot(args[8]));
        return null;
    }

    /**
     * Default for custom draw commands: it throws SolverException code 3 naming dc.target, so any
     * runner that records custom images must replace it.
     */
    public void drawCustom(Graphics g, DrawCommand dc) {
        throw new SolverException(3, "Don't find customDraw: " + dc.target);
    }

    private String resolveString(String name) {
        // Looks the name up with host.getAppProperty and returns the answer unchanged.
        return host.getAppProperty(name);
    }

    private void sendMessage(String var) {
        // Passes the string straight to host.platformRequest.
        host.platformRequest(var);
    }

    /**
     * Packs three bytes into a 0xRRGGBB-style int.
     */
    private static int packBytes(int a, int b, int c) {
        // Inputs are not masked, so each must be 0 to 255. Example: 1, 2, 3 gives 0x010203, while
        // 256 as the last value would carry into the middle byte.
        return (a << 16) | (b << 8) | c;
    }
}

/*
 * Boots the game from a fixed sequence of script resources, then runs the frame loop on its own
 * thread: each frame advances key and touch state, ticks the scripts or the pause screen, and
 * repaints under a shared lock. Scenes are ScriptRunners changed through switchScene and popScene,
 * with a back stack of paused scenes and a cache of kept scenes that findCachedScene reuses by
 * name. paint draws the current scene, or a loading screen while paused or sceneless, either
 * straight to the screen at an offset or into an offscreen image that is then rotated or doubled;
 * pointer input is mapped back through the same transforms. hideNotify, showNotify, pause and
 * resume gate music, input and the pause screen.
 */
package unnamed;

import core.GsMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Held by the frame loop around repaint and serviceRepaints; getLock hands out the same object
	 * to other code in the package.
	 */
	private static final Object LOCK = new Object();

	private boolean keysEnabled = true;
	private boolean pointerEnabled = true;
	/**
	 * One-element argument array reused for showLoading_1 and showPause_1, carrying the current
	 * frameCounter.
	 */
	private ScriptValue[] pauseItems = { new ScriptValue(0) };

	private ScriptRunner rootScene;
	private ScriptVm adapterScript;
	private ScriptVm mainScript;

	private boolean rotated;

	private Image offscreenImage;
	private Graphics offscreenGraphics;

	/**
	 * Read from prefs only when not rotated, so rotated and scaled are never both true.
	 */
	private boolean scaled;
	/**
	 * Holds the ScreenW×ScreenH frame read back from offscreenImage; scaledBuffer is four times as
	 * large for the doubled frame, e.g. 240×320 gives 76800 and 307200 ints.
	 */
	private int[] pixelBuffer;
	private int[] scaledBuffer;

	private int offsetX;
	private int offsetY;

	/**
	 * Reused by every toGameCoords call, so a returned point is overwritten by the next pointer
	 * event.
	 */
	private int[] touchPoint = new int[2];

	/**
	 * sceneStack keeps scenes paused by switchScene with keep, popped back last-in first-out;
	 * cacheStack keeps scenes set aside by popScene for findCachedScene to reuse.
	 */
	private MruList sceneStack = new MruList();
	private MruList cacheStack = new MruList();

	private ScriptRunner currentScene;

	private GsMIDlet midlet;

	private boolean running = true;
	private boolean hidden;

	/**
	 * Armed when the canvas is hidden more than a second after the last activity; the loop then
	 * shows the pause screen until a key or touch.
	 */
	private boolean resumeNeeded;
	// Set while the canvas is hidden with the pause screen armed; the input dialog is not switched in then.
	private boolean inputBusy;
	private long lastActiveTime;
	private boolean paused;

	private RepaintLoop loopRunnable;
	// The screen last asked of the host.
	private Displayable requested;

	/**
	 * Counts loading and pause frames drawn; pause and hideNotify reset it, and resume waits on
	 * it.
	 */
	private int frameCounter;
	private int frameTime;
	private int updateTime;

	/**
	 * The prefs used below (EffectW, KeyArray, Rotate, ScreenW and others) are read only after
	 * every script has loaded and tickAll has run once.
	 */
	public GameCanvas(GsMIDlet midlet) {
		this.midlet = midlet;

		rootScene = new ScriptRunner(this);

		// Only the exact property value "true" turns mixing on; a missing property gives false.
		Prefs.setBoolean("MixSE", "true".equals(System.getProperty("supports.mixing")));
		Prefs.setBoolean("IsTouch", hasPointerEvents());

		if (Util.resourceExists("/arguments.cs")) {
			ScriptVm argsVm = ScriptVm.create(rootScene, 0, 0, 0);
			argsVm.load("/arguments.cs", true);
		}

		ScriptVm editionVm = ScriptVm.create(rootScene, 0, 0, 0);
		editionVm.load("/edition.cs", true);

		if (Util.resourceExists("/adapter.cs")) {
			adapterScript = ScriptVm.create(rootScene, 0, 0, 0);
			adapterScript.load("/adapter.cs", true);
		}

		ScriptVm configVm = ScriptVm.create(rootScene, 0, 0, 0);
		configVm.load("/config.cs", true);

		if (Util.resourceExists("/account.cs")) {
			ScriptVm accountVm = ScriptVm.create(rootScene, 0, 0, 0);
			accountVm.load("/account.cs", true);
		}

		mainScript = ScriptVm.create(rootScene, 0, 0, 0);
		mainScript.load("/system.cs", false);
		mainScript.destroy();

		ScriptVm.tickAll();

		if (adapterScript != null) {
			adapterScript.call("afterConfig_0", (ScriptValue[]) null);
		}

		AudioPlayer.initSoundCache();
		BitmapFont.loadSettings();
		ImageCache.init();

		RotatableImage.bufferStride = Prefs.getInt("EffectW");
		RotatableImage.bufferRows = Prefs.getInt("EffectH");
		// One extra row beyond stride×rows, e.g. EffectW=100 and EffectH=50 give 5100 ints.
		RotatableImage.pixelBuffer = new int[RotatableImage.bufferStride * RotatableImage.bufferRows + RotatableImage.bufferStride];
		RotatableImage.scanBuffer = new int[RotatableImage.bufferStride];

		System.out.println(new StringBuffer().append("drawBuffer=").append(RotatableImage.pixelBuffer.length).toString());

		if (adapterScript != null) {
			adapterScript.call("initResource_0", (ScriptValue[]) null);
		}

		mainScript.call("initResource_0", (ScriptValue[]) null);

		loadKeyTables();

		offsetX = Prefs.getInt("OffsetX");
		offsetY = Prefs.getInt("OffsetY");

		rotated = Prefs.getBoolean("Rotate");

		if (!rotated) {
			scaled = Prefs.getBoolean("Scale");
		}

		// The offscreen image exists only for rotated or scaled output; otherwise paint draws
		// straight to the screen.
		if (rotated || scaled) {
			int bufferWidth = Prefs.getInt("ScreenW");
			int bufferHeight = Prefs.getInt("ScreenH");

			offscreenImage = Image.createImage(bufferWidth, bufferHeight);
			offscreenGraphics = offscreenImage.getGraphics();

			if (scaled) {
				pixelBuffer = new int[bufferWidth * bufferHeight];
				// The shift binds looser than the multiply, so this is (w×h)×4 for the 2×2 blocks.
				scaledBuffer = new int[bufferWidth * bufferHeight << 2];
			}
		}

		// The loop thread starts only after every buffer and table above is set up.
		loopRunnable = new RepaintLoop(this);
		new Thread(loopRunnable).start();
		midlet.initServices();
	}

	/**
	 * Drops every scene, the current one included, then opens the start stage without keeping
	 * anything.
	 */
	public final void restart() {
		releaseScenes(true);
		switchScene(midlet.getStartStage(), false);
	}

	/**
	 * Turns the KeyArray and ActArray script lists into int tables for KeyState, removing each
	 * pref once it has been read.
	 */
	private static void loadKeyTables() {
		ValueList keyArray = (ValueList) Prefs.getValue("KeyArray").object;
		int[] keyCodes = new int[keyArray.count];

		for (int i = 0; i < keyCodes.length; i++) {
			keyCodes[i] = ((ScriptValue) keyArray.elements[i]).number;
		}

		Prefs.remove("KeyArray");

		ValueList actArray = (ValueList) Prefs.getValue("ActArray").object;
		int[] actionCodes = new int[actArray.count];

		for (int i = 0; i < actionCodes.length; i++) {
			actionCodes[i] = ((ScriptValue) actArray.elements[i]).number;
		}
		Prefs.remove("ActArray");

		KeyState.setKeyMappings(keyCodes, actionCodes);
	}

	/**
	 * With keep the current scene is paused onto sceneStack for a later popScene; otherwise it is
	 * deactivated and stopped. A cached scene of the same name is resumed, else a new one is
	 * created and activated.
	 */
	public final void switchScene(String sceneName, boolean keep) {
		if (currentScene != null) {
			if (keep) {
				sceneStack.addLast(currentScene);
				currentScene.pause();
			} else {
				currentScene.onActivated(false);
				currentScene.stop();
			}
		}

		ImageCache.evictIdle();
		ScriptRunner next;
		if ((next = findCachedScene(sceneName)) == null) {
			next = midlet.createScene(sceneName);
			next.onActivated(true);
		} else {
			next.resume();
		}
		currentScene = next;

	}

	/**
	 * Does nothing while the back stack is empty. With keep the leaving scene is paused and
	 * cached; without it, it is deactivated and stopped. The scene below it is then resumed.
	 */
	public final void popScene(boolean keep) {
		if (sceneStack.size <= 0) return;

		if (keep && findCachedScene(currentScene.getName()) == null) {
			cacheStack.addLast(currentScene);
		}

		if (currentScene != null) {
			if (keep) {
				currentScene.pause();
			} else {
				currentScene.onActivated(false);
				currentScene.stop();
			}
		}

		ImageCache.evictIdle();
		currentScene = (ScriptRunner) sceneStack.removeLast();
		currentScene.resume();
	}

	public final ScriptRunner currentScene() {
		return currentScene;
	}

	/**
	 * Collects every stacked and cached scene first, then deactivates and stops each; the current
	 * scene is left running unless includeCurrent is set.
	 */
	public final void releaseScenes(boolean includeCurrent) {
		ValueList list = new ValueList();

		while (sceneStack.size > 0) {
			list.add(sceneStack.removeFirst());
		}

		while (cacheStack.size > 0) {
			list.add(cacheStack.removeFirst());
		}

		if (includeCurrent && currentScene != null) {
			list.add(currentScene);
			currentScene = null;
		}

		for (int i = 0; i < list.count; i++) {
			ScriptRunner scene = (ScriptRunner) list.elements[i];
			scene.onActivated(false);
			scene.stop();
		}

		System.gc();
	}

	/**
	 * Linear search by name; returns null when no cached scene matches.
	 */
	private ScriptRunner findCachedScene(String name) {
		for (int i = 0; i < cacheStack.size; i++) {
			ScriptRunner scene = (ScriptRunner) cacheStack.valueAt(i);
			// A hit is taken out of the cache, as the scene becomes current again.
			if (scene.getName().equals(name)) {
				cacheStack.removeAt(i);
				return scene;
			}
		}
		return null;
	}

	protected final void paint(Graphics graphics) {
		Graphics screen = graphics;
		if (!rotated && !scaled) {
			// translate is relative, so subtracting the current translation sets an absolute
			// origin: with translateX 5 and offsetX 10 it moves by 5 to reach 10.
			graphics.translate(offsetX - graphics.getTranslateX(), offsetY - graphics.getTranslateY());
		} else {
			graphics = offscreenGraphics;
		}

		try {
			ScriptRunner current = currentScene;
			// The loading screen replaces the scene while paused or before any scene exists; each
			// such paint advances frameCounter, which resume waits on.
			if (paused || current == null) {
				CommandRecorder.flushQueues();
				pauseItems[0].setNumber(frameCounter++);
				mainScript.call("showLoading_1", pauseItems);
			} else {
				current.paint(graphics);
			}

			CommandRecorder.replayCommands(graphics);
			// Resets the origin to 0,0 so the copies below and the adapter drawing start
			// unshifted.
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

			if (rotated) {
				// The offscreen frame is drawn rotated onto the screen. Its x origin is PrimalW -
				// ScreenH - offsetY, so with offsetY=0 the right edge of the rotated image sits on
				// PrimalW.
				screen.drawRegion(offscreenImage, 0, 0, Prefs.getInt("ScreenW"), Prefs.getInt("ScreenH"), ImageCache.transforms[1], Prefs.getInt("PrimalW") - Prefs.getInt("ScreenH") - offsetY, offsetX, Graphics.TOP | Graphics.LEFT);
			}

			if (scaled) {
				int w = Prefs.getInt("ScreenW");
				int h = Prefs.getInt("ScreenH");
				int w2 = w << 1;
				int h2 = h << 1;

				offscreenImage.getRGB(pixelBuffer, 0, w, 0, 0, w, h);

				// each source pixel becomes a 2x2 block
				int dstIndex = 0;
				for (int y = 0; y < h; y++) {
					int dstIndex2 = dstIndex + w2;
					for (int x = 0; x < w; x++) {
						int pixel = pixelBuffer[y * w + x];
						scaledBuffer[dstIndex++] = pixel;
						scaledBuffer[dstIndex++] = pixel;
						scaledBuffer[dstIndex2++] = pixel;
						scaledBuffer[dstIndex2++] = pixel;
					}
					// Skips the odd row already filled through dstIndex2, so dstIndex moves from 4
					// to 8, the start of the next pair.
					dstIndex += w2;
				}

				screen.drawRGB(scaledBuffer, 0, w2, offsetX, offsetY, w2, h2, false);
			}

			// The adapter draws onto the real screen after any rotation or scaling, in screen
			// coordinates.
			if (adapterScript != null) {
				CommandRecorder.flushQueues();
				adapterScript.call("afterPaint_0", (ScriptValue[]) null);
				CommandRecorder.replayCommands(screen);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		midlet.paint(graphics);
	}

	public final void setPointerEnabled(boolean enabled) {
		pointerEnabled = enabled;
	}

	public final void setKeysEnabled(boolean enabled) {
		keysEnabled = enabled;
	}

	/**
	 * Sets paused and notifies inside loopRunnable's monitor, waking any thread waiting on it; a
	 * second call while paused does nothing.
	 */
	public final void pause() {
		if (paused) {
			return;
		}

		synchronized (loopRunnable) {
			AudioPlayer.pauseMusic();
			paused = true;
			frameCounter = 0;
			loopRunnable.notify();
		}

		CommandRecorder.flushQueues();
	}

	/**
	 * Sleeps in 10 ms steps until paint has drawn PerSecondFrame loading frames, e.g. 20 frames at
	 * PerSecondFrame=20, before unpausing; pause set frameCounter to 0.
	 */
	public final void resume() {
		if (!paused) {
			return;
		}

		int perSecondFrame = Prefs.getInt("PerSecondFrame");

		while (frameCounter < perSecondFrame) {
			try {
				Thread.sleep(10);
			} catch (Exception swallowed) {}
		}

		paused = false;
		CommandRecorder.flushQueues();
	}

	/**
	 * Ends the inner loop after the current frame, after which run calls notifyDestroyed.
	 */
	public final void stop() {
		running = false;

		synchronized (loopRunnable) {
			loopRunnable.notify();
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (pointerEnabled) {
			int[] point = toGameCoords(x, y);
			TouchTracker.updateTouch(point[0], point[1], true);
		}
	}

	protected final void pointerDragged(int x, int y) {
		if (pointerEnabled) {
			int[] point = toGameCoords(x, y);
			TouchTracker.recordMove(point[0], point[1]);
		}
	}

	protected final void pointerReleased(int x, int y) {
		if (pointerEnabled) {
			int[] point = toGameCoords(x, y);
			TouchTracker.updateTouch(point[0], point[1], false);
		}
	}

	/**
	 * Undoes paint's transforms: rotated screen (x,y) becomes (y, PrimalW−x), then the offset is
	 * removed and scaled values halved, e.g. offset 10 and scaled (30,50) give (10,20).
	 */
	private int[] toGameCoords(int x, int y) {
		if (rotated) {
			int primalW = Prefs.getInt("PrimalW");
			int oldX = x;
			x = y;
			y = primalW - oldX;
		}

		int gameX = x - offsetX;
		int gameY = y - offsetY;

		if (scaled) {
			gameX /= 2;
			gameY /= 2;
		}

		touchPoint[0] = gameX;
		touchPoint[1] = gameY;
		return touchPoint;
	}

	protected final void keyPressed(int keyCode) {
		if (keysEnabled) {
			dispatchKey(keyCode, true);
		}
	}

	protected final void keyReleased(int keyCode) {
		if (keysEnabled) {
			dispatchKey(keyCode, false);
		}
	}

	/**
	 * Sets the raw key index and, when KeyState maps it to one, the action index too, both with
	 * the same pressed state; KEY_NUM3 becomes index 13.
	 */
	private static void dispatchKey(int keyCode, boolean pressed) {
		int keyIndex;
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// Digit keys map to indices 10..19, '*' to 20 and '#' to 21. Any other code goes
			// through KeyState's table, where 0 means unmapped and is ignored.
			keyIndex = keyCode + 10 - KEY_NUM0;
		} else if (keyCode == KEY_POUND) {
			keyIndex = 21;
		} else if (keyCode == KEY_STAR) {
			keyIndex = 20;
		} else if ((keyIndex = KeyState.findKeyIndex(keyCode)) == 0) {
			return;
		}

		KeyState.setKey(keyIndex, pressed);

		int action = KeyState.findActionIndex(keyIndex);
		if (action == 0) {
			return;
		}

		KeyState.setKey(action, pressed);
	}

	protected final void hideNotify() {
		Prefs.setBoolean("hideNotify", true);
		// True only when over 1000 ms have passed since showNotify or markActive last stamped
		// lastActiveTime.
		resumeNeeded = System.currentTimeMillis() - lastActiveTime > 1000L;
		frameCounter = 0;

		if (resumeNeeded) {
			inputBusy = true;
			AudioPlayer.pauseMusic();
			KeyState.clearAll();
			TouchTracker.resetState();
			// Forces one paint before hidden is set, while the input and music state is cleared.
			repaint();
			serviceRepaints();
		}

		hidden = true;
	}

	protected final void showNotify() {
		lastActiveTime = System.currentTimeMillis();

		if (resumeNeeded) {
			inputBusy = false;
			AudioPlayer.resumeMusic();
			KeyState.clearAll();
			TouchTracker.resetState();
		}

		hidden = false;
	}

	/**
	 * Waits until the canvas is really current before loading the font and dialog. The outer loop
	 * restarts the game after an exception unless Product is set; a script exception during update
	 * breaks the frame loop and ends the app.
	 */
	public final void run() {
		setFullScreenMode(true);
		setDisplayable(this);
		// The host makes a screen current later, on its own thread: the first frame waits for it.
		while (getDisplayable() != this) {
			Thread.yield();
		}
		BitmapFont.load("/font");
		InputDialog.init();

		while (true) {
			try {
				while (true) {
					restart();

					while (running) {
						// A per-frame budget: PerSecondFrame=20 gives 50 ms, and a 30 ms frame
						// then sleeps 50−30−7 = 13 ms.
						int frameMillis = 1000 / Prefs.getInt("PerSecondFrame");
						long frameStart = System.currentTimeMillis();

						if (adapterScript != null && !hidden) {
							adapterScript.call("beforeUpdate_0", (ScriptValue[]) null);
						}

						KeyState.advanceFrame();
						TouchTracker.advanceFrames();
						CommandRecorder.flushQueues();

						if (!inputBusy) {
							// The dialog shows while it is edited (result code 1); after OK or Cancel the
							// canvas comes back, and the script reads the result and clears pending.
							boolean editing = InputDialog.isPending() && InputDialog.currentResultCode() == 1;
							if (editing) {
								// Keys are held off only for this frame's update while the dialog
								// is edited; they are re-enabled after it.
								KeyState.setDisabled(true);
								Displayable displayable = InputDialog.getDisplay();
								if (displayable != null && displayable != getDisplayable()) {
									setDisplayable(displayable);
								}
							} else if (this != getDisplayable()) {
								setDisplayable(this);
							}
						}

						if (!hidden && !paused) {
							long updateStart = System.currentTimeMillis();

							try {
								if (resumeNeeded) {
									pauseItems[0].setNumber(frameCounter++);
									mainScript.call("showPause_1", pauseItems);

									// Any pressed key or a touch in state 1 dismisses the pause
									// screen and clears input so the press does not reach the
									// game.
									if (KeyState.firstPressedKey() != 0 || TouchTracker.getState() == 1) {
										resumeNeeded = false;
										KeyState.clearAll();
										TouchTracker.resetState();
									}
								} else {
									ScriptVm.tickAll();
								}
							} catch (Exception e) {
								DebugLog.log("Call function stack :");
								ValueList stack = ScriptVm.currentCallNames();

								for (int i = 0; i < stack.count; i++) {
									DebugLog.log((String) stack.elements[i]);
								}

								e.printStackTrace();
								break;
							}

							updateTime = (int) (System.currentTimeMillis() - updateStart);
						}

						KeyState.setDisabled(false);
						TouchTracker.applyPendingReset();
						KeyState.endFrame();

						if (!hidden && !paused) {
							synchronized (LOCK) {
								repaint();
								serviceRepaints();
							}
						}

						frameTime = (int) (System.currentTimeMillis() - frameStart);
						int sleepTime;
						if ((sleepTime = frameMillis - frameTime - 7) > 0) {
							Thread.sleep(sleepTime);
						} else {
							Thread.yield();
						}
					}
					midlet.notifyDestroyed();
					return;
				}
			} catch (Exception e) {
				if (Prefs.getBoolean("Product")) {
					midlet.notifyDestroyed();
					return;
				}

				DebugLog.log(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	private void setDisplayable(Displayable displayable) {
		// Asking the host again for the screen it is showing, or is about to show, hides it: a screen
		// is asked for once, until another is.
		if (displayable != requested) {
			requested = displayable;
			Display.getDisplay(midlet).setCurrent(displayable);
		}
	}

	private Displayable getDisplayable() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/**
	 * Refreshes the stamp hideNotify compares with its 1000 ms threshold, keeping the next hide
	 * from arming the pause screen.
	 */
	public final void markActive() {
		lastActiveTime = System.currentTimeMillis();
	}

	public final String getAppProperty(String name) {
		return midlet.getAppProperty(name);
	}

	/**
	 * Any exception from the request is ignored.
	 */
	public final void platformRequest(String url) {
		try {
			midlet.platformRequest(url);
		} catch (Exception swallowed) {}
	}

	public final int getFrameTime() {
		return frameTime;
	}

	public final int getUpdateTime() {
		return updateTime;
	}

	/**
	 * Package-level reads of the canvas flags for code holding a canvas reference.
	 */
	static boolean isPaused(GameCanvas canvas) {
		return canvas.paused;
	}

	static Object getLock() {
		return LOCK;
	}

	static boolean isRunning(GameCanvas canvas) {
		return canvas.running;
	}
}

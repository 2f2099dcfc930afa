/*
 * Holds per-slot key state for polling: slots 1 to 21 are device keys and 30 to 36 actions, as
 * named in keyNames. Key events call setKey, each frame runs advanceFrame, reads keys through
 * isDown, checkRepeat or firstPressedKey, then runs endFrame; the find methods turn raw codes or
 * names into slots.
 */
package unnamed;

public final class KeyState {
	//
	// key definitions
	//
	public static final String keyNames[] = new String[40];
	static {
		keyNames[1] = "Key_Up";
		keyNames[2] = "Key_Down";
		keyNames[3] = "Key_Left";
		keyNames[4] = "Key_Right";
		keyNames[5] = "Key_Center";
		keyNames[6] = "Key_SoftLeft";
		keyNames[7] = "Key_SoftRight";
		keyNames[8] = "Key_Delete";
		keyNames[10] = "Key_Num0";
		keyNames[11] = "Key_Num1";
		keyNames[12] = "Key_Num2";
		keyNames[13] = "Key_Num3";
		keyNames[14] = "Key_Num4";
		keyNames[15] = "Key_Num5";
		keyNames[16] = "Key_Num6";
		keyNames[17] = "Key_Num7";
		keyNames[18] = "Key_Num8";
		keyNames[19] = "Key_Num9";
		keyNames[20] = "Key_Star";
		keyNames[21] = "Key_Shap";
		keyNames[30] = "Act_Up";
		keyNames[31] = "Act_Down";
		keyNames[32] = "Act_Left";
		keyNames[33] = "Act_Right";
		keyNames[34] = "Act_Confirm";
		keyNames[35] = "Act_Cancel";
		keyNames[36] = "Act_Fire";
	}

	//
	// key states
	//
	private static boolean[] pressed = new boolean[40];
	/**
	 * latched keeps a press visible after release. A press seen after endFrame is armed and
	 * cleared at the next endFrame; one seen mid-frame (polled false) is not armed, so the next
	 * endFrame only arms it and a quick tap lasts a full frame.
	 */
	private static boolean[] latched = new boolean[40];
	private static boolean[] armed = new boolean[40];
	private static short[] pressFrames = new short[40];

	private static int[] keyCodes;
	private static int[] actionCodes;
	private static boolean disabled;
	private static boolean polled;

	public static void setKeyMappings(final int[] keys, final int[] actions) {
		keyCodes = keys;
		actionCodes = actions;
	}

	public static void setKey(final int code, final boolean press) {
		pressed[code] = press;
		if (press) {
			if (pressFrames[code] == 0)
				pressFrames[code] = 1;
			latched[code] = true;
			armed[code] = polled;
		} else {
			pressFrames[code] = 0;
		}
	}

	/**
	 * Returns true on the first check of a press and moves the count to 2 so advanceFrame starts
	 * counting; after that, true whenever the count passes start by a multiple of period, e.g.
	 * start 10 and period 3 give 13, 16, 19. While latched, every call returns true and restarts
	 * the count.
	 */
	public static boolean checkRepeat(final int key, final int start,
			final int period) {
		if (disabled) return false;
		
		if (pressed[key] || latched[key]) {
			final int t;
			if (((t = pressFrames[key]) > start) && ((t - start) % period == 0))
				return true;
			if (t == 1 || latched[key]) {
				pressFrames[key] = 2;
				return true;
			}
		}
		return false;
	}

	public static boolean isDown(final int key) {
		if (disabled) return false;
		return pressed[key] || latched[key];
	}

	public static int firstPressedKey() {
		if (disabled) return 0;
		for (byte i = 0; i < pressed.length; i++)
			if (pressed[i] || latched[i])
				return i;
		return 0;
	}

	public static void clearAll() {
		for (int i = 0; i < pressed.length; i++) {
			pressed[i] = false;
			latched[i] = false;
			pressFrames[i] = 0;
		}
	}

	public static void advanceFrame() {
		for (int i = 0; i < pressFrames.length; i++)
			if (pressFrames[i] > 1) pressFrames[i]++;
		polled = false;
	}

	public static void endFrame() {
		for (int i = 0; i < latched.length; i++)
			if (armed[i]) latched[i] = false;
			else armed[i] = true;
		polled = true;
	}

	public static void setDisabled(boolean disabled) {
		KeyState.disabled = disabled;
	}

	/**
	 * The slot is position plus one, so keyCodes[0] maps to 1 (Key_Up); 0 means no match.
	 */
	public static int findKeyIndex(int code) {
		for (int i = 0; i < keyCodes.length; i++)
			if (code == keyCodes[i]) return i + 1;
		return 0;
	}

	/**
	 * actionCodes holds two codes per action, so entries 4 and 5 both map to slot 32 (Act_Left).
	 */
	public static int findActionIndex(int code) {
		for (int i = 0; i < actionCodes.length; i += 2)
			if (code == actionCodes[i] || code == actionCodes[i + 1])
				return 30 + i / 2;
		return 0;
	}

	public static int findKeyByName(String name) {
		int hashCode = name.hashCode();
		for (int i = 1; i < keyNames.length; i++)
			if (keyNames[i] != null && keyNames[i].hashCode() == hashCode)
				return i;
		return 0;
	}
}

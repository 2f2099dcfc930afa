/*
 * Tracks one pointer for the whole program in static state and maps it onto named rectangular
 * regions registered per ScriptVm. updateTouch drives the state machine (0 idle, 1 pressed, 2
 * released), marking regions hit on press and clearing them on release; recordMove updates the
 * position and the moved flag during a drag. Each frame, advanceFrames ages active regions and,
 * after a release, arms pendingReset; applyPendingReset then returns the state to 0. The state
 * therefore reads 2 for at least one frame. Slots whose owner is paused are skipped by the press,
 * release and frame updates, but not by resetState.
 */
package unnamed;

public final class TouchTracker {
	/**
	 * Holds one PlayerSlot per ScriptVm; addRegion creates a slot on demand and removeOwner drops
	 * it once it has no regions.
	 */
	private static ValueList registry = new ValueList();
	private static int state;
	/**
	 * Set once a press drifts more than 5 pixels on either axis from its start; cleared on release
	 * and reset.
	 */
	private static boolean moved;
	private static int mouseX = -1;
	private static int mouseY = -1;
	private static int lastX = -1;
	private static int lastY = -1;
	private static boolean pendingReset;

	public static synchronized void updateTouch(int x, int y, boolean pressed) {
		TouchTracker.mouseX = x;
		TouchTracker.mouseY = y;
		// A release while already in state 2 runs this clearing again; a press in state 2 is
		// ignored until the state returns to 0.
		if(!pressed && TouchTracker.state != 0) {
			TouchTracker.state = 2;
			TouchTracker.moved = false;
			int i = 0;
			while(i < registry.count) {
				int j = 0;
				PlayerSlot playerSlot = (PlayerSlot)registry.elements[i];
				if(playerSlot.owner.isPaused()) i++;
				else {
					ValueList regions = playerSlot.regions;
					while(j < regions.count) {
						Region region = (Region)regions.elements[j];
						region.active = false;
						region.frames = 0;
						j++;
					}
					i++;
				}
			}
		}

		if(pressed && TouchTracker.state == 0) {
			TouchTracker.state = 1;
			// recordMove measures a drag from where the press starts.
			TouchTracker.lastX = x;
			TouchTracker.lastY = y;
			int i = 0;
			while(i < registry.count) {
				int j = 0;
				PlayerSlot playerSlot = (PlayerSlot)registry.elements[i];
				if(playerSlot.owner.isPaused()) i++;
				else {
					ValueList regions = playerSlot.regions;
					while(j < regions.count) {
						Region region = (Region)regions.elements[j];
						// Edges are exclusive: with left 10 and right 50, x = 10 misses and x = 11
						// hits.
						region.active = x > region.left && x < region.right && y > region.top && y < region.bottom;
						// A frames value of 0 makes the first isRepeatTriggered query after the
						// press return true.
						region.frames = 0;
						j++;
					}
					i++;
				}
			}
		}
	}

	public static synchronized void recordMove(int x, int y) {
		if(!TouchTracker.moved) {
			// For example, a start at 100 and a move to 106 sets moved, while 105 does not; once
			// set, moved stays true until release or reset.
			if(Math.abs(x - TouchTracker.lastX) > 5 || Math.abs(y - TouchTracker.lastY) > 5) {
				TouchTracker.moved = true;
			}
		}

		TouchTracker.mouseX = x;
		TouchTracker.mouseY = y;
	}

	public static int getState() {
		return TouchTracker.state;
	}

	public static boolean isTouching() {
		return TouchTracker.state == 1;
	}

	public static int getX() {
		return TouchTracker.mouseX;
	}

	public static int getY() {
		return TouchTracker.mouseY;
	}

	public static synchronized boolean isMoved() {
		return TouchTracker.moved;
	}

	/**
	 * Unlike updateTouch, this clears regions of paused owners too and skips the one-frame stay in
	 * state 2.
	 */
	public static synchronized void resetState() {
		TouchTracker.state = 0;
		TouchTracker.moved = false;
		int i = 0;
		while(i < registry.count) {
			int j = 0;
			PlayerSlot playerSlot = (PlayerSlot)registry.elements[i];
			ValueList regions = playerSlot.regions;
			while(j < regions.count) {
				Region region = (Region)regions.elements[j];
				region.active = false;
				region.frames = 0;
				j++;
			}
			i++;
		}
	}

	/**
	 * Re-adding an existing name updates that region in place, so names stay unique within a slot.
	 */
	public static synchronized void addRegion(ScriptVm scriptVm, String name, int x, int y, int width, int height, int anchor) {
		PlayerSlot playerSlot = (PlayerSlot)registry.findEqual(scriptVm);
		if(playerSlot == null) {
			playerSlot = new PlayerSlot(scriptVm);
			registry.add(playerSlot);
		}
		Region region = (Region)playerSlot.regions.findEqual(name);
		if(region == null) {
			playerSlot.regions.add(new Region(scriptVm, name, x, y, width, height, anchor));
			return;
		}
		region.set(scriptVm, name, x, y, width, height, anchor);
	}

	public static boolean isRegionActive(ScriptVm scriptVm, String name) {
		PlayerSlot playerSlot = (PlayerSlot)registry.findEqual(scriptVm);
		if(playerSlot == null) {
			return false;
		}
		Region region = (Region)playerSlot.regions.findEqual(name);
		if(region != null) {
			return region.active;
		}
		return false;
	}

	// True on the first frame of a press, then every interval frames once delay has passed.
	public static boolean isRepeatTriggered(ScriptVm scriptVm, String name, int delay, int interval) {
		// For example, with delay 10 and interval 5 it fires at frames 0, 15, 20 and so on; frame
		// 10 does not fire because it is not above the delay. An interval of 0 throws
		// ArithmeticException once frames passes the delay.
		PlayerSlot playerSlot = (PlayerSlot)registry.findEqual(scriptVm);
		if(playerSlot == null) {
			return false;
		}
		Region region = (Region)playerSlot.regions.findEqual(name);
		if(region != null && region.active) {
			if(region.frames == 0) {
				region.frames = 1;
				return true;
			}
			if(region.frames > delay && (region.frames - delay) % interval == 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	public static int getRelativeX(ScriptVm scriptVm, String name, boolean anchored) {
		PlayerSlot playerSlot = (PlayerSlot)registry.findEqual(scriptVm);
		if(playerSlot == null) {
			return 0;
		}
		Region region = (Region)playerSlot.regions.findEqual(name);
		if(region == null) {
			return 0;
		}
		// The result is relative to the region's left edge; the anchored form adds ImageCache's
		// offset for the region's anchor and width.
		int x = TouchTracker.mouseX - region.left;
		if(anchored) {
			return x + ImageCache.alignOffsetX(region.anchor, region.right - region.left);
		}
		return x;
	}

	public static int getRelativeY(ScriptVm scriptVm, String name, boolean anchored) {
		PlayerSlot playerSlot = (PlayerSlot)registry.findEqual(scriptVm);
		if(playerSlot == null) {
			return 0;
		}
		Region region = (Region)playerSlot.regions.findEqual(name);
		if(region == null) {
			return 0;
		}
		// The same scheme as getRelativeX, measured from the top edge and using the region's
		// height.
		int y = TouchTracker.mouseY - region.top;
		if(anchored) {
			return y + ImageCache.alignOffsetY(region.anchor, region.bottom - region.top);
		}
		return y;
	}

	public static synchronized void removeRegion(ScriptVm scriptVm, String name) {
		PlayerSlot playerSlot = (PlayerSlot)registry.findEqual(scriptVm);
		if(playerSlot == null) {
			return;
		}
		playerSlot.regions.remove(name);
	}

	public static synchronized void removeOwner(ScriptVm scriptVm) {
		PlayerSlot playerSlot = (PlayerSlot)registry.findEqual(scriptVm);
		if(playerSlot == null) {
			return;
		}
		ValueList regions = playerSlot.regions;
		int i = 0;
		// i is stepped back after each removal, so the same index is examined again.
		while(i < regions.count) {
			Region region = (Region)regions.elements[i];
			if(region.owner == scriptVm) {
				regions.removeAt(i--);
			}
			i++;
		}
		if(regions.count == 0) {
			registry.remove(scriptVm);
		}
	}

	public static synchronized void clearAll() {
		TouchTracker.registry.clear();
	}

	/**
	 * frames grows only after isRepeatTriggered has started it at 1, and regions of paused owners
	 * do not age.
	 */
	public static void advanceFrames() {
		int i = 0;
		while(i < registry.count) {
			int j = 0;
			PlayerSlot playerSlot = (PlayerSlot)registry.elements[i];
			if(playerSlot.owner.isPaused()) i++;
			else {
				ValueList regions = playerSlot.regions;
				while(j < regions.count) {
					Region region = (Region)regions.elements[j];
					if(region.frames > 0) {
						region.frames++;
					}
					j++;
				}
				i++;
			}
		}

		if(TouchTracker.state == 2) {
			pendingReset = true;
		}
	}

	/**
	 * Run after advanceFrames, this ends the released state one frame after it began.
	 */
	public static void applyPendingReset() {
		if(pendingReset) {
			TouchTracker.state = 0;
			pendingReset = false;
		}
	}
}

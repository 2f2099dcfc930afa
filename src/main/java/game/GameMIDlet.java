/*
 * Concrete MIDlet that stores SMS and network helpers in Prefs, maps stage names to script
 * runners, and, when the EnableDebug preference is set, paints a column of timing, script and
 * memory figures.
 */
package game;

import com.zenravio.lib.NETLib;
import com.zenravio.lib.SMSLib;

import core.GsMIDlet;

import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.DebugLog;
import unnamed.SolverException;
import unnamed.ImageCache;
import unnamed.Prefs;
import unnamed.ScriptRunner;
import unnamed.Scene1Script;
import unnamed.Scene2Script;
import unnamed.Scene3;
import unnamed.ScriptVm;

public class GameMIDlet extends GsMIDlet {
	public final void initServices() {
		SMSLib sl = new SMSLib();
		sl.init(this);
		Prefs.setObject("SMSLib", sl);
		Prefs.setObject("NETLib", new NETLib(this));
	}
	
	public final ScriptRunner createScene(final String stage) {
		// Start builds the same runner as Scene_1 but first points the sceneScript preference at
		// /start.cs; an unknown name throws SolverException with code 2.
		if (stage.equals("Start")) {
			Prefs.setString("sceneScript", "/start.cs");
			return new Scene1Script(gameLoop);
		} else if (stage.equals("Scene_1"))
			return new Scene1Script(gameLoop);
		else if (stage.equals("Scene_2"))
			return new Scene2Script(gameLoop);
		else if (stage.equals("Scene_3"))
			return new Scene3(gameLoop);
		else
			throw new SolverException(2, "Invalid stage " + stage);
	}

	public final String getStartStage() {
		return "Start";
	}

	public final void paint(Graphics g) {
		if (!Prefs.getBoolean("EnableDebug")) return;
		
		final BitmapFont f = BitmapFont.getInstance();
		f.saveState();
		f.setPrimaryColor(0x0);
		f.setSecondaryColor(0xffffff);
		f.setAlpha(255);
		f.setStyle(1);

		DebugLog.drawLog(g, f);

		final int y = Prefs.getInt("FontSize");
		// Figures start five font rows down and stack one row apart, with blank rows as gaps; with
		// FontSize 12 the frame time lands at 72, the instruction count at 96 and free memory at
		// 168.
		int h = 5 * y;
		h += y;
		f.drawNumber(g, gameLoop.getFrameTime(), false, 2, h, 0);
		h += y;
		f.drawNumber(g, gameLoop.getUpdateTime(), false, 2, h, 0);
		h += y;
		f.drawNumber(g, ScriptVm.getInstructionCount(), false, 2, h, 0);
		h += y;
		h += y;
		f.drawNumber(g, ImageCache.getFreeSysMemory(), false, 2, h, 0);
		h += y;
		f.drawNumber(g, ImageCache.getFreeExtMemory(), false, 2, h, 0);

		h += y;
		h += y;
		// The int cast binds before the division, so the long total is narrowed first and then
		// turned into kilobytes.
		f.drawNumber(g, (int) Runtime.getRuntime().totalMemory() / 1024, false, 2, h, 0);
		h += y;
		f.drawNumber(g, (int) Runtime.getRuntime().freeMemory() / 1024, false, 2, h, 0);

		f.restoreState();
	}
}

/*
 * Base MIDlet that builds one GameCanvas on first start and runs it on its own thread; subclasses
 * supply scenes by stage name, the start stage, services and a paint hook.
 */
package core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.ScriptRunner;

public abstract class GsMIDlet extends MIDlet {
	protected GameCanvas gameLoop;
	
	public void startApp() {
		if (gameLoop == null) {
			gameLoop = new GameCanvas(this);
			new Thread(gameLoop).start();
		}
	}
	
	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		gameLoop.stop();
	}

	public void initServices() {
	}

	public abstract ScriptRunner createScene(String stage);
	public abstract String getStartStage();
	public void paint(Graphics g) {
	}
}

package com.zenravio.lib;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/** A MIDlet showing a plain screen, as the game shows its canvas, with the JAD's app properties. */
public final class TestMidlet extends MIDlet {
    public TestMidlet() throws InterruptedException {
        // The display may take the screen over later, so the constructor waits until one is
        // reported.
        Display.getDisplay(this).setCurrent(new Form("game"));
        while (Display.getDisplay(this).getCurrent() == null) {
            Thread.sleep(20);
        }
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Waits until the screen shows a form whose first line is text, then presses a soft key of that type. */
    void press(String text, int commandType) throws InterruptedException {
        // Polls every 20 ms with no limit of its own; the tests' timeouts bound it. The first item
        // must be a StringItem, else the cast throws.
        while (!(Display.getDisplay(this).getCurrent() instanceof Form)
                || ((Form) Display.getDisplay(this).getCurrent()).size() == 0
                || !((StringItem) ((Form) Display.getDisplay(this).getCurrent()).get(0)).getText().startsWith(text)) {
            Thread.sleep(20);
        }
        // A fresh Command of the wanted type, so the screen's listener must act on the type, not
        // on the exact Command it added.
        MIDletBridge.getMIDletAccess(this).getDisplayAccess().commandAction(new Command("", commandType, 1), Display.getDisplay(this).getCurrent());
    }
}

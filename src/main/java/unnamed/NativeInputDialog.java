/*
 * Shows a one-field text entry form and records how it was closed in resultCode: 1 while the form
 * is open, 2 after OK and 3 after Cancel. Each show clears the form and appends a fresh TextField,
 * which getText reads, so getText needs a prior show.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NativeInputDialog extends InputDialog implements CommandListener {
  private int resultCode;
  private TextField input;
  private Form form = new Form("");

  public NativeInputDialog() {
    Command commandOk = new Command("完成", Command.OK, 0);
    Command commandCancel = new Command("取消", Command.CANCEL, 0);
    this.form.setCommandListener(this);
    // The stored leftConfirm preference decides which of OK and Cancel is added first.
    if (Prefs.getBoolean("leftConfirm")) {
      this.form.addCommand(commandOk);
      this.form.addCommand(commandCancel);
    } else {
      this.form.addCommand(commandCancel);
      this.form.addCommand(commandOk);
    }
  }

  public final void showEditor(String prefill, int mode, int[] options, boolean flag) {
    buildForm(InputDialog.title, InputDialog.text, prefill, flag);
  }

  public final void showEditorSimple(String prefill, int mode, int[] options) {
    buildForm(InputDialog.title, InputDialog.text, prefill, false);
  }

  private void buildForm(String title, String label, String prefill, boolean flag) {
    String message;
    int constraints;
    // Resets to 1 so a result from an earlier show is not read as this one's.
    this.resultCode = 1;
    if (title != null) {
      this.form.setTitle(title);
    } else {
      this.form.setTitle("");
    }
    // Removes the previous field, so the form never holds more than one.
    this.form.deleteAll();
    // The flag masks the input.
    constraints = TextField.ANY | (flag ? TextField.PASSWORD : 0);
    if (prefill == null) {
      prefill = "";
    }
    // strip "$N" markers from the label
    if (label != null) {
      StringBuffer stringbuffer = new StringBuffer();
      int i = 0;
      do {
        int j;
        if ((j = label.indexOf("$N", i)) == -1) {
          break;
        }
        stringbuffer.append(label.substring(i, j));
        i = j + "$N".length();
      } while (true);
      stringbuffer.append(label.substring(i, label.length()));
      message = stringbuffer.toString();
    } else {
      message = "";
    }
    // Input is limited to 1024 characters.
    this.input = new TextField(message, prefill, 1024, constraints);
    this.form.append(this.input);
  }

  public final Displayable buildDisplay() {
    return this.form;
  }

  public final String getText() {
    return this.input.getString();
  }

  public final int getResultCode() {
    return this.resultCode;
  }

  public final void commandAction(Command command, Displayable displayable) {
    // Other command types leave resultCode unchanged.
    switch (command.getCommandType()) {
      case Command.CANCEL:
        this.resultCode = 3;
        return;
      case Command.OK:
        this.resultCode = 2;
        return;
    }
  }
}

/*
 * A static front for one dialog implementation. init creates it, and the calls that forward to it
 * throw NullPointerException until then. title and text are stored here and read by the
 * implementation when an editor is shown, so setTitleAndText belongs before showEditor.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public abstract class InputDialog {
  private static InputDialog instance;
  private static boolean pending;
  public static String title;
  public static String text;

  public abstract Displayable buildDisplay();
  public abstract void showEditor(String prefill, int mode, int[] options, boolean flag);
  public abstract void showEditorSimple(String prefill, int mode, int[] options);
  public abstract String getText();
  public abstract int getResultCode();

  public static void init() {
    instance = new NativeInputDialog();
  }

  public static Displayable getDisplay() {
    return instance.buildDisplay();
  }

  public static void setPending(boolean value) {
    pending = value;
  }

  public static boolean isPending() {
    return pending;
  }

  public static boolean isInitialized() {
    return instance instanceof NativeInputDialog;
  }

  public static void setTitleAndText(String titleText, String bodyText) {
    title = titleText;
    text = bodyText;
  }

  /**
   * The three int arguments are dropped; only prefill, mode, options and flag reach the
   * implementation.
   */
  public static void showEditor(String prefill, int mode, int[] options, int unused1, int unused2, int unused3, boolean flag) {
    instance.showEditor(prefill, mode, options, flag);
  }

  /**
   * Here the trailing int flag is dropped as well.
   */
  public static void showEditorSimple(String prefill, int mode, int[] options, int unused1, int unused2, int unused3, int flag) {
    instance.showEditorSimple(prefill, mode, options);
  }

  public static String getInputText() {
    return instance.getText();
  }

  public static int currentResultCode() {
    return instance.getResultCode();
  }
}

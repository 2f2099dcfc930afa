/*
 * Shows a sequence of SMS payment rows one at a time and records the user's choices for
 * SMSLib.pay, which polls this object from another thread and does the sending. Each row holds an
 * address (null for an information-only step), a message body and the text shown. state 1 means a
 * row is waiting for confirmation, 2 means a result screen is shown, and 0 means finished. The
 * polling loop reads and updates index, sentCount, sent and the flag raised by OK.
 */
package com.zenravio.lib;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class PaymentDialog implements CommandListener {

    private Displayable previousDisplay;
    private MIDlet midlet;

    SMSSender sender;
    int state;

    int index;
    String[][] payments;
    private Form form;
    private Command firstCommand;
    private Command secondCommand;

    boolean sent;
    int sentCount;
    boolean cancelled;


    public PaymentDialog(MIDlet midlet, String[][] payments) {
        this.sender = new SMSSender();
        this.state = 0;

        this.payments = payments;

        this.state = 1;
        this.form = new Form("缴费提示");
        this.index = 0;
        this.sentCount = 0;
        this.form.setCommandListener(this);
        // A single row with no address and no body is only a notice, so the dialog goes straight
        // to the result state; command type 4 is Command.OK, which state 2 accepts.
        if (payments[0][0] == null && payments[0][1] == null && payments.length == 1) {

            this.clearForm();
            this.state = 2;
            this.sent = true;
            this.form.append(payments[0][2]);
            this.firstCommand = new Command("返回", 4, 1);
            this.form.addCommand(this.firstCommand);
        } else {
            this.showPayment(payments[0]);
        }
        this.previousDisplay = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(this.form);
        this.midlet = midlet;
    }

    public final void commandAction(Command c, Displayable d) {
        int type = c.getCommandType();
        switch (this.state) {
            case 1:
                // OK raises the flag for the polling loop to send the current row; further presses
                // are ignored until the loop clears it.
                if (type == Command.OK && !cancelled) {
                    this.cancelled = true;
                }
                // Cancel counts as a failed payment only when no send is already pending.
                if (type == Command.CANCEL && !cancelled) {
                    this.finishPayment(false);
                }
                break;
            case 2:
                // Setting state 0 is what ends the polling loop in SMSLib.pay.
                if (type == Command.OK) {
                    Display.getDisplay(this.midlet).setCurrent(this.previousDisplay);
                    this.state = 0;
                }
        }
    }

    /**
     * A row without an address sends no SMS, so it is labelled "继续" instead of "点播".
     */
    void showPayment(String[] payment) {
        this.clearForm();
        this.form.append(payment[2]);
        if (payment[0] == null) {
            this.firstCommand = new Command("继续", Command.OK, 1);
            this.secondCommand = new Command("取消", Command.CANCEL, 1);
        } else {
            this.firstCommand = new Command("点播", Command.OK, 1);
            this.secondCommand = new Command("取消", Command.CANCEL, 1);
        }

        if (this.firstCommand != null) {
            this.form.addCommand(this.firstCommand);
        }

        if (this.secondCommand != null) {
            this.form.addCommand(this.secondCommand);
        }

    }

    /**
     * Clears the commands as well as the text, so the next screen starts with neither command
     * attached.
     */
    public final void clearForm() {
        this.form.deleteAll();
        if (this.secondCommand != null) {
            this.form.removeCommand(this.secondCommand);
        }
        if (this.firstCommand != null) {
            this.form.removeCommand(this.firstCommand);
        }
        this.secondCommand = this.firstCommand = null;
    }

    void finishPayment(boolean status) {
        this.state = 2;
        this.sent = status;

        this.clearForm();
        if (status) {
            this.form.append("发送成功.\n");
        } else {
            this.form.append("发送失败,缴费记录已保存.");
        }

        // index above zero means at least one row was passed; sentCount counts only rows that
        // actually sent an SMS.
        if (this.index > 0) {
            this.form.append("本次成功发送" + this.sentCount + "条短信.");
        }
        this.firstCommand = new Command("返回", Command.OK, 1);
        this.form.addCommand(this.firstCommand);
    }
}

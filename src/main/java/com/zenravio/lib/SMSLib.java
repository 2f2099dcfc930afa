/*
 * Wraps SMS billing behind static state shared by every instance. Because of that, init must run
 * first, and a later init replaces the store for all instances. prepay looks up a tariff and
 * builds the message rows; pay shows them in a PaymentDialog and polls until the user finishes. It
 * then reports the outcome to the billing store.
 */
package com.zenravio.lib;

import javax.microedition.midlet.MIDlet;

public class SMSLib {

    private static MIDlet midlet;
    private static SmsBilling paymentStore;
    private static String[][] pendingPayments;
    private static int channel;

    public void init(MIDlet midlet) {
        SMSLib.midlet = midlet;
        SMSLib.paymentStore = new SmsBilling();
        SMSLib.paymentStore.init(SMSLib.midlet);
    }

    /**
     * Uses the tariff value for index as the channel passed to buildMessages, replacing any rows
     * prepared earlier.
     */
    public void prepay(int index, int count) {

        SMSLib.channel = SMSLib.paymentStore.getTariff(index);
        SMSLib.pendingPayments = SMSLib.paymentStore.buildMessages(SMSLib.channel, count);
    }

    /**
     * Blocks, checking the dialog every 100 ms. When the user confirms a row, it sends that row
     * and then advances to the next row, finishes as a success after the last row, or finishes as
     * a failure if the send fails. Returns whether the dialog ended as sent.
     */
    public boolean pay() {
        boolean complete;
        PaymentDialog paymentUI = new PaymentDialog(SMSLib.midlet, SMSLib.pendingPayments);
        while (true) {
            PaymentDialog dialog = paymentUI;
            if (dialog.state == 0) {
                break;
            }
            if (dialog.cancelled) {
                String[] current = paymentUI.payments[paymentUI.index];
                if (current[0] == null || (current[0] != null && paymentUI.sender.send(current))) {
                    paymentUI.sentCount += current[0] == null ? 0 : 1;
                    paymentUI.index++;
                    if (paymentUI.index >= paymentUI.payments.length) {
                        paymentUI.finishPayment(true);
                    } else {
                        paymentUI.showPayment(paymentUI.payments[paymentUI.index]);
                    }
                } else {
                    paymentUI.finishPayment(false);
                }
                paymentUI.cancelled = false;
            }

            try {
                Thread.sleep(100);
            } catch (Exception ignored) {
            }
        }
        // The store gets the final outcome and the number of SMS actually sent, including a
        // failure after some rows went out.
        SMSLib.paymentStore.updateBalance(paymentUI.sent, paymentUI.sentCount);
        complete = paymentUI.sent;
        paymentUI.clearForm();
        return complete;
    }

    /**
     * A limit of 0 means unlimited; otherwise the limit is reached once sentCount equals or
     * exceeds it.
     */
    public boolean isLimit() {
        if (SMSLib.paymentStore.limit == 0) return false;
        return SMSLib.paymentStore.limit <= SMSLib.paymentStore.sentCount;
    }

    public int getPrice(int index) {
        return SMSLib.paymentStore.getTariff(index);
    }
}

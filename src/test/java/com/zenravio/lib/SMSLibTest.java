/*
 * Tests SMS billing against the test MIDlet's app properties. It covers the messages built for
 * tariff 2, and a purchase whose confirmation is accepted and whose failure screen is
 * acknowledged, which reports unpaid. It also covers CodeTable's lookup of SMS centre numbers.
 */
package com.zenravio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.CodeTable;
import unnamed.EmulatorRunner;

@RunWith(EmulatorRunner.class)
public class SMSLibTest {
    @Test
    public void messagesForATariffFollowTheJadEntries() throws Exception {
        SmsBilling billing = new SmsBilling();
        billing.init(new TestMidlet());
        // tariff 2 is 4; access_1 prices 2 a message: one free message, then two paid ones.
        String[][] messages = billing.buildMessages(billing.getTariff(2), 1);
        assertEquals(3, messages.length);
        assertEquals("10660001", messages[0][0]);
        assertTrue(messages[0][1], messages[0][1].startsWith("FREE98789" + "1" + "98789" + "1" + "98789"));
        assertEquals("10660002", messages[2][0]);
        assertTrue(messages[2][1].startsWith("PAY98789"));
        assertTrue(messages[0][2].startsWith("["));
    }

    @Test(timeout = 60000)
    public void aPurchaseIsShownAndAnswersUnpaid() throws Exception {
        final TestMidlet midlet = new TestMidlet();
        final SMSLib sms = new SMSLib();
        sms.init(midlet);
        assertEquals(4, sms.getPrice(2));
        assertFalse(sms.isLimit());
        sms.prepay(2, 1);

        final boolean[] paid = {true};
        // pay blocks on the confirmation and result screens, so it runs on its own thread while
        // this thread presses OK on each.
        Thread pay = new Thread() {
            public void run() {
                paid[0] = sms.pay();
            }
        };
        pay.start();
        midlet.press("[", Command.OK);
        midlet.press("发送失败", Command.OK);
        pay.join();
        assertFalse(paid[0]);
        // loadInts gives null when the sms store cannot be opened or read, so a failed payment
        // leaves no saved counts.
        assertNull(ServiceCall.loadInts("sms"));
    }

    @Test
    public void smsCentreNumbersFindTheirGroup() {
        // A number in a known group gives that group's index; an unknown number or null gives -1.
        assertEquals(1, CodeTable.findGroupIndex("+8613800100500"));
        assertEquals(-1, CodeTable.findGroupIndex("+8613800999500"));
        assertEquals(-1, CodeTable.findGroupIndex(null));
    }
}

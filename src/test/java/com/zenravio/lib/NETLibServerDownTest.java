/*
 * Checks that NETLib's setScore, with nothing listening on the configured port, shows an error
 * screen and returns -1 once Cancel is pressed. It then checks that a later call reaches a server
 * started afterwards and gets 1.
 */
package com.zenravio.lib;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;

@RunWith(EmulatorRunner.class)
public class NETLibServerDownTest {
    @Test(timeout = 60000)
    public void noServerShowsTheErrorAndGivesNoScoreAndTheServerIsFoundOnceUp() throws Exception {
        int port = NETLibTest.freePort();
        EmulatorRunner.setAppProperty("url_service", "127.0.0.1:" + port + "/service");
        EmulatorRunner.setAppProperty("proxy", "127.0.0.1:" + port);
        final TestMidlet midlet = new TestMidlet();
        final NETLib net = new NETLib(midlet);
        final int[] answer = {0};
        // setScore blocks until the error screen is answered, so it runs on its own thread while
        // this thread presses Cancel.
        Thread call = new Thread() {
            public void run() {
                answer[0] = net.setScore(50, "Ann", null, null);
            }
        };
        call.start();
        midlet.press("服务器错误", Command.CANCEL);
        call.join();
        assertEquals(-1, answer[0]);

        // The server comes up: the next call looks for it again and gets its answer.
        Process server = NETLibTest.serve(port);
        try {
            assertEquals(1, net.setScore(60, "Ann", null, null));
        } finally {
            server.destroy();
        }
    }
}

/*
 * Runs NETLib against a local game server process, started once for the class, with the
 * url_service and proxy app properties pointing at its port. The test sends two scores for one
 * name and expects the ranking to lead with the higher one. It then checks that verify echoes its
 * text and that getUUID(true) has 16 characters.
 */
package com.zenravio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;

@RunWith(EmulatorRunner.class)
public class NETLibTest {
    private static Process server;

    /**
     * Binding port 0 lets the system pick an unused port; the socket is closed so the server
     * process can bind it.
     */
    static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** Starts the stand-in game server on the port and waits until it takes connections. */
    static Process serve(int port) throws Exception {
        // Runs stubs/GameServer.java with this JVM's own java launcher, passing the port and
        // sharing this process's console.
        Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/GameServer.java", String.valueOf(port)).inheritIO().start();
        // Polls every 100 ms and rethrows the last connection error after 301 tries, about 30
        // seconds.
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                return process;
            } catch (Exception notYet) {
                if (i == 300) throw notYet;
                Thread.sleep(100);
            }
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        int port = freePort();
        server = serve(port);
        EmulatorRunner.setAppProperty("url_service", "127.0.0.1:" + port + "/service");
        EmulatorRunner.setAppProperty("proxy", "127.0.0.1:" + port);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test(timeout = 60000)
    public void scoresAreRankedAndVerifyAnswersAUuid() throws Exception {
        NETLib net = new NETLib(new TestMidlet());
        assertEquals(1, net.setScore(50, "Ann", null, null));
        assertEquals(1, net.setScore(80, "Ann", null, null));

        String ranking = net.getRankingList();
        assertTrue(ranking, ranking.startsWith("1. Ann 80\n"));

        assertEquals("verified hello", net.checkVerify("hello"));
        assertEquals(16, NETLib.getUUID(true).length());
    }
}

/*
 * Runs the game's network services behind a blocking form: checkVerify, setScore and
 * getRankingList each set mode and step, build a numbered ServiceCall and start it with
 * HttpSender. They then stay in runWaitLoop until the previous screen is shown again. actionEnd
 * receives the reply and either restores the display or shows an error screen. A null pendingCall
 * afterwards tells the public method that the call failed. A device id is kept in the "uuid"
 * record store and sent with each call. verify and "insufficient amount" replies lead to SMS
 * sending, which happens inside the wait loop.
 */
package com.zenravio.lib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class NETLib implements CommandListener {

    // UUID

    private static String uuid;

    /**
     * One generator, seeded from the clock at class load, is shared by every id that is generated.
     */
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Appends sixteen characters, each '0' plus the absolute value of a random int modulo 9, which
     * puts it in the range 0 to 8.
     */
    private static String randomDigits(int digits) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            sb.append((char) ('0' + Math.abs(random.nextInt()) % 9));
        }
        return sb.toString();
    }

    /**
     * With reuse set, returns the cached id or reads it from record 1 of the "uuid" store. If that
     * read fails, or reuse is false, it generates a new id and writes it. It returns null if the
     * write also fails and nothing was cached.
     */
    public static String getUUID(boolean reuse) {
        if (uuid != null && reuse) return uuid;
        if (reuse) {
            ResponseStream response = new ResponseStream();
            try {
                RecordStore rs = RecordStore.openRecordStore("uuid", false);
                response.stream = new ByteArrayInputStream(rs.getRecord(1));
                response.reader = new DataInputStream(response.stream);
                rs.closeRecordStore();
                System.gc();

                DataInputStream reader = response.reader;
                uuid = reader.readUTF();
                System.out.println(uuid);
                return uuid;
            } catch (Exception ignored) {
            } finally {
                response.close();
            }
        }
        // Reached when reuse is false or the stored id could not be read; uuid changes only after
        // commit succeeds.
        RecordStoreWriter response = new RecordStoreWriter();
        try {
            DataOutputStream writer = response.beginWrite("uuid", false);
            String value = randomDigits(16);
            writer.writeUTF(value);
            response.commit();
            uuid = value;
            System.out.println(uuid);
        } catch (Exception ignored) {
        } finally {
            response.reset();
        }

        return uuid;
    }

    // Network service tool

    public static final int Handle_Verify = 1;
    public static final int Handle_GetResource = 2;
    public static final int Handle_CheckVerify = 3;
    public static final int Handle_SetScore = 4;
    public static final int Handle_GetRankingList = 5;

    private MIDlet midlet;
    private Command commandL;

    private Command commandR;

    private Form show;

    private int gameId;
    private String serviceUrl;
    private String smsNumber;
    private String smsPrefix;

    private HttpSender request;
    /**
     * Set before each request; actionEnd clears it on failure, and callers read results from it
     * only when it is still non-null.
     */
    private ServiceCall pendingCall;

    /**
     * waiting, repayPending and resendSms are written by the command and reply callbacks and
     * polled by runWaitLoop on the calling thread.
     */
    private boolean waiting;
    private boolean repayPending;
    private boolean resendSms;
    /**
     * Filled from the server message in actionEnd and divided by the tariff price to get the
     * number of repayment rounds.
     */
    private int amountDue;
    private Displayable previousDisplay;

    // Number of screens shown during the current operation; selects how commands are handled
    private int step;

    // Current operation, one of the Handle_* constants
    private int mode;

    /**
     * Needs the MIDlet properties "game" (an integer), "url_service", "proxy" and "access_0" in
     * the form number|prefix; a missing "game" property or a missing '|' throws here.
     */
    public NETLib(MIDlet midlet) {
        this.midlet = midlet;

        show = new Form("网络功能页面");
        show.setCommandListener(this);

        gameId = Integer.parseInt(ServiceCall.getProperty(midlet, "game"));
        serviceUrl = ServiceCall.getProperty(midlet, "url_service");
        HttpSender.proxy = ServiceCall.getProperty(midlet, "proxy");
        String accessStr = ServiceCall.getProperty(midlet, "access_0");
        String[] accessArr = ServiceCall.split(accessStr, "|");
        smsNumber = accessArr[0];
        smsPrefix = accessArr[1];
        getUUID(true);
    }

    /**
     * Blocks the caller, polling every 100 ms. It returns only when waiting is false and the
     * previous screen is current again, or when an exception ends the loop. SMS work runs here, on
     * the caller's thread, not inside the command callback.
     */
    private void runWaitLoop() {
        previousDisplay = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(show);
        waiting = true;

        try {
            while (waiting || Display.getDisplay(midlet).getCurrent() != previousDisplay) {
                if (resendSms) {
                    showMenu("发送验证短信中", null, null);
                    resendSms = false;
                    // Clearing the cache makes getUUID(false) generate and store a fresh id, which
                    // goes into the SMS body after the prefix and fixed index.
                    uuid = null;
                    String msgIndex = "98789";
                    String body = smsPrefix + msgIndex + getUUID(false);
                    String[] smsParams = new String[]{
                            smsNumber, body
                    };

                    SMSSender smsSender = new SMSSender();
                    boolean sent = smsSender.send(smsParams);
                    if (sent) {
                        showMenu("发送成功，稍后即可使用网络功能。", null, "返回");
                    } else {
                        showMenu("发送失败，请重试", null, "返回");
                    }
                    // The step increment sends the next command on the result screen to the step-1
                    // branch, where "返回" restores the display.
                    step++;
                }
                if (repayPending) {
                    repayPending = false;
                    // Each round opens its own PaymentDialog through SMSLib.pay. For example,
                    // amountDue 8 with a tariff price of 4 gives two rounds.
                    SmsBilling.freeSmsAvailable = true;
                    SMSLib smsLib = new SMSLib();
                    smsLib.init(midlet);
                    int units = 4;
                    int price = smsLib.getPrice(units);
                    for (int i = 0; i < amountDue / price; i++) {
                        smsLib.prepay(units, 1);
                        smsLib.pay();
                    }
                    showMenu("补缴短信后，请稍等再尝试使用网络功能。", null, "返回");
                    step++;
                }

                Thread.sleep(100);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Meets both exit conditions of runWaitLoop, so the blocked public method continues.
     */
    private void restoreDisplay() {
        Display.getDisplay(midlet).setCurrent(previousDisplay);
        waiting = false;
    }

    /**
     * Always removes the old commands; passing null for either label leaves that command off the
     * form.
     */
    private void showMenu(String status, String command1, String command2) {
        show.deleteAll();

        if (status != null) {
            show.append(status);
        }
        if (commandL != null) show.removeCommand(commandL);
        if (command1 != null) {
            commandL = new Command(command1, Command.OK, 1);
            show.addCommand(commandL);
        }
        if (commandR != null) show.removeCommand(commandR);
        if (command2 != null) {
            commandR = new Command(command2, Command.CANCEL, 1);
            show.addCommand(commandR);
        }
    }

    public void actionStart(ServiceCall call) {
    }

    /**
     * Called when the started request completes. The step increment makes the next command go to
     * the step-1 branch, or step 2 after a repayment screen. Only a reply with no error and zero
     * status keeps pendingCall and returns to the caller.
     */
    public void actionEnd(ServiceCall call) {
        step++;
        if (call.errorCode != 0) {
            pendingCall = null;
            showMenu("服务器错误，操作失败", null, "退出");
        } else if (call.status != 0) {
            pendingCall = null;
            String message = call.message;
            if (message.indexOf("金额不足") >= 0) {
                showMenu(message, "补缴", "退出");
                int startIndex = message.indexOf("差");
                // Reads exactly one character after "差", so a message containing "差5" gives
                // amountDue 5.
                amountDue = Integer.parseInt(message.substring(startIndex + 1, startIndex + 2));
            } else {
                showMenu(message, null, "退出");
            }
        } else {
            restoreDisplay();
        }
    }

    /**
     * step 2 is a final screen, so any command returns. At step 1, OK appears only on the
     * repayment offer. At step 0, verify mode waits for OK to send the SMS, while every other mode
     * just leaves.
     */
    public void commandAction(Command c, Displayable d) {
        int type = c.getCommandType();
        switch (step) {
            case 2:
                restoreDisplay();
                break;
            case 1:
                if (type == Command.OK) {
                    repayPending = true;
                } else {
                    restoreDisplay();
                }
                break;
            case 0:
                if (mode == Handle_Verify) {
                    if (type == Command.CANCEL) {
                        restoreDisplay();
                    }
                    if (type == Command.OK) {
                        resendSms = true;
                    }
                    return;
                } else {
                    restoreDisplay();
                }
        }
    }

    /********************************************************************
     * PUBLIC MEMBER
     */
    public String checkVerify(String arg) {
        // Sends call 21 with the game id, the current id and arg. A non-empty second result
        // replaces the stored id. Returns the first result, or null on failure or when storing the
        // new id fails.
        mode = Handle_CheckVerify;
        step = 0;
        showMenu("正在从服务器下载数据，请稍等", null, null);
        request = new HttpSender();
        Object[] params = new Object[3];
        params[0] = new Integer(gameId);
        params[1] = uuid;
        params[2] = arg;
        pendingCall = new ServiceCall(21, params);
        request.start(this, pendingCall, serviceUrl);
        runWaitLoop();
        if (pendingCall == null) {
            return null;
        }
        Object[] response = pendingCall.getResults();
        String resLine2 = (String) response[1];
        String resLine1 = (String) response[0];
        RecordStoreWriter uidStore = new RecordStoreWriter();
        if (!resLine2.equals("")) {
            try {
                DataOutputStream writer = uidStore.beginWrite("uuid", false);
                writer.writeUTF(resLine2);
                uidStore.commit();
                uuid = resLine2;
            } catch (Exception ignored) {
                return null;
            } finally {
                uidStore.reset();
            }
        }
        return resLine1;
    }

    /**
     * Null strings are sent as empty strings; the method returns -1 when the call fails, otherwise
     * the integer in the first result.
     */
    public int setScore(int score, String param2, String param3, String param4) {
        mode = Handle_SetScore;
        step = 0;
        showMenu("正在向服务器上传数据，请稍等", null, null);
        request = new HttpSender();
        if (param2 == null) param2 = "";
        if (param3 == null) param3 = "";
        if (param4 == null) param4 = "";

        Object[] params = new Object[6];
        params[0] = new Integer(gameId);
        params[1] = uuid;
        params[2] = new Integer(score);
        params[3] = param2;
        params[4] = param3;
        params[5] = param4;
        pendingCall = new ServiceCall(30, params);
        request.start(this, pendingCall, serviceUrl);
        runWaitLoop();
        if (pendingCall == null) {
            return -1;
        }
        Object[] response = pendingCall.getResults();
        return (Integer) response[0];
    }

    public String getRankingList() {
        mode = Handle_GetRankingList;
        step = 0;
        showMenu("正在从服务器下载数据，请稍等", null, null);
        request = new HttpSender();

        Object[] params = new Object[2];
        params[0] = new Integer(gameId);
        // When no id exists yet, an empty string is sent instead of null.
        params[1] = uuid == null ? "" : uuid;
        pendingCall = new ServiceCall(31, params);
        request.start(this, pendingCall, serviceUrl);
        runWaitLoop();
        if (pendingCall == null) {
            return null;
        }
        Object[] response = pendingCall.getResults();
        return (String) response[0];
    }

    /**
     * Starts no request; it only shows the prompt and waits until the user cancels or finishes the
     * verification SMS screens.
     */
    public void verify() {
        mode = Handle_Verify;
        step = 0;
        showMenu("游戏中使用网络功能时如果提示（未验证），可使用本功能重新验证。\n验证需要发送一条免费短信，是否继续？\n　\n　", "继续", "取消");
        runWaitLoop();
    }
}

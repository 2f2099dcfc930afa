/*
 * Sends one text message, using arg[0] as the address and arg[1] as the body, and returns true
 * only if the send completes without an exception.
 */
package com.zenravio.lib;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SMSSender {
    public boolean send(String[] arg) {
        MessageConnection messageConn = null;
        String address;
        if (arg == null)
            return false;
        try {
            if (arg[0].indexOf("://") == -1) {
                address = "sms://" + arg[0];
            } else
                address = arg[0];
            System.out.println(address + "->" + arg[1]);
            messageConn = (MessageConnection) Connector.open(address);
            TextMessage message = (TextMessage) messageConn.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setAddress(address);
            message.setPayloadText(arg[1]);
            messageConn.send(message);
            messageConn.close();
            return true;
        } catch (Exception e) {
            try {
                messageConn.close();
            } catch (Exception e1) {
            }
            return false;
        }
    }
}

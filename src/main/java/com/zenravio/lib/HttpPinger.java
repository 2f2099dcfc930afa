/*
 * Sends one HTTP request to find out which connection route works: directly to the URL, or through
 * HttpSender.proxy with the real host in an X-Online-Host header. A success records mode 1
 * (direct) or 2 (proxy) only if no mode is set yet. The finally block lowers HttpSender's pending
 * count whether or not the request succeeded.
 */
package com.zenravio.lib;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpPinger implements Runnable {

    private HttpSender request;
    private boolean useProxy;
    private String url;

    public HttpPinger(HttpSender request, String url, boolean useProxy) {
        this.request = request;
        this.url = url;
        this.useProxy = useProxy;
    }

    public final void run() {
        String url = this.url.startsWith("http://") ? this.url.substring(7) : this.url;
        String pingUrl = useProxy ? "http://" + HttpSender.proxy + url.substring(url.indexOf('/')) : "http://" + url;
        try {
            HttpConnection connection = (HttpConnection) Connector.open(pingUrl, Connector.READ_WRITE, true);
            if (useProxy) {
                connection.setRequestProperty("X-Online-Host", url.substring(0, url.indexOf('/')));
            }
            connection.getResponseCode();
            connection.close();
            if (HttpSender.getMode() == 0) {
                HttpSender.setMode(useProxy ? 2 : 1);
            }
        } catch (Exception ignored) {
        } finally {
            // Locking on HttpSender.class makes the read and the write of the counter one step
            // among threads that lock the same class.
            synchronized (HttpSender.class) {
                HttpSender.setPending(HttpSender.getPending() - 1);
            }
        }
    }
}

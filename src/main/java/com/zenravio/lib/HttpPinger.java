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
            HttpSender.setConnection(request, (HttpConnection) Connector.open(pingUrl, 3, true));
            if (useProxy) {
                HttpSender.getConnection(request).setRequestProperty("X-Online-Host", HttpSender.getUrl(request).substring(0, HttpSender.getUrl(request).indexOf('/')));
            }
            HttpSender.getConnection(request).getResponseCode();
            HttpSender.getConnection(request).close();
            if (HttpSender.getMode() == 0) {
                HttpSender.setMode(useProxy ? 2 : 1);
            }
        } catch (Exception ignored) {
        } finally {
            HttpSender.setPending(HttpSender.getPending() - 1);
        }
    }
}

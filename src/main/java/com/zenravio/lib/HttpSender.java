/*
 * Sends one binary POST request per instance on its own worker thread, with a ServiceCall writing
 * the request body and reading the response, between NETLib.actionStart and actionEnd. All senders
 * share static state, a pending pinger count and a connection mode, read and set through the
 * package accessors. Each worker polls that state until a mode is set or no pinger is left, then
 * connects directly or through the proxy; a failing stage reports an error code and message to the
 * callback and aborts the request.
 */
package com.zenravio.lib;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP连接
 */
public final class HttpSender implements Runnable {
	private ServiceCall callback;
	private DataInputStream inStream;
	private DataOutputStream outStream;
	private HttpConnection connection;
	private String url;
	private Thread worker;
	private NETLib netLib;
	/** tester connection count. **/
	private static int pending = 2;
	/**
	 * 0 means no mode chosen yet, 2 sends through the proxy with an X-Online-Host header, and any
	 * other value connects directly.
	 */
	private static int mode;
	private static int activeThreads;
	/**
	 * Stays true until the first start call launches the pingers.
	 */
	private static boolean pingersNeeded = true;
	/** The operator proxy's address, from the app property "proxy" (NETLib sets it). */
	static String proxy;

	static {
		mode = 0;
	}

	/**
	 * The first call starts the two pinger threads, and these decide the connection mode for all
	 * senders; a call after both gave up without a mode starts them again.
	 */
	public final void start(NETLib netLib, ServiceCall callback, String url) {
		// Pingers are launched again when none is pending and mode is still 0, with the count
		// reset to the two started here.
		if (pingersNeeded || HttpSender.pending <= 0 && HttpSender.mode == 0) {
			HttpSender.pending = 2;
			new Thread(new HttpPinger(this, url, false)).start();
			new Thread(new HttpPinger(this, url, true)).start();
			pingersNeeded = false;
		}

		worker = new Thread(this);
		this.netLib = netLib;
		this.callback = callback;
		this.url = url;
		worker.start();
	}

	@Override
	public final void run() {
		try {
			activeThreads += 1;
			// Polls every 100 ms and leaves once a mode is set or the pending count falls to zero.
			while (HttpSender.pending > 0 && HttpSender.mode == 0) {
				Thread.sleep(100); // 阻塞, 等待Pinger线程生效
			}
			// The pending count reached zero with no mode, so the request aborts and the outer
			// catch reports code 1.
			if (HttpSender.mode == 0) {
				throw new RuntimeException();
			}

			netLib.actionStart(callback);

			if (this.url.startsWith("http://")) this.url = this.url.substring(7);
			String conn = HttpSender.mode == 2 ? ("http://" + proxy + this.url.substring(this.url.indexOf('/'))) : ("http://" + this.url);

			try {
				this.connection = (HttpConnection) Connector.open(conn, Connector.READ_WRITE, true);
				connection.setRequestMethod("POST");
				if (HttpSender.mode == 2) {
					connection.setRequestProperty("X-Online-Host", this.url.substring(0, this.url.indexOf('/')));
				}
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				connection.setRequestProperty("Proxy-Connection", "close");
				connection.setRequestProperty("Connection", "close");
			} catch (Exception e) {
				this.callback.onError(1, "无法连接网络");
				throw new RuntimeException();
			}

			try {
				this.outStream = this.connection.openDataOutputStream();
				this.callback.writeRequest(this.outStream);
			} catch (Exception e) {
				this.callback.onError(4, "发送数据错误");
				throw new RuntimeException();
			}

			try {
				if (this.connection.getResponseCode() != HttpConnection.HTTP_OK) {
					this.callback.onError(3, "服务器错误");
					throw new RuntimeException();
				}

				String contentType = connection.getHeaderField("Content-Type");
				if (!contentType.startsWith("application/octet-stream")) {
					this.callback.onError(2, "无效内容");
					throw new RuntimeException();
				}

				this.inStream = this.connection.openDataInputStream();
			} catch (Exception e) {
				this.callback.onError(3, "未知错误");
				throw new RuntimeException();
			}

			try {
				this.callback.readResponse(this.inStream);
			} catch (Exception e) {
				this.callback.onError(4, "接收数据错误");
				throw new RuntimeException();
			}
		} catch (Throwable e) {
			// Catches the RuntimeException each stage throws after reporting, as well as any other
			// failure.
			callback.onError(1, "无法连接网络");
		} finally {
			// Cleanup runs on success and on every failure path.
			closeConnections();
			netLib.actionEnd(callback);
			activeThreads -= 1;
		}
	}

	/**
	 * Close errors are ignored so that run's finally block can go on to actionEnd.
	 */
	private void closeConnections() {
		try {
			if (connection != null) connection.close();
			if (inStream != null) inStream.close();
			if (outStream != null) outStream.close();
		} catch (Exception e) {

		}

	}

	// -------------------------------------------------------------------------
	// Package-accessible accessors.
	// -------------------------------------------------------------------------

	static int getPending() {
		return HttpSender.pending;
	}

	static void setPending(int p) {
		HttpSender.pending = p;
	}

	static int getMode() {
		return HttpSender.mode;
	}

	static void setMode(int m) {
		HttpSender.mode = m;
	}
}

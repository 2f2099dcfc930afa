/*
 * Collects data written from beginWrite in an in-memory stream and, on commit, stores it as the
 * single record of a named RecordStore; reset drops the buffers afterwards.
 */
package com.zenravio.lib;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 写入到RecordStore
 */
public final class RecordStoreWriter {
	private String storeName;
	private ByteArrayOutputStream baos;
	private DataOutputStream dos;
	private boolean overwrite;

	/**
	 * 准备写入
	 * 
	 * @param storeName
	 *            RecordStore名称
	 * @param overwrite
	 *            未使用
	 */
	public final DataOutputStream beginWrite(String storeName, boolean overwrite) {
		this.storeName = storeName;
		this.overwrite = false;
		baos = new ByteArrayOutputStream(1024);
		dos = new DataOutputStream(baos);
		return dos;
	}

	/** 将数据写入到RecordStore */
	public final void commit() throws RecordStoreException {
		RecordStore rs = null;
		try {
			// beginWrite sets overwrite to false, so the store opens as AUTHMODE_PRIVATE.
			int authMode = this.overwrite ? RecordStore.AUTHMODE_ANY : RecordStore.AUTHMODE_PRIVATE;
			rs = RecordStore.openRecordStore(storeName, true, authMode, false);

			byte[] buf = baos.toByteArray();
			// One record per store: the first commit adds record 1, and later commits replace it.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(buf, 0, buf.length);
			} else {
				rs.setRecord(1, buf, 0, buf.length);
			}
		} finally {
			if (rs != null) rs.closeRecordStore();
		}
	}

	/**
	 * Call after commit, since commit reads the buffer this clears.
	 */
	public final void reset() {
		try {
			if (this.dos != null) this.dos.close();
			this.dos = null;
			this.baos = null;
		} catch (Exception e) {
		}
		System.gc();
	}

}

// Stand-in for the maker's library com.calnolio.lisa.util: a progress or result message (title, step of total, text, code) sent to a status listener.
package com.calnolio.lisa.util.status;

import ln.base_data.Data;

public class Status implements java.io.Serializable {

	public static final byte RUNNING = 0;
	public static final byte ERROR = 1;
	public static final byte DONE_NO_ERROR = 2;
	public static final byte PROGRESS = 3;

	public static final Status DONE_NO_ERROR_STATUS = new Status(DONE_NO_ERROR);

	private final String receiverID;
	private final byte statusCode;
	private final Data<?> title;
	private final Data<?> progressText;
	private final int done;
	private final int total;

	private Status(String receiverID, byte statusCode, Data<?> title, Data<?> progressText, int done, int total) {
		this.receiverID = receiverID;
		this.statusCode = statusCode;
		this.title = title;
		this.progressText = progressText;
		this.done = done;
		this.total = total;
	}

	public Status(byte statusCode) {
		this(null, statusCode, null, null, 0, 0);
	}

	public Status(byte statusCode, Data<?> title, Data<?> progressText) {
		this(null, statusCode, title, progressText, 0, 0);
	}

	public Status(String receiverID, Data<?> progressText, byte statusCode) {
		this(receiverID, statusCode, null, progressText, 0, 0);
	}

	public Status(Data<?> title, Data<?> progressText) {
		this(null, PROGRESS, title, progressText, 0, 0);
	}

	public Status(String receiverID, Data<?> title, int done, int total, Data<?> progressText) {
		this(receiverID, PROGRESS, title, progressText, done, total);
	}

	public Status(Data<?> title, int done, int total, Data<?> progressText) {
		this(null, PROGRESS, title, progressText, done, total);
	}

	public String getReceiverID() {
		return receiverID;
	}

	public byte getStatusCode() {
		return statusCode;
	}

	public Data<?> getTitle() {
		return title;
	}

	public Data<?> getProgressText() {
		return progressText;
	}

	public Data<?> getStatusText() {
		return progressText;
	}

	@Override
	public String toString() {
		return (title == null ? "" : title + ": ") + (progressText == null ? "" : progressText) + (total > 0 ? " (" + done + "/" + total + ")" : "");
	}
}

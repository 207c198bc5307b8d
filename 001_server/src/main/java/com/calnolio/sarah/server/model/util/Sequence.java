package com.calnolio.sarah.server.model.util;

public interface Sequence {

	void execute() throws Exception;

	/**
	 * true after every sequence ran; false after this one was undone.
	 */
	void cleanup(boolean complete);

	/** Try to undo anything the sequence has done. */
	void undo() throws Exception;

}

/*
 * A checked exception that carries a ReturnCode alongside its message and optional cause; toString
 * appends that code on its own line, printing null if none was given.
 */
package com.calnolio.sarah.shared.autotaskclient;

public class AutoTaskClientException extends Exception {
	private ReturnCode returnCode;

	public AutoTaskClientException(String message, Throwable cause, ReturnCode returnCode) {
		super(message, cause);
		this.returnCode = returnCode;
	}

	public AutoTaskClientException(String message, ReturnCode returnCode) {
		super(message);
		this.returnCode = returnCode;
	}

	public ReturnCode getReturnCode() {
		return this.returnCode;
	}

	@Override
	public String toString() {
		return super.toString() + "\n" + "ReturnCode: " + this.returnCode + "\n";
	}
	
}

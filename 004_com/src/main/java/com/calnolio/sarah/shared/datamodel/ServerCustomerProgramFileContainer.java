/*
 * Pairs a customer program file name with a checksum, plus an upload key that can be set later.
 * Equality and hash code use only the file name and checksum, so setting the upload key never
 * changes how instances compare or which hash bucket they fall into.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.config.customerprogram.CustomerProgramFileName;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ServerCustomerProgramFileContainer implements Serializable {

	private final CustomerProgramFileName fileName;
	private final String checkSum;
	private String uploadKey;

	public ServerCustomerProgramFileContainer(@NotNull final CustomerProgramFileName fileName, final String checkSum) {
		super();
		this.fileName = fileName;
		this.checkSum = checkSum;
	}

	public CustomerProgramFileName getFileName() {
		return fileName;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public String getUploadKey() {
		return uploadKey;
	}

	public void setUploadKey(final String uploadKey) {
		this.uploadKey = uploadKey;
	}

	@Override
	public String toString() {
		// Shows the view file name, or an empty string if the file name is null.
		return fileName == null ? "" : fileName.getViewFileName();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		ServerCustomerProgramFileContainer that = (ServerCustomerProgramFileContainer) o;
		return Objects.equals(fileName, that.fileName) && Objects.equals(checkSum, that.checkSum);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fileName, checkSum);
	}
}

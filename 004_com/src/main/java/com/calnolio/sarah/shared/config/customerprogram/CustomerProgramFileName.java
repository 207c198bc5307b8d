/*
 * Pairs the file name shown to users with a unique stored name for a customer program file.
 * Equality and hashing rest only on the unique name, so the shown name can be changed without
 * changing equality or the hash code.
 */
package com.calnolio.sarah.shared.config.customerprogram;

import com.calnolio.lisa.util.filehandling.FileUtil;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class CustomerProgramFileName implements Serializable {

	@NotNull private String viewFileName;
	@NotNull private final String uniqueFileName;


	public CustomerProgramFileName(@NotNull String viewFileName, @NotNull String uniqueFileName) {
		this.viewFileName = viewFileName;
		this.uniqueFileName = uniqueFileName;
	}

	@NotNull
	public String getViewFileName() {
		return viewFileName;
	}

	public void setViewFileName(@NotNull String viewFileName) {
		this.viewFileName = viewFileName;
	}

	@NotNull
	public String getUniqueFileName() {
		return uniqueFileName;
	}

	/**
	 * Builds the unique name as "X", then the lower-cased hex digest that FileUtil extracts from
	 * the checksum string (or the raw digest when none is extracted), then the extension FileUtil
	 * takes from viewFileName, with ".jar" as the second argument. For example, digest "AB12" with
	 * nothing extracted gives the middle part "ab12".
	 */
	@NotNull
	public static String uniqueFileNameFromDigest(@NotNull String viewFileName, @NotNull String digest) {
		final String hexDigest = FileUtil.getDigestFromCheckSumStringOrNull(digest);
		return "X" + (hexDigest != null ? hexDigest : digest).toLowerCase() +
				FileUtil.getFileNameExtension(viewFileName, ".jar");
	}

	/**
	 * Two objects with different shown names but the same unique name are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		CustomerProgramFileName that = (CustomerProgramFileName) o;
		return uniqueFileName.equals(that.uniqueFileName);
	}

	@Override
	public int hashCode() {
		return uniqueFileName.hashCode();
	}

	/**
	 * @return viewFileName, or an empty string if it is null.
	 */
	@Override
	public String toString() {
		return viewFileName != null ? viewFileName : "";
	}
}

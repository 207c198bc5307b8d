// Stand-in for the maker's library com.calnolio.program: one file of a program release: its path below the program directory, checksum and length in bytes.
package com.calnolio.program;

public class ProgramResource {

	public String relativePath;

	public String checksum;

	public long length;

	public ProgramResource() {
	}

	public ProgramResource(String relativePath, String checksum, long length) {
		this.relativePath = relativePath;
		this.checksum = checksum;
		this.length = length;
	}

	@Override
	public String toString() {
		return relativePath;
	}
}

// Stand-in for the maker's library com.calnolio.program: ProgramResource, kept in memory.
package com.calnolio.program;

public class ProgramResource {

	public String relativePath;

	public Object checksum;

	public Object length;
}

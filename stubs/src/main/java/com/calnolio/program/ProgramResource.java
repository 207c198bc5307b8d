// Stand-in for the maker's library com.calnolio.program: ProgramResource with the members the project calls, values held in memory.
package com.calnolio.program;

public class ProgramResource {

	public String relativePath;

	public Object checksum;

	public Object length;
}

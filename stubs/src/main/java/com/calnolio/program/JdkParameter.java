// Stand-in for the maker's library com.calnolio.program: JdkParameter with the members the project calls, values held in memory.
package com.calnolio.program;

public class JdkParameter {

	public static com.calnolio.program.JdkParameter of(java.lang.String a0, java.lang.String a1) {
		return null;
	}

	public static JdkParameter of(Object a0, Object a1) {
		return null;
	}

	public String name;

	public Object value;
}

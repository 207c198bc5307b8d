// Stand-in for the maker's library com.calnolio.program: one named option of the Java VM the server runs in (name and value).
package com.calnolio.program;

public class JdkParameter {

	public final String name;

	public final String value;

	private JdkParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public static JdkParameter of(String name, String value) {
		return new JdkParameter(name, value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof JdkParameter && java.util.Objects.equals(name, ((JdkParameter) o).name) && java.util.Objects.equals(value, ((JdkParameter) o).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(name, value);
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}

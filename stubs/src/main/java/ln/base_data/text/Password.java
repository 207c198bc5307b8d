// Stand-in for the maker's library ln.base_data: a password value.
package ln.base_data.text;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class Password extends AbstractTextData<Password> implements TextData<Password>, Comparable<Password> {

	public static final Password NIL = new Password("");
	public static final DataType<Password> TYPE = new BasicDataType<>("Password", NIL, Password::valueOf);

	protected Password(String value) {
		super(value);
	}

	public static Password valueOf(CharSequence value) {
		return value == null || value.length() == 0 ? NIL : new Password(value.toString());
	}

	public static Password valueOf(Password password) {
		return password == null ? NIL : password;
	}

	public static Password safeValueOf(CharSequence value) {
		return valueOf(value);
	}

	public static Password tryValueOf(CharSequence value) {
		return valueOf(value);
	}

	/** The password from its stored form (as stringValue() gives it); kept in memory as is, so the key is not needed here. */
	public static Password valueOf(String stored, byte[] key) {
		return valueOf(stored);
	}

	/** The password in clear text; it is kept in memory as given, so the key is not needed here. */
	public String decrypt(byte[] key) {
		return value;
	}

	@Override
	public DataType<Password> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(Password o) {
		return value.compareTo(o.value);
	}
}

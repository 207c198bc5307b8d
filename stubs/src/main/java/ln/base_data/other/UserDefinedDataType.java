// Stand-in for the maker's library ln.base_data: a data type narrowed by constraints (as a range of allowed values).
package ln.base_data.other;

import java.util.Arrays;
import java.util.List;

import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.constraints.DataConstraint;
import ln.base_data.i18n.UIName;

public class UserDefinedDataType<T> implements DataType<T> {

	private final DataType<T> baseType;
	private final List<DataConstraint<T>> constraints;

	private UserDefinedDataType(DataType<T> baseType, List<DataConstraint<T>> constraints) {
		this.baseType = baseType;
		this.constraints = constraints;
	}

	@SafeVarargs
	public static <T> UserDefinedDataType<T> valueOf(DataType<T> baseType, DataConstraint<T>... constraints) {
		return new UserDefinedDataType<>(baseType, Arrays.asList(constraints));
	}

	public boolean isValid(T value) {
		for (DataConstraint<T> c : constraints) {
			if (!c.isValid(value)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public T getNIL() {
		return baseType.getNIL();
	}

	@Override
	public UIName getUIName() {
		return baseType.getUIName();
	}

	@Override
	public String encode(T value) {
		return baseType.encode(value);
	}

	@Override
	public T decode(String encoded) throws ln.base_encode.DecodingException {
		T value = baseType.decode(encoded);
		if (!isValid(value)) {
			throw new ln.base_encode.DecodingException("value out of range: " + encoded);
		}
		return value;
	}
}

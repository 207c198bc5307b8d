// Stand-in for the maker's library ln.base_util: helpers on arrays: search, add, remove.
package ln.base_util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class ArrayUtil {

	private ArrayUtil() {
	}

	public static <T> boolean contains(T[] array, T value) {
		return indexOf(array, value) >= 0;
	}

	public static boolean contains(int[] array, int value) {
		if (array != null) {
			for (int v : array) {
				if (v == value) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean contains(long[] array, long value) {
		if (array != null) {
			for (long v : array) {
				if (v == value) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean contains(byte[] array, byte value) {
		return indexOf(array, value) >= 0;
	}

	public static int indexOf(byte[] array, byte value) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] == value) {
					return i;
				}
			}
		}
		return -1;
	}

	public static int indexOf(int[] array, int value) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] == value) {
					return i;
				}
			}
		}
		return -1;
	}

	public static <T> int indexOf(T[] array, T value) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (Objects.equals(array[i], value)) {
					return i;
				}
			}
		}
		return -1;
	}

	public static <T> T[] addToArray(T[] array, T value, T[] type) {
		List<T> list = array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
		list.add(value);
		return list.toArray(type);
	}

	public static long[] addToArray(long[] array, long value) {
		return addToArray(array, array == null ? 0 : array.length, value);
	}

	public static long[] addToArray(long[] array, int index, long value) {
		long[] source = array == null ? new long[0] : array;
		long[] result = new long[source.length + 1];
		System.arraycopy(source, 0, result, 0, index);
		result[index] = value;
		System.arraycopy(source, index, result, index + 1, source.length - index);
		return result;
	}

	public static <T> T[] removeFromArray(T[] array, T value, T[] type) {
		List<T> list = array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
		list.remove(value);
		return list.toArray(type);
	}

	/** A copy of the array without the first element equal to the value (of the same component type). */
	@SuppressWarnings("unchecked")
	public static <T> T[] removeFromArray(T[] array, T value) {
		List<T> list = new ArrayList<>(Arrays.asList(array));
		list.remove(value);
		return list.toArray((T[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), 0));
	}

	public static long[] removeFromArray(long[] array, long value) {
		if (array == null) {
			return new long[0];
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				long[] result = new long[array.length - 1];
				System.arraycopy(array, 0, result, 0, i);
				System.arraycopy(array, i + 1, result, i, array.length - i - 1);
				return result;
			}
		}
		return array;
	}
}

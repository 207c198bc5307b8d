// Stand-in for the maker's library com.calnolio.lisa.util: small helpers for collections.
package com.calnolio.lisa.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class CollectionUtil {

	private CollectionUtil() {
	}

	public static <T> List<T> unmodifiableList(List<? extends T> list) {
		return list == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(list));
	}

	public static <T> Set<T> unmodifiableSet(Set<? extends T> set) {
		return set == null ? Collections.emptySet() : Collections.unmodifiableSet(set);
	}

	public static String buildListString(Collection<?> values) {
		StringBuilder sb = new StringBuilder();
		for (Object v : values) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(v);
		}
		return sb.toString();
	}

	public static String buildListString(Collection<?> values, String separator) {
		return buildListString(values, separator, String::valueOf);
	}

	public static <T> String buildListString(Collection<? extends T> values, String separator, java.util.function.Function<? super T, String> toText) {
		StringBuilder sb = new StringBuilder();
		for (T v : values) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(toText.apply(v));
		}
		return sb.toString();
	}

	public static boolean hasOnlyNullValues(Collection<?> values) {
		return values.stream().allMatch(Objects::isNull);
	}

	public static void removeAllNullValues(Collection<?> values) {
		values.removeIf(Objects::isNull);
	}
}

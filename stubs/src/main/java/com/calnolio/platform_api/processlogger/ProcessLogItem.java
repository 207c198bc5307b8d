// Stand-in for the maker's library com.calnolio.platform_api: one item of a process log: an entry, a progress text, debug details, a sub process or the end.
package com.calnolio.platform_api.processlogger;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public interface ProcessLogItem extends Serializable {

	enum Type {
		LOG_ENTRY, PROGRESS, DEBUG_DETAILS, SUB_PROCESS, FINISHED
	}

	Type type();

	String textValue();

	/** The additional value of the type, or null. */
	<T> T getAdditionalData(Class<T> type);

	default boolean hasAdditionalData(Class<?> type) {
		return getAdditionalData(type) != null;
	}

	static ProcessLogItem of(Type type, String text, Object... additionalData) {
		List<Object> data = Arrays.asList(additionalData);
		return new ProcessLogItem() {

			private static final long serialVersionUID = 1L;

			@Override
			public Type type() {
				return type;
			}

			@Override
			public String textValue() {
				return text;
			}

			@Override
			public <T> T getAdditionalData(Class<T> wanted) {
				for (Object value : data) {
					if (wanted.isInstance(value)) {
						return wanted.cast(value);
					}
				}
				return null;
			}
		};
	}
}

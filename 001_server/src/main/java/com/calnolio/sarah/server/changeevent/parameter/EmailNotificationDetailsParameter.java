/*
 * Records an ordered set of labelled notification details as one change-event parameter under the
 * constant 1108. The details come either from key/value entries or from the persisted string. They
 * are kept in a LinkedHashMap, so display and persistence follow insertion order.
 * getPersistentValue and parseDetails use one format: each key is XML-encoded and joined to its
 * value by backslash-colon, and the pairs are joined by backslash-semicolon.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.changeevent.server.ChangeEventParameter;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_encode.Encodings;

import org.jetbrains.annotations.NotNull;

public class EmailNotificationDetailsParameter extends ChangeEventParameter {
	private final Map<UIText, String> details;

	private static final String detailSeparator = "\\;";
	private static final String keyValueSeparator = "\\:";

	// The separators contain a backslash, which the patterns match literally
	private static final Pattern detailSeparatorPattern = Pattern.compile("\\\\;");
	private static final Pattern keyValueSeparatorPattern = Pattern.compile("\\\\:");


	@SafeVarargs
	public EmailNotificationDetailsParameter(@NotNull Map.Entry<UIText, Object>... details) {
		super(1108);

		// Values become strings through String.valueOf, so a null value is stored as "null"; a
		// repeated key throws through rejectDuplicate.
		this.details = Arrays.stream(details)
			.collect(toLinkedHashMap(Map.Entry::getKey, entry -> String.valueOf(entry.getValue())));
	}

	public EmailNotificationDetailsParameter(@NotNull String details) {
		super(1108);

		this.details = parseDetails(details);
	}

	@NotNull
	@Override
	public Data<?> getColumnHeader() {
		return UIText.DE("Benachrichtigungsdetails");
	}

	public Object getColumnKey() {
		return "emailNotificationDetailsKey";
	}

	@Override
	public Object getValue() {
		// Builds "label: value" pairs joined by "; ", e.g. two details with values 5 and true give
		// "<label1>: 5; <label2>: true".
		return details.entrySet().stream()
			.map(entry -> String.format("%s: %s", DisplayDataFormatContextManager.toDisplayString(entry.getKey()), entry.getValue()))
			.collect(Collectors.joining("; "));
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return details.entrySet().stream()
			.map(entry -> Encodings.encodeToXML(entry.getKey()) + keyValueSeparator + entry.getValue())
			.collect(Collectors.joining(detailSeparator));
	}

	@NotNull
	private Map<UIText, String> parseDetails(@NotNull String details) {
		// The limit -1 keeps a trailing empty value, so a detail ending in the key-value separator
		// yields "" as its value; each detail must contain that separator, or split[1] is out of
		// bounds.
		return Arrays.stream(detailSeparatorPattern.split(details))
			.map(detail -> keyValueSeparatorPattern.split(detail, -1))
			.collect(toLinkedHashMap(
				split -> (UIText) Encodings.decodeFromXML(split[0]),
				split -> split[1]));
	}

	private static <T, K, U> Collector<T, ?, LinkedHashMap<K, U>> toLinkedHashMap(
		Function<T, ? extends K> keyMapper,
		Function<T, ? extends U> valueMapper) {

		return Collectors.toMap(
			keyMapper,
			valueMapper,
			EmailNotificationDetailsParameter::rejectDuplicate,
			LinkedHashMap::new);
	}

	/**
	 * Merge function for toMap: any duplicate key aborts with a ShouldNeverHappenException instead
	 * of keeping one of the values.
	 */
	private static <T> T rejectDuplicate(T value1, T value2) {
		throw new ShouldNeverHappenException(new IllegalStateException(
			String.format("Duplicate key (attempted merging values %s and %s)", value1, value2)));
	}
}

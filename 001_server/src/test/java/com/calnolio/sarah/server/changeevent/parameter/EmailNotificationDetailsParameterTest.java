package com.calnolio.sarah.server.changeevent.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import ln.base_data.i18n.UIText;

import org.junit.jupiter.api.Test;

/**
 * The details of an e-mail notification change are stored as one string and read back from it.
 */
class EmailNotificationDetailsParameterTest {

	@Test
	void detailsWithAnEmptyLastValueAreRestoredFromStorage() {
		EmailNotificationDetailsParameter stored = new EmailNotificationDetailsParameter(
			Map.entry(UIText.DE("Reset-Benachrichtigung"), true),
			Map.entry(UIText.DE("Anzahl der Revisionen"), ""));

		EmailNotificationDetailsParameter restored = new EmailNotificationDetailsParameter(stored.getPersistentValue());

		assertEquals(stored.getPersistentValue(), restored.getPersistentValue());
		assertEquals(stored.getValue(), restored.getValue());
	}
}

// Stand-in for the maker's library com.calnolio.healthcheck: the texts and choices of the health check settings (interval units, output kinds).
package com.calnolio.healthcheck.model;

import java.util.Arrays;
import java.util.Optional;

import ln.base_data.i18n.UIText;

public final class HealthCheckKeys {

	private HealthCheckKeys() {
	}

	public static final class HealthCheckDPSection {

		private HealthCheckDPSection() {
		}

		public static final class General {

			public static final UIText PLUGIN_ENABLE_HEADING = UIText.DE("Datenübermittlung der Systemprüfung aktivieren");
			public static final UIText HEALTHCHECK_GDPR_DETAIL = UIText.DE(
					"Die Systemprüfung sammelt technische Daten über den Zustand der Installation. Personenbezogene Daten werden nicht erhoben.");
			public static final UIText HEALTHCHECK_GDPR_SUB_DETAIL = UIText.DE(
					"Die Übermittlung kann jederzeit in diesen Einstellungen abgeschaltet werden.");

			private General() {
			}
		}

		public static final class Plugins {

			private Plugins() {
			}

			/** The unit of a check interval: its length in seconds and the allowed number of units. */
			public enum IntervalType {
				MINUTES("minutes", UIText.DE("Minuten"), 60L, 1L, 59L),
				HOURS("hours", UIText.DE("Stunden"), 3600L, 1L, 24L);

				public final String internalName;
				public final UIText displayName;
				public final long typeIntervalAmount;
				public final long intervalMinimum;
				public final long intervalMaximum;

				IntervalType(String internalName, UIText displayName, long typeIntervalAmount, long intervalMinimum,
						long intervalMaximum) {
					this.internalName = internalName;
					this.displayName = displayName;
					this.typeIntervalAmount = typeIntervalAmount;
					this.intervalMinimum = intervalMinimum;
					this.intervalMaximum = intervalMaximum;
				}

				/** The given number of units of this type, kept within this type's bounds. */
				public long deriveInterval(long interval) {
					return Math.max(intervalMinimum, Math.min(intervalMaximum, interval));
				}

				public static Optional<IntervalType> getByInternalName(String internalName) {
					return Arrays.stream(values()).filter(t -> t.internalName.equals(internalName)).findFirst();
				}

				public static Optional<IntervalType> getByDisplayName(UIText displayName) {
					return Arrays.stream(values()).filter(t -> t.displayName.equals(displayName)).findFirst();
				}
			}
		}

		public static final class DataProcessing {

			private DataProcessing() {
			}

			/** Where collected health data goes: a local folder or the remote service. */
			public enum OutputType {
				LOCAL("local"), REMOTE("remote");

				public final String internalName;

				OutputType(String internalName) {
					this.internalName = internalName;
				}

				public static Optional<OutputType> getByInternalName(String internalName) {
					return Arrays.stream(values()).filter(t -> t.internalName.equals(internalName)).findFirst();
				}
			}
		}
	}
}

// Stand-in for the maker's library com.calnolio.user: keys and fixed texts of the user administration.
package com.calnolio.user.shared.misc;

import ln.base_data.i18n.UIText;

public final class UserKeys {

	private UserKeys() {
	}

	/** Subject of the mail that carries new login data. */
	public static final UIText ACTIVATION_MAIL_SUBJECT = UIText.DE("Ihre Zugangsdaten");

	/** Parameters of the user detail panel sections. */
	public static final class DPSectionParams {

		private DPSectionParams() {
		}

		/** The salutations a user can have. */
		public enum Salutation {
			NONE(""), MR("Herr"), MRS("Frau");

			private final String text;

			Salutation(String text) {
				this.text = text;
			}

			@Override
			public String toString() {
				return text;
			}
		}
	}
}

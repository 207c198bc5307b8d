// Stand-in for the maker's library com.calnolio.user: helpers of the user model (the module id of the users' meta data, random passwords).
package com.calnolio.user.database.model;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;

public final class UserUtil {
	/** The module of a database that keeps the users' meta data. */
	public static final ln.base_data.num.Int32 USER_META_DATA_MODULE_ID = ln.base_data.num.Int32.valueOf(-2);

	/** The characters of each CharacterCategory, in its order, without look-alikes. */
	private static final String[] CATEGORY_CHARACTERS = { "ABCDEFGHJKLMNPQRSTUVWXYZ", "abcdefghijkmnopqrstuvwxyz", "23456789", "!#$%&*+-=?@_" };

	private UserUtil() {
	}

	/** A random password that meets the rules: a character of every category, at least the minimum length and 12 characters. */
	public static String generateRandomPassword(PasswordSecurityConfiguration configuration) {
		SecureRandom random = new SecureRandom();
		List<Character> chars = new ArrayList<>();
		for (String category : CATEGORY_CHARACTERS) {
			chars.add(category.charAt(random.nextInt(category.length())));
		}
		String all = String.join("", CATEGORY_CHARACTERS);
		while (chars.size() < Math.max(12, configuration.getMinimumSize())) {
			chars.add(all.charAt(random.nextInt(all.length())));
		}
		Collections.shuffle(chars, random);
		StringBuilder password = new StringBuilder();
		chars.forEach(password::append);
		return password.toString();
	}
}

// Stand-in for the maker's library ln.base_preferences: hands out the preferences of a package path.
package ln.base_preferences;

import ln.base_data.text.IdentifierPath;

public class PreferencesService {

	private static final PreferencesService INSTANCE = new PreferencesService();

	public static PreferencesService get() {
		return INSTANCE;
	}

	private static String path(IdentifierPath packagePath) {
		return "/" + packagePath.stringValue().replace('.', '/');
	}

	public Preferences getSystemPreferences(IdentifierPath packagePath) {
		return new Preferences(java.util.prefs.Preferences.systemRoot().node(path(packagePath)));
	}

	public Preferences getUserPreferences(IdentifierPath packagePath) {
		return new Preferences(java.util.prefs.Preferences.userRoot().node(path(packagePath)));
	}
}

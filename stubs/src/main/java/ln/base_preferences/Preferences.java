// Stand-in for the maker's library ln.base_preferences: stored settings of a package, for the system or the user (java.util.prefs).
package ln.base_preferences;

public class Preferences {

	private final java.util.prefs.Preferences node;

	Preferences(java.util.prefs.Preferences node) {
		this.node = node;
	}

	public String get(String key, String defaultValue) {
		return node.get(key, defaultValue);
	}

	public void put(String key, String value) {
		node.put(key, value);
	}

	public void remove(String key) {
		node.remove(key);
	}
}

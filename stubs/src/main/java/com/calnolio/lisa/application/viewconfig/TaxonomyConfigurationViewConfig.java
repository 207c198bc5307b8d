// Stand-in for the maker's library com.calnolio.lisa.application: per object key (main key) the view settings of a taxonomy configuration; stored as "main=sub,sub;main=...".
package com.calnolio.lisa.application.viewconfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaxonomyConfigurationViewConfig implements java.io.Serializable {

	private final Map<String, List<String>> entries = new LinkedHashMap<>();

	public TaxonomyConfigurationViewConfig() {
	}

	public TaxonomyConfigurationViewConfig(String persistent) {
		if (persistent != null && !persistent.isEmpty()) {
			for (String entry : persistent.split(";")) {
				int eq = entry.indexOf('=');
				String key = eq < 0 ? entry : entry.substring(0, eq);
				List<String> values = new ArrayList<>();
				if (eq >= 0 && eq + 1 < entry.length()) {
					for (String v : entry.substring(eq + 1).split(",")) {
						values.add(v);
					}
				}
				entries.put(key, values);
			}
		}
	}

	public List<String> getMainKeys() {
		return new ArrayList<>(entries.keySet());
	}

	public List<String> getEntries(String mainKey) {
		List<String> l = entries.get(mainKey);
		return l == null ? new ArrayList<>() : new ArrayList<>(l);
	}

	public void setEntries(String mainKey, List<String> values) {
		entries.put(mainKey, new ArrayList<>(values));
	}

	public void removeEntries(List<?> mainKeys) {
		for (Object k : mainKeys) {
			entries.remove(String.valueOf(k));
		}
	}

	public String toPersistent() {
		StringBuilder sb = new StringBuilder();
		entries.forEach((k, v) -> {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(k).append('=').append(String.join(",", v));
		});
		return sb.toString();
	}
}

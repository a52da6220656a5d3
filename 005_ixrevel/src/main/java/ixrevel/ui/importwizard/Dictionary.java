package ixrevel.ui.importwizard;

import java.util.Map;

/**
 * A value mapping for the "Wörterbuch" transformation. The title also identifies it: profiles store
 * the title and load the dictionary again through {@link DictionaryLoader#doLoadDictionary(String)}.
 */
public class Dictionary<K, V> {

	private final String title;
	private final Map<K, V> map;

	public Dictionary(final String title, final Map<K, V> map) {
		this.title = title;
		this.map = map;
	}

	public String getTitle() {
		return title;
	}

	public Map<K, V> getMap() {
		return map;
	}
}

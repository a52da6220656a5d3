package ixrevel.ui.importwizard;

public interface DictionaryLoader<K, V> {

	/** @return the dictionary with that title, or null */
	Dictionary<K, V> doLoadDictionary(String dictionaryId);
}

// Stand-in for the longevitysoft android-xml-plist library, which no registry serves: a plist
// <dict>, keys in document order.
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict extends PListObject {
	private final Map<String, PListObject> configMap = new LinkedHashMap<String, PListObject>();

	public Dict() {
		super(null);
	}

	public void putConfig(String key, PListObject value) {
		configMap.put(key, value);
	}

	public Map<String, PListObject> getConfigMap() {
		return configMap;
	}

	public PListObject getConfiguration(String key) {
		return configMap.get(key);
	}
}

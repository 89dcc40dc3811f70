// Stand-in for the longevitysoft android-xml-plist library, which no registry serves: one plist
// element; scalars (string, integer, real, date, data, true, false) keep their text.
package com.longevitysoft.android.xml.plist.domain;

public class PListObject {
	private final String value;

	public PListObject(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

// Stand-in for the longevitysoft android-xml-plist library, which no registry serves: a plist
// <array>.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;

public class Array extends PListObject {
	private final ArrayList<PListObject> items = new ArrayList<PListObject>();

	public Array() {
		super(null);
	}

	public void add(PListObject item) {
		items.add(item);
	}

	public int size() {
		return items.size();
	}

	public PListObject get(int index) {
		return items.get(index);
	}
}

// Stand-in for the longevitysoft android-xml-plist library, which no registry serves: a parsed
// plist document.
package com.longevitysoft.android.xml.plist.domain;

public class PList {
	private PListObject root;

	public PListObject getRootElement() {
		return root;
	}

	public void setRootElement(PListObject root) {
		this.root = root;
	}
}

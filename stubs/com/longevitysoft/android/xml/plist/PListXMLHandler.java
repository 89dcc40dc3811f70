// Stand-in for the longevitysoft android-xml-plist library, which no registry serves: holds the
// PList that PListXMLParser builds.
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {
	final PList plist = new PList();

	public PList getPlist() {
		return plist;
	}
}

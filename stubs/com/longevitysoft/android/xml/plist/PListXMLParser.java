// Stand-in for the longevitysoft android-xml-plist library, which no registry serves: parses an
// Apple plist XML stream with the platform's XmlPullParser into the domain objects of its handler.
package com.longevitysoft.android.xml.plist;

import android.util.Xml;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class PListXMLParser {
	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	public PListXMLHandler getHandler() {
		return handler;
	}

	/** Malformed XML and a missing handler are reported as IllegalStateException. */
	public void parse(InputStream in) {
		if (handler == null) {
			throw new IllegalStateException("no handler set");
		}
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(in, null);
			int event = xpp.next();
			while (event != XmlPullParser.START_TAG || "plist".equals(xpp.getName())) {
				if (event == XmlPullParser.END_DOCUMENT) {
					return;
				}
				event = xpp.next();
			}
			handler.plist.setRootElement(readObject(xpp));
		} catch (XmlPullParserException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the element the parser stands on (a START_TAG) up to its END_TAG. */
	private static PListObject readObject(XmlPullParser xpp) throws XmlPullParserException, IOException {
		String tag = xpp.getName();
		if ("array".equals(tag)) {
			Array array = new Array();
			while (xpp.nextTag() == XmlPullParser.START_TAG) {
				array.add(readObject(xpp));
			}
			return array;
		}
		if ("dict".equals(tag)) {
			Dict dict = new Dict();
			while (xpp.nextTag() == XmlPullParser.START_TAG) {
				String key = xpp.nextText();
				xpp.nextTag();
				dict.putConfig(key, readObject(xpp));
			}
			return dict;
		}
		if ("true".equals(tag) || "false".equals(tag)) {
			xpp.nextTag();
			return new PListObject(tag);
		}
		return new PListObject(xpp.nextText().trim());
	}
}

package com.pelneren.tytraffic.xml;

import android.util.Log;
import android.util.Xml;

import com.pelneren.tytraffic.util.Berth;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parking reply: &lt;parkings&gt; with one &lt;parking&gt; a lot, whose children name, add
 * (address), level ("1" 满, "2" 紧张, "3" 空闲), type, x (latitude) and y (longitude) are text.
 */
public class BerthParser extends XMLParser<Berth> {

	public BerthParser(InputStream in) {
		super(in);
	}

	@Override
	public List<Berth> parse() {
		List<Berth> berths = new ArrayList<Berth>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// The encoding is given here, not read from the reply.
			parser.setInput(in, "UTF-8");
			Berth berth = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// Children outside a parking are skipped because berth is null there.
					if (tag.equals("parking")) {
						berth = new Berth();
					} else if (berth != null && tag.equals("name")) {
						berth.setName(parser.nextText());
					} else if (berth != null && tag.equals("add")) {
						berth.setAdd(parser.nextText());
					} else if (berth != null && tag.equals("level")) {
						berth.setLevel(parser.nextText());
					} else if (berth != null && tag.equals("type")) {
						berth.setType(parser.nextText());
					} else if (berth != null && tag.equals("x")) {
						// Empty or non-numeric x or y text makes parseFloat throw
						// NumberFormatException, which neither catch below takes.
						berth.setX(Float.parseFloat(parser.nextText()));
					} else if (berth != null && tag.equals("y")) {
						berth.setY(Float.parseFloat(parser.nextText()));
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("parking")) {
					// Added only at its closing tag; berth is cleared so children after it are
					// ignored.
					berths.add(berth);
					berth = null;
				}
			}
		} catch (XmlPullParserException e) {
			// A broken reply still returns the lots read before the break.
			Log.w("TYTRAFFIC", "parking reply broken: " + e);
		} catch (IOException e) {
			Log.w("TYTRAFFIC", "parking reply unreadable: " + e);
		}
		return berths;
	}
}

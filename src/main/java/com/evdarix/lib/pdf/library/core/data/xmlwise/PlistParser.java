package com.evdarix.lib.pdf.library.core.data.xmlwise;

import android.util.Base64;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads an XML property list. A dict becomes a Map, an array an ArrayList, integer an Integer,
 * real a Double, true/false a Boolean, string a String, date a Date and data a byte[].
 */
public class PlistParser {

	/**
	 * The root dict of the plist file at path.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> parse(final String path) throws XmlException {
		final XmlNode root = XmlUtils.parseRoot(new File(path));
		if (!"plist".equals(root.getName()) || root.size() != 1) {
			throw new XmlException("Not a plist: " + path);
		}
		final Object value = parseValue(root.getFirst());
		if (!(value instanceof Map)) {
			throw new XmlException("The root of " + path + " is not a dict");
		}
		return (Map<String, Object>) value;
	}

	private static Object parseValue(final XmlNode node) throws XmlException {
		final PlistType type;
		try {
			type = PlistType.valueOf(node.getName().toUpperCase(Locale.US));
		} catch (IllegalArgumentException e) {
			throw new XmlException("Unknown plist element <" + node.getName() + ">");
		}
		final String text = node.getText().trim();
		try {
			switch (type) {
				case INTEGER:
					return Integer.valueOf(text);
				case REAL:
					return Double.valueOf(text);
				case STRING:
					return node.getText();
				case TRUE:
					return Boolean.TRUE;
				case FALSE:
					return Boolean.FALSE;
				case DATE:
					final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					return format.parse(text);
				case DATA:
					return Base64.decode(text, Base64.DEFAULT);
				case ARRAY:
					final ArrayList<Object> list = new ArrayList<Object>();
					for (final XmlNode child : node) {
						list.add(parseValue(child));
					}
					return list;
				default:
					return parseDict(node);
			}
		} catch (XmlException e) {
			throw e;
		} catch (Exception e) {
			throw new XmlException("Bad value in <" + node.getName() + ">", e);
		}
	}

	/**
	 * Children alternate between a key and its value.
	 */
	private static Map<String, Object> parseDict(final XmlNode node) throws XmlException {
		final Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < node.size(); i += 2) {
			final XmlNode key = node.get(i);
			if (!"key".equals(key.getName()) || i + 1 >= node.size()) {
				throw new XmlException("Malformed dict");
			}
			map.put(key.getText(), parseValue(node.get(i + 1)));
		}
		return map;
	}
}

/*
 * Copies an element's DOM attributes into a name-to-value map and writes them back as XML
 * attribute text.
 */
package com.evdarix.lib.pdf.library.core.data.xmlwise;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The attributes of an element, by name.
 */
public class XmlAttributes extends HashMap<String, String> {

	public XmlAttributes(final Element e) {
		final NamedNodeMap map = e.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			final Node n = map.item(i);
			put(n.getNodeName(), n.getNodeValue());
		}
	}

	/**
	 * Each attribute as ` name="value"`, the value escaped.
	 */
	public String toXml() {
		final StringBuilder xml = new StringBuilder();
		for (final Map.Entry<String, String> entry : entrySet()) {
			// Values are escaped but names are not; order follows HashMap iteration, so attributes
			// need not come out in source order.
			xml.append(' ').append(entry.getKey()).append("=\"").append(XmlUtils.escape(entry.getValue())).append('"');
		}
		return xml.toString();
	}
}

/*
 * Checked exception for XML failures, built from a message, a cause, or both.
 */
package com.evdarix.lib.pdf.library.core.data.xmlwise;

public class XmlException extends Exception {

	public XmlException(final Throwable cause) {
		super(cause);
	}

	public XmlException(final String msg) {
		super(msg);
	}

	public XmlException(final String message, final Throwable cause) {
		super(message, cause);
	}

}

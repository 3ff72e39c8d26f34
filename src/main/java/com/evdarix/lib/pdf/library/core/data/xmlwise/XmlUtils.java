/*
 * Parses XML files into DOM documents and XmlNode trees, and escapes text for XML output.
 * parseDocument uses a non-validating, namespace-unaware builder whose entity resolver returns
 * empty input for every external reference. Parse failures other than IOException are wrapped in
 * XmlException, and both are rethrown through sneakyThrow, so callers receive checked exceptions
 * that no throws clause declares.
 */
package com.evdarix.lib.pdf.library.core.data.xmlwise;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtils {

    public static Document parseDocument(final File file) {
        return parseDocumentWithOptions(file, false, false);
    }

    public static Document parseDocumentWithOptions(final File file, final boolean validate, final boolean namespaceAware) {
        try {
            final Document doc;
            try {
                final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                dbFactory.setValidating(validate);
                dbFactory.setNamespaceAware(namespaceAware);
                final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                // Never fetch external DTDs or entities referenced by the document
                dBuilder.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(final String publicId, final String systemId) {
                        // Each external entity or DTD reference therefore reads as empty text.
                        return new InputSource(new StringReader(""));
                    }
                });
                doc = dBuilder.parse(file);
            } catch (final IOException e) {
                throw e;
            } catch (final Exception e) {
                throw new XmlException(e);
            }
            return doc;
        } catch (final Throwable t) {
            // The throw keyword tells the compiler this path never returns; sneakyThrow itself
            // throws before returning.
            throw XmlUtils.<RuntimeException>sneakyThrow(t);
        }
    }

    public static String escape(final String s) {
        final int len = s.length();

        // Empty input returns at once without allocating a builder.
        if (len == 0) {
            return "";
        }

        // Sized to the input and grown by each escaped character, so a<b becomes a&lt;b.
        final StringBuilder sb = new StringBuilder(len);

        for (int i = 0; i < len; i++) {
            final char ch = s.charAt(i);
            switch (ch) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }

    public static XmlNode parseRoot(final File file) {
        return new XmlNode(parseDocument(file).getDocumentElement());
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        // T is erased at runtime, so the cast checks nothing and the original exception is thrown
        // as is; the caller picks RuntimeException so nothing needs declaring.
        throw (T) t;
    }

}

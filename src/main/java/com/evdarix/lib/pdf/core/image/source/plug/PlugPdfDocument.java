/*
 * Holds a PlugPDF document loaded from a stream. accept must succeed before getDocument or
 * getPageSize return anything useful, since both read the field that accept sets.
 */
package com.evdarix.lib.pdf.core.image.source.plug;

import android.graphics.PointF;

import com.epapyrus.plugpdf.core.PDFDocument;
import com.evdarix.lib.pdf.library.core.image.core.ImageConsumer;
import com.evdarix.foundation.lib.org.apache.commons.compress.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PlugPdfDocument implements ImageConsumer<PointF, InputStream, PDFDocument> {
    private PDFDocument document;

    public PDFDocument getDocument() {
        return document;
    }

    @Override
    public void accept(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole stream is buffered in memory because the document is built from a byte
            // array and its length.
            IOUtils.copy(inputStream, out);
            byte[] buffer = out.toByteArray();
            document = new PDFDocument(buffer, buffer.length, "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public PointF getPageSize(int indexPage) {
        return document.getPageSize(indexPage);
    }
}

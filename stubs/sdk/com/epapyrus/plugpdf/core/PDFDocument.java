package com.epapyrus.plugpdf.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the document of the commercial PlugPDF SDK (not available here). It reads the page
 * objects of an uncompressed PDF (page count and the media box of each page, else the first media
 * box of the file) and draws each page as a plain white sheet.
 */
public class PDFDocument {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    private final List<PointF> pageSizes = new ArrayList<>();

    public PDFDocument(byte[] data, int length, String password) {
        String text = new String(data, 0, length, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new PlugPDFException("not a PDF document");
        }
        Matcher any = MEDIA_BOX.matcher(text);
        PointF fallback = any.find() ? size(any) : null;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            int start = text.lastIndexOf(" obj", page.start());
            int end = text.indexOf("endobj", page.end());
            Matcher box = MEDIA_BOX.matcher(text.substring(Math.max(start, 0), end < 0 ? text.length() : end));
            PointF size = box.find() ? size(box) : fallback;
            if (size == null) {
                throw new PlugPDFException("page without media box");
            }
            pageSizes.add(size);
        }
        if (pageSizes.isEmpty()) {
            throw new PlugPDFException("no pages");
        }
    }

    private static PointF size(Matcher box) {
        float x0 = Float.parseFloat(box.group(1));
        float y0 = Float.parseFloat(box.group(2));
        return new PointF(Float.parseFloat(box.group(3)) - x0, Float.parseFloat(box.group(4)) - y0);
    }

    /**
     * Size in points of the page pageIndex (0-based).
     */
    public PointF getPageSize(int pageIndex) {
        return new PointF(pageSizes.get(pageIndex).x, pageSizes.get(pageIndex).y);
    }

    /**
     * Draws the window (offsetX, offsetY, tileWidth x tileHeight) of the page drawn at
     * pageWidth x pageHeight into target.
     */
    public void drawPage(int pageIndex, Bitmap target, int pageWidth, int pageHeight, int offsetX, int offsetY,
                         int tileWidth, int tileHeight) {
        Canvas canvas = new Canvas(target);
        canvas.clipRect(0, 0, tileWidth, tileHeight);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(-offsetX, -offsetY, pageWidth - offsetX, pageHeight - offsetY, paint);
    }
}

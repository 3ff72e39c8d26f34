package com.gartatia.stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Builds an issue's release, as the content host delivers it: a gzip'd tar of the release folder
 * of the data (manifest.xml, the product folder with material.xml, the PDF, summary and page
 * boxes), with the issue's title and date put into its text files and the page pictures that
 * material.xml names drawn at build time.
 */
class ReleaseArchive {

    private static final Pattern PICTURE = Pattern.compile("<(thumbnail|ldpage)\\b[^>]*\\bsrc=\"([^\"#]+\\.png)\"");
    private static final Map<String, Integer> sSizes = new ConcurrentHashMap<>();

    static int size(String issueMid) throws Exception {
        Integer size = sSizes.get(issueMid);
        if (size == null) {
            size = build(issueMid).length;
        }
        return size;
    }

    static byte[] build(String issueMid) throws Exception {
        JSONObject[] found = IssueApi.findIssue(issueMid);
        JSONObject issue = found[0];
        String version = issue.optString("version", found[1] == null ? null : found[1].getString("version"));
        Map<String, byte[]> entries = new LinkedHashMap<>();
        File root = new File(StubServer.dataDir(), "release");
        add(entries, root, "", IssueApi.versionTitle(version), issue.getString("date"));
        for (String name : entries.keySet().toArray(new String[0])) {
            if (name.endsWith("/material.xml")) {
                String product = name.substring(0, name.length() - "material.xml".length());
                Matcher m = PICTURE.matcher(new String(entries.get(name), StandardCharsets.UTF_8));
                while (m.find()) {
                    int width = "thumbnail".equals(m.group(1)) ? 120 : 298;
                    put(entries, product + m.group(2), StubServer.png(issueMid + m.group(2), width, width * 842 / 595));
                }
            }
        }
        long mtime = java.time.LocalDate.parse(issue.getString("date")).toEpochDay() * 86400;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                gzip.write(header(entry.getKey(), entry.getValue(), mtime));
                if (entry.getValue() != null) {
                    gzip.write(entry.getValue());
                    gzip.write(new byte[(512 - entry.getValue().length % 512) % 512]);
                }
            }
            gzip.write(new byte[1024]);
        }
        sSizes.put(issueMid, bytes.size());
        return bytes.toByteArray();
    }

    private static void add(Map<String, byte[]> entries, File dir, String prefix, String title, String date) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                add(entries, file, prefix + file.getName() + "/", title, date);
            } else {
                byte[] data = Files.readAllBytes(file.toPath());
                if (file.getName().matches(".*\\.(xml|plist|html)")) {
                    data = new String(data, StandardCharsets.UTF_8).replace("{{title}}", title).replace("{{date}}", date)
                            .getBytes(StandardCharsets.UTF_8);
                }
                put(entries, prefix + file.getName(), data);
            }
        }
    }

    /** A file entry, after an entry for each folder above it (the reader's unpacking makes no folders for files). */
    private static void put(Map<String, byte[]> entries, String name, byte[] data) {
        for (int slash = name.indexOf('/'); slash >= 0; slash = name.indexOf('/', slash + 1)) {
            entries.putIfAbsent(name.substring(0, slash + 1), null);
        }
        entries.put(name, data);
    }

    /** A ustar header; a null body makes a folder entry. */
    private static byte[] header(String name, byte[] data, long mtime) {
        byte[] header = new byte[512];
        field(header, 0, 100, name);
        field(header, 100, 8, data == null ? "0000755" : "0000644");
        field(header, 108, 8, "0000000");
        field(header, 116, 8, "0000000");
        field(header, 124, 12, String.format("%011o", data == null ? 0 : data.length));
        field(header, 136, 12, String.format("%011o", mtime));
        Arrays.fill(header, 148, 156, (byte) ' ');
        header[156] = (byte) (data == null ? '5' : '0');
        field(header, 257, 6, "ustar");
        field(header, 263, 2, "00");
        int sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        field(header, 148, 6, String.format("%06o", sum));
        header[154] = 0;
        return header;
    }

    private static void field(byte[] header, int offset, int length, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > length) {
            throw new IllegalArgumentException("too long for a tar header: " + value);
        }
        System.arraycopy(bytes, 0, header, offset, bytes.length);
    }
}

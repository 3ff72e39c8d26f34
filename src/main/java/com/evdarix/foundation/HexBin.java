/*
 * Converts between byte arrays and hex strings of two characters per byte, e.g. {0x0A, 0xFF}
 * encodes to "0AFF" and decodes back.
 */
package com.evdarix.foundation;

import java.io.ByteArrayOutputStream;

public class HexBin {
    public static String encode(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (int i=0; i< data.length; i++) {
            builder.append(zeroPad(Integer.toHexString(0xff & data[i]).toUpperCase()));
        }

        return builder.toString();
    }

    public static byte[] decode(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Steps two characters at a time; an odd-length string or a non-hex pair throws from
        // substring or parseInt.
        for (int i=0; i< data.length(); i+=2) {
            int value = Integer.parseInt(data.substring(i, i+2), 16);
            out.write(value);
        }

        return out.toByteArray();
    }

    private static String zeroPad(String s){
        if (s.length() == 1){
            return "0" + s;
        }

        return s;
    }
}

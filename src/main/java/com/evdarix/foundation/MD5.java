/*
 * Hashes a string with MD5, using the platform default charset for its bytes, and returns the hex
 * digits of each digest byte in order.
 */
package com.evdarix.foundation;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static String encode(String s) {
        String hashword = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(s.getBytes());
            byte digestbytes[] = md5.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<digestbytes.length;i++) {
                hashword = Integer.toHexString(0xFF & digestbytes[i]);
                hexString.append(hashword);
            }
            hashword = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns an empty string when no MD5 implementation is available.
            hashword = "";
        }
        return hashword;
    }
}

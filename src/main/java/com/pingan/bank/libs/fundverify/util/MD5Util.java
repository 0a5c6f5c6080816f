/*
 * Computes MD5 digests as lower-case hex; getMD5String wraps a string's UTF-8 bytes in a stream
 * for getFileMD5String, which reads 1024 bytes at a time.
 */
package com.pingan.bank.libs.fundverify.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * MD5 of the string's UTF-8 bytes, as lower-case hex.
     */
    public static String getMD5String(String s) {
        try {
            return getFileMD5String(new ByteArrayInputStream(s.getBytes("UTF-8")));
        } catch (IOException e) {
            // Null when MD5 or UTF-8 is unavailable, since the stream method reports a missing
            // algorithm as an IOException.
            return null;
        }
    }

    /**
     * MD5 of everything the stream holds, as lower-case hex; the stream is closed.
     */
    public static String getFileMD5String(InputStream in) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // Masking with 0xff gives two digits per byte, e.g. -1 becomes "ff" and 10 becomes
            // "0a"; the 16 digest bytes make 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

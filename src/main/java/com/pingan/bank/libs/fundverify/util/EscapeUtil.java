/*
 * Decodes JavaScript-style percent escapes in a string, leaving any sequence that does not parse
 * as hex untouched.
 */
package com.pingan.bank.libs.fundverify.util;

public class EscapeUtil {

    /**
     * JavaScript unescape: %XX and %uXXXX become their characters; anything else stays.
     */
    public static String unescape(String src) {
        StringBuilder sb = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            try {
                // The four-digit %u form is tried first; a parse failure there jumps straight to
                // the catch, so the two-digit form is never tried for that '%'.
                if (c == '%' && i + 5 < src.length() && src.charAt(i + 1) == 'u') {
                    sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                }
                if (c == '%' && i + 2 < src.length()) {
                    // Example: in "a%41b" the '%' at index 1 reads "41", appends 'A' and moves to
                    // index 4, giving "aAb".
                    sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
                    i += 3;
                    continue;
                }
            } catch (NumberFormatException e) {
                // not an escape: kept as it is
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}

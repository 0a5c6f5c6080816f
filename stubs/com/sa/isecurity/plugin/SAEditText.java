/*
 * Stand-in for the SA security plug-in's password field, which can't be had here: a plain
 * EditText. verify() checks the entry against the attributes; getMeasureValue() and
 * getPinValue(key) give SHA-256 digests of it, never the plain text.
 */
package com.sa.isecurity.plugin;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SAEditText extends EditText {

    private SAEditTextAttrSet attrs = new SAEditTextAttrSet();
    private String modulus = "";

    public SAEditText(Context context) {
        super(context);
    }

    public SAEditText(Context context, AttributeSet set) {
        super(context, set);
    }

    public void initialize(SAEditTextAttrSet attrs) {
        this.attrs = attrs;
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(attrs.maxLength)});
    }

    public void publicKeyModulus(String modulus) {
        this.modulus = modulus;
    }

    public void setAlgorithmCode(String code) {
    }

    /**
     * -1 empty, -2 shorter than minLength, -3 a character other than printable ASCII, else 0.
     */
    public int verify() {
        String text = getText().toString();
        if (text.isEmpty()) {
            return -1;
        }
        if (text.length() < attrs.minLength) {
            return -2;
        }
        for (char c : text.toCharArray()) {
            if (c < '!' || c > '~') {
                return -3;
            }
        }
        return 0;
    }

    public String getMeasureValue() {
        return digest(getText().toString());
    }

    /**
     * The entry bound to the key and the public key; empty when there is no entry.
     */
    public String getPinValue(String key) {
        String text = getText().toString();
        return text.isEmpty() ? "" : digest(modulus + key + text);
    }

    public void clear() {
        setText("");
    }

    private static String digest(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

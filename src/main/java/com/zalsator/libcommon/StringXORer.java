/*
 * Reversibly encodes strings by XORing their bytes with a repeating key and wrapping the result in
 * Base64. Decode reverses the steps, and both directions use the platform default charset.
 */
package com.zalsator.libcommon;

import net.iharder.Base64;

import java.io.IOException;

public class StringXORer {
    public static String encode(String s, String key) {
        return base64Encode(xorWithKey(s.getBytes(), key.getBytes()));
    }

    public static String decode(String s, String key) {
        return new String(xorWithKey(base64Decode(s), key.getBytes()));
    }

    private static byte[] xorWithKey(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            // The key repeats: with a 3-byte key, byte 3 uses key[0] again.
            out[i] = (byte) (a[i] ^ key[i%key.length]);
        }
        return out;
    }

    private static byte[] base64Decode(String s) {
        try {
            return Base64.decode(s);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String base64Encode(byte[] bytes) {
        // Strips whitespace such as line breaks so the result is one line.
        return Base64.encodeBytes(bytes).replaceAll("\\s","");
    }
}

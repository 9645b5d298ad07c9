package com.zalsator.utils;

/**
 * Stand-in: the maker's decryption of hidden app data and settings is not part of this project.
 * It decodes nothing; such data is refused, and plain JSON is the form that works.
 */
public class EConstants {
    public static final String APP_DATA_ENCRYPTION_KEY_MIDDLE = "";
    public static final String STRING_DATA_ENCRYPTION_KEY_MIDDLE = "";

    public static String java_aes_decrypt(String data, String key, String iv) throws Exception {
        throw new Exception("Hidden data is not supported by this build");
    }
}

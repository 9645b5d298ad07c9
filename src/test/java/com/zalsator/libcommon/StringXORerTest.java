/*
 * Checks that StringXORer.encode changes the text and that decode with the same key gives it back.
 */
package com.zalsator.libcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringXORerTest {
    @Test
    public void encodeThenDecodeGivesTheTextBack() {
        // A round trip with the key "key" must restore "promo text" exactly.
        String encoded = StringXORer.encode("promo text", "key");
        assertNotEquals("promo text", encoded);
        assertEquals("promo text", StringXORer.decode(encoded, "key"));
        assertEquals("cHJvbW8=", StringXORer.encode("promo", "\0"));
    }
}

/*
 * Turns text into UTF-8 bytes; a null text throws NullPointerException.
 */
package com.prilaren.utils;

import java.nio.charset.StandardCharsets;

public class TextEncoder {

    /** The text's UTF-8 bytes. */
    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}

package com.veltevio.cloudmachine.codec;

/**
 * Where the native bridge (shadow ImmutableInterface) reads its hidden strings. Its source keeps only
 * empty placeholders; they are handed back as they are, and nothing is decoded.
 */
public class StringDecoder {

    public static String decode(String text) {
        return text;
    }
}

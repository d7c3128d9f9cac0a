package com.veltevio.cloudmachine.runtime;

/**
 * The name part of the native bridge's library when no name file is found (shadow
 * ImmutableInterface). The library is not part of this app, so no name is known.
 */
public class LibraryNameProvider {

    public static String getDefaultSoName() {
        return "";
    }
}

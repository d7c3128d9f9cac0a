/*
 * Builds once, when the class loads, the FileProvider authority by appending ".fileprovider" to
 * the app's package name.
 */
package com.veltevio.cloudmachine.config3;

import java.util.Locale;

import com.veltevio.cloudmachine.util.AppContext;

public class FileProviderAuthority {
    public static String fileProviderAuthority = String.format(Locale.ENGLISH, "%s.fileprovider", new Object[]{AppContext.getContext().getPackageName()});
}

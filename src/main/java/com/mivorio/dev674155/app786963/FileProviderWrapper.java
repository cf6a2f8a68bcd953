/*
 * Subclass of the support-library FileProvider that adds no behavior of its own.
 */
package com.mivorio.dev674155.app786963;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}

package com.mivorio.dev750372.app905565;

import android.support.v4.content.FileProvider;

/**
 * Extends the support {@link FileProvider} without changes.
 */
public class FileProviderWrapper extends FileProvider {
}

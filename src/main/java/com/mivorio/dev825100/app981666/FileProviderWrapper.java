/*
 * Behaves exactly as FileProvider under its own class name.
 */
package com.mivorio.dev825100.app981666;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}

/*
 * Subclass of the support library's FileProvider that adds no behaviour of its own.
 */
package com.myapp.New.York.City.Hd.Wallpapers;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}

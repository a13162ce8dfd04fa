/*
 * Subclass of the AndroidX FileProvider that adds no behaviour of its own.
 */
package com.obrolor.atdapplication.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

/*
 * Pairs a file with its modification time, read once at construction. compareTo reverses the usual
 * order, so sorting puts the newest file first.
 */
package com.obrolor.atdapplication.util;

import java.io.File;

public class FilePair implements Comparable<FilePair> {

    public final File f;
    public long t;

    public FilePair(File file) {
        this.f = file;
        this.t = file.lastModified();
    }

    @Override
    public int compareTo(FilePair filePair) {
        return Long.compare( filePair.t, this.t);
    }
}

/*
 * Pairs a file name with its bytes, as the tasks pass them around.
 */
package com.caldefen.android;

public final class FileEntry {
    public String name;

    public byte[] data;

    public FileEntry(final String name, final byte[] data) {
        this.name = name;
        this.data = data;
    }
}

/*
 * Parses URIs in the cdvfile scheme into a filesystem name and a path within that filesystem, and
 * keeps the original Uri so that toString returns it unchanged. Both parse overloads return null
 * for any other scheme, for an empty path, or for a path with no second slash.
 */
package vkey.android.cordova.file;

import android.net.Uri;

public class LocalFilesystemURL {
    public static final String FILESYSTEM_PROTOCOL = "cdvfile";
    public final Uri uri;
    public final String fsName;
    public final String path;
    public final boolean isDirectory;

    public LocalFilesystemURL(Uri uri, String fsName, String fsPath, boolean isDirectory) {
        this.uri = uri;
        this.fsName = fsName;
        this.path = fsPath;
        this.isDirectory = isDirectory;
    }

    public static LocalFilesystemURL parse(Uri uri) {
        if (FILESYSTEM_PROTOCOL.equals(uri.getScheme())) {
            String pathWithFs = uri.getPath();
            int pathLength = pathWithFs.length();
            if (pathLength >= 1) {
                // The search starts at index 1, skipping the leading slash. For the path
                // "/persistent/a/b/", the slash at index 11 gives fsName "persistent" and fsPath
                // "/a/b/".
                int secondSlashIndex = pathWithFs.indexOf('/', 1);
                if (secondSlashIndex < 0) {
                    return null;
                }
                String fsName = pathWithFs.substring(1, secondSlashIndex);
                String fsPath = pathWithFs.substring(secondSlashIndex);
                // fsPath always begins with the found slash, so it is never empty and this index
                // is valid. A trailing slash marks a directory.
                boolean isDirectory = fsPath.charAt(fsPath.length() - 1) == '/';
                return new LocalFilesystemURL(uri, fsName, fsPath, isDirectory);
            }
        }
        return null;
    }

    public static LocalFilesystemURL parse(String url) {
        return parse(Uri.parse(url));
    }

    @Override
    public String toString() {
        return this.uri.toString();
    }
}

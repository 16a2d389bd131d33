/*
 * Stand-in for the checks the runtime-security engine's native library does for the threat
 * scanners (com.caldefen.android.internal.vguard.engine.NativeThreatsChecker) and for
 * FuncPtrCheck's native method. The file checks are done on this machine's file system.
 */
package com.caldefen.android.internal.vguard.engine;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeThreatsChecker {
	/** Directories searched for set-user-ID and set-group-ID files. */
	public static String[] binaryDirectories = {"/system/bin", "/system/xbin", "/sbin", "/vendor/bin"};
	/** Socket tables read for listening ports. */
	public static String[] socketTables = {"/proc/net/tcp", "/proc/net/tcp6", "/proc/net/udp", "/proc/net/udp6"};

	/** Whether any of the first count paths exists. */
	public boolean checkForSuFilesNative(String[] paths, int count) {
		for (int i = 0; i < count && i < paths.length; i++) {
			if (paths[i] != null && new File(paths[i]).exists()) {
				return true;
			}
		}
		return false;
	}

	/** The files of binaryDirectories with the set-user-ID or set-group-ID bit; null when none. */
	public String[] findSuidSgidFiles() {
		List<String> found = new ArrayList<>();
		for (String dir : binaryDirectories) {
			File[] files = new File(dir).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				try {
					if (((Integer) Files.getAttribute(file.toPath(), "unix:mode") & 06000) != 0) {
						found.add(file.getPath());
					}
				} catch (Exception e) {
					// unreadable: not counted
				}
			}
		}
		return found.isEmpty() ? null : found.toArray(new String[0]);
	}

	/**
	 * The sockets listening in the app's uid, one "protocol port address" line each; null when
	 * the tables cannot be read.
	 */
	public String listPortUsing(Context context) {
		int uid = context.getApplicationInfo().uid;
		StringBuilder out = new StringBuilder();
		boolean read = false;
		for (String table : socketTables) {
			String protocol = table.substring(table.lastIndexOf('/') + 1);
			try (BufferedReader reader = new BufferedReader(new FileReader(table))) {
				read = true;
				reader.readLine();
				for (String line; (line = reader.readLine()) != null; ) {
					String[] fields = line.trim().split("\\s+");
					if (fields.length > 7 && (protocol.startsWith("tcp") ? "0A" : "07").equals(fields[3]) && Integer.parseInt(fields[7]) == uid) {
						String[] local = fields[1].split(":");
						out.append(protocol).append(' ').append(Integer.parseInt(local[1], 16)).append(' ').append(local[0]).append('\n');
					}
				}
			} catch (Exception e) {
				// table missing: skipped
			}
		}
		return read ? out.toString() : null;
	}

	/**
	 * Writes the app's optimised code (the APK's classes.dex) to outPath: 0 when written, -1 when
	 * not.
	 */
	public int dexOptFunction(String apkPath, String outPath) {
		try (ZipFile apk = new ZipFile(apkPath)) {
			ZipEntry dex = apk.getEntry("classes.dex");
			if (dex == null) {
				return -1;
			}
			try (InputStream in = apk.getInputStream(dex); OutputStream out = new FileOutputStream(outPath)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * FuncPtrCheck's native check of the engine's function pointers. The engine has no native
	 * functions on this machine, so no pointer can be redirected and entries stays as it is.
	 */
	public static void validateFunctionPointer(List entries) {
	}
}

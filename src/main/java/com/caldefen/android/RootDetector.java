/*
 * Decides whether the device looks rooted by running eight independent probes and, if any of them
 * hits, returning one ThreatInfo from scan(). Every path, package name, command and delimiter is
 * built at class initialisation by decode from encodedTable. Static initialisers run in source
 * order, so encodedTable and driver must stay declared above the arrays that decode them. The
 * constructor fixes the four working lists once, taking either the static defaults or their union
 * with DetectionConfig lists, and the probes only read them.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;
import com.caldefen.android.internal.vguard.util.Utility;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public final class RootDetector
  implements ThreatCheck
{
	public Context context;
	/**
	 * May be null, in which case checkSuFilesNative reports false without calling native code.
	 */
	public NativeThreatsChecker nativeChecker;
	public DetectionConfig config;
	/**
	 * These four lists are never null after construction: each is either the shared static array
	 * itself or a fresh merged array.
	 */
	public String[] rootAppPackages;
	public String[] rootFilePathList;
	public String[] suFilePathList;
	public String[] rootDirectoryList;
	
	/**
	 * Entries serve two roles: decode walks them as difference streams starting at offset + 4, and
	 * single entries are read directly as decode arguments, so editing any value changes several
	 * decoded strings at once.
	 */
	public static final byte encodedTable[] = new byte[] {
			    27,-118,-65,-38,-68,-6,6,-1,15,-8,62,-73,22,-7,-5,63,-3,-53,3,-19,19,50,-68,-2,-52,2,-2,
				-5,3,54,-68,-2,-6,65,-57,-2,-11,12,-13,19,52,-58,-13,2,8,-14,21,-3,57,-63,12,-6,-2,-10,8,
				-12,2,63,-75,20,-7,0,-3,-8,18,-14,69,-69,-2,-68,-6,6,-1,15,-8,62,-51,-7,-5,63,-68,-2,-54,
				-15,17,-80,15,-19,12,72,-73,-10,83,-77,-2,-6,7,-6,15,1,68,-87,14,-11,12,72,-82,-5,87,-80,
				11,-13,5,4,-10,0,10,-6,1,-5,82,1,-2,-6,7,-6,34,-19,4,-3,-1,-13,56,-53,3,-19,19,50,-61,-3,
				12,2,-11,61,-51,-7,-5,63,-68,17,-7,-5,63,-68,-6,6,-1,15,-8,62,-73,22,-7,-5,-34,5,11,-13,
				31,-2,18,-37,3,2,-8,-5,3,2,-8,24,-34,48,-51,15,-10,-1,1,71,12,-83,-2,85,-70,-9,-6,7,10,54,
				0,-16,71,-53,-5,7,-8,-5,8,-3,-9,13,55,-69,-2,5,11,-13,-1,-2,-68,-6,6,-1,15,-8,62,-50,-15,
				0,65,-54,-16,71,-53,-5,7,-8,-5,8,-3,-9,13,56,-70,-2,5,11,-13,-1,-2,72,-4,3,-51,-15,5,16,2,
				-13,78,-76,7,-17,17,-7,76,-17,-9,26,-51,-34,5,11,-13,31,-2,18,-37,3,2,-8,27,17,-51,-34,5,
				11,-13,31,-2,53,-67,-5,3,2,-8,75,-68,-17,3,17,-19,11,-6,1,51,27,-53,-1,-17,71,-68,-2,-12,
				2,63,-64,-1,-4,11,-13,15,-9,-6,71,-51,-13,10,-14,3,6,5,54,-69,-2,71,-55,-7,3,-11,15,3,-4,
				-8,-2,1,-5,-2,59,-51,-2,-6,7,-6,58,-51,12,-18,-1,15,-13,-12,2,63,-70,12,-1,-9,14,-12
				,15,-17,-2,-5,75,-69,-2,5,11,-13,-3,2,14,-13,-68,-6,6,-1,15,-8,62,-51,-7,-5,63,-68,-6,6,
				-1,15,-8,62,-68,15,53,-73,22,-7,-5,63,-68,-2,-68,-6,6,-1,15,-8,62,-73,22,-7,-5,63,-68,-2,
				-68,-6,6,-1,15,-8,62,-51,-7,-5,-2,-6,7,-6,-68,-6,6,-1,15,-8,62,-51,-7,-5,63,1,-55,-19,4,
				69,-68,-2,-68,-6,6,-1,15,-8,62,-51,-7,-5,63,-72,15,-1,6,-5,-68,17,-7,-5,-68,-6,6,-1,15,-8,
				62,-51,-7,-5,63,-55,5,-8,-3,-7,18,-5,1,54,-68,-6,6,-1,15,-8,62,-70,2,1,67,-72,18,56,-65,9,
				0,1,55,-69,3,0,-5,69,-68,-2,-68,-6,6,-1,15,-8,62,-68,15,53,-73,22,-7,-5,63,-5,3,2,-8,37,-41,
				-3,32,-29,0,-5,38,-19,-19,11,-13,17,56,-5,-53,3,-19,19,50,-61,-3,12,2,-11,61,-51,-7,-5,63,-68,
				-2,-68,-2,-6,65,-57,-2,-11,12,-13,19,52,-72,0,20,48,2,-6,6,2,-63,12,-6,-2,-10,8,7,-18,47,-29,-4,
				-8,-2,1,27,-34,3,-4,-8,-2,1,-5,-2,-68,-6,6,-1,15,-8,62,-51,-7,-5,63,-55,5,-8,-3,-7,18,-5,1,54,-68,
				-2,-71,17,-9,10,-11,-3,67,-51,-7,-5,-2,27,-68,-6,6,-1,15,-8,62,-51,-7,-5,63,1,-55,-19,4,69,-12,2,
				63,-64,-1,-4,11,-13,15,-9,-6,71,-51,-13,10,-14,3,6,5,54,-69,-2,-53,3,-19,19,50,-61,-3,12,2,-11,61,
				-53,3,-19,19,50,-61,-3,12,2,-11,61,-73,22,-7,-5,63,-12,2,63,-70,5,-1,6,-5,7,-6,-9,2,71,-63,12,-6,
				-2,-10,8,-62,12,-6,-2,-10,8,60,-65,8,0,-62,12,-6,-2,-10,8,-68,-2,70,-51,-7,-5,63,-68,-2,-53,3,-19,
				19,50,-61,-3,12,2,-11,61,-73,22,-7,-5,63,-68,-2,-68,17,-7,-5,63,-68,-2,-68,-6,6,-1,15,-8,62,-70,2,
				1,67,-72,18,56,-65,9,0,1,55,-69,3,0,-5,69,-53,3,-19,19,50,-61,-3,12,2,-11,61,-68,-2,-68,-6,6,-1,15,
				-8,62,-68,17,-7,-5,-53,3,-19,19,50,-50,-15,0,65,-54,-16,71,-53,-5,7,-8,-5,8,-3,-9,13,56,-70,-2,5,11,
				-13,-1,-2,72,-4,3,-51,-15,5,-12,2,63,-61,-4,-6,2,11,-1,-2,7,-17,1,0,19,51,-69,-2,5,11,-13,-3,2,14,-13,-68,
				-6,6,-1,15,-8
			};
	
	/**
	 * This is public and mutable, and its masked values (driver & 173, driver & 459) are decode
	 * arguments, so reassigning it changes the strings decoded after that point.
	 */
	public static int driver = 118;
	
	/**
	 * Despite its name, the constructor uses this array as the default rootAppPackages list, which
	 * scan passes to Utility.isAnyPackageInstalled.
	 */
	public static final String[] suBinaryPaths  = new String[] {
    		decode(662, encodedTable[8], 89),
    		decode(308, encodedTable[512], encodedTable[512] | 80),
    		decode(195, encodedTable[64], encodedTable[64] | 73),
    		decode(863, encodedTable[37], 89),
    		decode(356, encodedTable[102], 89),
    		decode(encodedTable[304], encodedTable[179] - 1, 89),
    		decode(711, encodedTable[64], 89),
    		decode(encodedTable[0] + 1, encodedTable[102], encodedTable[102] | 81),
    		decode(572, encodedTable[102], encodedTable[102] | 81)
	};
	
	public static final String[] rootFilePaths = new String[] {
			decode(828, encodedTable[25], encodedTable[542]),
			decode(214, encodedTable[61], encodedTable[542])
    };
	
	/**
	 * Entries are prefixes: hasSuFileInPaths and checkSuFilesNative append a decoded suffix
	 * directly, with no separator added, so each entry must already end where the suffix should
	 * begin.
	 */
	public static final String[] suFilePaths = new String[] {
		decode(684, encodedTable[267], encodedTable[542]),
		decode(129, encodedTable[12], encodedTable[542]),
		decode(695, encodedTable[46], encodedTable[542]),
		decode(144, encodedTable[545], encodedTable[542]),
		decode(379, encodedTable[267], encodedTable[542]),
		decode(646, encodedTable[46], encodedTable[542]),
		decode(473, encodedTable[84], encodedTable[542]),
		decode(519, encodedTable[12], encodedTable[542]),
		decode(780, encodedTable[209], encodedTable[542]),
		decode(encodedTable[61], encodedTable[61] | 25, encodedTable[542]),
		decode(730, encodedTable[0], encodedTable[542]),
		decode(encodedTable[59], -encodedTable[546], encodedTable[542]),
		decode(553, encodedTable[59], encodedTable[542]),
		decode(804, encodedTable[179], encodedTable[542]),
		decode(755, encodedTable[20], encodedTable[542]),
		decode(encodedTable[209], encodedTable[168] - 1, encodedTable[542]),
		decode(612, encodedTable[8], encodedTable[542]),
		decode(435, encodedTable[20], encodedTable[542]),
		decode(746, encodedTable[0] + 1, encodedTable[542]),
		decode(773, encodedTable[168] - 1, encodedTable[542]),
		decode(302, encodedTable[168], encodedTable[542]),
		decode(407, 23, encodedTable[542]),
		decode(493, encodedTable[110], encodedTable[542]),
		decode(390, encodedTable[59], encodedTable[542]),
		decode(encodedTable[33], encodedTable[179], encodedTable[542])
	};
	
	public static final String[] rootDirectories = new String[] {
			decode(570, encodedTable[126] + 1, encodedTable[542]),
			decode(740, encodedTable[168], encodedTable[542])
	};
	
	/**
	 * Not final; checkSuspiciousPackages compares these case-insensitively against the second
	 * field of each line from readProcessLines.
	 */
	public static String[] suspiciousPackages  = new String[] {
			decode(888, encodedTable[168], encodedTable[542]),
			decode(421, encodedTable[0], encodedTable[542]),
			decode(817, encodedTable[267], encodedTable[542]),
			decode(149, encodedTable[267], encodedTable[542]),
			decode(634, encodedTable[0], encodedTable[542]),
			decode(469, encodedTable[126] - 1, encodedTable[542]),
			decode(encodedTable[258], encodedTable[126], encodedTable[542])
	};
	
	// Each output byte is the previous one minus the next table entry.
	public static String decode(int offset, int number, int retValRequired) {
	    // The result length is 38 - number, the first byte comes from retValRequired, and table
	    // entries are read from offset + 4 onward, using len - 1 of them. For example, number 35,
	    // retValRequired 90 and entries 3, -2 give bytes 100, 97, 99.
	    byte[] table = encodedTable;
	    // number must be below 38, otherwise len is zero or negative and the array allocation or
	    // first store throws.
	    int len = 38 - number;
	    int tableIndex = offset + 4;
	    int i = 0;
	    // Only the low 8 bits are kept, so retValRequired 250 gives (260 & 0xFF) = 4 as the first
	    // byte.
	    byte encoded = (byte) ((retValRequired + 10) & 0xFF);
	    byte[] b = new byte[len];
	    while (true) {
	        b[i++] = encoded;

	        if (i == len) {
	            // The two-argument String constructor maps each byte to a char from 0 to 255 with
	            // a zero high byte. intern() makes repeated decodes of the same arguments return
	            // one shared instance.
	            return new String(b,0).intern();
	        }
	        encoded = (byte) ((encoded - table[tableIndex++]) & 0xFF);
	    }
	}
	
	/**
	 * With a null config, the instance lists alias the public static arrays rather than copies.
	 */
	public RootDetector(Context ctx, DetectionConfig config, NativeThreatsChecker nativeChecker)
	{
		this.context = ctx;
		this.nativeChecker = nativeChecker;
		this.config = config;
		// Each config list may be null or empty; mergeWithDefaults then falls back to the default
		// array unchanged.
		if(this.config!=null) {
			this.rootAppPackages = mergeWithDefaults(this.config.rootAppPackages, suBinaryPaths);
			this.rootFilePathList = mergeWithDefaults(this.config.rootFilePaths, rootFilePaths);
			this.suFilePathList = mergeWithDefaults(this.config.suFilePaths, suFilePaths);
			this.rootDirectoryList = mergeWithDefaults(this.config.rootDirectories, rootDirectories);
		}else {
			this.rootAppPackages = suBinaryPaths;
			this.rootFilePathList = rootFilePaths;
			this.suFilePathList = suFilePaths;
			this.rootDirectoryList = rootDirectories;
		}
	}

	public static boolean anyFileExists(final String[] fileList)
	{
		// Entries must be non-null, because new File(null) throws NullPointerException. The first
		// existing path ends the loop.
		if(fileList==null || fileList.length<=0) return false;
		for (String path : fileList) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
	
	private String[] mergeWithDefaults(final String[] customList, final String[] defaultList) {
    	Set<String> setMergeList = null;
    	// Only a non-empty custom list triggers merging. The merged result goes through a HashSet,
    	// so duplicates and nulls are dropped and the original order is lost.
    	if(customList!=null && customList.length>0) { 
    		setMergeList = combineUnique(customList, defaultList);
	    	return (String[]) setMergeList.toArray(new String[setMergeList.size()]);
    	}else {
    		return defaultList;
    	}
    }
	
	public static HashSet<String> combineUnique(final String[] list1, final String[] list2) {
        HashSet<String> combinedSet = new HashSet<String>();
        // list1 must be non-null since it is iterated directly; only list2 is guarded.
        for (String item : list1) {
        	if(item==null) continue;
        	combinedSet.add(item);
        }
        if(list2!=null && list2.length>0) {
        	for (String item : list2) {
        		if(item==null) continue;
        		combinedSet.add(item);
            }
        }
        return combinedSet;
    }
	
	 /**
	  * Runs a one-word decoded command, skips its first output line, and reports true if any later
	  * line contains either of two decoded substrings. A failure to start the process yields
	  * false.
	  */
	 public static boolean checkRunningProcesses() {
		    java.io.InputStream input = null;
		    
    		decode(160, encodedTable[267], -encodedTable[11]);
		    decode(595, encodedTable[0], 94);
	        try {
	            String[] cmd = new String[1]; 
	            cmd[0] = decode(encodedTable[37],(driver & 173),(driver & 173) | 66);
	            ProcessBuilder builder = new ProcessBuilder(cmd);
	            java.lang.Process process = builder.start();
	            input = process.getInputStream();
	            DataInputStream datainputStream = new DataInputStream(input);
	            String line;
	            try (Scanner scanner = new Scanner(datainputStream)) {
	                // The first line is discarded unconditionally, so a match appearing only there
	                // is never seen.
	                if (scanner.hasNextLine()) scanner.nextLine();
	                // hasNext() looks for a token while nextLine() returns a whole line, so
	                // trailing whitespace-only output ends the loop.
	                while (scanner.hasNext()) {
	                    line = scanner.nextLine();
	                    if ((line.contains(decode(605, encodedTable[168] - 1, 90)))
	                            || (line.contains(decode(336, encodedTable[84], 90)))) {
	                    	decode(160, encodedTable[267], -encodedTable[11]);
	                        return true;
	                    }
	                }
	            }
	        } catch (IOException e) {
	        	decode(160, encodedTable[267], -encodedTable[11]);
	        	decode(160, encodedTable[267], -encodedTable[11]);
	        }
        	return false;
	}
	 
	public static boolean hasSuFileInPaths(final String[] paths) {
		final String suFile = decode(644, (driver & 173), 105);
		if(paths==null || paths.length<=0) return false;
		for (final String path : paths) {
			// The decoded suffix is appended to each prefix, and the first existing combined path
			// returns true. Null or empty input returns false.
			if (new File(path+suFile).exists()) {
				 decode(160, encodedTable[267], -encodedTable[11]);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs a decoded command with the decoded suffix as its argument. Any single line on standard
	 * output counts as found; standard error is ignored.
	 */
	public static boolean checkShellAccess() {
		final String runCmd = decode(453, encodedTable[46], encodedTable[542]);
		final String toFind = decode(644, (driver & 173), 105);
		Process process;
		boolean found = false;
		try {
			process = Runtime.getRuntime().exec(
					new String[] { runCmd, toFind });
		} catch (IOException e) {
			// Failing to start the command means not found, not an error.
			return false;
		}
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(process.getInputStream()))) {
			found = (in.readLine() != null);
			if (found) {
				 decode(160, encodedTable[267], -encodedTable[11]);
				 decode(171, encodedTable[209], 89);
			}
		} catch (Exception e) {
			// Any read failure also reports false, even if the process had started.
			return false;
		}
		return found;
	}
	
	/**
	 * Builds the same prefix + suffix paths as hasSuFileInPaths and passes them, with their count,
	 * to nativeChecker in one call.
	 */
	private boolean checkSuFilesNative() {
		 boolean retVal = false;
		 // A null checker, or a null or empty list, skips native code and returns false.
		 if(nativeChecker!=null && this.suFilePathList!=null && this.suFilePathList.length>0) {
			final String suFile = decode(644, (driver & 173), 105);
			final int totalFilesForCheck = this.suFilePathList.length;
			final String[] updatedSuFilePathList = new String[totalFilesForCheck];
			for (int counter =0; counter< totalFilesForCheck;counter++) {
				updatedSuFilePathList[counter] = this.suFilePathList[counter] + suFile;
			}
			retVal = (totalFilesForCheck>0)?nativeChecker.checkForSuFilesNative(updatedSuFilePathList, totalFilesForCheck):false;
			decode(160, encodedTable[267], -encodedTable[11]);
			new StringBuilder().append(decode(534, encodedTable[20], 89)).append(retVal);
		 }
		 return retVal;
	}
	
	/**
	 * Returns true if any listed path is an existing directory with at least one entry. It keeps
	 * scanning after a hit, and a null result from listFiles (an I/O error) counts as empty.
	 */
	public static boolean hasNonEmptyDirectory(String[] directoryList) {
		 boolean retVal = false;
		 if (directoryList!=null) {
			for (String path : directoryList) {
	            File f = new File(path);
	            if(f.exists() && f.isDirectory()){
	            	f = new File(path);
					File[] fileList = f.listFiles();
					if (fileList!=null && fileList.length>0) retVal = true;
	            }
	        }
		 }
		return retVal;
	}
	
	/**
	 * Each output line is split on a decoded delimiter. Lines with fewer than four fields are
	 * skipped, field 1 is matched against the list ignoring case, and field 3 is split again and
	 * its items compared to a decoded value. The first full match returns true.
	 */
	private boolean checkSuspiciousPackages(final String[] suspiciousPackageList) { 
		 boolean retVal = false;
		 // Never null: on failure this is an empty array, and empty output still gives one empty
		 // line that fails the four-field test.
		 String[] array = readProcessLines();
		 if(array.length>0)  {
			 for (String line : array) {
				 if(line==null) continue;
				 String[] packageDetails = line.split(decode(251, encodedTable[542], encodedTable[12]));
				 if(packageDetails.length<4) continue;
				 String packageName = packageDetails[1];
				 String privilegeList = packageDetails[3];
				 if(packageName==null || privilegeList==null) continue;
				 if(suspiciousPackageList!=null && suspiciousPackageList.length>0) {
					 for (String aSuspiciousPackage: suspiciousPackageList) {
						if(packageName.equalsIgnoreCase(aSuspiciousPackage)) {
							if(privilegeList!=null) {
								String[] privilegeItems = privilegeList.split(decode(431, encodedTable[542], encodedTable[126]));
								for (String item: privilegeItems) {
									if(item.equalsIgnoreCase(decode(552, driver & 173, 104))) {
										decode(160, encodedTable[267], -encodedTable[11]);
										new StringBuilder().append(aSuspiciousPackage).append(decode(encodedTable[120] - 1, encodedTable[61], encodedTable[12])).append(line);
										return true;
									}
								}
							}
						}
					 }
				 }
			 }
		 }	
		return retVal;
	}
	
	/**
	 * Reads all of a decoded command's output through a Scanner with a decoded delimiter, then
	 * splits the text into lines with another decoded pattern.
	 */
	public static String[] readProcessLines() {
        InputStream stdin;
        String processOutput = "";
        try {
            // Runtime.exec(String) splits the command string on whitespace into program and
            // arguments.
            java.lang.Process process = Runtime.getRuntime().exec(decode(431, 33, 99));
            stdin = process.getInputStream();
        } catch (IOException e) {
        	decode(160, encodedTable[267], -encodedTable[11]);
        	new StringBuilder().append(decode(driver, encodedTable[267], 99)).append(e.getMessage());
            stdin = null;
        }
        if(stdin==null) {
        	// A start failure yields an empty array, so callers can iterate without a null check.
        	return new String[0];
        }
        
        try (Scanner s = new Scanner(stdin)) {
        	s.useDelimiter(decode(645, (driver & 173), encodedTable[120]));
    	    processOutput = s.hasNext() ? s.next() : "";
        } catch (Exception e) {
        	decode(160, encodedTable[267], -encodedTable[11]);
        	new StringBuilder().append(decode(driver, encodedTable[267], 99)).append(e.getMessage());
        }
        if(processOutput==null) {
        	return new String[0];
        }
        // split on an empty string returns one empty element, not an empty array.
        return processOutput.split(decode(encodedTable[0] + 1, encodedTable[542], encodedTable[61]));
    }
	
	@Override
	public final List scan()
	{
		// Records the scan start against the current SdkState.lastScanId before any probe runs.
		SdkState.database.addLog(SdkState.lastScanId, decode(251, encodedTable[37], 105), true);
		boolean found1 = false;
		boolean found2 = false;
		boolean found3 = false;
		boolean found4 = false;
		boolean found5 = false;
		boolean found6 = false;
		boolean found7 = false;
		boolean found8 = false;
		List arrayList = new ArrayList();
		// Every probe runs on each scan with no short-circuit, so all process launches and file
		// checks happen even after an earlier hit.
		found1 = anyFileExists(this.rootFilePathList);
		found2 = checkRunningProcesses();
		found3 = Utility.isAnyPackageInstalled(context, Arrays.asList(this.rootAppPackages));
		found4 = hasSuFileInPaths(this.suFilePathList);
		found5 = checkShellAccess();
		found6 = checkSuFilesNative();
		found7 = hasNonEmptyDirectory(this.rootDirectoryList);
		found8 = checkSuspiciousPackages(suspiciousPackages);
		// Any single positive adds exactly one entry, and no hits gives an empty, non-null list.
		if ((found1)||(found2)||(found3)||(found4)||(found5)||(found6)||(found7)||(found8)) {
			arrayList.add(ThreatInfo.parse(decode(160, encodedTable[267], -encodedTable[11])));
		}
		decode(276, encodedTable[110], driver & 459);
		return arrayList;
	}
}

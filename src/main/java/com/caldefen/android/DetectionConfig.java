package com.caldefen.android;

/**
 * The extra root-check lists of the server's profile; each is merged with the detectors' own.
 */
public final class DetectionConfig {
    public String[] rootAppPackages;
    public String[] rootFilePaths;
    public String[] suFilePaths;
    public String[] rootDirectories;
    public String[] paths;
    public String[] extraPaths;
}

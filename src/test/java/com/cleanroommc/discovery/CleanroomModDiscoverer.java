// Test stand-in for Cleanroom's mod discoverer: scan publishes the jar.
package com.cleanroommc.discovery;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CleanroomModDiscoverer {
    public static final CleanroomModDiscoverer INSTANCE = new CleanroomModDiscoverer();
    public final Map<File, String> discoveredFiles = new HashMap<>();

    public static CleanroomModDiscoverer instance() {
        return INSTANCE;
    }

    void scan(File jar) {
        discoveredFiles.put(jar, "scanned");
    }
}

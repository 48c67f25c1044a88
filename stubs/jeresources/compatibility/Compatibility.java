// Stand-in for JustEnoughResources' Compatibility: loads the world generation that JER shows.
package jeresources.compatibility;

import java.io.File;
import java.io.IOException;

import jeresources.json.WorldGenAdapter;

public class Compatibility {
    /** Reads the players' world-gen.json from JER's config folder when there is one. */
    public static void init() throws IOException {
        File file = new File("config/jeresources/world-gen.json");
        if (file.exists()) WorldGenAdapter.readDIYData(file);
    }
}

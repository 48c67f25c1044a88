// Stand-in for JustEnoughResources' mod class: at init it loads the world generation that JER shows.
package jeresources;

import java.io.IOException;

import jeresources.compatibility.Compatibility;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;

@Mod(modid = "jeresources", name = "Just Enough Resources")
public class JEResources {
    @Mod.EventHandler
    public void init(FMLInitializationEvent event) throws IOException {
        Compatibility.init();
    }
}

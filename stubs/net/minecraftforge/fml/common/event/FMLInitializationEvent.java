// Stand-in for Forge's FMLInitializationEvent: the init stage, after every mod's pre-init.
package net.minecraftforge.fml.common.event;

public class FMLInitializationEvent {
}

package com.bean.beanutils;

import com.bean.beanutils.compat.diagnostics.SnowItemTrace;
import com.bean.beanutils.compat.ffd.FfdScannerProvider;
import com.bean.beanutils.compat.heroesexpansion.KineticBlastDamage;
import com.bean.beanutils.compat.jer.JerGraphOverlay;
import com.bean.beanutils.compat.meteorcharms.MeteorClaimProtection;
import com.bean.beanutils.config.WorldgenPerformanceConfig;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/** The mod half: reads the config at pre-init and registers the optional compat at init. */
@Mod(modid = BeanUtils.MODID, name = "BeanUtils", version = "1.0.0")
public final class BeanUtils {
    public static final String MODID = "beanutils";

    /**
     * Every option is read here, so the file is written with all of them; it is saved only when it changed.
     * JerGraphOverlay links against JER's classes, so its option is read only when JER is loaded.
     */
    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        Configuration config = new Configuration(event.getSuggestedConfigurationFile());
        WorldgenPerformanceConfig.load(config);
        if (Loader.isModLoaded("jeresources")) JerGraphOverlay.configure(config);
        MeteorClaimProtection.configure(config);
        KineticBlastDamage.configure(config);
        SnowItemTrace.configure(config);
        if (config.hasChanged()) config.save();
    }

    /** Simple Structure Scanner's classes are absent without it, so the provider is reached only when it is loaded. */
    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        if (Loader.isModLoaded("simplestructurescanner")) FfdScannerProvider.register();
    }
}

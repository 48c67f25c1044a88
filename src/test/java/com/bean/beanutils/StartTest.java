/*
 * Checks the mod's start-up: preInit writing and rereading its config file, the rules by which the
 * early and late mixin loaders queue each config for the mods present, and that every class listed
 * in those configs exists. The beanutils.loadedMods system property and
 * WorldgenPerformanceConfig's statics are shared with other tests, so the config test resets them
 * in a finally block. queues builds the loader Context from a config name and a list of mod ids.
 */
package com.bean.beanutils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bean.beanutils.config.WorldgenPerformanceConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.pridavex.memory.ResourcePathPlugin;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zone.rong.mixinbooter.Context;

class StartTest {
    @Test
    void preInitWritesEveryDefaultAndReadsChangedValues(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("beanutils.cfg");
        try {
            // Without JER its option is not read, as JerGraphOverlay links against JER's classes.
            new BeanUtils().preInit(new FMLPreInitializationEvent(file.toFile()));
            // The first run, with no loaded-mods property, creates the file without the JER
            // option.
            assertFalse(Files.readString(file).contains("loadSampledOreGraphs"));
            System.setProperty("beanutils.loadedMods", "jeresources");
            new BeanUtils().preInit(new FMLPreInitializationEvent(file.toFile()));
            // With jeresources listed, the second run writes every option at its default.
            String written = Files.readString(file);
            for (String option : new String[] {"preventTaigaCascadingChunkLoads=true", "preventFfdWaterloggingChunkLoads=true",
                    "deferFfdImmediateLiquidCascades=true", "disableFfdUnderwaterMagma=false", "loadSampledOreGraphs=true", "protectClaims=true"}) {
                assertTrue(written.contains(option), option);
            }
            // Text that is neither true nor false gives the default, as in Forge.
            Files.writeString(file, written.replace("disableFfdUnderwaterMagma=false", "disableFfdUnderwaterMagma=true")
                    .replace("deferFfdImmediateLiquidCascades=true", "deferFfdImmediateLiquidCascades=maybe"));
            // The third run reads the edited file: disableFfdUnderwaterMagma, changed to true, is
            // read as true, and deferFfdImmediateLiquidCascades, set to the unreadable maybe,
            // falls back to its default true, so both flags end true.
            new BeanUtils().preInit(new FMLPreInitializationEvent(file.toFile()));
            assertTrue(WorldgenPerformanceConfig.disableFfdUnderwaterMagma && WorldgenPerformanceConfig.deferFfdImmediateLiquidCascades);
        } finally {
            System.clearProperty("beanutils.loadedMods");
            WorldgenPerformanceConfig.disableFfdUnderwaterMagma = false;
            WorldgenPerformanceConfig.deferFfdImmediateLiquidCascades = true;
        }
    }

    @Test
    void lateMixinsQueueOnlyWithTheirMods() {
        Predicate<Context> late = new LateMixinLoader()::shouldMixinConfigQueue;
        // The cyclicagricraft config needs both cyclicmagic and agricraft, and nyx and hbm do not
        // stand in for agricraft; the meteorcharms config needs nyx, which none of the other
        // listed mods replaces.
        assertTrue(queues(late, "mixins.beanutils.cyclicagricraft.json", "cyclicmagic", "agricraft"));
        assertFalse(queues(late, "mixins.beanutils.cyclicagricraft.json", "cyclicmagic", "nyx", "hbm"));
        assertTrue(queues(late, "mixins.beanutils.meteorcharms.json", "nyx"));
        assertFalse(queues(late, "mixins.beanutils.meteorcharms.json", "hbm", "ftbutilities", "cyclicmagic", "agricraft"));
    }

    @Test
    void earlyMixinsQueueByTheirMods() {
        Predicate<Context> early = new ResourcePathPlugin()::shouldMixinConfigQueue;
        // placement queues with no mods at all; hbm_ffd needs hbm together with
        // farmers_future_delight; depthsffd queues with farmers_future_delight unless depthsupdate
        // is also present.
        assertTrue(queues(early, "mixins.beanutils.placement.json"));
        assertFalse(queues(early, "mixins.beanutils.ffd_performance.json", "kami", "hbm", "fluxnetworks"));
        assertTrue(queues(early, "mixins.beanutils.kami.json", "kami"));
        assertFalse(queues(early, "mixins.beanutils.hbm_ffd.json", "hbm"));
        assertTrue(queues(early, "mixins.beanutils.hbm_ffd.json", "hbm", "farmers_future_delight"));
        assertTrue(queues(early, "mixins.beanutils.toolprogression.json", "toolprogression"));
        assertFalse(queues(early, "mixins.beanutils.flux.json", "farmers_future_delight"));
        assertTrue(queues(early, "mixins.beanutils.depthsffd.json", "farmers_future_delight"));
        assertFalse(queues(early, "mixins.beanutils.depthsffd.json", "farmers_future_delight", "depthsupdate"));
    }

    @Test
    void everyNamedMixinConfigListsExistingMixins() throws Exception {
        List<String> configs = new ArrayList<>(new ResourcePathPlugin().getMixinConfigs());
        configs.addAll(new LateMixinLoader().getMixinConfigs());
        ClassLoader loader = StartTest.class.getClassLoader();
        for (String name : configs) {
            JsonObject config;
            // A config file missing from the class path makes getResourceAsStream return null,
            // which InputStreamReader rejects, failing the test.
            try (InputStreamReader reader = new InputStreamReader(loader.getResourceAsStream(name))) {
                config = JsonParser.parseReader(reader).getAsJsonObject();
            }
            for (JsonElement mixin : config.getAsJsonArray("mixins")) {
                // Each mixin's class file is found by joining the config's package and the mixin
                // name and turning dots into slashes; the failure message names the mixin.
                assertNotNull(loader.getResource((config.get("package").getAsString() + "." + mixin.getAsString()).replace('.', '/') + ".class"), mixin.getAsString());
            }
        }
    }

    /**
     * Set.of throws on a repeated mod id, so each call must list a mod only once.
     */
    private static boolean queues(Predicate<Context> rule, String config, String... mods) {
        return rule.test(new Context(config, Set.of(mods)));
    }
}

/*
 * Prepares structure previews for the scanner. A null path yields a 1 x 1 x 1 structure of one
 * block. Otherwise a template is read from FFD's assets, its palette is rewritten into block
 * states through FFD's own parser using strings built by encode, and the result goes to
 * StructureNBTParser. Any failure is logged and returned as null.
 */
package com.bean.beanutils.compat.ffd;

import com.simplestructurescanner.structure.StructureNBTParser;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTUtil;

import org.apache.logging.log4j.LogManager;

public final class FfdScannerTemplates {
    private FfdScannerTemplates() {
    }

    public static StructureNBTParser.ParsedStructure load(String path) {
        if (path == null) {
            StructureNBTParser.ParsedStructureBuilder chest = new StructureNBTParser.ParsedStructureBuilder(1, 1, 1);
            chest.addBlockCount(Blocks.field_150486_ae, Blocks.field_150486_ae.func_176223_P());
            chest.setLayerBlock(0, 0, 0, Blocks.field_150486_ae.func_176223_P());
            return chest.build();
        }

        String resource = "/assets/farmers_future_delight/structures/" + path + ".nbt";
        try (InputStream stream = FfdScannerTemplates.class.getResourceAsStream(resource)) {
            if (stream == null) {
                // Turning a missing resource into an exception routes it through the shared catch,
                // so it is logged and null is returned.
                throw new FileNotFoundException(resource);
            }
            NBTTagCompound nbt = CompressedStreamTools.func_74796_a(stream);
            // The class and method are looked up again on every call to load.
            Class<?> resolver = Class.forName("xy177.farmersfuturedelight.common.worldgen.FFDStructureBlockStates");
            Method parse = resolver.getDeclaredMethod("parse", String.class);
            parse.setAccessible(true);

            // Type 10 is the NBT compound tag, so only compound palette entries are read.
            NBTTagList source = nbt.func_150295_c("palette", 10);
            NBTTagList converted = new NBTTagList();
            for (int i = 0; i < source.func_74745_c(); i++) {
                NBTTagCompound entry = source.func_150305_b(i);
                String name = entry.func_74779_i("Name");
                // Entries named minecraft:structure_block or ending in :jigsaw are replaced with a
                // fixed default state instead of being parsed.
                IBlockState state = name.equals("minecraft:structure_block") || name.endsWith(":jigsaw")
                        ? Blocks.field_150350_a.func_176223_P()
                        : (IBlockState) parse.invoke(null, encode(entry));
                // Entries are appended in source order, so the palette indexes used by the
                // template's blocks still point to the matching state.
                converted.func_74742_a(NBTUtil.func_190009_a(new NBTTagCompound(), state));
            }
            nbt.func_74782_a("palette", converted);
            return StructureNBTParser.parseStructureNbt(nbt);
        } catch (Exception error) {
            LogManager.getLogger("BeanUtils/FFDScanner").warn(
                    "Could not prepare representative FFD preview {}", path, error);
            return null;
        }
    }

    public static String encode(NBTTagCompound state) {
        // Builds Name[key=value,...], e.g. mod:block with facing=north gives
        // mod:block[facing=north]. With no properties only the name is returned, and properties
        // follow the compound's key iteration order.
        StringBuilder value = new StringBuilder(state.func_74779_i("Name"));
        NBTTagCompound properties = state.func_74775_l("Properties");
        if (!properties.func_82582_d()) {
            value.append('[');
            boolean first = true;
            for (String key : properties.func_150296_c()) {
                if (!first) {
                    value.append(',');
                }
                first = false;
                value.append(key).append('=').append(properties.func_74779_i(key));
            }
            value.append(']');
        }
        return value.toString();
    }
}

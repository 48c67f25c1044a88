/*
 * Brackets Nyx's world-tick and chunk-load handlers with begin and end calls on MeteorCharmHooks.
 * It also swaps the game-stage check on players for allowMeteorRoll and reports positions added to
 * a set during the tick. Begin runs at HEAD and end at RETURN, so a handler that throws never
 * reaches its end call.
 */
package com.bean.beanutils.mixin.meteorcharms;

import com.bean.beanutils.compat.meteorcharms.MeteorCharmHooks;

import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.event.world.ChunkEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "de.ellpeck.nyx.event.NyxEvents", remap = false)
public abstract class MixinNyxEvents {

    @Inject(method = "onWorldTick", at = @At("HEAD"), remap = false)
    private static void charms$beginTick(
        TickEvent.WorldTickEvent event,
        CallbackInfo callback
    ) {
        MeteorCharmHooks.beginWorldTick();
    }

    @Inject(method = "onWorldTick", at = @At("RETURN"), remap = false)
    private static void charms$endTick(
        TickEvent.WorldTickEvent event,
        CallbackInfo callback
    ) {
        MeteorCharmHooks.endWorldTick();
    }

    @Redirect(
        method = "onWorldTick",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Lde/ellpeck/nyx/compat/gamestages/GameStages;checkGameStageMeteorEvents(Lnet/minecraft/entity/player/EntityPlayer;)Z"
        )
    )
    private static boolean charms$checkWearer(EntityPlayer player) {
        // This boolean answers in place of the game-stage check, so the charm hooks alone decide
        // whether a player takes part in meteor events.
        return MeteorCharmHooks.allowMeteorRoll(player);
    }

    /** Reports each newly queued block position to the charm hooks. */
    @Redirect(
        method = "onWorldTick",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Ljava/util/Set;add(Ljava/lang/Object;)Z"
        )
    )
    private static boolean charms$rememberQueuedProtection(
        Set<Object> protectedPositions,
        Object position
    ) {
        // No ordinal is given, so every Set.add in onWorldTick comes here. The add still happens,
        // and only a BlockPos not already in the set is reported, so duplicates stay silent.
        boolean added = protectedPositions.add(position);
        if (added && position instanceof BlockPos) {
            MeteorCharmHooks.queued((BlockPos) position);
        }
        return added;
    }

    @Inject(method = "onChunkLoad", at = @At("HEAD"), remap = false)
    private static void charms$beginQueuedSpawns(
        ChunkEvent.Load event,
        CallbackInfo callback
    ) {
        // Pairs with endChunkLoad at RETURN to bracket whatever onChunkLoad does in between.
        MeteorCharmHooks.beginChunkLoad();
    }

    @Inject(method = "onChunkLoad", at = @At("RETURN"), remap = false)
    private static void charms$endQueuedSpawns(
        ChunkEvent.Load event,
        CallbackInfo callback
    ) {
        MeteorCharmHooks.endChunkLoad();
    }
}

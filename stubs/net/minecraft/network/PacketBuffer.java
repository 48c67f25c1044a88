// Stand-in for Minecraft 1.12.2's PacketBuffer: a queue of written strings with the game's size limit.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.util.text.ITextComponent;

public class PacketBuffer {
    private final Deque<String> strings = new ArrayDeque<>();

    public PacketBuffer func_179256_a(ITextComponent component) {
        String json = ITextComponent.Serializer.func_150696_a(component);
        // The game throws an EncoderException here, not an IllegalArgumentException.
        if (json.getBytes(StandardCharsets.UTF_8).length > 32767) {
            throw new IllegalArgumentException("String too big (was " + json.length() + " bytes encoded, max 32767)");
        }
        strings.add(json);
        return this;
    }

    public ITextComponent func_179258_d() {
        return ITextComponent.Serializer.func_150699_a(strings.remove());
    }
}

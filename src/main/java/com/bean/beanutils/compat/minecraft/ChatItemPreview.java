package com.bean.beanutils.compat.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTException;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.ITextComponent;

/** Keeps chat components that carry large item previews within what one chat packet can hold. */
public final class ChatItemPreview {
    /** The most bytes PacketBuffer writes for one string. */
    public static final int LIMIT = 32767;

    private ChatItemPreview() {}

    /**
     * Returns the component itself when its JSON fits. Otherwise returns a copy in which every
     * show_item hover keeps the item without its "tag" compound, and a hover whose item text
     * cannot be read is dropped. The component given is never changed.
     */
    public static ITextComponent bound(ITextComponent component) {
        String json = ITextComponent.Serializer.func_150696_a(component);
        if (json.getBytes(StandardCharsets.UTF_8).length <= LIMIT) return component;
        // The JSON tree holds every nested component (extra, translation arguments) in one shape.
        JsonElement tree = new JsonParser().parse(json);
        cut(tree);
        return ITextComponent.Serializer.func_150699_a(tree.toString());
    }

    private static void cut(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) cut(child);
        }
        if (!element.isJsonObject()) return;
        JsonObject object = element.getAsJsonObject();
        JsonElement hover = object.get("hoverEvent");
        if (hover != null && hover.isJsonObject() && hover.getAsJsonObject().has("value")
                && "show_item".equals(hover.getAsJsonObject().get("action").getAsString())) {
            JsonElement value = hover.getAsJsonObject().get("value");
            try {
                // The value is a text component: a plain string, or an object with its text.
                NBTTagCompound item = JsonToNBT.func_180713_a(value.isJsonObject()
                        ? value.getAsJsonObject().get("text").getAsString() : value.getAsString());
                item.func_82580_o("tag");
                hover.getAsJsonObject().addProperty("value", item.toString());
            } catch (NBTException unreadable) {
                object.remove("hoverEvent");
            }
        }
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) cut(entry.getValue());
    }
}

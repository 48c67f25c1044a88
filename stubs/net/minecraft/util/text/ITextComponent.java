// Stand-in for Minecraft 1.12.2's ITextComponent: a chat component, held here as its JSON tree.
package net.minecraft.util.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public interface ITextComponent {
    JsonElement json();

    /** Stand-in for ITextComponent.Serializer: converts components to and from their JSON text. */
    class Serializer {
        public static String func_150696_a(ITextComponent component) {
            return component.json().toString();
        }

        public static ITextComponent func_150699_a(String json) {
            JsonElement tree = new JsonParser().parse(json);
            return () -> tree;
        }
    }
}

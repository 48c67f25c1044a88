// Stand-in for Minecraft 1.12.2's JsonToNBT: parses tag text such as {a:1b,b:"x",c:[1,2]}.
package net.minecraft.nbt;

/**
 * Unlike the game's parser, this one reads no typed arrays such as [I;1,2], so they are never
 * built as int, byte or long array tags. After a nested value the comma before the next entry may
 * be left out, where the game requires it.
 */
public class JsonToNBT {
    private final String text;
    private int at;

    private JsonToNBT(String text) { this.text = text; }

    public static NBTTagCompound func_180713_a(String text) throws NBTException {
        JsonToNBT parser = new JsonToNBT(text.trim());
        NBTBase tag = parser.value();
        if (!(tag instanceof NBTTagCompound) || parser.at != parser.text.length()) throw new NBTException("Invalid tag: " + text);
        return (NBTTagCompound) tag;
    }

    private NBTBase value() throws NBTException {
        if (eat('{')) {
            NBTTagCompound compound = new NBTTagCompound();
            while (!eat('}')) {
                String key = word();
                if (!eat(':')) throw new NBTException("Expected ':' at " + at);
                compound.func_74782_a(key, value());
                eat(',');
            }
            return compound;
        }
        if (eat('[')) {
            NBTTagList list = new NBTTagList();
            while (!eat(']')) { list.func_74742_a(value()); eat(','); }
            return list;
        }
        boolean quoted = at < text.length() && text.charAt(at) == '"';
        String word = word();
        if (quoted) return new NBTValue(8, word);
        try {
            switch (Character.toLowerCase(word.charAt(word.length() - 1))) {
                case 'b': return new NBTValue(1, Byte.parseByte(word.substring(0, word.length() - 1)));
                case 's': return new NBTValue(2, Short.parseShort(word.substring(0, word.length() - 1)));
                case 'l': return new NBTValue(4, Long.parseLong(word.substring(0, word.length() - 1)));
                case 'f': return new NBTValue(5, Float.parseFloat(word.substring(0, word.length() - 1)));
                case 'd': return new NBTValue(6, Double.parseDouble(word.substring(0, word.length() - 1)));
                default: return word.contains(".") ? new NBTValue(6, Double.parseDouble(word)) : new NBTValue(3, Integer.parseInt(word));
            }
        } catch (NumberFormatException notNumber) {
            if (word.equals("true") || word.equals("false")) return new NBTValue(1, (byte) (word.equals("true") ? 1 : 0));
            return new NBTValue(8, word);
        }
    }

    private boolean eat(char c) throws NBTException {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        if (at >= text.length()) throw new NBTException("Unexpected end of tag");
        if (text.charAt(at) != c) return false;
        at++;
        return true;
    }

    private String word() throws NBTException {
        if (eat('"')) {
            StringBuilder out = new StringBuilder();
            while (at < text.length() && text.charAt(at) != '"') {
                if (text.charAt(at) == '\\') at++;
                out.append(text.charAt(at++));
            }
            if (at++ >= text.length()) throw new NBTException("Unclosed string");
            return out.toString();
        }
        int start = at;
        while (at < text.length() && ",:]}".indexOf(text.charAt(at)) < 0) at++;
        if (start == at) throw new NBTException("Expected value at " + at);
        return text.substring(start, at).trim();
    }
}

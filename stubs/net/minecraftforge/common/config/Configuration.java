// Stand-in for Forge's Configuration: a .cfg file of categories, comments and typed values such as B:name=true.
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Forge's Configuration, this stub keeps categories flat: a dotted name makes no
 * subcategory, any closing brace ends the open category, and save writes no nesting.
 */
public class Configuration {
    private final File file;
    private final Map<String, Map<String, String>> values = new LinkedHashMap<>();
    private final Map<String, String> comments = new LinkedHashMap<>();
    private boolean changed;

    public Configuration(File file) {
        this.file = file;
        if (!file.isFile()) return;
        try {
            Map<String, String> category = null;
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.endsWith("{")) {
                    category = values.computeIfAbsent(line.substring(0, line.length() - 1).trim().replace("\"", ""), name -> new LinkedHashMap<>());
                } else if (line.equals("}")) {
                    category = null;
                } else if (category != null && line.indexOf('=') > 2 && line.charAt(1) == ':') {
                    category.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public void addCustomCategoryComment(String category, String comment) {
        comments.put(category, comment);
        values.computeIfAbsent(category, name -> new LinkedHashMap<>());
    }

    private String value(String name, String category, String type, String fallback, String comment) {
        comments.putIfAbsent(category + "." + name, comment);
        Map<String, String> entries = values.computeIfAbsent(category, key -> new LinkedHashMap<>());
        String key = type + ":" + name;
        if (!entries.containsKey(key)) {
            entries.put(key, fallback);
            changed = true;
        }
        return entries.get(key);
    }

    /** Text other than true or false gives the default. */
    public boolean getBoolean(String name, String category, boolean defaultValue, String comment) {
        String value = value(name, category, "B", String.valueOf(defaultValue), comment + " [default: " + defaultValue + "]");
        return "true".equalsIgnoreCase(value) || !"false".equalsIgnoreCase(value) && defaultValue;
    }

    public float getFloat(String name, String category, float defaultValue, float minValue, float maxValue, String comment) {
        try {
            float value = Float.parseFloat(value(name, category, "D", String.valueOf(defaultValue), comment + " [range: " + minValue + " ~ " + maxValue + ", default: " + defaultValue + "]"));
            return Math.max(minValue, Math.min(maxValue, value));
        } catch (NumberFormatException invalid) {
            return defaultValue;
        }
    }

    public boolean hasChanged() { return changed; }

    public void save() {
        StringBuilder out = new StringBuilder("# Configuration file\n");
        values.forEach((category, entries) -> {
            out.append('\n');
            if (comments.containsKey(category)) out.append("# ").append(comments.get(category)).append('\n');
            out.append(category.contains(" ") ? '"' + category + '"' : category).append(" {\n");
            entries.forEach((key, value) -> {
                String comment = comments.get(category + "." + key.substring(2));
                if (comment != null) out.append("    # ").append(comment).append('\n');
                out.append("    ").append(key).append('=').append(value).append("\n\n");
            });
            out.append("}\n");
        });
        try {
            if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        changed = false;
    }
}

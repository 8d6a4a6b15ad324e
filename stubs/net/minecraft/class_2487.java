// Stand-in for Minecraft's NbtCompound (class_2487): named strings, numbers and compounds, kept on
// disk as JSON. A missing key reads as "", 0 or an empty compound.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public void method_10582(String key, String value) {
        entries.put(key, value);
    }

    public void method_10549(String key, double value) {
        entries.put(key, value);
    }

    public void method_10548(String key, float value) {
        entries.put(key, value);
    }

    public void method_10566(String key, class_2487 element) {
        entries.put(key, element);
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof String string ? string : "";
    }

    public double method_10574(String key) {
        return entries.get(key) instanceof Number number ? number.doubleValue() : 0;
    }

    public float method_10583(String key) {
        return entries.get(key) instanceof Number number ? number.floatValue() : 0;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // Saved as JSON text here; Minecraft writes binary NBT.
        entries.forEach((key, value) -> json.add(key, value instanceof class_2487 compound ? compound.toJson()
            : value instanceof Number number ? new JsonPrimitive(number) : new JsonPrimitive((String) value)));
        return json;
    }

    public static class_2487 fromJson(JsonObject json) {
        class_2487 nbt = new class_2487();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            // Any JSON number comes back as one Number, so whether it was written as a float or a
            // double is lost, unlike in NBT.
            nbt.entries.put(entry.getKey(), value.isJsonObject() ? fromJson(value.getAsJsonObject())
                : value.getAsJsonPrimitive().isNumber() ? value.getAsNumber() : value.getAsString());
        }
        return nbt;
    }
}

// Stand-in for Minecraft's Identifier (class_2960): namespace:path, namespace minecraft by default.
package net.minecraft;

public record class_2960(String namespace, String path) {
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]*") || !path.matches("[a-z0-9_.\\-/]*")) {
            // Minecraft throws InvalidIdentifierException, not IllegalArgumentException, for a bad
            // identifier.
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in identifier: " + id);
        }
        return new class_2960(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

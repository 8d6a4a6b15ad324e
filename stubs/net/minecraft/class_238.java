// Stand-in for Minecraft's Box (class_238): contains a point from its min corner (inclusive) to its
// max corner (exclusive).
package net.minecraft;

public class class_238 {
    private final double minX, minY, minZ, maxX, maxY, maxZ;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public boolean method_1006(class_243 pos) {
        return pos.x() >= minX && pos.x() < maxX && pos.y() >= minY && pos.y() < maxY && pos.z() >= minZ && pos.z() < maxZ;
    }
}

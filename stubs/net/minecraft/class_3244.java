// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): title packets sent to the player
// are printed as [<name>] (title) <text>.
package net.minecraft;

public class class_3244 {
    private final class_3222 player;

    public class_3244(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_32311() {
        return player;
    }

    public void method_14364(Object packet) {
        String prefix = "[" + player.method_5477().getString() + "] ";
        if (packet instanceof class_5904 title) player.method_5682().print(prefix + "(title) " + title.text().getString());
        if (packet instanceof class_5903 subtitle) player.method_5682().print(prefix + "(subtitle) " + subtitle.text().getString());
    }
}

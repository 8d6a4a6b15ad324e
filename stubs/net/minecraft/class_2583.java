// Stand-in for Minecraft's Style (class_2583): colour, click event and hover event of a text.
package net.minecraft;

public record class_2583(class_124 color, class_2558 clickEvent, class_2568 hoverEvent) {
    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, clickEvent, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, clickEvent, hoverEvent);
    }
}

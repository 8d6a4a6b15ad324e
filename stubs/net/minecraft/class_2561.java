// Stand-in for Minecraft's Text (class_2561): a literal with a style and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    /**
     * The style here holds only a colour, a click event and a hover event; Minecraft's style also
     * has bold, italic and font.
     */
    private class_2583 style = new class_2583(null, null, null);

    private class_2561(String content) {
        this.content = content;
    }

    public static class_2561 method_43470(String string) {
        return new class_2561(string);
    }

    public class_2561 method_27692(class_124 formatting) {
        style = new class_2583(formatting, style.clickEvent(), style.hoverEvent());
        return this;
    }

    public class_2561 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_2561 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    public String getString() {
        StringBuilder text = new StringBuilder(content);
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }
}

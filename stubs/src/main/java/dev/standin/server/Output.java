// Part of the stand-in server (not Paper API): where everything players and the console receive
// is printed (to standard output) and collected, as plain text.
package dev.standin.server;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.KeybindComponent;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class Output {
    private static final Pattern SECTION_CODE = Pattern.compile("(?i)\u00a7[0-9a-fk-orx]");

    private final PrintStream out;
    private final List<String> log = new ArrayList<>();
    private List<String> capture;

    Output(PrintStream out) {
        this.out = out;
    }

    /** Prints one line (or several, split at line breaks, each with the prefix). */
    public synchronized void line(String prefix, String text) {
        String[] lines = (text == null ? "null" : text).split("\n", -1);
        for (String line : lines) {
            String full = strip((prefix == null ? "" : prefix) + line).stripTrailing();
            log.add(full);
            if (capture != null) {
                capture.add(full);
            }
            if (out != null) {
                out.println(full);
            }
        }
    }

    synchronized void startCapture() {
        capture = new ArrayList<>();
    }

    synchronized List<String> stopCapture() {
        List<String> lines = capture == null ? new ArrayList<>() : capture;
        capture = null;
        return lines;
    }

    synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** Removes section-sign colour and format codes. */
    public static String strip(String text) {
        return text == null ? null : SECTION_CODE.matcher(text).replaceAll("");
    }

    /**
     * A component as plain text: each part's text in order, a part with a run_command or
     * suggest_command click followed by " [command]".
     */
    public static String plain(Component component) {
        StringBuilder out = new StringBuilder();
        if (component != null) {
            append(out, component);
        }
        return strip(out.toString());
    }

    private static void append(StringBuilder out, Component component) {
        if (component instanceof TextComponent text) {
            out.append(text.content());
        } else if (component instanceof TranslatableComponent translatable) {
            out.append(translatable.fallback() != null ? translatable.fallback() : translatable.key());
        } else if (component instanceof KeybindComponent keybind) {
            out.append(keybind.keybind());
        } else {
            out.append(PlainTextComponentSerializer.plainText().serialize(component.children(List.of())));
        }
        for (Component child : component.children()) {
            append(out, child);
        }
        ClickEvent click = component.clickEvent();
        if (click != null && (click.action() == ClickEvent.Action.RUN_COMMAND
                || click.action() == ClickEvent.Action.SUGGEST_COMMAND)) {
            out.append(" [").append(click.value()).append(']');
        }
    }
}

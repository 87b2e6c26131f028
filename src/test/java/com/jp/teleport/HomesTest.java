/*
 * Homes end to end for a new player: /sethome, /home, /delhome, /homes (menu and chat list), /homeicon, restart.
 */
package com.jp.teleport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class HomesTest extends ServerTestBase {

    /**
     * Unlike a bare file edit, this helper reloads the plugin straight away, so the next command
     * already sees the change.
     */
    void edit(String file, String from, String to) throws Exception {
        Path path = dataFolder().resolve(file);
        String text = Files.readString(path);
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
        run("/jptp reload");
    }

    @Test
    void setHomeCountsLimitsAndRefuses() throws Exception {
        // The default name is "home". A name with '.' or '!' is invalid, a fourth home is refused
        // at the limit of 3, and "BASE" overwrites "Base" because names match regardless of case.
        List<String> out = run("join Alex", "Alex /sethome", "move Alex 100 64 100", "Alex /sethome Base",
                "Alex /sethome bad.name!", "Alex /sethome attic", "Alex /sethome fourth", "Alex /sethome BASE");
        expect(out, "Home home set. (1/3)");
        expect(out, "Home Base set. (2/3)");
        expect(out, "Invalid name", "at most 16");
        expect(out, "more than 3 homes");
        expectNone(out, "fourth set");
        expect(out, "Home BASE moved to your position. (3/3)");
        // The unlimited permission lifts the cap and shows ∞ as the maximum.
        expect(run("perm Alex jptp.home.unlimited true", "Alex /sethome fourth"), "Home fourth set. (4/∞)");
        // With overwriting off, "HOME" clashes with the existing "home" regardless of case, and
        // "abcde" is over the new four-character limit.
        edit("config.yml", "max-name-length: 16\n  allow-overwrite: true", "max-name-length: 4\n  allow-overwrite: false");
        out = run("Alex /sethome HOME", "Alex /sethome abcde");
        expect(out, "already have a home named HOME");
        expect(out, "Invalid name", "at most 4");
    }

    @Test
    void homeTeleportsWithCountdownCostAndCooldown() throws Exception {
        run("join Alex", "move Alex 100 64 100", "Alex /sethome", "move Alex 0 64 0");
        expect(run("Alex /home nowhere"), "no home named nowhere");
        // The cost section charges $10 per /home, and the second edit cuts the home countdown from
        // 3 to 1, as the "in 1s" line confirms.
        edit("config.yml", "costs:\n  home: 0", "costs:\n  home: 10");
        edit("config.yml", "    home: 3", "    home: 1");
        expect(run("money Alex 5", "Alex /home"), "You need $10.00");
        // 50 minus 10 leaves $40.00; the wait of 2 outlasts the 1s countdown, and the immediate
        // second /home hits the 5s cooldown.
        List<String> out = run("money Alex 50", "Alex /home HOME", "wait 2", "where Alex", "money Alex", "Alex /home");
        expect(out, "Teleporting to home in 1s");
        expect(out, "Alex world 100.00 64.00 100.00");
        expect(out, "Alex $40.00");
        expect(out, "Please wait 5s");
    }

    @Test
    void delHomeIgnoresCase() {
        List<String> out = run("join Alex", "Alex /sethome attic", "Alex /delhome ATTIC", "Alex /delhome attic", "Alex /home attic");
        expect(out, "Home attic deleted.");
        // Both the repeated delete and the /home report the missing home, which gives two lines.
        assertTrue(out.stream().filter(l -> l.contains("no home named attic")).count() == 2);
    }

    @Test
    void homesMenuClicksAndChatList() throws Exception {
        List<String> out = run("join Alex", "Alex /sethome zoo", "move Alex 100 64 100", "Alex /sethome Base",
                "Alex /sethome attic", "move Alex 0 64 0", "Alex /homes", "inv Alex");
        // Homes are listed from slot 10 in case-insensitive name order: attic, Base, zoo.
        expect(out, "title: Your homes (1/1)");
        expect(out, "slot 10: OAK_DOOR \"attic\"");
        expect(out, "slot 11: OAK_DOOR \"Base\"", "100, 64, 100");
        // Right-clicking a home opens its icon picker, and slot 46 returns to the homes menu.
        expect(run("click Alex 11 right", "inv Alex"), "title: Icon for Base");
        expect(run("click Alex 46", "inv Alex"), "title: Your homes");
        // Shift-right-click deletes the home, so Base moves up to slot 10.
        expect(run("click Alex 10 shift_right"), "Home attic deleted.");
        out = run("inv Alex", "click Alex 10", "wait 4", "where Alex");
        expect(out, "slot 10: OAK_DOOR \"Base\"");
        expect(out, "Alex world 100.00 64.00 100.00");
        run("Alex /sethome attic");
        // With the homes menu turned off, /homes prints a chat list in the same name order.
        edit("config.yml", "    homes: true", "    homes: false");
        out = run("Alex /homes");
        int header = out.indexOf(expect(out, "Your homes:"));
        int attic = out.indexOf(expect(out, "- attic world 100, 64, 100"));
        int base = out.indexOf(expect(out, "- Base world 100, 64, 100"));
        int zoo = out.indexOf(expect(out, "- zoo world"));
        assertTrue(header < attic && attic < base && base < zoo, out::toString);
    }

    @Test
    void homeIconByNameHandPickerAndReset() throws Exception {
        // Icon names are case-insensitive materials; "water" is not an item, and with no material
        // given the held item is used.
        List<String> out = run("join Alex", "Alex /sethome", "Alex /sethome Base", "Alex /homeicon base diamond",
                "Alex /homeicon base water", "Alex /homeicon nohome diamond", "hold Alex EMERALD", "Alex /homeicon HOME");
        expect(out, "Icon of home Base set to Diamond.");
        expect(out, "water is not a valid item");
        expect(out, "no home named nohome");
        expect(out, "Icon of home home set to Emerald.");
        // Adding ten materials pushes FEATHER onto the second picker page, reached through slot
        // 53.
        edit("guis/icon-picker.yml", "  - PAPER\n", "  - PAPER\n  - DIRT\n  - SAND\n  - GRAVEL\n  - CLAY\n  - BONE\n"
                + "  - APPLE\n  - BREAD\n  - STICK\n  - FEATHER\n");
        // Slot 48 takes the held item, so with an empty hand it only asks for one.
        out = run("hold Alex AIR", "Alex /homeicon base", "click Alex 48", "click Alex 53", "inv Alex", "click Alex 10",
                "inv Alex");
        expect(out, "Hold an item in your main hand first.");
        expect(out, "slot 10: FEATHER \"Feather\"");
        expect(out, "Icon of home Base set to Feather.");
        expect(out, "slot 10: FEATHER \"Base\"");
        // Slot 48 now applies the held gold ingot, and "reset" returns Base to the default
        // OAK_DOOR.
        out = run("Alex /homeicon home", "hold Alex GOLD_INGOT", "click Alex 48", "Alex /homeicon base reset",
                "Alex /homes", "inv Alex");
        expect(out, "Icon of home home set to Gold Ingot.");
        expect(out, "Icon of home Base reset.");
        expect(out, "slot 10: OAK_DOOR \"Base\"");
        expect(out, "slot 11: GOLD_INGOT \"home\"");
        // Slot 50 in the picker resets the icon as well.
        out = run("hold Alex AIR", "Alex /homeicon home", "click Alex 50", "inv Alex");
        expect(out, "Icon of home home reset.");
        expect(out, "slot 11: OAK_DOOR \"home\"");
    }

    @Test
    void homesAndIconsSurviveRestart() {
        // Homes and the icon chosen before the restart are still there afterwards, and "BASE"
        // still finds Base.
        List<String> out = run("join Alex", "move Alex 100 64 100", "Alex /sethome Base", "Alex /sethome attic",
                "Alex /homeicon base diamond", "restart", "Alex /homes", "inv Alex", "Alex /home BASE");
        expect(out, "slot 10: OAK_DOOR \"attic\"");
        expect(out, "slot 11: DIAMOND \"Base\"");
        expect(out, "Teleporting to Base in 3s");
    }
}

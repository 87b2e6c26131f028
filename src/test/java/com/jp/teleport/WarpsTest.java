/*
 * Server warps from the console: set, use, delete, list, edit, icons, and data.yml across a restart.
 */
package com.jp.teleport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Op sets and edits the warps. Sam has no extra permissions, and Kim is granted jptp.warp.mine.
 * Menus and listings are checked against the warp order.
 */
class WarpsTest extends ServerTestBase {

    /**
     * This sets up three warps at 10, 20 and 30 on x and z: market (typed as Market and reported
     * lowercase), mine (requiring jptp.warp.mine) and arena, in that order.
     */
    List<String> three() {
        return run("join Op op", "join Sam", "move Op 10 65 10", "Op /setwarp Market", "move Op 20 65 20",
                "Op /setwarp mine jptp.warp.mine", "move Op 30 65 30", "Op /setwarp arena");
    }


    /**
     * This keeps the list entries one sender received and cuts each at its first "- ", so
     * "[CONSOLE] [JPTeleport] - arena" becomes "arena".
     */
    static List<String> listed(List<String> out, String who) {
        return out.stream().filter(l -> l.startsWith("[" + who + "] [JPTeleport] - ")).map(l -> l.substring(l.indexOf("- ") + 2)).toList();
    }

    @Test
    void setwarpSetsUpdatesAndChecksNames() throws Exception {
        List<String> out = three();
        expect(out, "Warp market created", "Permission: none");
        expect(out, "Warp mine created", "Permission: jptp.warp.mine");
        // Setting arena again moves it, and the dot makes bad.name invalid under the default limit
        // of 24. Sam lacks the permission to set warps.
        out = run("Op /setwarp arena", "Op /setwarp bad.name", "Sam /setwarp x");
        expect(out, "Warp arena moved", "Permission: none");
        expect(out, "Invalid name", "at most 24");
        expect(out, "[Sam]", "permission");
        // With overwrite disabled, setting arena again is refused, and a limit of 5 rejects the
        // six-letter name longer.
        config("max-name-length: 24\n  allow-overwrite: true", "max-name-length: 5\n  allow-overwrite: false");
        out = run("Op /setwarp arena", "Op /setwarp longer");
        expect(out, "A warp named arena already exists");
        expect(out, "at most 5");
    }

    @Test
    void warpTeleportsRefusesAndMenuClickTeleports() {
        three();
        // Sam is refused mine because he lacks its permission. MARKET still finds market, so names
        // match regardless of case, and waiting 4 seconds outlasts the 3s countdown.
        List<String> out = run("Sam /warp mine", "Sam /warp nowhere", "Sam /warp MARKET", "wait 4", "where Sam");
        expect(out, "[Sam]", "permission");
        expect(out, "There is no warp named nowhere");
        expect(out, "Teleporting to warp market in 3s");
        expect(out, "[where] Sam world 10.00 65.00 10.00");
        // Market is in slot 10, so slot 11 holds mine. Clicking it takes Kim to 20 65 20.
        out = run("join Kim", "perm Kim jptp.warp.mine true", "Kim /warp", "inv Kim", "click Kim 11", "wait 4", "where Kim");
        expect(out, "title: Warps (1/1)");
        expect(out, "[where] Kim world 20.00 65.00 20.00");
    }

    @Test
    void warpUsesItsCostCountdownAndCooldown() throws Exception {
        three();
        // The warp cost becomes 50 and the warp countdown 1. The first try fails on a zero
        // balance, the second charges 80 - 50 = 30, and the next warp hits the cooldown.
        config("\n  warp: 0", "\n  warp: 50", "    warp: 3", "    warp: 1");
        List<String> out = run("Sam /warp market", "money Sam 80", "Sam /warp market", "wait 2", "money Sam", "Sam /warp arena");
        expect(out, "You need $50.00");
        expect(out, "warp market in 1s");
        expect(out, "[money] Sam $30.00");
        expect(out, "Please wait");
    }

    @Test
    void delwarpRemovesWarpOrderAndIcon() throws Exception {
        three();
        // Deletion ignores case. Afterwards the console list skips mine and data.yml holds no
        // "mine" text. A new mine goes to the end at slot 12 with the default ENDER_PEARL, so its
        // diamond icon was dropped along with it.
        List<String> out = run("Op /warpicon mine diamond", "Op /delwarp MINE", "Op /delwarp mine", "Sam /delwarp arena", "/warps");
        expect(out, "Warp mine deleted");
        expect(out, "There is no warp named mine");
        expect(out, "[Sam]", "permission");
        assertEquals(List.of("market", "arena"), listed(out, "CONSOLE"));
        assertEquals(false, Files.readString(dataFolder().resolve("data.yml")).contains("mine"));
        expect(run("Op /setwarp mine", "Op /warps edit", "inv Op"), "slot 12: ENDER_PEARL \"mine\"");
    }

    @Test
    void warpsOpensMenuOrListsInOrder() throws Exception {
        three();
        // Sam gets the menu and the console gets the plain list. The mine entry in the menu also
        // shows its permission.
        List<String> out = run("Sam /warps", "inv Sam", "/warps");
        expect(out, "title: Warps (1/1)");
        expect(out, "slot 11: ENDER_PEARL \"mine\"", "Permission: jptp.warp.mine");
        assertEquals(List.of("market", "mine", "arena"), listed(out, "CONSOLE"));
        // With the warps menu switched off, Sam gets the same ordered text list as the console.
        config("    warps: true", "    warps: false");
        assertEquals(List.of("market", "mine", "arena"), listed(run("Sam /warps"), "Sam"));
    }

    @Test
    void editorSwapsMovesAndOrderSurvivesRestart() {
        three();
        // In the editor, clicking 10 then 12 swaps market and arena, and clicking 11 then 13 moves
        // mine into the empty slot, which gives arena, market, mine. Sam lacks permission, and the
        // console cannot open a menu.
        List<String> out = run("Op /warps edit", "inv Op", "click Op 10", "click Op 12", "click Op 11", "click Op 13",
                "Sam /warps edit", "/warps edit");
        expect(out, "title: Edit warps (1/1)");
        expect(out, "Selected market");
        expect(out, "Swapped market and arena");
        expect(out, "Moved mine");
        expect(out, "[Sam]", "permission");
        expect(out, "[CONSOLE]", "Only players");
        // The edited order is read back after the restart. A right click on slot 10 opens the icon
        // picker for arena.
        out = run("restart", "/warps", "Op /warps edit", "click Op 10 right", "inv Op");
        assertEquals(List.of("arena", "market", "mine"), listed(out, "CONSOLE"));
        expect(out, "title: Icon for arena");
    }

    @Test
    void warpiconSetsFromNameHandPickerAndKeepsThem() {
        three();
        // Icons can come from an item name or the held item. With an empty hand, a picker opens,
        // and slot 13 gives Diamond here. Reset restores ENDER_PEARL, and every icon survives the
        // restart.
        List<String> out = run("Op /warpicon arena diamond_sword", "Op /warpicon arena stone_xyz", "Op /warpicon nowhere diamond",
                "hold Op GOLD_INGOT", "Op /warpicon market", "hold Op AIR", "Op /warpicon mine", "click Op 13",
                "Op /setwarp spare", "Op /warpicon spare emerald", "Op /warpicon spare reset");
        expect(out, "Icon of warp arena set to Diamond Sword");
        expect(out, "stone_xyz is not a valid item");
        expect(out, "There is no warp named nowhere");
        expect(out, "Icon of warp market set to Gold Ingot");
        expect(out, "Icon of warp mine set to Diamond");
        expect(out, "Icon of warp spare reset");
        out = run("restart", "Op /warps", "inv Op");
        expect(out, "slot 10: GOLD_INGOT \"market\"");
        expect(out, "slot 11: DIAMOND \"mine\"", "Permission: jptp.warp.mine");
        expect(out, "slot 12: DIAMOND_SWORD \"arena\"");
        expect(out, "slot 13: ENDER_PEARL \"spare\"");
    }
}

/*
 * Player warps end to end: set, visit, paid visit, rate, feature, price, info, menus, delete, restart.
 */
package com.jp.teleport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class PlayerWarpsTest extends ServerTestBase {

    /**
     * Ada is the op. Olly's shop goes to the shops category at 100 64 100, and tower takes the
     * default category at 120 64 120.
     */
    List<String> setUp() {
        return run("join Olly", "join Vic", "join Ada op", "move Olly 100 64 100", "Olly /setplayerwarp shop shops",
                "move Olly 120 64 120", "Olly /setplayerwarp tower");
    }


    /**
     * Each part must match an output line found after the previous one; indexOf finds the first
     * equal line, so the parts must resolve to distinct lines in rising order.
     */
    static void order(List<String> out, String... parts) {
        int last = -1;
        for (String part : parts) {
            int at = out.indexOf(expect(out, part));
            assertTrue(at > last, () -> part + " out of order in " + out);
            last = at;
        }
    }

    @Test
    void setCreatesUpdatesAndRefuses() {
        expect(setUp(), "[Olly]", "Player warp shop created.");
        // "Rate" is reserved regardless of case, and Vic can't take Olly's name. The shop is
        // moved, an unknown category lists the valid ones, farm fills the third slot and "four" is
        // refused.
        List<String> out = run("Olly /setplayerwarp Rate", "Vic /setplayerwarp shop", "Olly /playerwarp price shop 40",
                "Olly /setplayerwarp shop", "Olly /setplayerwarp farm nope", "Olly /setplayerwarp farm farms",
                "Olly /setplayerwarp four", "Olly /playerwarp info shop", "Olly /playerwarp info tower");
        expect(out, "rate is a reserved word");
        expect(out, "[Vic]", "The player warp shop belongs to Olly.");
        expect(out, "Player warp shop moved to your position.");
        expect(out, "Unknown category nope. Categories: misc, shops, builds, farms, events");
        expect(out, "Player warp farm created.");
        expect(out, "can't have more than 3 player warps");
        expect(out, "shop by Olly", "Category: Shops", "Price: $40.00");
        expect(out, "tower by Olly", "Category: Miscellaneous");
    }

    @Test
    void setFollowsTheConfig() throws IOException {
        setUp();
        // The pairs turn off overwriting, make events the default category, change the description
        // to "{warp} of {player}", cap players at 2 warps and disable world_nether.
        config("allow-overwrite: true\n  default-category: misc", "allow-overwrite: false\n  default-category: events",
                "Public warp by &f{player}", "{warp} of {player}", "max-warps: 3", "max-warps: 2",
                "disabled-worlds: []\n  paid", "disabled-worlds: [world_nether]\n  paid");
        // Farm is refused at the cap of 2, then allowed once Olly holds the unlimited permission,
        // and it lands in the new default category.
        List<String> out = run("Olly /setplayerwarp shop", "Olly /setplayerwarp farm",
                "perm Olly jptp.playerwarp.unlimited true", "Olly /setplayerwarp farm", "move Olly 0 64 0 world_nether",
                "Olly /setplayerwarp hell", "Olly /playerwarp info farm", "Vic /playerwarps events", "inv Vic");
        expect(out, "A player warp named shop already exists.");
        expect(out, "can't have more than 2 player warps");
        expect(out, "Player warp farm created.");
        expect(out, "can't use player warps in this world");
        expect(out, "farm by Olly", "Category: Events");
        // Dumped item lines read as slot, material and quoted name, with the lore in brackets,
        // here built from the new template.
        expect(out, "\"farm\" [farm of Olly | Owner: Olly");
    }

    @Test
    void visitTeleportsAndCountsOncePerVisitor() throws IOException {
        setUp();
        config("player-warp: 5", "player-warp: 0");
        List<String> out = run("Vic /playerwarp shop", "wait 4", "where Vic", "Olly /playerwarp shop", "wait 4",
                "Vic /playerwarp shop", "wait 4", "Ada /playerwarp info shop");
        expect(out, "[Vic]", "Teleporting to shop by Olly in 3s");
        expect(out, "[where] Vic world 100.00 64.00 100.00");
        // Visits stays at 1 because the owner's visit and Vic's repeat visit within the 24h window
        // are not counted.
        expect(out, "shop by Olly", "Visits: 1 ");
        // Counting the owner and dropping the window makes both later visits count, which raises
        // the total to 3.
        config("count-owner: false", "count-owner: true", "count-once-per-hours: 24", "count-once-per-hours: 0");
        expect(run("Olly /playerwarp shop", "wait 4", "Vic /playerwarp shop", "wait 4", "Ada /playerwarp info shop"),
                "Visits: 3 ");
    }

    @Test
    void paidWarpAsksThenChargesAndPaysTheOwner() {
        setUp();
        // Vic must confirm the $250 price, and a confirm that names the stale $100 is refused as
        // changed. The owner visits his own warp without paying.
        List<String> out = run("Olly /playerwarp price shop 250", "money Vic 1000", "money Ada 300",
                "Vic /playerwarp shop", "Vic /playerwarp confirm shop 100", "Olly /playerwarp shop");
        expect(out, "[Vic]", "Visiting shop by Olly costs $250.00");
        expect(out, "[Vic]", "[/playerwarp confirm shop 250]");
        expect(out, "[Vic]", "has changed. It now costs $250.00");
        expect(out, "[Olly]", "Teleporting to shop");
        expectNone(out, "[Vic] [JPTeleport] Teleporting");
        // Ada pays 300 minus 250, leaving $50.00. Vic's payment still goes through after Olly
        // quits, and Olly ends with two payments, $500.00.
        out = run("Ada /playerwarp confirm shop 250", "quit Olly", "Vic /playerwarp confirm shop 250", "wait 4",
                "where Vic", "money Vic", "money Ada", "money Olly");
        expect(out, "[Olly]", "Ada paid $250.00 to visit your warp shop.");
        expect(out, "[where] Vic world 100.00");
        expect(out, "[money] Vic $750.00");
        expect(out, "[money] Ada $50.00");
        expect(out, "[money] Olly $500.00");
    }

    @Test
    void rateNeedsAVisitAndOffersTheMenu() {
        setUp();
        // Rating needs a prior visit and not your own warp, and 7 is outside 1 to 5. A bare rate
        // opens the menu, where slot 23 glints for the current 4 stars and slot 22 gives 3.
        List<String> out = run("Vic /playerwarp rate shop 4", "Olly /playerwarp rate shop 4", "Vic /playerwarp shop",
                "wait 4", "Vic /playerwarp rate shop 7", "Vic /playerwarp rate shop 4", "Vic /playerwarp rate shop",
                "inv Vic", "click Vic 22", "Vic /playerwarp info shop");
        expect(out, "Visit shop before you rate it.");
        expect(out, "You can't rate your own warp.");
        expect(out, "Usage: /playerwarp rate <warp> [1-5]");
        expect(out, "You gave shop 4 stars. Average: 4.0.");
        expect(out, "slot 23: NETHER_STAR", "glint");
        expect(out, "You gave shop 3 stars. Average: 3.0.");
        // The 3-star rating replaces Vic's earlier 4, so the count stays at 1.
        expect(out, "shop by Olly", "3.0 (1)");
    }

    @Test
    void featureChargesBroadcastsExtendsAndFillsSlots() throws IOException {
        setUp();
        // Without funds Olly is told the $5,000 cost; two features use up his 10000, leaving
        // $0.00, and the second call extends the first.
        List<String> out = run("Vic /playerwarp feature shop", "Olly /playerwarp feature shop", "money Olly 10000",
                "Olly /playerwarp feature shop", "Olly /playerwarp feature shop", "money Olly");
        expect(out, "You can only feature your own warps.");
        expect(out, "Featuring a warp costs $5,000.00.");
        expect(out, "Your warp shop is featured for 24h. (Paid $5,000.00)");
        expect(out, "Feature of shop extended: ", "left.");
        // Only the first feature is broadcast, so Vic sees one announcement.
        assertEquals(1, out.stream().filter(line -> line.startsWith("[Vic]") && line.contains("Olly featured the warp shop")).count());
        expect(out, "[money] Olly $0.00");
        // With one slot, shop's active feature blocks tower and reports when the slot frees.
        config("slots: 3", "slots: 1");
        expect(run("Olly /playerwarp feature tower"), "All 1 featured slots are taken. One frees up in ");
    }

    @Test
    void priceWithinTheMaximumAndInfo() {
        setUp();
        // Two million is over the maximum, and 12.345 shows as $12.34. Only the owner may set a
        // price, and "free" clears it.
        List<String> out = run("Olly /playerwarp price shop 2000000", "Olly /playerwarp price shop 12.345",
                "Vic /playerwarp price shop 1", "Vic /playerwarp info shop", "Olly /playerwarp price shop free",
                "Vic /playerwarp info shop");
        expect(out, "The price must be a number from 0 to $1,000,000.00, or free.");
        expect(out, "Visiting shop now costs $12.34.");
        expect(out, "You can only set the price of your own warps.");
        expect(out, "shop by Olly | Category: Shops | Visits: 0 | ★★★★★ 0.0 (0) | Price: $12.34 | Featured: -");
        expect(out, "Visiting shop is now free.");
        expect(out, "Price: Free");
    }

    @Test
    void manageMenuTeleportsRecategorisesAndDeletes() {
        setUp();
        // /playerwarp with no arguments opens Olly's own warps, with shop at slot 10 and tower at
        // 11. Right-click opens the category chooser, where slot 23 is Farms.
        List<String> out = run("Olly /playerwarp", "inv Olly", "click Olly 11 right", "wait 1", "inv Olly",
                "click Olly 23", "wait 1", "Olly /playerwarp info tower");
        expect(out, "title: Your player warps (1/1)");
        expect(out, "slot 11: PLAYER_HEAD \"tower\"", "Shift-right-click to delete");
        expect(out, "title: Choose a category");
        expect(out, "Category of tower set to Farms.");
        expect(out, "tower by Olly", "Category: Farms");
        // Shift-right-click deletes tower, and a left click on shop teleports after the countdown.
        out = run("click Olly 11 shift_right", "wait 1", "inv Olly", "click Olly 10", "wait 4", "where Olly");
        expect(out, "Player warp tower deleted.");
        expectNone(out, "\"tower\"");
        expect(out, "[where] Olly world 100.00 64.00 100.00");
        expect(run("Vic /playerwarp", "inv Vic"), "You have no player warps");
    }

    @Test
    void browseCategoriesFeaturedFirstRateBackAndChatList() throws IOException {
        setUp();
        // Ada's arena adds a third warp. Tower is featured, and Vic's visit gives shop one visit.
        run("Ada /setplayerwarp arena", "money Olly 5000", "Olly /playerwarp feature tower", "Vic /playerwarp shop", "wait 4");
        List<String> out = run("Vic /playerwarps", "inv Vic");
        expect(out, "slot 12: BEACON \"Featured\" [1/3 featured warps");
        expect(out, "slot 14: COMPASS \"All warps\" [3 warp(s)");
        expect(out, "slot 20: CHEST \"Miscellaneous\" [2 warp(s)");
        expect(out, "slot 21: EMERALD \"Shops\" [1 warp(s)");
        // Featured tower comes first, then shop with its visit ahead of arena; shift-left on arena
        // opens its rating menu.
        out = run("click Vic 14", "wait 1", "inv Vic", "click Vic 12 shift_left", "wait 1", "inv Vic");
        order(out, "slot 10: PLAYER_HEAD \"tower\" [Featured", "slot 11: PLAYER_HEAD \"shop\"",
                "slot 12: PLAYER_HEAD \"arena\"", "title: Rate arena");
        // In a category view, slot 48 goes back to the browse menu with its "All warps" compass.
        expect(run("Vic /playerwarps shops", "click Vic 48", "wait 1", "inv Vic"), "slot 14: COMPASS");
        expect(run("Vic /playerwarps nope"), "Unknown category nope. Categories: misc, shops, builds, farms, events");
        order(run("/playerwarps"), "[CONSOLE] [JPTeleport] Player warps:", "- tower by Olly", "- shop by Olly", "- arena by Ada");
        // Sorting by name with the menu off prints a chat list: featured tower still first, then
        // arena before shop.
        config("sort-by: VISITS\n", "sort-by: NAME\n", "    player-warps: true", "    player-warps: false");
        order(run("Vic /playerwarps"), "[Vic] [JPTeleport] - tower", "- arena by Ada", "- shop by Olly");
    }

    @Test
    void deleteByOwnerOrAdminOnly() {
        setUp();
        // Only the owner, or the op Ada, may delete a warp; after Ada deletes tower, Olly's visit
        // finds nothing.
        List<String> out = run("Vic /delplayerwarp shop", "Olly /delplayerwarp shop", "Ada /delplayerwarp tower",
                "Olly /playerwarp tower");
        expect(out, "[Vic]", "The player warp shop belongs to Olly.");
        expect(out, "[Olly]", "Player warp shop deleted.");
        expect(out, "[Ada]", "Player warp tower deleted.");
        expect(out, "There is no player warp named tower.");
    }

    @Test
    void warpsAndStatsSurviveARestart() {
        setUp();
        // The price, the visit, the rating and the paid feature must all come back from disk after
        // the restart.
        run("Olly /playerwarp price tower 7", "Vic /playerwarp shop", "wait 4", "Vic /playerwarp rate shop 5",
                "money Olly 5000", "Olly /playerwarp feature shop", "restart");
        List<String> out = run("Vic /playerwarp info shop", "Vic /playerwarp info tower", "Vic /playerwarp rate shop 2");
        expect(out, "shop by Olly", "Category: Shops", "Visits: 1 ", "5.0 (1)", "Featured: 2");
        expect(out, "tower by Olly", "Price: $7.00");
        // Vic's earlier visit survives, so he may rate again.
        expect(out, "You gave shop 2 stars.");
    }

    /**
     * Runs the same server with economy() turned off, so no balances exist.
     */
    @Nested
    class WithoutEconomy extends ServerTestBase {
        @Override
        boolean economy() {
            return false;
        }

        @Test
        void nothingIsChargedAndPaidWarpsAreOff() {
            // The price is refused as disabled, featuring succeeds without any "Paid" part, and
            // Vic teleports without any cost prompt.
            List<String> out = run("join Olly", "join Vic", "Olly /setplayerwarp shop", "Olly /playerwarp price shop 5",
                    "Olly /playerwarp feature shop", "Vic /playerwarp shop", "wait 4");
            expect(out, "That feature is disabled.");
            expect(out, "Your warp shop is featured for 24h.");
            expect(out, "[Vic] [JPTeleport] Teleported!");
            expectNone(out, "costs");
        }
    }
}

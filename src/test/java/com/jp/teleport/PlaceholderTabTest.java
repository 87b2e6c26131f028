/*
 * The %jptp_...% placeholders and every branch of the tab completer.
 */
package com.jp.teleport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlaceholderTabTest extends ServerTestBase {

    /**
     * Expects exactly one "[tab]" line and returns its list text, e.g. "[reload]".
     */
    String tab(String line) {
        List<String> out = run("tab " + line);
        assertEquals(1, out.size(), out::toString);
        return out.get(0).replace("[tab] ", "");
    }

    @Test
    void placeholdersShowCountsLimitsAndWarpStats() {
        // Alex is op, so his limits read ∞. Bob sets a home, visits Alex's warp after the
        // countdown, and rates it 4.
        run("join Alex op", "join Bob", "Alex /sethome", "Alex /setplayerwarp my_shop", "Bob /sethome",
                "Bob /playerwarp my_shop", "wait 4", "Bob /playerwarp rate my_shop 4");
        // Warp names in placeholders ignore case, so My_Shop finds my_shop.
        String warp = "%jptp_pwarp_visits_my_shop% %jptp_pwarp_rating_My_Shop% %jptp_pwarp_owner_my_shop%";
        expect(run("papi Alex %jptp_homes%/%jptp_homes_max% %jptp_player_warps%/%jptp_player_warps_max% " + warp),
                "[papi] 1/∞ 1/∞ 1 4.0 Alex");
        expect(run("papi Bob %jptp_homes%/%jptp_homes_max% %jptp_player_warps%/%jptp_player_warps_max%"), "[papi] 1/3 0/3");
        // An unknown warp gives an empty owner, and an unknown placeholder is left as written.
        expect(run("papi Bob [%jptp_pwarp_owner_nope%] %jptp_bogus%"), "[papi] [] %jptp_bogus%");
    }

    @Test
    void tabCompletesEachBranch() {
        run("join Alex op", "join Bob", "join Carl", "Alex /sethome Base", "Alex /setwarp mine",
                "Alex /setwarp vip jptp.warp.vip", "Alex /setplayerwarp ashop", "Bob /setplayerwarp bfarm",
                "hold Alex DIAMOND_SWORD", "Bob /tpa Alex", "Carl /tpahere Alex");
        assertEquals("[reload]", tab("Alex /jptp re"));
        assertEquals("[]", tab("Alex /jptp x"));
        // The "edit" word is offered only to the op.
        assertEquals("[edit]", tab("Alex /warps e"));
        assertEquals("[]", tab("Bob /warps e"));
        assertEquals("[shops]", tab("Bob /playerwarps s"));
        assertEquals("[farms]", tab("Bob /setplayerwarp x f"));
        // After the home name, the completer offers "reset" and the held item in lower case.
        assertEquals("[reset, diamond_sword]", tab("Alex /homeicon Base "));
        assertEquals("[Base]", tab("Alex /homeicon b"));
        assertEquals("[Base]", tab("Alex /home b"));
        assertEquals("[]", tab("Bob /delhome b"));
        assertEquals("[mine, vip]", tab("Alex /warp "));
        // The vip warp stays hidden from Bob until he is given jptp.warp.vip.
        assertEquals("[mine]", tab("Bob /warp "));
        run("perm Bob jptp.warp.vip true");
        assertEquals("[vip]", tab("Bob /warp v"));
        assertEquals("[ashop]", tab("Bob /playerwarp a"));
        assertEquals("[rate]", tab("Bob /playerwarp r"));
        assertEquals("[ashop]", tab("Bob /playerwarp rate a"));
        // The rating argument offers the star values 1 to 5.
        assertEquals("[1, 2, 3, 4, 5]", tab("Bob /playerwarp rate ashop "));
        assertEquals("[bfarm]", tab("Bob /playerwarp feature "));
        // Bob is offered only his own warps, while the op Alex gets every warp.
        assertEquals("[bfarm]", tab("Bob /delplayerwarp "));
        assertEquals("[ashop, bfarm]", tab("Alex /delplayerwarp "));
        // /tpaccept lists the players with a pending request to Alex.
        assertEquals("[Bob, Carl]", tab("Alex /tpaccept "));
        assertEquals("[Carl]", tab("Alex /tpadeny c"));
        assertEquals("[world, world_nether]", tab("Alex /rtp "));
        // Worlds for /rtp are offered only to the op.
        assertEquals("[]", tab("Bob /rtp w"));
        assertEquals("[Alex, Bob, Carl]", tab("Bob /tpa "));
        assertEquals("[Carl]", tab("Bob /tp Alex C"));
        // /tpa takes only one name, so a second argument gets nothing.
        assertEquals("[]", tab("Bob /tpa Alex C"));
        assertEquals("[Alex]", tab("Bob /tpacancel A"));
    }
}

/*
 * Teleport requests (/tpa, /tpahere, /tpaccept, /tpadeny, /tpacancel, /tptoggle) and the countdown.
 */
package com.jp.teleport;

import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.junit.jupiter.api.Test;

class RequestsTest extends ServerTestBase {


    /** Alex and Cara at the spawn, Bob at 20 65 20, then the lines. */
    List<String> play(String... lines) {
        // Alex and Cara stay at the spawn, which where prints as 0.50 65.00 0.50. Bob is moved
        // away, so a finished teleport to him shows as 20.00 65.00 20.00.
        run("join Alex", "join Bob", "join Cara", "move Bob 20 65 20");
        // Only the output of the given lines is returned. The output of the joins and the move is
        // dropped, so expectNone cannot match a join message.
        return run(lines);
    }

    @Test
    void acceptedTpaMovesRequesterAfterCountdownAndCharges() throws Exception {
        // The text "  tpa: 0" becomes "  tpa: 25" and the config is reloaded. The balance check
        // further down shows that this makes /tpa cost $25.
        config("  tpa: 0\n", "  tpa: 25\n");
        // Bob holds two requests, and accepting by name picks Alex's, which leaves Cara's for the
        // later plain /tpaccept. After 2 seconds of the 3s countdown, Alex is still at the spawn.
        List<String> out = play("money Alex 100", "Alex /tpa Bob", "Cara /tpa Bob", "Bob /tpaccept Alex", "wait 2", "where Alex");
        expect(out, "[Bob]", "Alex wants to teleport to you");
        expect(out, "[Bob]   [Accept] [/tpaccept Alex]  [Deny] [/tpadeny Alex]");
        expect(out, "[Alex]", "Teleporting to Bob in 3s");
        expect(out, "[Alex] actionbar: Teleporting in 3...");
        expect(out, "[where] Alex world 0.50 65.00 0.50");
        // The third second ends the countdown, so Alex lands on Bob's block and pays 100 - 25 =
        // 75. The plain /tpaccept then takes the only request left, which is Cara's.
        out = run("wait 1", "where Alex", "money Alex", "Bob /tpaccept");
        expect(out, "[Alex]", "Teleported!");
        expect(out, "[where] Alex world 20.00 65.00 20.00");
        expect(out, "[money] Alex $75.00");
        expect(out, "[Cara]", "Bob accepted your teleport request");
    }

    @Test
    void denyTakesNewestOrNamed() {
        // Both players ask Bob to come to them. A plain /tpadeny takes the newest request, Cara's,
        // and leaves Alex's untouched.
        List<String> out = play("Alex /tpahere Bob", "Cara /tpahere Bob", "Bob /tpadeny");
        expect(out, "[Cara]", "Bob denied your teleport request");
        expectNone(out, "[Alex] [JPTeleport] Bob denied");
        // Naming Alex denies the remaining request, so the second plain deny finds nothing.
        out = run("Bob /tpadeny Alex", "Bob /tpadeny");
        expect(out, "[Alex]", "Bob denied your teleport request");
        expect(out, "[Bob]", "You have no pending teleport request");
    }

    @Test
    void requestExpiresAfterTimeout() throws Exception {
        // The timeout drops from 60 to 7 seconds. After 6 seconds nothing has expired, and the
        // seventh second ends the request, so the following /tpaccept finds none.
        config("timeout-seconds: 60", "timeout-seconds: 7");
        List<String> out = play("Alex /tpa Bob", "wait 6");
        expect(out, "[Alex]", "It expires in 7s");
        expectNone(out, "expired");
        out = run("wait 1", "Bob /tpaccept");
        expect(out, "[Alex]", "Your teleport request to Bob expired");
        expect(out, "[Bob]", "The teleport request of Alex expired");
        expect(out, "[Bob]", "no pending teleport request");
    }

    @Test
    void cancelRemovesOwnRequests() {
        // Alex has no request to Cara, so cancelling by her name fails. The plain cancel then
        // removes Alex's request to Bob, but Cara's request survives for the final /tpaccept.
        List<String> out = play("Alex /tpa Bob", "Cara /tpa Bob", "Alex /tpacancel Cara", "Alex /tpacancel", "Bob /tpaccept Alex");
        expect(out, "[Alex]", "You have no outgoing teleport request");
        expect(out, "[Bob]", "Alex cancelled their teleport request");
        expect(out, "[Alex]", "Your teleport request was cancelled");
        expect(out, "[Bob]", "no pending teleport request");
        expect(run("Bob /tpaccept"), "[Cara]", "Bob accepted");
    }

    @Test
    void movingToAnotherBlockCancelsCountdown() {
        // The move from 20,20 to 20.9,20.5 stays inside block 20,20 and keeps the countdown. The
        // later move to x 21 enters another block, which cancels it, so Bob stays at 21 65 20.
        List<String> out = play("Cara /tpahere Bob", "Bob /tpaccept", "move Bob 20.9 65 20.5", "wait 1");
        expect(out, "[Bob]", "Teleporting in 2");
        expectNone(out, "cancelled");
        out = run("move Bob 21 65 20", "wait 3", "where Bob");
        expect(out, "[Bob]", "Teleport cancelled because you moved");
        expect(out, "[where] Bob world 21.00 65.00 20.00");
    }

    @Test
    void mistakesAreRefused() {
        // Each line probes one refusal: self-target, offline target, missing argument and
        // duplicate request. Re-sending after the cancel hits the 10s cooldown, and once the
        // bypass permission is granted the request to Cara goes through.
        List<String> out = play("Alex /tpa Alex", "Alex /tpa Nobody", "Alex /tpahere", "Alex /tpa Bob", "Alex /tpa Bob",
                "Alex /tpacancel", "Alex /tpa Bob", "perm Alex jptp.bypass.cooldown true", "Alex /tpa Cara");
        expect(out, "[Alex]", "You can't teleport to yourself");
        expect(out, "[Alex]", "That player is not online");
        expect(out, "[Alex]", "Usage: /tpahere <player>");
        expect(out, "[Alex]", "You already sent a request to Bob");
        expect(out, "[Alex]", "Please wait 10s before doing that again");
        expect(out, "[Alex]", "Teleport request sent to Cara");
        // After the hide line, Bob counts as not online for Cara, and he receives no message at
        // all.
        out = run("hide Cara Bob", "Cara /tpa Bob");
        expect(out, "[Cara]", "That player is not online");
        expectNone(out, "[Bob]");
    }

    @Test
    void toggleIsKeptAcrossRestartAndRejoin() {
        // The toggle made before the restart still blocks Alex's first request after Bob rejoins,
        // and toggling again reopens requests.
        List<String> out = play("Bob /tptoggle", "restart", "quit Bob", "join Bob", "Alex /tpa Bob", "Bob /tptoggle", "Alex /tpa Bob");
        expect(out, "[Bob]", "You no longer accept teleport requests");
        expect(out, "[Alex]", "Bob doesn't accept teleport requests");
        expect(out, "[Bob]", "You now accept teleport requests");
        expect(out, "[Alex]", "Teleport request sent to Bob");
    }

    @Test
    void countdownFormsDefaultDamageAndBypass() throws Exception {
        // The pairs switch the countdown to chat, delete the line "    tpa: 3" so the default
        // applies, lower that default from 3 to 2 seconds and turn clickable buttons off.
        config("countdown-display: ACTIONBAR", "countdown-display: CHAT", "    tpa: 3\n", "", "default: 3", "default: 2",
                "clickable-buttons: true", "clickable-buttons: false");
        // Damage during the countdown cancels it. With buttons off, the request shows no
        // "[/tpaccept ...]" part.
        List<String> out = play("perm Alex jptp.bypass.cooldown true", "Alex /tpa Bob", "Bob /tpaccept", "damage Alex 1");
        expect(out, "[Alex] [JPTeleport] Teleporting in 2...");
        expect(out, "[Alex]", "Teleport cancelled because you took damage");
        expectNone(out, "[/tpaccept");
        // With TITLE, the countdown appears as a title whose subtitle is the hint. With NONE,
        // nothing is shown, yet Alex, moved back to 3 65 3 first, still arrives after the 2
        // seconds.
        config("countdown-display: CHAT", "countdown-display: TITLE");
        expect(run("Alex /tpa Bob", "Bob /tpaccept"), "[Alex] title: 2 | Teleporting, don't move");
        config("countdown-display: TITLE", "countdown-display: NONE");
        out = run("move Alex 3 65 3", "Alex /tpa Bob", "Bob /tpaccept", "wait 2", "where Alex");
        expectNone(out, "Teleporting in");
        expectNone(out, "title:");
        expect(out, "[where] Alex world 20.00 65.00 20.00");
        // With the countdown bypass the teleport is immediate, so the where line right after the
        // accept already shows Bob's block.
        out = run("perm Alex jptp.bypass.countdown true", "move Alex 3 65 3", "Alex /tpa Bob", "Bob /tpaccept", "where Alex");
        expectNone(out, "in 2s");
        expect(out, "[where] Alex world 20.00 65.00 20.00");
    }

    @Test
    void failedTeleportRefundsCost() throws Exception {
        config("  tpa: 0\n", "  tpa: 25\n");
        // This listener cancels every teleport event, so the move fails after the $25 charge. The
        // plug-in must then refund it, leaving the balance at 100.
        server.server().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void on(PlayerTeleportEvent event) {
                event.setCancelled(true);
            }
        }, server.plugin());
        List<String> out = play("money Alex 100", "perm Alex jptp.bypass.countdown true", "Alex /tpa Bob", "Bob /tpaccept");
        expect(out, "[Alex]", "That destination can't be reached");
        expectNone(out, "Teleported!");
        expect(run("money Alex"), "[money] Alex $100.00");
    }
}

/*
 * Admin teleports, /rtp, /back and the spawn, run as console lines through the stand-in server.
 */
package com.jp.teleport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * Each test is a script of console lines passed to run(); a line that starts with a player name
 * runs as that player, and a bare "/command" line runs as the console.
 */
class AdminRtpBackSpawnTest extends ServerTestBase {


    /**
     * Splits the first output line of "where", such as "[where] Alex world 10.00 64.00 10.00", so
     * index 2 is the world and indices 3 to 5 are x, y and z.
     */
    String[] where(String name) {
        return run("where " + name).get(0).split(" ");
    }

    /**
     * Runs one line and then returns "world x y z" for the named player, e.g. "world 10.00 64.00
     * 10.00" after "Alex /tp Bob".
     */
    String at(String line, String name) {
        run(line);
        String[] w = where(name);
        return w[2] + " " + w[3] + " " + w[4] + " " + w[5];
    }

    /**
     * Measures horizontal distance only, using x at index 3 and z at index 5 and ignoring y; for x
     * 10.5 and z 0.5 around centre 0.5, 0.5 it gives 10.
     */
    static double dist(String[] w, double x, double z) {
        return Math.hypot(Double.parseDouble(w[3]) - x, Double.parseDouble(w[5]) - z);
    }

    @Test
    void adminTeleports() {
        run("join Alex op", "join Bob", "join Cat", "move Bob 10 64 10");
        // Bob joined without op, so he is refused, and the reply carries his "[Bob]" prefix.
        expect(run("Bob /tp Alex"), "[Bob]", "permission");
        assertEquals("world 10.00 64.00 10.00", at("Alex /tp Bob", "Alex"));
        // An absolute x of 100 is moved to the block centre, giving 100.50, while "~5" adds to the
        // current z of 10.00 and gives exactly 15.00.
        assertEquals("world 100.50 70.00 15.00", at("Alex /tp 100 70 ~5", "Alex"));
        assertEquals("world 10.00 64.00 10.00", at("/tp Cat Bob", "Cat"));
        // "~" keeps y at 64, and -3 becomes the block centre -2.50.
        assertEquals("world 5.50 64.00 -2.50", at("/tp Cat 5 ~ -3", "Cat"));
        assertEquals("world 100.50 70.00 15.00", at("Alex /tphere Bob", "Bob"));
        assertEquals("world 5.50 64.00 -2.50", at("Alex /tpo Cat", "Alex"));
        assertEquals("world_nether 1.50 40.00 2.50", at("Alex /tppos 1 40 2 world_nether", "Alex"));
        // The console's /tpall gathers everyone at Alex's position in world_nether, which is
        // checked on Bob.
        assertEquals("world_nether 1.50 40.00 2.50", at("/tpall Alex", "Bob"));
        expect(run("Alex /tp Nobody"), "[Alex]", "not online");
        expect(run("Alex /tppos 1 2 3 nowhere"), "not loaded");
        expect(run("Alex /tppos x 2 3"), "not valid");
        expect(run("/tphere Bob"), "[CONSOLE]", "From the console");
        // Selectors such as @a are not accepted here, so the line falls through to an unknown
        // command.
        expect(run("Alex /tp @a Alex"), "[Alex] Unknown command");
    }

    @Test
    void rtpCostsCoolsDownAndTakesAWorld() {
        run("join Alex op", "join Bob", "money Bob 1000", "money Alex 1000");
        // The four-second wait covers the 3s countdown. Bob's world argument is not honoured, and
        // he still lands in "world".
        expect(run("Bob /rtp world_nether", "wait 4"), "[Bob]", "Teleporting in 3s");
        String[] w = where("Bob");
        assertEquals("world 65.00", w[2] + " " + w[4]);
        // The bounds match the default min-radius 250 and max-radius 2000 around 0.5, 0.5, with
        // one block of slack on each side.
        assertTrue(dist(w, 0.5, 0.5) > 249 && dist(w, 0.5, 0.5) < 2001);
        // 1000 minus the $100 rtp cost leaves $900.00.
        expect(run("money Bob"), "$900.00");
        expect(run("Bob /rtp"), "wait 60s");
        // With no wait after the command, the op already stands in world_nether, the world he
        // asked for.
        run("Alex /rtp world_nether");
        w = where("Alex");
        assertEquals("world_nether 32.00", w[2] + " " + w[4]);
        expect(run("Alex /rtp nowhere"), "not loaded");
    }

    @Test
    void backAfterTeleportAndDeath() {
        run("join Alex op", "join Dan");
        expect(run("Dan /back"), "[Dan]", "no location to go back");
        run("Alex /tppos 100 64 100");
        // The /tppos jump recorded Alex's join spot, 0.50 65.00 0.50, as his back location.
        assertEquals("world 0.50 65.00 0.50", at("Alex /back", "Alex"));
        run("move Alex 7 64 7");
        // The death notice must not appear within the first 0.8s but must arrive by 0.9s.
        expectNone(run("die Alex", "wait 0.8"), "where you died");
        expect(run("wait 0.1"), "[Alex]", "where you died");
        run("respawn Alex");
        assertEquals("world 7.00 64.00 7.00", at("Alex /back", "Alex"));
        // By default a quit drops the stored back location.
        run("quit Alex", "join Alex op");
        expect(run("Alex /back"), "no location to go back");
    }

    @Test
    void setSpawnJoinAndRespawn() {
        run("join Alex op", "move Alex 40 65 -40");
        expect(run("/setspawn"), "[CONSOLE]", "Only players");
        expect(run("Alex /setspawn"), "Spawn set");
        Path data = dataFolder().resolve("data.yml");
        assertEquals(-40.0, YamlConfiguration.loadConfiguration(data.toFile()).getDouble("spawn.z"));
        // After the restart, the spawn is read back from data.yml, so a first join lands there.
        run("restart");
        assertEquals("world 40.00 65.00 -40.00", at("join Eve", "Eve"));
        run("move Eve 7 65 7", "quit Eve");
        // A returning player rejoins where he quit rather than at spawn.
        assertEquals("world 7.00 65.00 7.00", at("join Eve", "Eve"));
        // A bed respawn is left alone by default and lands at 0.50 65.00 0.50 instead of the set
        // spawn.
        assertEquals("world 0.50 65.00 0.50", at("respawn Eve bed", "Eve"));
        assertEquals("world 40.00 65.00 -40.00", at("respawn Eve", "Eve"));
    }

    @Test
    void rtpHonoursCentreRadiusWorldsAndBorder() throws Exception {
        run("join Alex op", "money Alex 1000");
        // config takes from/to pairs: the radius becomes 10 to 11 around 1000, -1000, attempts
        // drop to 3, and world_nether is disabled.
        config("min-radius: 250", "min-radius: 10", "max-radius: 2000", "max-radius: 11\n  center-x: 1000\n  center-z: -1000",
                "attempts: 25\n  disabled-worlds: []", "attempts: 3\n  disabled-worlds: [world_nether]");
        run("Alex /rtp");
        // The centre is block-centred to 1000.5, -999.5, and the check allows a block of slack
        // around the 10 to 11 radius.
        double d = dist(where("Alex"), 1000.5, -999.5);
        assertTrue(d > 9 && d < 12, "distance " + d);
        expect(run("Alex /rtp world_nether"), "can't use rtp in this world");
        config("min-radius: 10", "min-radius: 9000", "max-radius: 11", "max-radius: 9001");
        expect(run("Alex /rtp"), "No safe location");
        // Only the first rtp was charged; the refused world and the failed search left the balance
        // at $900.00.
        expect(run("money Alex"), "$900.00");
    }

    @Test
    void backAndSpawnSettings() throws Exception {
        run("join Alex op");
        // These pairs flip four settings: keep-after-quit on, teleport-on-join on, respect-beds
        // off and on-death off.
        config("keep-after-quit: false", "keep-after-quit: true", "teleport-on-join: false", "teleport-on-join: true",
                "respect-beds: true", "respect-beds: false", "on-death: true", "on-death: false");
        // With on-death off the death records nothing, and keep-after-quit keeps the pre-/tppos
        // location through the rejoin.
        run("Alex /tppos 100 64 100", "die Alex", "quit Alex", "join Alex op");
        assertEquals("world 0.50 65.00 0.50", at("Alex /back", "Alex"));
        run("move Alex 40 65 -40", "Alex /setspawn", "join Bob", "move Bob 7 65 7", "quit Bob");
        // teleport-on-join sends Bob to the spawn even though he quit at 7 65 7.
        assertEquals("world 40.00 65.00 -40.00", at("join Bob", "Bob"));
        run("move Bob 7 65 7");
        // With respect-beds off, the set spawn wins over the bed.
        assertEquals("world 40.00 65.00 -40.00", at("respawn Bob bed", "Bob"));
    }
}

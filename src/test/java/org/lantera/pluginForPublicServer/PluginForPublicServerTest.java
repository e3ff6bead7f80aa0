/*
 * Drives the plug-in by playing console lines on a Server that prints every message into out, and
 * checks /spawn, /home and /tpa by the exact messages and final positions they produce. Each test
 * plays a script with play, then compares out whole with assertEquals or by membership with
 * assertTold, and reads positions through assertAt. JUnit Jupiter makes a new instance per test
 * method by default, so each test starts with an empty out and a fresh Server.
 */
package org.lantera.pluginForPublicServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;

/** Plays console lines on the stand-in server, which loads the plug-in from plugin.yml. */
class PluginForPublicServerTest {

    /**
     * Holds the printed lines in order, with colour codes already removed by Server.print, so the
     * assertEquals checks count every message sent.
     */
    private final List<String> out = new ArrayList<>();
    private final Server server = new Server(out::add);

    private void play(String... lines) {
        for (String line : lines) {
            server.line(line);
        }
    }

    private void assertTold(String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), () -> line + " not in " + out);
        }
    }

    /**
     * Works only because where prints exactly one line; coordinates come from Java's double and
     * float toString, so the spawn at 0.5 64 0.5 reads as 0.5 64.0 0.5 0.0 0.0.
     */
    private void assertAt(String name, String place) {
        play("where " + name);
        assertEquals(name + " at world " + place, out.get(out.size() - 1));
    }

    @Test
    void spawnTakesThePlayerToTheWorldSpawnAfterTheCountdown() {
        // wait 4 runs 80 ticks at 20 a second, enough for the three countdown lines and the
        // teleport; the move gives only three numbers, so yaw and pitch stay 0.
        play("join alice", "move alice 10 64 10", "alice /spawn", "wait 4");
        assertEquals(List.of("[alice] Teleporting to spawn in 3 seconds. Don't move or take damage!",
                "[alice] Teleporting in 3...", "[alice] Teleporting in 2...", "[alice] Teleporting in 1...",
                "[alice] You have been teleported to the world's spawn!"), out);
        assertAt("alice", "0.5 64.0 0.5 0.0 0.0");
    }

    @Test
    void homeTpTakesThePlayerBackToTheHomeSet() {
        // This move line has seven words, so yaw 90 and pitch 15 are parsed too; the later move
        // keeps them, which is why both expected positions end in 90.0 15.0.
        play("join alice", "move alice 10 70 -3 90 15", "alice /home set 1", "move alice 0 64 0", "alice /home tp 1", "wait 4");
        assertTold("[alice] Home 1 set!", "[alice] Teleporting in 1...", "[alice] Teleported to home 1.");
        assertAt("alice", "10.0 70.0 -3.0 90.0 15.0");
        // Two /home tp requests overlap here, 10 ticks apart, and damage comes 20 ticks after the
        // second; the expected place shows that neither teleport completed.
        play("move alice 0 64 0", "alice /home tp 1", "wait 0.5", "alice /home tp 1", "wait 1", "damage alice 1", "wait 4");
        assertAt("alice", "0.0 64.0 0.0 90.0 15.0");
    }

    @Test
    void tpaAcceptTakesTheRequesterToTheTargetWhoThenAreBothInvincibleForFiveSeconds() {
        play("join alice", "join bob", "move bob 5 70 5", "alice /tpa bob", "bob /tpa accept");
        assertTold("[bob] alice has requested to teleport to you. Type '/tpa accept' to accept or '/tpa decline' to decline.",
                "[alice] Your teleport request to bob was accepted!");
        assertAt("alice", "5.0 70.0 5.0 0.0 0.0");
        // 4.9 seconds is 98 ticks, still inside the five seconds; 20 damage equals full health, so
        // an uncancelled hit would kill.
        play("wait 4.9", "damage alice 20 bob", "damage bob 20 alice");
        assertTold("[bob] alice is currently invincible!", "[alice] bob is currently invincible!");
        assertFalse(Bukkit.getPlayer("alice").isDead() || Bukkit.getPlayer("bob").isDead());
        // Two more ticks make 100, five seconds, after which the same hit goes through and alice
        // dies.
        play("wait 0.1", "damage alice 20 bob");
        assertTold("[alice] You are no longer invincible.", "[bob] You are no longer invincible.");
        assertTrue(Bukkit.getPlayer("alice").isDead());
    }

    @Test
    void countdownsAreCancelledByMovingOrTakingDamage() {
        // After 20 ticks alice and carol move while bob and dave take damage; the /home cancel
        // messages name the cause, the /spawn ones do not.
        play("join alice", "join bob", "join carol", "join dave", "move alice 1 64 1", "move bob 2 64 2",
                "alice /spawn", "bob /spawn", "carol /home set 1", "dave /home set 1", "move carol 3 64 3", "move dave 4 64 4",
                "carol /home tp 1", "dave /home tp 1", "wait 1",
                "move alice 9 64 9", "damage bob 1", "move carol 9 64 9", "damage dave 1", "wait 4");
        assertTold("[alice] Teleport cancelled.", "[bob] Teleport cancelled.",
                "[carol] Teleport cancelled because you moved.", "[dave] Teleport cancelled due to damage.");
        assertAt("alice", "9.0 64.0 9.0 0.0 0.0");
        assertAt("bob", "2.0 64.0 2.0 0.0 0.0");
        assertAt("carol", "9.0 64.0 9.0 0.0 0.0");
        assertAt("dave", "4.0 64.0 4.0 0.0 0.0");
        assertFalse(out.stream().anyMatch(line -> line.contains("Teleported") || line.contains("teleported")), out::toString);
    }

    @Test
    void commandsFromTheConsoleAreRefused() {
        // bob has not joined, yet only the refusal is expected, and the /tpa refusal ends with an
        // exclamation mark unlike the others.
        play("console /spawn", "console /home set 1", "console /tpa bob");
        assertEquals(List.of("[console] Only players can use this command.", "[console] Only players can use this command.",
                "[console] Only players can use this command!"), out);
    }

    @Test
    void homeRejectsBadArgumentsAndUnsetHomes() {
        play("join alice", "alice /home", "alice /home fly", "alice /home set one", "alice /home set 0", "alice /home tp 1",
                "alice /home set 2", "alice /home tp 1");
        assertEquals(List.of("[alice] Usage: /home <set/tp/setname> ...", "[alice] Invalid subcommand. Use set, tp, or setname.",
                "[alice] Invalid home number.", "[alice] Home number must be positive.", "[alice] You have no homes set.",
                "[alice] Home 2 set!", "[alice] Home 1 is not set."), out);
        // The server has only the world named world, so a string naming world_nether is expected
        // to give null.
        HomeCommand home = (HomeCommand) server.getPluginCommand("home").getExecutor();
        assertNull(home.getLocationFromString("world_nether,1.0,2.0,3.0,0.0,0.0"));
    }

    @Test
    void tpaRejectsBadRequestsAndTellsBothSidesOfDeclineAndCancel() {
        // A second request, even to carol, is refused while the one to bob is pending, and that
        // request outlives bob quitting, since alice can still cancel it after he rejoins.
        play("join alice", "join bob", "join carol", "alice /tpa alice", "alice /tpa dave", "alice /tpa bob", "bob /tpa decline",
                "alice /tpa bob", "quit bob", "alice /tpa carol", "join bob", "alice /tpa cancel",
                "bob /tpa accept", "bob /tpa decline", "alice /tpa cancel");
        assertEquals(List.of("[alice] You cannot send a teleport request to yourself.", "[alice] The player 'dave' is not online.",
                "[alice] Teleport request sent to bob.",
                "[bob] alice has requested to teleport to you. Type '/tpa accept' to accept or '/tpa decline' to decline.",
                "[alice] Your teleport request to bob was declined.", "[bob] You declined the teleport request.",
                "[alice] Teleport request sent to bob.",
                "[bob] alice has requested to teleport to you. Type '/tpa accept' to accept or '/tpa decline' to decline.",
                "[alice] You have already sent a teleport request to bob.",
                "[bob] alice has canceled their teleport request.", "[alice] You canceled your teleport request.",
                "[bob] You have no pending teleport requests.", "[bob] You have no pending teleport requests.",
                "[alice] You have no pending teleport requests to cancel."), out);
    }
}

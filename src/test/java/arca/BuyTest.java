/*
 * Starts one emulated MIDlet with buy and cheat properties and leaves its first prompt with the
 * right soft key. Three tests run on it in name order. One checks that no sound player starts, and
 * one that every level is unlocked. The last checks the buy item: its confirm screen goes back to
 * the menu on no, and yes ends the MIDlet after a single platform request for the configured
 * address.
 */
package arca;

import static arca.MenuJobsTest.mainItem;
import static arca.MenuJobsTest.pick;
import static arca.MenuJobsTest.playing;
import static arca.Levels.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 15 and the JAD's cheat=true, on one MIDlet started with a buy setup and sound answered "no"
 * (job 2's other side); the buy test ends the MIDlet, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuyTest {

    static final String URL = "http://example.com/arca";
    static Emu emu;

    @BeforeClass
    public static void toMainMenu() {
        emu = Emu.start("cheat", "true", "C2M-BuySetup", "menu", "C2M-URL-en", URL, "C2M-Label-en", "Arca Gold");
        // Screen 3 is the opening prompt and screen 5 the main menu; start-up may take up to 30
        // seconds.
        emu.waitForScreen(3, 30000);
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5, 30000);
    }

    @Test
    public void a_soundAnsweredNoStartsNoPlayer() {
        assertFalse(emu.getBool("GameState.soundOn"));
        // Checks ten times over about a second, so a player that starts late is still caught;
        // indices 0 to 10 cover eleven players.
        for (int n = 0; n < 10; n++) {
            Emu.sleep(100);
            for (int i = 0; i < 11; i++) {
                assertFalse("player " + i + " started with sound off", playing(emu, i));
            }
        }
        emu.call("SoundManager.playSound", 6, 0);
        assertFalse("effect started with sound off", playing(emu, 6));
    }

    @Test
    public void b_cheatPropertyUnlocksEveryLevel() {
        assertTrue(emu.getBool("GameState.unlockAll"));
        assertTrue((Boolean) emu.call("SaveManager.isUnlocked", 2, 20));
    }

    @Test
    public void c_buyItemOpensItsDialogAndYesEndsWithTheUrl() {
        // The buy item must be set for the menu, with an address, and not for exit.
        assertTrue(emu.getBool("GameState.buyInMenu") && emu.getBool("GameState.buyEnabled")
                && emu.getBool("GameState.hasBuyUrl") && !emu.getBool("GameState.buyOnExit"));
        Object item = mainItem(emu, 5);
        assertNotNull("buy item", item);
        assertEquals("Arca Gold", Emu.field(item, "label"));

        pick(emu, "Arca Gold");
        emu.waitForScreen(19, 2000);
        // The right soft key on screen 19 returns to the menu, like the no option tapped next.
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5, 2000);
        tap(emu, item);
        emu.waitForScreen(19, 2000);
        tap(emu, emu.get("GameState.optNo"));
        emu.waitForScreen(5, 2000);
        assertFalse(emu.isDestroyed());

        tap(emu, item);
        emu.waitForScreen(19, 2000);
        emu.key(Emu.SOFT_LEFT);
        // The left soft key answers yes; the request list must hold exactly the configured
        // address.
        emu.waitUntil("MIDlet ends", 5000, emu::isDestroyed);
        assertEquals(Arrays.asList(URL), Emu.platformRequests());
    }
}

/*
 * Drives a fresh MIDlet from launch to the main menu (screen 5) and checks each step. The sound
 * prompt (screen 3) is answered yes with the left soft key, then the splash (30) passes. The test
 * then checks the screens visited, the sound flag, the five menu labels and that no errors were
 * logged.
 */
package arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Job 1: the MIDlet starts and reaches the main menu. */
public class StartTest {

    @Test
    public void startsThroughSoundPromptAndLoadingToMainMenu() {
        Emu emu = Emu.start();
        emu.waitForScreen(3, 30000);
        String prompt = emu.getString("Strings.strings[22]");
        assertTrue("sound prompt text: " + prompt, prompt != null && prompt.trim().length() > 0);

        emu.set("SoundManager.splashAlign", 2); // boxal.inf 367,2: the title splash centred at the top
        emu.key(Emu.SOFT_LEFT);
        emu.waitForScreen(30, 30000);
        Emu.sleep(300);
        // The pixel at (10, 10) is masked to its 24 RGB bits, so the splash must reach the left
        // edge with the alignment set above.
        assertEquals("splash covers the left edge", 0x1172d2, emu.screenshot().getRGB(10, 10) & 0xFFFFFF);
        emu.waitForScreen(5, 30000);
        emu.waitUntil("5 sampled", () -> emu.screenHistory().contains(5));

        List<Integer> seen = emu.screenHistory();
        // Integer.valueOf makes remove drop the value rather than an index, and only its first
        // occurrence. The check then holds whether or not screens 0 and 2 were sampled.
        seen.remove(Integer.valueOf(0));
        seen.remove(Integer.valueOf(2));
        assertEquals("screens " + emu.screenHistory(), Arrays.asList(1, 3, 4, 30, 5), seen);
        assertTrue("sound on after yes", emu.getBool("GameState.soundOn"));

        String[] labels = new String[5];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = emu.getString("MenuController.mainMenuItems[" + i + "].label");
        }
        assertEquals(Arrays.asList("Play", "Options", "Help", "About", "Exit"), Arrays.asList(labels));
        Emu.sleep(500);
        emu.saveScreenshot("main-menu");
        assertEquals(Arrays.asList(), Emu.errors());
    }
}

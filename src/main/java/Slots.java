/**
 * Static bookkeeping for five slots, which initSlots must set up before any other call. Each slot
 * holds a value, a state number and a progress counter, and owners maps a value back to the slot
 * holding it. addProgress takes a 1-based value, credits the slot that holds it, and sets that
 * slot's state to 1 once its counter reaches 0x400. activate turns a state-2 slot into state 3,
 * resets its counter and marks its value in done.
 */
public final class Slots {

    private static int[] states;
    private static int[] values;
    private static int[] counters;
    private static int lastIndex;
    private static int[] owners;
    public static boolean[] done;

    public static void resetSlot(int slot) {
        states[slot] = 0;
    }

    public static void initSlots(int[] initialValues) {
        values = new int[5];
        states = new int[5];
        owners = new int[5];
        counters = new int[5];
        done = new boolean[5];
        for (int i = 0; i < 5; i++) {
            owners[i] = -1;
        }
        for (int i = 0; i < 5; i++) {
            values[i] = initialValues[i];
            states[i] = 0;
            counters[i] = 0;
            if (initialValues[i] >= 0) {
                // Entries below 0 are skipped and others must be under 5; {2, 0, -1, -1, -1} gives
                // owners[2] = 0, owners[0] = 1 and lastIndex 2, one past the last used slot.
                lastIndex = i + 1;
                owners[initialValues[i]] = i;
            }
        }
    }

    public static void setState(int slot, int state) {
        states[slot] = state;
    }

    public static int getState(int slot) {
        return states[slot];
    }

    public static int getValue(int slot) {
        return values[slot];
    }

    public static int activate(int slot) {
        if (slot >= 5) {
            return 0;
        }
        if (states[slot] == 2) {
            states[slot] = 3;
            counters[slot] = 0;
            switch (values[slot]) {
                case 3:
                    Background.instance().launchBomb();
                    break;
            }
            done[values[slot]] = true;
        }
        return 0;
    }

    public static int ownerOf(int piece) {
        if (owners[piece] >= 0) {
            return owners[piece];
        }
        return -1;
    }

    public static int getLastIndex() {
        return lastIndex;
    }

    public static int getCounter(int slot) {
        return counters[slot];
    }

    public static int addProgress(int slot, int amount) {
        if (--slot >= 5 || slot < 0) {
            return 0;
        }
        if (owners[slot] >= 0) {
            counters[owners[slot]] += amount;
            if (counters[owners[slot]] >= 0x400) {
                states[owners[slot]] = 1;
                SoundManager.playSound(10, 0);
                StatusBar sb = Background.instance().getStatusBar();
                int i = slot;
                sb.idleSprites[i].reset();
            }
        }
        // Played on every in-range call, even when no slot holds the value.
        SoundManager.playSound(7, 0);
        return 0;
    }
}

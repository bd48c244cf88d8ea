import java.util.Vector;

// Static counters and event histories.
public final class EventLog
{
    static long timeLeft;
    static int score;
    static int statB;
    static int count4;                   // events with value == 4
    static int count5;                   // events with value == 5
    static int countOver5;               // events with value > 5
    static int ticks;
    static long timeB;
    static long timeC;
    static Vector queueA;               // (event, value) pairs from logEventA
    static Vector queueB;               // (event, value) pairs from logEventB

    // Counts the value and appends (event, value) to queueA.
    public static void logEventA(int event, int value) {
        // The counters are shared by both queues. Values below 4 are queued but not counted.
        if (value == 4) {
            count4++;
        } else if (value == 5) {
            count5++;
        } else if (value > 5) {
            countOver5++;
        }
        // Queues stay null until their first event.
        if (queueA == null) {
            queueA = new Vector();
        }
        // Each event takes two elements, so entries 2k and 2k+1 are the event and its value.
        queueA.addElement(new Integer(event));
        queueA.addElement(new Integer(value));
    }

    // Counts the value and appends (event, value) to queueB.
    public static void logEventB(int event, int value) {
        if (value == 4) {
            count4++;
        } else if (value == 5) {
            count5++;
        } else if (value > 5) {
            countOver5++;
        }
        if (queueB == null) {
            queueB = new Vector();
        }
        queueB.addElement(new Integer(event));
        queueB.addElement(new Integer(value));
    }

    public static void tick() {
        ticks++;
    }

    // Least time left in ms that earns the given number of stars; 0 otherwise.
    public static long getTimeLimit(int stars) {
        // Any stars value outside 1..3 gives 0.
        switch (stars) {
        case 1: return 60000L;
        case 2: return 90000L;
        case 3: return 150000L;
        default: return 0L;
        }
    }
}

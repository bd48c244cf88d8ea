import javax.microedition.lcdui.Graphics;

/**
 * Simple particle system for in-game effects.
 *
 * <h3>Data layout (per particle, stride = 5):</h3>
 * <pre>
 * [0]  duration  – elapsed time at which the particle dies
 * [1]  x         – current x position (stored as fixed-point × 1024)
 * [2]  y         – current y position (fixed-point)
 * [3]  vx        – x velocity per frame (fixed-point)
 * [4]  vy        – y velocity per frame (includes gravity of 2048/1024 = 2 px²)
 * </pre>
 */
public final class ParticleSystem {

    // ── Internal State ────────────────────────────────────────────────────────
    boolean running; // True while the effect is running

    private FrameImage sprite;       // Particle sprite to render
    private int[]  particleData;     // Per-particle state (stride 5)
    private int    particleCount;    // Total number of particles

    private boolean ready;           // Particle system is initialized and active
    private boolean finished;        // All particles have expired

    // Gravity: 2048 in fixed-point = 2 px per frame² downward
    private int velocityX;           // Always 0 — no horizontal acceleration
    private int velocityY;           // = +2048 (fixed-point: +2 px/frame² gravity)

    private int elapsed;             // Total time advanced since last emit()

    // ── Construction ──────────────────────────────────────────────────────────
    public ParticleSystem(int count, FrameImage sprite) {
        this.sprite        = sprite;
        particleCount      = count;
        // Five ints per particle, as in the layout above.
        particleData       = new int[count * 5];
        ready              = false;
        finished           = false;
    }

    /** Reinitializes this particle system for a new effect. */
    public final void reset(int newCount, FrameImage newSprite) {

        // Lifetimes are absolute times compared against elapsed, and only reset sets elapsed back
        // to zero; a second emit without reset keeps the clock running.
        running   = true;
        elapsed = 0;
        this.sprite = newSprite;
        // The array is reallocated only when the count changes. With the same count the old data
        // stays, but it is neither updated nor drawn, since ready stays false until emit.
        if (particleCount != newCount) {
            particleCount = newCount;
            particleData  = new int[newCount * 5];
        }
        ready    = false;
        finished = false;
    }

    /**
     * Emits a burst of particles from (emitX, emitY) with parameters.
     *
     * @param emitX        emission x (world pixels)
     * @param emitY        emission y (world pixels)
     * @param scale        speed multiplier (scaled by sprite frame width)
     * @param velAngleMin  minimum direction angle
     * @param velAngleMax  maximum direction angle
     * @param minDuration  minimum lifetime
     * @param maxDuration  maximum lifetime
     * @param spawnSpread  not used
     * @param baseSpeed    not used
     */
    public final void emit(int emitX, int emitY,
                            int scale,
                            int velAngleMin, int velAngleMax,
                            int minDuration, int maxDuration,
                            int spawnSpread, int baseSpeed) {


        running = true;
        velocityX = 0;

        velocityY = 2048;              // Gravity: 2 px/frame² (fixed-point 2048/1024 = 2)

        int stride = 5;
        for (int i = 0; i < particleCount; i++) {

            // Assign random lifetime
            particleData[i * stride] = MathTables.randomInRange(minDuration, maxDuration);

            // Initial position: origin
            particleData[i * stride + 1] = emitX << 10;   // Convert to fixed-point
            // Shifting by 10 stores pixels as fixed-point × 1024; coordinates beyond about
            // ±2,097,151 pixels overflow.
            particleData[i * stride + 2] = emitY << 10;

            // Generate velocity vector from polar coordinates
            int particleSize   = scale * sprite.frameWidth;   // Max speed scaled by frame size
            int emitAngleDeg   = MathTables.randomInRange(velAngleMin, velAngleMax);
            // Speed is drawn between a quarter of scale × frame width and the full value: scale 2
            // with 16-pixel frames gives 8 to 32.
            int emitSpeed      = MathTables.randomInRange(particleSize >> 2, particleSize);
            particleData[i * stride + 3] =
                    (MathTables.sin(emitAngleDeg) * emitSpeed) >> 10;   // vx
            // The minus applies before the shift, and >> on a negative number rounds toward minus
            // infinity. A product of 1500 gives vx 1, but −1500 gives vy −2. A positive cosine
            // term sends the particle up, because screen y grows downward.
            particleData[i * stride + 4] =
                    -(MathTables.cos(emitAngleDeg) * emitSpeed) >> 10;  // vy, upward first
        }

        ready    = true;
        finished = false;
    }

    /**
     * Updates all live particles by one tick (typically called once per frame).
     *
     * @param deltaFrames amount of time to advance
     * @return true once all particles have expired, false otherwise
     */
    public final boolean update(int deltaFrames) {
        // Before emit, or after reset, update does nothing and returns false.
        if (ready) {

            // If finished, report completion once
            if (ready && finished) {

                // Once finished, every later call returns true again until emit or reset clears
                // the flag.
                running = false;
                return true;
            }

            // ready is reused as an "any particle alive" flag for this pass and restored below.
            ready    = false;
            finished = false;

            // deltaFrames only advances the clock. Each call moves every live particle exactly one
            // step, so distance travelled does not scale with deltaFrames.
            elapsed += deltaFrames;
            int stride = 5;

            for (int i = 0; i < particleCount; i++) {
                  // Only update alive particles
                  if (elapsed < particleData[i * stride]) {
                      // Position moves with the old velocity before gravity is added.
                      particleData[i * stride + 1] += particleData[i * stride + 3]; // x += vx
                      particleData[i * stride + 2] += particleData[i * stride + 4]; // y += vy
                      particleData[i * stride + 3] += velocityX;
                      particleData[i * stride + 4] += velocityY;
                      ready = true; // At least one particle is alive
                  }

            }

            // If no particles are alive, mark as finished
            if (!ready) {
                // ready stays true so paint still runs, but paint draws nothing because every
                // particle has expired.
                ready    = true;
                finished = true;


                running = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Renders all live particles onto the graphics context.
     *
     * <pre>
     *   px = particleData[i*5+1] >> 10   (fixed-point → pixel)
     *   py = particleData[i*5+2] >> 10
     * </pre>
     */
    public final void paint(Graphics g) {
        if (!ready) return;

        int stride = 5;
        for (int i = 0; i < particleCount; i++) {
            // Only render living particles
            if (particleData[i * stride] > elapsed) {
                int px = particleData[i * stride + 1] >> 10; // Convert fixed-point to pixel
                int py = particleData[i * stride + 2] >> 10;
                sprite.draw(g, px, py, 0, 0);
            }
        }
    }
}

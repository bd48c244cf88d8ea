/*
 * Plays a timed list of frame numbers on a FrameImage. Callers feed elapsed time to advance, which
 * steps through frames and tracks looping and completion, while draw paints whichever frame
 * advance last chose; reset and copy restart playback.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation
{

    private int frameCount;
    private int values[];
    private int durations[];
    FrameImage sprite;
    private boolean persistent;
    private int currentValue;
    private int elapsed;
    private int frameIndex;
    private boolean loop;
    int startIndex;
    boolean finished = false;

    /**
     * Used by copy; the copy shares the value and duration arrays but keeps its own position,
     * starting at frame 0.
     */
    private SpriteAnimation(FrameImage spr, int dur[], int val[], boolean inPersist, boolean inLoop)
    {

        frameCount = dur.length;
        values = val;
        durations = dur;
        sprite = spr;
        frameIndex = 0;
        elapsed = 0;
        persistent = inPersist;
        loop = inLoop;
        startIndex = 0;

    }

    /**
     * inArray holds interleaved (frame, duration) pairs; an odd trailing entry is ignored.
     */
    public SpriteAnimation(FrameImage inSprite, int inArray[], boolean inPersist, boolean inLoop)
    {

        frameCount = inArray.length >> 1;
        values = new int[frameCount];
        durations = new int[frameCount];
        for (int i = 0; i < frameCount; i++)
        {

            values[i] = inArray[i << 1];
            durations[i] = inArray[(i << 1) + 1];

        }
        sprite = inSprite;
        frameIndex = 0;
        elapsed = 0;
        persistent = inPersist;
        loop = inLoop;

    }

    public final SpriteAnimation copy()
    {

        return new SpriteAnimation(sprite, durations, values, persistent, loop);

    }

    /**
     * Hidden only after a one-shot, non-persistent animation ends; before the first advance
     * currentValue is 0.
     */
    public final void draw(Graphics g, int px, int py, int anchor)
    {

        if (!finished || persistent || loop)
            sprite.draw(g, px, py, currentValue, anchor);

    }

    public final boolean advance(int delta)
    {

        // Reached when frameCount is 0: a one-shot reports done at once, a looping one stays at
        // frame 0.
        if (frameIndex >= frameCount)
        {
            if (!loop)
                return true;
            frameIndex = 0;
            elapsed = 0;
            finished = false;
            return false;
        }
        elapsed += delta;
        // A frame ends once elapsed exceeds its duration, and the overshoot is dropped; with
        // duration 100 and delta 60 the frame changes on the second call.
        if (elapsed > durations[frameIndex])
        {

            elapsed = 0;
            frameIndex++;
            if (frameIndex >= frameCount)
                if (loop)
                {
                    // On wrap it returns early, so currentValue keeps the old frame until the next
                    // call.
                    frameIndex = 0;
                    return false;
                }
                else
                {
                    // A one-shot end clamps to the last frame, which draw keeps showing if
                    // persistent.
                    finished = true;
                    frameIndex = frameCount-1;
                    return true;
                }

        }
        currentValue = values[frameIndex];
        return false;
    }

    /**
     * currentValue stays as it is until the next advance.
     */
    public final void reset()
    {
        finished = false;
        frameIndex = 0;
        elapsed = 0;
    }

}

/*
 * Draws and drives a three-world selection menu, its staged game loading and an animated title
 * logo. initLayout must run before paint: it fixes the row positions and sets the fixed-point
 * slide offset that scrollBack runs down to zero, after which unlocked rows register touch
 * regions. Keypad users move selectionIndex with selectNext and selectPrevious and commit it with
 * selectWorld, which fills selectedIndex; paint then hides that row and draws a framed panel, and
 * stepLoading uses it to pick the background. The static logo members work apart from the
 * instance: loadLogo builds a fly-in intro, and updateLogo and paintLogo switch to a looping bob
 * once the character lands.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{

    /**
     * Frame for the open-world panel; its tile size becomes margin, the inset of that panel.
     */
    private NinePatch layout;
    private TextRenderer font;
    private TextRenderer smallFont;
    private int itemWidth;
    private int itemHeight;
    // horizontal slide-in offset, fixed point with 10 fractional bits
    private int scrollOffset;
    /**
     * World whose panel is open, or -1 when none; set by setIndex, selectWorld and advanceLevel.
     */
    private int selectedIndex = -1;
    private int fadeStep = 0;
    private int fadeCount = 0;
    private int fadeTarget = 0;
    private int fadeOffset = 0;
    private int margin = 0;
    private int itemY[];
    /**
     * Keypad cursor row, kept within 0 to unlocked count minus 1 by selectNext and selectPrevious.
     */
    private int selectionIndex;
    /**
     * String-table keys of the three world labels, indexed by row.
     */
    public static final int labelKeys[]=new int[]{62,63,64};

    public final void initLayout()
    {
        selectionIndex = 0;
        layout = new NinePatch(GameImages.frameRed);
        font = GameImages.font;
        smallFont = GameImages.smallFont;
        margin = layout.getTileSize();
        for (int i = 0; i < labelKeys.length; i++)
        {
            font.measureString(Strings.strings[labelKeys[i]]);
        }


        itemWidth = GameImages.icons[0].getWidth();
        if (MathTables.screenWidth <= 128)
        {
            if( GameImages.icons != null &&  GameImages.icons[0] != null){
            itemHeight = GameImages.icons[0].getHeight();
            }
            else{
                itemHeight = 0;
            }

        }
        else
        {
            itemHeight = GameImages.icons[0].getHeight();
            
        }
        // Starts a full screen width away in fixed point so rows begin off screen; a width of 240
        // gives 245760.
        scrollOffset = MathTables.screenWidth << 10;
        selectedIndex = -1;
        itemY = new int[3];
       // First row sits two line heights down, or one and a half on screens at most 320 tall.
       int y = font.fontData.getLineHeight() << 1;
        if (MathTables.screenHeight <= 320)
        {
            y = (font.fontData.getLineHeight() * 3) >> 1;
        }
        // Rows share the space between the first row and a point half the back image's height
        // above the bottom edge; with height 320, line height 16 and a back image 40 tall, y is
        // 24, bottom 300, spacing 92, and rows sit at 24, 116 and 208.
        int bottom = MathTables.screenHeight - (GameState.backImage.getHeight() >> 1);
        int spacing = (bottom - y) / 3;
        for (int i = 0; i < 3; i++)
        {

            itemY[i] = y;
            y += spacing;

        }
    }

    public final void paint(Graphics g)
    {

            g.setColor(0x185A7B);
            g.fillRect(0, 0, MathTables.screenWidth, MathTables.screenHeight);
            MainCanvas.drawBackground(g);
            for (int i = 0; i < 3; i++)
            {
                // Keypad highlight: in icon mode it covers the icon row, otherwise a strip one
                // line height tall that ends at itemY.
                if (SoundManager.keypadOnly == true && selectionIndex == i)
                {
                    if (SoundManager.iconMenu)
                    {
                         g.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);

                         g.setColor(0x857CFF);
                         g.fillRect(2, itemY[i], MathTables.screenWidth-4, itemHeight);
                    }
                    else
                    {
                        g.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);

                         g.setColor(0x857CFF);
                         g.fillRect(2, itemY[i] - font.fontData.getLineHeight(), MathTables.screenWidth-4, font.fontData.getLineHeight() );
                    }
                }
                // Even rows negate the offset and odd rows keep it positive, so rows 0 and 2 slide
                // in from the left and row 1 from the right, all meeting at the centred x when
                // scrollOffset reaches 0.
                int animOffset = this.scrollOffset >> 10;
                if (i % 2 == 0)
                {
                    animOffset = -animOffset;
                }
            int xPos = ((MathTables.screenWidth - itemWidth) >> 1) + animOffset;
            // Since -1 never equals a row index, this only skips the row whose panel is open.
            if (selectedIndex != i || selectedIndex == -1)
            {
                if (i < SaveManager.getUnlockedWorldCount())
                {
                    drawItem(g, xPos, itemY[i], i);

                    // Touch regions (id 24, row as value) are added only once sliding is done, so
                    // moving rows cannot be hit.
                    if (this.scrollOffset == 0)
                    {
                        HitRegions.addRegion(xPos, itemY[i], itemWidth, itemHeight, 24, 0 + i);
                    }

                }
                else
                {

                    drawItem(g, xPos, itemY[i], i);
                    // Locked worlds are still drawn, then covered by ninePatches[6] inset by that
                    // patch's tile size on every side; this local margin shadows the field.
                    int margin = GameState.ninePatches[6].getTileSize();
                    GameState.ninePatches[6].draw(g, xPos + margin, itemY[i] + margin, itemWidth - (margin << 1), itemHeight - (margin << 1));

                }

            }
            g.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
        }
        if (selectedIndex >= 0)
        {
            // Panel fills the screen inset by the layout tile size; its title is the 1-based
            // number and the label, so row 1 reads "2. " followed by its label.
            int panelLeft = margin;
            int panelTop = margin;
            int panelRight = MathTables.screenWidth - margin;
            int panelBottom = MathTables.screenHeight - margin;
            int i = selectedIndex;
            this.layout.drawWithColor(g, panelLeft, panelTop, panelRight - panelLeft, panelBottom - panelTop, -1);
            MainCanvas.drawScrollingText(g,font, "" + (i + 1) + ". " + Strings.strings[labelKeys[i]], panelLeft, panelTop + (itemHeight >> 1), itemWidth, 6);
            g.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
        }



    }

    private void drawItem(Graphics g, int xPos, int yPos, int itemIndex)
    {

         // The anchor values match MIDP Graphics constants: 17 is TOP|HCENTER, 3 is
         // VCENTER|HCENTER and 33 is BOTTOM|HCENTER; xIcon is the icon's horizontal centre.
         if (SoundManager.iconMenu == true )
         {
            if(MathTables.screenWidth < 176)
            {

                 int xIcon = xPos + ( GameImages.icons[itemIndex].getWidth() >> 1 );
                 g.drawImage(GameImages.icons[itemIndex],xPos, yPos,  Graphics.TOP | Graphics.LEFT);
                 MainCanvas.drawScrollingText(g, font,Strings.strings[labelKeys[itemIndex]],xIcon, yPos, GameImages.icons[itemIndex].getWidth(),17);

            }
            else{

                int xIcon = xPos + ( GameImages.icons[itemIndex].getWidth() >> 1 );
                g.drawImage(GameImages.icons[itemIndex],xPos, yPos,  Graphics.TOP | Graphics.LEFT);


                    g.setColor(0x303030);
                    // Wide screens get a dark bar behind the small label, as wide as the label but
                    // no wider than the icon, centred across the screen and vertically on the
                    // icon.
                    int textWidth = smallFont.measureString(Strings.strings[labelKeys[itemIndex]]);
                    if(textWidth > GameImages.icons[itemIndex].getWidth())
                        textWidth = GameImages.icons[itemIndex].getWidth();
                    g.fillRect(MathTables.screenWidth - textWidth >> 1,yPos + ( GameImages.icons[itemIndex].getHeight() - smallFont.fontData.getLineHeight() >> 1),textWidth,smallFont.fontData.getLineHeight());
                    MainCanvas.drawScrollingText(g, smallFont,Strings.strings[labelKeys[itemIndex]],xIcon, yPos + (GameImages.icons[itemIndex].getHeight() >> 1) , GameImages.icons[itemIndex].getWidth(),3);

            }

        }
        else
        {
            // Text-only mode draws the label before the icon, so the icon paints over any overlap.
            int xIcon = xPos + ( GameImages.icons[itemIndex].getWidth() >> 1 );
            MainCanvas.drawScrollingText(g,font,Strings.strings[labelKeys[itemIndex]],xIcon,yPos,MathTables.screenWidth,33);
            g.drawImage(GameImages.icons[itemIndex],xPos, yPos,  Graphics.TOP | Graphics.LEFT);



        }

    }

    /**
     * Runs the slide-in: returns 0 and leaves the offset alone while a panel is open, otherwise
     * returns -1. Each call removes inDelta/230 of the screen width, so 230 units of delta cover
     * the whole slide; with width 240 and delta 23 the offset drops by 24576, which is 24 pixels.
     */
    public final int scrollBack(int inDelta)
    {

        if (selectedIndex != -1)
        {
            return 0;
        }
        else if (scrollOffset <= 0)
        {
            scrollOffset = 0;
            return -1;
        }
        scrollOffset -= (MathTables.screenWidth << 10) * inDelta / 230;
        if (scrollOffset <= 0)
        {
            scrollOffset = 0;

        }
        return -1;

    }

    public final int getSelected()
    {

        return selectedIndex;

    }

    public final void setIndex(int inIndex)
    {

        selectedIndex = inIndex;

    }
    private int chapter;
    private int level;

    public final int getChapter()
    {

        return chapter;

    }

    public final int getLevel()
    {

        return level;

    }
    private int step;

    

    /**
     * Must precede stepLoading; clears the step counter so loading restarts from stage 0.
     */
    public final void initLoading(int inChapter, int inLevel)
    {

        chapter = inChapter;
        level = inLevel;
        step = 0;

    }

    /**
     * Does one stage per call so the work is spread across frames: stages 0 to 4 load game images,
     * 5 the selected world's background and 6 starts the game. Stages 7 to 10 do nothing; the
     * eleventh call returns true, all earlier calls false.
     */
    public final boolean stepLoading()
    {

        switch (step)
        {
            case 0:
                GameImages.loadBricks();
                break;
            case 1:
                GameImages.loadStars();
                GameImages.loadBalloon();
                break;
            case 2:
                GameImages.loadBrickSprites();
                GameImages.loadBar();
                break;
            case 3:
                GameImages.loadSpider();
                GameImages.loadPowerUps();
                break;
            case 4:
                GameImages.loadArrows();
                GameImages.loadButtons();
                break;
            case 5:
                GameImages.loadBackground(selectedIndex);
                break;
            case 6:
                GameController.startGame(chapter,level);
                break;
            default:
                break;
        }
        step++;
        if (step > 10)
        {
            return true;
        }
        return false;

    }
    private static Projectile[] logoSprites;
    private static Projectile charSprite;
    private static int[] logoX;
    private static int logoWidth;
    private static int logoHeight;
    private static final String logoNames[] = new String[]
    {
        "l_a", "l_r", "l_c", "l_a2", "l_d", "l_i", "l_u", "l_s"
    };
    private static AnimatedSprite2[] logoParts;
    private static AnimatedSprite2 charLogo;
    private static boolean logoReady;

    public static void loadLogo()
    {
        logoReady = false;
        logoSprites = new Projectile[logoNames.length];
        Image logoImages[] = new Image[logoNames.length];
        logoX = new int[logoNames.length];
        // Each letter overlaps the next by 3 pixels: logoWidth adds width minus 3 per letter, and
        // the row is centred by halving the leftover screen width.
        for (int i = 0; i < logoNames.length; i++)
        {
            logoImages[i] = MainCanvas.loadImage("/gfxmenu/logo/" + logoNames[i] + ".png");
            logoWidth += logoImages[i].getWidth() - 3;
        }
        // Final letters sit with their top at half the first letter's height.
        int logoYTop = logoImages[0].getHeight() >> 1;

        if (logoImages[0] == null)
        {
            return;
        }
        int left = MathTables.screenWidth - logoWidth >> 1;
        for (int i = 0; i < logoNames.length; i++)
        {
            logoX[i] = left;
            left += logoImages[i].getWidth() - 3;
        }
        logoHeight = logoImages[0].getHeight();
        // Frame arrays are (frame, duration) pairs as read by SpriteAnimation.
        int frames0[] =
        {
            0, 100
        };
        for (int i = 0; i < logoNames.length; i++)
        {
            // Intro: even letters start half a screen off the left, odd ones three quarters
            // across; all start three quarters down and fly to their slot.
            int logoXStart = -MathTables.screenWidth >> 1;
            if (i % 2 == 1)
            {
                logoXStart = MathTables.screenWidth * 3 >> 2;
            }
            int logoStartY = MathTables.screenHeight * 3 >> 2;
            logoSprites[i] = new Projectile(new SpriteAnimation(new
                FrameImage(logoImages[i], true), frames0, true, true),
                logoXStart, logoStartY, logoX[i], logoYTop, 20, 1000, -1);
        }
        // The character cycles frames 0 to 5 and back, holding frame 3 for 2100 before the next
        // swing.
        int frames[] =
        {
            0, 100, 1, 100, 2, 100, 3, 100, 4, 100, 5, 100, 4, 100, 3, 100,
            4, 100, 3, 2100, 4, 100, 5, 100, 4, 100, 3, 100, 2, 100, 1, 100
        };
        // The character is centred on letter 4, shifted 3 pixels left, at that letter's vertical
        // middle, and drops in from y -100.
        int charX = logoX[4] + (logoImages[4].getWidth() >> 1) - 3;
        int charY = logoYTop + (logoImages[4].getHeight() >> 1);
        SpriteAnimation charAnim = new SpriteAnimation(new
              FrameImage("/gfxmenu/logo/d_char.png"), frames, true, false);
        charSprite = new Projectile(charAnim, charX, -100, charX, charY, 3, 1200, 500);
        logoParts = new AnimatedSprite2[logoNames.length];
        int frames2[] =
        {
            0, 100
        };
        for (int i = 0; i < logoNames.length; i++)
        {


            // vertical bobbing path: 15 keyframes of (time, dx, dy) following a sine wave
            int keyframes[] = new int[45];
            for (int j = 0; j < 15; j++)
            {
                keyframes[j * 3] = j * 60;
                keyframes[(j * 3) + 1] = 0;
                // Keyframe j of letter i uses angle (180i + 360j)/15, so keyframes step 24 apart
                // and each letter starts 12 further on, making a wave run along the word; the sine
                // times logoHeight is quartered and shifted down 10 bits.
                keyframes[(j * 3) + 2] = -(MathTables.sin(((i * 180) + (j * 360)) / 15) * logoHeight >> 2) >> 10;
            }
            // keyframes[42] is the last keyframe time, 14 × 60 = 840, passed as the cycle length.
            logoParts[i] = new AnimatedSprite2(new SpriteAnimation(new
                FrameImage(logoImages[i], true), frames2, true, true),
                logoX[i], logoYTop, keyframes, 20, keyframes[42]);
            if (i == 4)
            {
                // The character reuses letter 4's keyframes so it bobs with that letter.
                charLogo = new AnimatedSprite2(charAnim, charX, charY, keyframes, 3, keyframes[42]);
            }
        }
        logoReady = true;
    }

    public static void updateLogo(int delta)
    {
        if (!logoReady)
        {
            return;
        }
        // The intro runs until the character's projectile finishes; after that the intro objects
        // are dropped and only the bob loop updates.
        if (charSprite != null && !charSprite.isFinished())
        {
            for (int i = 0; i < logoSprites.length; i++)
            {
                logoSprites[i].update(delta);
            }
            charSprite.update(delta);
        }
        else
        {
            charSprite = null;
            logoSprites = null;
            for (int i = 0; i < logoNames.length; i++)
            {
                logoParts[i].update(delta);
            }
            // All letters share one cycle length, so when the last one finishes every letter
            // restarts together and the wave stays in phase.
            if (logoParts[logoNames.length - 1].isFinished())
            {
                for (int i = 0; i < logoNames.length; i++)
                {
                    logoParts[i].reset(false);
                }
            }
            charLogo.update(delta);
            if (charLogo.isFinished())
            {
                charLogo.reset(false);
            }
        }
    }

    public static void paintLogo(Graphics g)
    {

        if (!logoReady)
        {
            return;
        }
        // Mirrors updateLogo: a non-null charSprite marks the intro phase.
        if (charSprite != null)
        {
            for (int i = 0; i < logoSprites.length; i++)
            {
                logoSprites[i].draw(g);
            }
            charSprite.draw(g);
        }
        else if (charLogo != null)
        {
            for (int i = 0; i < logoNames.length; i++)
            {
                logoParts[i].draw(g);
            }
            charLogo.draw(g);
        }
    }

    public static boolean isLogoReady()
    {
        return logoReady;
    }

    public static int getLogoSpan()
    {
       
        return (logoHeight << 1);
    }

    /**
     * Levels run 0 to 20 within a world; past 20 it moves to the next of the three worlds and
     * returns level 0, or returns -1 after the last. World 1 level 20 gives world 2 level 0; world
     * 2 level 20 gives -1.
     */
    public final int advanceLevel(int inLevel)
    {

        if (inLevel < 20)
        {
            return (inLevel + 1);
        }
        if (selectedIndex < 2)
        {
            selectedIndex++;
            chapter = selectedIndex;
            return 0;
        }
        else
        {
            return -1;
        }

    }

    public final void selectNext()
    {
       
        // Wraps within unlocked worlds; with none unlocked, selectNext gives 0 and selectPrevious
        // gives -1.
        selectionIndex++;
        if (selectionIndex >= SaveManager.getUnlockedWorldCount())
        {
            selectionIndex = 0;

        }
    }

    public final void selectPrevious()
    {
        selectionIndex--;
        if (selectionIndex < 0)
        {
            selectionIndex = SaveManager.getUnlockedWorldCount() - 1;
        }

    }

    /**
     * Commits the keypad cursor as the open world, which hides its row, opens its panel and makes
     * scrollBack return 0.
     */
    public final void selectWorld()
    {
        int levelIndex = selectionIndex;
        selectedIndex = levelIndex;
       
       


    }
}

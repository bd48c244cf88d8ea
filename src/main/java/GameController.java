/*
 * Static controller that owns one Game for the current level and forwards input, movement and
 * queries to it. startGame has to run first, because render, updateGame and every forwarder
 * dereference game. Each frame, updateGame advances the model. On the call where the model first
 * reports an end, it builds a GameHud in round, copies the score and time left from EventLog, and
 * keeps updating the model through a 1500 ms countdown. updateRound and renderRound animate and
 * draw that HUD, so they dereference round, which stays null until updateGame has built it.
 */
import javax.microedition.lcdui.Graphics;

// Gameplay flow controller.
public final class GameController
{
    private static boolean ready = false;
    private static Game game; // active game model
    public static GameHud round; // end-of-round HUD (null until the round ends)
    private static boolean roundEnded; // set when the game model reports the round as ended
    private static int countdown = 0; // remaining ms before the round is finished
    private static boolean roundOver = false;

    // Clears the banners, builds a fresh Game and resets the round state.
    public static void startGame(int world, int level) {
        Banner.clearBanners();
        // Every round flag is reset, and round is nulled, so state left from the previous level
        // cannot end or draw over the new one.
        roundEnded = false;
        game = new Game();
        game.begin(world, level);
        round = null;
        roundOver = false;
    }

    // Clears to white, draws the game, restores the full clip and registers a hit region.
    public static void render(Graphics g) {
        // The whole screen is filled each frame, so nothing from the previous frame survives
        // behind the game.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, MathTables.getScreenWidth(), MathTables.getScreenHeight());
        game.draw(g);
        // The full-screen clip is restored after the game draws, so any clip it set does not cut
        // off later drawing in the frame.
        g.setClip(0, 0, MathTables.getScreenWidth(), MathTables.getScreenHeight());
        HitRegions.addRegion(0, 0, 30, 30, 31, 0);
    }

    // Updates the game; once it reports the end, builds the HUD and keeps updating
    // for 1500 ms. Returns true when that countdown has run out.
    public static boolean updateGame(int dt) {
        boolean ended = false;
        // There are three phases: run the model and watch for the end, then keep animating it
        // while countdown drains, then set roundOver. With dt = 40, countdown goes from 1500 to
        // -20 on the 38th update, and the next call sets roundOver.
        if (!roundEnded) {
            ended = game.update(dt);
            if (ended) {
                countdown = 1500;
            }
        } else if (countdown > 0) {
            countdown -= dt;
            game.update(dt);
        } else {
            roundOver = true;
        }
        // ended is true only on the call where the model reports the end, so the HUD is built
        // exactly once; roundEnded then keeps the first branch from running again.
        if (ended) {
            roundEnded = true;
            GameImages.loadSummary();
            GameHud hud = new GameHud(Game.getMode() == 1, 6000, game.getStatusBar());
            round = hud;
            // The score and time left are copied at the moment of ending, so EventLog changes
            // during the countdown do not reach the HUD.
            hud.score = EventLog.score;
            hud.timeLeft = EventLog.timeLeft;
        }
        // roundOver can only be set after roundEnded, so this is true from the first call after
        // the countdown has run out.
        return roundEnded && roundOver;
    }

    // Advances the HUD: builds the intro texts, slides the buttons in, then fills the bar.
    public static void updateRound(int dt) {
        // This dereferences round, so it only works after updateGame has built the HUD.
        GameHud hud = round;
        hud.elapsed += dt;
        if (hud.levelComplete) {
            // The intro layout is built once, because effects is empty only until the two text
            // sprites are added. It also waits until an eighth of timeLimit has passed; for
            // example, 8000 ms gives 1000 ms.
            if (hud.effects.size() == 0 && hud.elapsed > hud.timeLimit / 8) {
                hud.sparkFrame = new FrameImage(GameImages.sparkImage);
                hud.particles = new ParticleSystem(3, hud.sparkFrame);
                TextRenderer smallFont = GameImages.smallFont;
                TextRenderer scoreFont = GameImages.largeFont;
                // Screens 176 px wide or narrower, and compact layouts narrower than 240 px, use
                // the small font for the score too.
                if (MathTables.screenWidth <= 176 || SoundManager.compactLayout && MathTables.screenWidth < 240) {
                    scoreFont = smallFont;
                }
                int wideWidth = smallFont.measureString("WW");
                int lineHeight = smallFont.fontData.getLineHeight();
                // The text starts two "WW" widths down. At 128 px wide or less, that gap is halved
                // and lines are packed 2 px tighter.
                int textY = wideWidth << 1;
                if (MathTables.screenWidth <= 128) {
                    textY >>= 1;
                    lineHeight -= 2;
                }
                // The title slides in from one screen width off the left edge, and the score from
                // twice the width off the right. Both stop centred at width / 2.
                TextSprite title = new TextSprite(Strings.strings[123], smallFont, -MathTables.screenWidth, textY,
                        MathTables.screenWidth >> 1, textY, 17, 500);
                hud.effects.addElement(title);
                int scoreY = textY + lineHeight;
                TextSprite score = new TextSprite(new StringBuffer().append("").append(hud.score).toString(), scoreFont,
                        MathTables.screenWidth << 1, scoreY, MathTables.screenWidth >> 1, scoreY, 17, 500);
                hud.effects.addElement(score);
                int belowText = scoreY + lineHeight;
                // Centre the button row in the space between the texts and the footer.
                hud.rowY = belowText + (MathTables.screenHeight - GameImages.buttonSprites[0].image.getHeight() - belowText
                        - (GameImages.buttonImage.getHeight() + (GameImages.cursorImage.getHeight() << 1)) >> 1)
                        + (GameImages.buttonImage.getHeight() >> 1);
                // The progress rule sits below the button row: half a button height down plus one
                // cursor height.
                hud.ruleY = hud.rowY + (GameImages.buttonImage.getHeight() >> 1) + GameImages.cursorImage.getHeight();
                hud.cursorHeight = GameImages.cursorImage.getHeight();
                hud.buttonWidth = GameImages.cursorImage.getWidth();
                hud.stripOffsets = new int[3];
                int buttonW = GameImages.buttonImage.getWidth();
                int gap = buttonW >> 2;
                // The row of three buttons plus two quarter-width gaps is centred, and each
                // following centre is one button plus one gap further right. With width 240 and
                // button 40, the gap is 10, the row is 140, and the centres are 70, 120 and 170.
                hud.stripOffsets[0] = (MathTables.screenWidth - (buttonW * 3 + (gap << 1)) >> 1) + (buttonW >> 1);
                hud.stripOffsets[1] = hud.stripOffsets[0] + gap + buttonW;
                hud.stripOffsets[2] = hud.stripOffsets[1] + gap + buttonW;
                hud.progress = 0;
                // progress counts from 0 up to this value in stage 2.
                hud.progressMax = (int) hud.timeLeft;
                // Addition binds tighter than <<, so this is (width + tile) << 10: a fixed-point x
                // just past the right edge.
                hud.slideOffset = MathTables.screenWidth + GameState.ninePatches[6].getTileSize() << 10;
                hud.stripY = GameState.ninePatches[6].getTileSize() * 3 >> 1;
                hud.stripHeight = belowText - hud.stripY;
                hud.stripY2 = hud.rowY - (GameImages.buttonImage.getHeight() >> 1);
                hud.stripHeight2 = hud.ruleY + hud.cursorHeight - hud.stripY2;
                hud.stage = 0;
            }
            // Stage 0 slides the texts, stage 1 flies the buttons in and slides the cursor, stage
            // 2 fills the bar, and stage 3 holds it full with sparks.
            switch (hud.stage) {
            case 0:
                // updateEffects returning true ends stage 0. The three buttons then start 1.5
                // screen widths to the right and head for their strip centres on rowY, staggered
                // at 600, 460 and 320.
                if (hud.updateEffects(dt)) {
                    hud.stage = 1;
                    int[] durations = { 0, 100 };
                    SpriteAnimation buttonAnim = new SpriteAnimation(new FrameImage(GameImages.buttonImage), durations, true, false);
                    hud.buttons = new Projectile[3];
                    hud.buttonFrames = new SpriteAnimation[3];
                    for (int index = 0; index < 3; ++index) {
                        hud.buttons[index] = new Projectile(buttonAnim.copy(), MathTables.screenWidth * 3 / 2, hud.rowY,
                                hud.stripOffsets[index], hud.rowY, 3, 600 - index * 140, 1000);
                        hud.buttonFrames[index] = GameImages.starAnim.copy();
                    }
                    // The cursor starts at the right screen edge in fixed point and moves left
                    // toward fillTarget.
                    hud.fillX = MathTables.screenWidth << 10;
                    return;
                }
                break;
            case 1: {
                // settled stays 1 only if every button sits exactly on its target and fillX has
                // reached fillTarget.
                int settled = 1;
                for (int index = 0; index < 3; ++index) {
                    hud.buttons[index].update(dt);
                    Projectile button = hud.buttons[index];
                    settled &= button.x == button.targetX && button.y == button.targetY ? 1 : 0;
                }
                if (hud.fillX > hud.fillTarget) {
                    // fillX moves one screen width per 500 ms. With width 240 and dt 50, that is
                    // 24576 fixed, which is 24 px.
                    hud.fillX -= (MathTables.screenWidth << 10) * dt / 500;
                    settled = 0;
                } else {
                    // Any overshoot past fillTarget snaps back onto it.
                    hud.fillX = hud.fillTarget;
                }
                if (settled != 0) {
                    hud.stage = 2;
                    new FrameImage(GameImages.sparkImage);
                    return;
                }
                break;
            }
            case 2:
            case 3:
                if (hud.stage != 3) {
                    // progress covers progressMax in 2000 ms whatever its size; for example, 90000
                    // with dt 40 adds 1800.
                    hud.progress += hud.progressMax * dt / 2000;
                }
                // On passing the maximum, progress is clamped, a spark burst is emitted at the
                // bar's right end, and stage 3 stops further growth.
                if (hud.progress > hud.progressMax) {
                    hud.progress = hud.progressMax;
                    // The bar reaches the cursor image width at 300000 ms; for example, 150000
                    // with width 80 gives 40 px.
                    int barWidth = hud.progress * hud.buttonWidth / (int) 300000L;
                    int sparkX = (hud.fillX >> 10) + barWidth;
                    hud.particles.reset(5, hud.sparkFrame);
                    hud.particles.emit(sparkX, hud.ruleY, 1024, 330, 360, 150, 500, 0, 2048);
                    hud.stage = 3;
                }
                for (int index = 0; index < 3; ++index) {
                    // A star is switched on once progress reaches that button's threshold, and its
                    // animation starts advancing on the next update.
                    if (hud.buttonPressed[index]) {
                        hud.buttonFrames[index].advance(dt);
                    } else if (hud.timeLimits[index] <= hud.progress) {
                        hud.buttonPressed[index] = true;
                    }
                }
                if (hud.stage == 3) {
                    hud.particles.update(dt);
                }
                break;
            default:
                break;
            }
            return;
        }
        // Outside a completed level, only the pause button animation advances.
        if (hud.pauseButton != null) {
            hud.pauseButton.advance(dt);
        }
    }

    /**
     * These forwarders assume startGame has already created game.
     */
    public static void handleInput(int x, int y) {
        game.handleInput(x, y);
    }

    public static void activateSlot(int slot) {
        game.activateSlot(slot);
    }

    // Draws the end-of-round HUD over the game.
    public static void renderRound(Graphics g) {
        GameHud hud = round;
        Graphics canvas = g;
        GameHud current = hud;
        if (hud.levelComplete) {
            int barY;
            // barY grows from 0 to the screen height over timeLimit, so barOffset runs from
            // -height to 0 and barOffset-based content drops in from above. With height 320,
            // timeLimit 8000 and elapsed 2000, barY is 80 and barOffset is -240.
            if (current.elapsed < current.timeLimit) {
                barY = current.elapsed * MathTables.screenHeight / current.timeLimit;
            } else {
                barY = MathTables.screenHeight;
            }
            int barOffset = barY - MathTables.screenHeight;
            Graphics surface = canvas;
            GameHud view = current;
            if (!SoundManager.noBackdrops) {
                Background.drawBackdrop(surface, 1, MainCanvas.listMenu.getSelected());
            }
            // Both panels share the sliding x and are four tiles narrower than the screen.
            GameState.ninePatches[6].draw(surface, view.slideOffset >> 10, view.stripY, MathTables.screenWidth - (GameState.ninePatches[6].getTileSize() << 2), view.stripHeight);
            GameState.ninePatches[6].draw(surface, view.slideOffset >> 10, view.stripY2, MathTables.screenWidth - (GameState.ninePatches[6].getTileSize() << 2), view.stripHeight2);
            // On wide, non-compact screens the title rides down with barOffset; otherwise it stays
            // half a line from the top.
            if (MathTables.screenWidth > 176 && SoundManager.compactLayout == false) {
                TextRenderer titleFont;
                int textY = barOffset + (titleFont = GameImages.titleFont).fontData.getLineHeight();
                String label = Strings.strings[130];
                GameImages.titleFont.drawString(surface, label, MathTables.screenWidth >> 1, textY, Graphics.TOP | Graphics.HCENTER);
            } else {
                TextRenderer titleFont;
                int textY = (titleFont = GameImages.titleFont).fontData.getLineHeight() >> 1;
                String label = Strings.strings[130];
                GameImages.titleFont.drawString(surface, label, MathTables.screenWidth >> 1, textY, Graphics.TOP | Graphics.HCENTER);
            }
            current.controller.drawLabel(canvas, 0, barY, Strings.strings[29], 100);
            Graphics overlay = canvas;
            GameHud panel = current;
            if (current.effects != null) {
                // Effects are drawn from last to first, so the score is drawn before the title.
                for (int idx = panel.effects.size() - 1; idx >= 0; --idx) {
                    TextSprite label = (TextSprite) panel.effects.elementAt(idx);
                    if (MathTables.screenWidth > 128 && SoundManager.compactLayout == false) {
                        label.draw(overlay);
                    } else {
                        Graphics buffer = overlay;
                        TextSprite item = label;
                        if ((item.anchor & Graphics.LEFT) != 0) {
                            int tx = item.xFixed >> 10;
                            MainCanvas.drawScrollingText(buffer, item.font, item.text, tx, item.yFixed >> 10, MathTables.screenWidth - tx, item.anchor);
                        } else if ((item.anchor & Graphics.RIGHT) != 0) {
                            int tx = item.xFixed >> 10;
                            MainCanvas.drawScrollingText(buffer, item.font, item.text, tx, item.yFixed >> 10, tx, item.anchor);
                        } else {
                            int tx = item.xFixed >> 10;
                            MainCanvas.drawScrollingText(buffer, item.font, item.text, tx, item.yFixed >> 10, MathTables.screenWidth - 6, item.anchor);
                        }
                    }
                }
            }
            Graphics buffer = canvas;
            GameHud state = panel;
            // In stage 0 only the texts are drawn, with no buttons or bar.
            if (current.stage != 0) {
                if (state.stage == 1) {
                    // During stage 1 the cursor follows the moving fillX while the buttons fly in.
                    buffer.drawImage(GameImages.cursorImage, state.fillX >> 10, state.ruleY, Graphics.TOP | Graphics.LEFT);
                    for (int index = 0; index < 3; ++index) {
                        state.buttons[index].draw(buffer);
                    }
                } else if (state.stage == 2 || state.stage == 3) {
                    buffer.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
                    for (int index = 0; index < 3; ++index) {
                        state.buttons[index].draw(buffer);
                    }
                    for (int index = 0; index < 3; ++index) {
                        if (state.buttonPressed[index]) {
                            state.buttonFrames[index].draw(buffer, state.stripOffsets[index], state.rowY, Graphics.VCENTER | Graphics.HCENTER);
                        }
                    }
                    buffer.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
                    buffer.drawImage(GameImages.cursorImage, state.fillTarget >> 10, state.ruleY, Graphics.TOP | Graphics.LEFT);
                    // This uses the same width formula as updateRound. The clip limits
                    // summaryTimeOn to barWidth pixels starting at fillX, so the image appears to
                    // fill as progress grows.
                    int barWidth = state.progress * state.buttonWidth / (int) 300000L;
                    buffer.setClip(state.fillX >> 10, 0, barWidth, MathTables.screenHeight);
                    buffer.drawImage(GameImages.summaryTimeOn, state.fillTarget >> 10, state.ruleY, Graphics.TOP | Graphics.LEFT);
                    // The full clip is restored before the particles and the HUD paint.
                    buffer.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
                    if (state.stage != 2) {
                        // Sparks are drawn only in stage 3, after the bar is full.
                        state.particles.paint(buffer);
                    }
                }
            }
            current.paint(canvas, 0);
            return;
        }
        int barY;
        if (hud.elapsed < hud.timeLimit) {
            barY = hud.elapsed * MathTables.screenHeight / hud.timeLimit;
        } else {
            barY = MathTables.screenHeight;
        }
        int barOffset = barY - MathTables.screenHeight;
        Graphics surface = canvas;
        GameHud view = current;
        // The message drops from above together with barOffset and ends centred vertically.
        int textY = (MathTables.screenHeight >> 1) + barOffset;
        surface.setColor(0x5FD0FF);
        surface.fillRect(0, 0, MathTables.screenWidth, MathTables.screenHeight);
        String label = Strings.strings[131];
        GameImages.font.drawString(surface, label, MathTables.screenWidth >> 1, textY, Graphics.TOP | Graphics.HCENTER);
        // The pause button's bottom sits at the text's top y, so it appears just above the
        // message.
        view.pauseButton.draw(surface, MathTables.screenWidth >> 1, textY, Graphics.BOTTOM | Graphics.HCENTER);
        current.controller.drawLabel(canvas, 0, barY, Strings.strings[29], 100);
        // The height passed to paint shrinks to 0 as barY reaches the screen height.
        current.paint(canvas, MathTables.screenHeight - barY);
    }

    public static void handleDrag(int x, int y, int pressX, int pressY) {
        game.handleDrag(x, y, pressX, pressY);
    }

    /**
     * These queries read from the current game, so they also need startGame to have run.
     */
    public static int getWorld() {
        return game.getWorld();
    }

    public static int getLevel() {
        return game.getLevel();
    }

    public static void moveLeft() {
        game.moveLeft();
    }

    public static void moveRight() {
        game.moveRight();
    }

    public static void moveUp() {
        game.moveUp();
    }

    public static void moveDown() {
        game.moveDown();
    }

    public static void pickAtCursor() {
        game.pickAtCursor();
    }

    /**
     * This reads Game's static mode and does not touch the game instance.
     */
    public static int getMode() {
        return Game.getMode();
    }
}

/*
 * Runs the application on a full-screen Canvas: run() is the frame loop, paint() draws the screen,
 * and enterScreen(), updateScreen() and paint() each switch on the shared GameState.screenId. Each
 * pass takes the key queued by keyPressed(), acts on pointer state left by the pointer callbacks,
 * runs updateScreen(), then calls repaint() and serviceRepaints() so paint() finishes before the
 * frame is timed and slept. enterScreen() builds what a screen needs before storing its id, and
 * paint() also records the touch regions and music index that the next pass acts on. Its static
 * fields are shared between the event thread and the loop.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor only prepares random tables, the drag dispatcher and full-screen mode; all
 * loading happens inside run(), which loops until lineMidlet.needsRefresh is true and then calls
 * destroyApp(true) from the loop thread itself.
 */
public final class MainCanvas extends Canvas implements Runnable
{

    /**
     * Set once in run(), from the fixed size in the settings or from getWidth()/getHeight(),
     * before any resource is loaded; every layout in enterScreen() and paint() reads them, so they
     * hold 0 until run() has started.
     */
    public static int screenWidth = 0, screenHeight = 0;
	/**
	 * Assigned at the start of run() rather than in the constructor, so it stays null until the
	 * loop thread is running.
	 */
	private static MainCanvas instance = null;
    /**
     * Receives drag events: the loop attaches it to the current list on every pass and empties its
     * handlers after input. Entering screen 2 replaces it with a new instance, so lists and panels
     * wired up afterwards get the new one.
     */
    private static TouchDispatcher itemList;

    /**
     * The Bounds under the pointer when it was last pressed; the drag step compares it with the
     * item under the pointer now and refreshes the list items when the pointer is over a different
     * item or over none.
     */
    private static Bounds hitItem = null;

	/**
	 * Game code acted on during one pass: copied from pendingKey at the start of the pass and set
	 * back to 0 by updateScreen(), by run() after it, and by enterScreen(). 0 means no key; other
	 * values come from mapKey(), e.g. 3 for the UP game action and 16 for key code -6.
	 */
	private static int keyCode = 0;
	// a key pressed on the event thread waits here until the loop takes it
	private static int pendingKey = 0;

	/**
	 * Two Slot menus built when screen 2 is entered: t is placed under the header at topMargin +
	 * headerHeight with height topHeight, b is centred in the space below the top margin with
	 * height bottomHeight. The main, empty and options lists are built on t, the language list on
	 * b, and the pause list on b for screens up to 176 wide and on t otherwise.
	 */
	private static Slot t, b;

	/**
	 * Level index handed to listMenu.initLoading(); screen 8 takes it from the info argument when
	 * that is 0 or more, and screens 27 and 32 replace it with listMenu.advanceLevel(selection),
	 * starting the load only if the result is not negative.
	 */
	public static int selection;
	
	/**
	 * Scene drawn and advanced on screens 7 and 33: entering screen 7 stores a PageCarousel here
	 * and entering screen 33 a Gauge, so the screen entered last owns it. Pointer press, drag and
	 * release on screen 7 are forwarded to it by the loop.
	 */
	private static Scene gameStage;
	/**
	 * Created when screen 6 is entered and used again by screens 8, 27, 32 and 33 for selection
	 * and loading, so those screens rely on screen 6 having been entered before them.
	 */
	public static MenuScreen listMenu;

	/**
	 * Created in run() only when SoundManager.doubleBuffered is set; paint() then draws the whole
	 * frame into it and copies it to the canvas with a single drawImage.
	 */
	private static Image offscreenBuffer = null;
	
	private static int frameCounter = 0;
	private static boolean firstFrame = true;

	/**
	 * Where the last press landed; it is kept unchanged through a drag so the release and drag
	 * steps can measure the whole gesture from it, as in the 30-pixel tap test and the 10-pixel
	 * drag threshold on screen 9.
	 */
	private static int pressX = -1, pressY = -1;
    /**
     * Position before the latest pointer event; the drag step sends pointX - prevX and pointY -
     * prevY to the dispatcher and then copies the current point here, so a pass without a new drag
     * event sends a delta of 0.
     */
    private static int prevX = -1, prevY = -1;
    /**
     * Latest pointer position, written by the pointer callbacks on the event thread and read by
     * the loop on its own thread.
     */
    private static int pointX = -1, pointY = -1;
    /**
     * The pointer callbacks set ptrStatus to 1 on press, 3 on drag and 2 on release, and save the
     * value they replace in ptrStatusPrev. The loop resets only a release back to 0; press and
     * drag values remain until the next pointer event arrives.
     */
    private static int ptrStatus, ptrStatusPrev;



    /**
     * Three parallel tables of nine entries for choosing a resource folder: index i fits when the
     * shorter screen side reaches minSmallSizes[i] or the longer side reaches minLargeSizes[i],
     * and resSuffixes[i] names the folder. The size entries never shrink as i grows, which the
     * early break in run() relies on.
     */
    private static int[] minSmallSizes = { 240, 240, 320, 480, 540, 600, 720, 900, 1000 };
    private static int[] minLargeSizes = { 320, 400, 480, 800, 960, 1024, 1280, 1440, 1900 };
    private static String[] resSuffixes = { "qvga", "qvga", "hvga", "wvga", "wvga", "wsvga", "wxga", "wxga", "hd" };
    /**
     * Index into the three tables chosen in run(); it stays 0 when autoResourceSet is off.
     */
    private static int resIndex = 0;

    /**
     * Prefix that loadImage() and the splash colour lookup put in front of every resource name; it
     * stays "/res" unless run() replaces it with "/res_" plus a suffix, which happens before any
     * image is loaded.
     */
    public static String resPath = "/res";


    // class constructor
    public MainCanvas()
    {
        // The random tables are set up before anything else, and full-screen mode is requested
        // here so that the getWidth() and getHeight() read later in run() report the full-screen
        // size.
        MathTables.initRandom();
        
        itemList = new TouchDispatcher();
        
        setFullScreenMode( true );

    }

	
    public final void run()
    {

            // Settings are loaded first because every later step, from frame delay and screen size
            // to resource choice and double buffering, reads SoundManager flags.
            SoundManager.loadInfo();


            if( SoundManager.frameDelayEnabled )
                GameState.frameDelay = SoundManager.frameDelay;

            instance = this;


            // A fixed size from the settings replaces the canvas size, so all layout uses that
            // size whatever getWidth() and getHeight() report.
            if( SoundManager.fixedScreenSize )
            {
                screenWidth = SoundManager.fixedScreenWidth;
                screenHeight = SoundManager.fixedScreenHeight;
            }
            else
            {
                screenWidth = getWidth();
                screenHeight = getHeight();
            }

            MathTables.setScreenSize( screenWidth, screenHeight );


            if( SoundManager.autoResourceSet )
            {
                // Reads the sizes back from MathTables after setScreenSize(), so the resource
                // choice follows whatever size that call has stored.
                int sz0 = MathTables.screenWidth;
                int sz1 = MathTables.screenHeight;

                int szMin = sz0;
                int szMax = sz1;
                
                // Orders the two sides so szMin holds the shorter one; a 640 x 360 screen gives
                // szMin 360 and szMax 640, so portrait and landscape pick the same folder.
                if( szMin > szMax )
                {
                    szMax = szMin;
                    szMin = sz1;
                }

                resIndex = 0;

                // picks the largest resource set the screen can hold
                for( int i = 0; i < minSmallSizes.length; i++ )
                {
                    // For 360 x 640: i 0 and 1 pass on 360 >= 240, i 2 passes on 360 >= 320, i 3
                    // fails both 360 >= 480 and 640 >= 800, so the loop stops with resIndex 2 and
                    // resPath "/res_hvga". A screen too small for index 0 still gets index 0,
                    // because resIndex starts there.
                    if( szMin >= minSmallSizes[ i ] || szMax >= minLargeSizes[ i ] )
                        resIndex = i;
                    else
                        break;
                }

                resPath = "/res_" + resSuffixes[ resIndex ];

            }


            // Game data is loaded after the resource folder and screen size are settled and before
            // the first screen is entered.
            GameData.loadData();


            // Screen 1 loads logo 0 to start the splash chain; updateScreen() later moves on to
            // screen 2 when no further logo loads.
            enterScreen( 1, 0, 0 );


            // The buffer is made after the first screen is set up but before the loop calls
            // repaint(), so the first paint() already finds it.
            if( SoundManager.doubleBuffered )
                offscreenBuffer = Image.createImage( screenWidth, screenHeight );


            // timeOld marks where the current frame's budget began; after each sleep it is moved
            // to the end of that sleep, so the next delta measures only the work done since
            // waking.
            long timeOld = System.currentTimeMillis();
            long timeNew = 0;

            long timeDelta, timeSleep;

            // The flag is checked once per pass, so a pass already under way always completes its
            // update and paint before the loop ends.
            while ( !lineMidlet.needsRefresh )
            {


                // On the first pass the frame counter is reset once, so counting starts at 1 with
                // the loop rather than with construction.
                if( firstFrame )
                {
                    frameCounter = 0;
                    firstFrame = false;
                }

                frameCounter++;

                // Copies and clears the queued key under the same lock keyPressed() holds, so each
                // key is taken exactly once; if two presses arrive within one pass, only the later
                // one is seen.
                synchronized( this ) { keyCode = pendingKey; pendingKey = 0; }

                // keep the current screen's music playing

                if( !SoundManager.toneMode )
                {
                    // GameState.musicIndex is written by paint() at the end of the previous pass,
                    // so a screen change alters the music one frame later. A track is restarted
                    // whenever it has stopped, and sound off or an index of -1 stops everything;
                    // none of this runs in tone mode.
                    if( GameState.soundOn & GameState.musicIndex >= 0 )
                    {
                        if( GameState.musicIndex >= 0 )
                        {
                            if( !SoundManager.isPlaying(GameState.musicIndex) )
                                SoundManager.playSound( GameState.musicIndex, -1 );
                        }
                        else
                            SoundManager.stopAll();
                    }
                    else
                        SoundManager.stopAll();
                }

                // pointer handling

                input:
                if( !SoundManager.keypadOnly )
                {
                    
                    // The current list is re-wired every pass because ListScroller.switchList()
                    // may have installed a different list since the last pass.
                    if( ListScroller.currentList != null )
                        ListScroller.currentList.dispatcher = itemList;
                    
                    // A release is first given to the screen-specific handlers: on screen 9
                    // without an active LevelScreen the release point goes to
                    // GameController.handleInput(), and on screen 7 its x goes to the stage,
                    // before the generic tap handling below runs.
                    if( ptrStatus == 2 )
                    {
                        if( GameState.screenId == 9 && !LevelScreen.isActive() )
                            GameController.handleInput( pointX, pointY );

                        if( GameState.screenId == 7 ) {
                            gameStage.onRelease( pointX );
                        }
                    }


                    if( ptrStatus == 2 )     // release
                    {
                        
                        HitRegions.updateAll();
                        
                        boolean notify = false;

                        // a release after a long drag does not count as a tap
                        if( ptrStatusPrev == 3 )
                        {
                            // The gesture is measured from the press point, not from the last drag
                            // step: a press at (100,100) dragged to (125,80) gives 25 and -20,
                            // both under 30, so it still counts as a tap. A release that follows a
                            // press directly always counts.
                            int dx = pointX - pressX;
                            int dy = pointY - pressY;
                            
                            if( Math.abs( dx ) < 30 && Math.abs( dy ) < 30 )
                                notify = true;
                            else
                                notify = false;
                        }
                        else
                            notify = true;

                        if( notify )
                        {
                            // Tests the release point with mode 0 against the regions registered
                            // by the previous paint(), since this frame's paint() has not run yet;
                            // a code of -1 means nothing was hit.
                            HitRegions.hitTest( pointX, pointY, 0 );
                            
                            if( HitRegions.getLastCode() != -1 )
                            {
                                int res = HitRegions.getLastId();
                                int code = HitRegions.getLastCode();
                                
                                MenuController.handleAction( res, code );
                            }

                        }

                        // a press that came in meanwhile is kept for the next frame
                        synchronized( this ) { if( ptrStatus == 2 ) ptrStatus = 0; }
                    }
                    else if( ptrStatus == 1 ) // press
                    {
                        
                        // Because the loop never resets a press, this branch runs again on every
                        // pass until a drag or release event arrives, refreshing items and
                        // hit-testing the same point each time.
                        ListScroller.updateItems();

                            
                        // Saved for the drag branch, which compares it with the item under the
                        // pointer to decide whether list items need refreshing.
                        hitItem = HitRegions.findItem( pointX, pointY );

                        // Tests the press point with mode 1; any id and code it reports go to the
                        // same MenuController.handleAction() that release hits use.
                        HitRegions.hitTest( pointX, pointY, 1 );


                        if( HitRegions.getLastCode() != -1 )
                        {

                                int res = HitRegions.getLastId();
                                int code = HitRegions.getLastCode();


                                MenuController.handleAction( res, code );

                        }

                        
                        // Screen 7 also gets the press x so its stage can start tracking a drag.
                        if( GameState.screenId == 7 )
                            gameStage.onPress( pointX );
                    }
                    else if( ptrStatus == 3 ) // drag
                    {

                        HitRegions.updateAll();

                        // While a LevelScreen is active, drags skip the screen 9 handling, but the
                        // generic drag dispatch below still runs.
                        if( LevelScreen.isActive() )
                        {
                        }
                        else if( GameState.screenId == 9 )
                        {

                            // Distances are measured from the press point; within 10 pixels on
                            // both axes, break input leaves the whole pointer block, skipping
                            // dispatchDrag, the prevX/prevY update and the handler clear, so the
                            // next pass's delta spans both moves. A press at (50,50) with the
                            // pointer at (58,45) is skipped; at (62,50) the x distance of 12
                            // reaches GameController.handleDrag().
                            int dx = pointX - pressX;
                            int dy = pointY - pressY;
                            
                            // small moves are ignored for this frame
                            if( Math.abs( dx ) <= 10 && Math.abs( dy ) <= 10 )
                                break input;

                            GameController.handleDrag( pointX, pointY, pressX, pressY );
                        }


                        // Screen 7 gets the current point and the previous x, so its stage can
                        // work out the horizontal step itself.
                        if( GameState.screenId == 7 )
                            gameStage.onDrag( pointX, pointY, prevX );


                        Bounds saveObj = HitRegions.findItem( pointX, pointY );

                        // When the pointer has left the item it was pressed on, or is over no
                        // item, the list items are refreshed.
                        if( saveObj == null || saveObj != hitItem )
                            ListScroller.updateItems();
                        
                        
                        // The scroll scale from the settings is applied on every drag pass, so it
                        // holds even for a list installed since the last pass.
                        if( ListScroller.currentList != null )
                            ListScroller.currentList.scale = SoundManager.scrollScale;
                        
                        // The delta is taken from the position this branch last processed, so
                        // after a pass with no new drag event the dispatcher receives 0, 0.
                        itemList.dispatchDrag( pointX, pointY, pointX - prevX, pointY - prevY );


                        prevY = pointY;
                        prevX = pointX;
                    }
                    else
                    {
                        HitRegions.updateAll();
                    }
                    
                    
                    // Handlers are emptied after each pass's input, so a registration lasts for
                    // one pass only.
                    if( itemList.handlers != null )
                        itemList.handlers.removeAllElements();
                }


                
                // While paint() last found the wrong orientation, game logic is frozen: no screen
                // update runs, and the key read this pass is dropped by the reset below.
                if( !GameState.wrongOrientation )
                    updateScreen();


                // Cleared again here because updateScreen() is skipped in the wrong orientation
                // and would otherwise leave the key in place.
                keyCode = 0;


                // With pauseOnFrameGap set, a gap reported by SoundManager.frameGapExceeded()
                // opens the pause menu before this frame is drawn.
                if( SoundManager.pauseOnFrameGap && SoundManager.frameGapExceeded() )
                    showPauseMenu();
                // actual drawing

                repaint();

                // serviceRepaints() blocks until paint() has returned, so drawing is finished
                // before the frame is timed, and the music index and touch regions written by
                // paint() are ready for the next pass.
                serviceRepaints();

                

                // frame timing

                timeNew = System.currentTimeMillis();

                timeDelta = timeNew - timeOld;

                // A fast frame sleeps off the rest of the budget: with frameDelay 50 and 30 ms of
                // work, the loop sleeps 20, moves timeOld to the end of the sleep and reports a
                // frame time of exactly 50.
                if( timeDelta < GameState.frameDelay )
                {
                    timeSleep = GameState.frameDelay - timeDelta;

                    sleepFor( timeSleep );

                    timeOld = timeNew + timeSleep;
                    timeDelta = GameState.frameDelay;
                }
                else
                {
                    // A slow frame still sleeps 20 ms so the event thread gets time to run; 70 ms
                    // of work with frameDelay 50 reports 90 ms, which the clamp below then lowers
                    // to maxFrameDelay if that is smaller.
                    timeSleep = 20;

                    sleepFor( timeSleep );

                    timeOld = timeNew + timeSleep;
                    timeDelta += timeSleep;
                }

                // frameTime is the step that every update and animation call receives on the next
                // pass; the clamp keeps one stalled frame from causing a jump and a very short
                // frame from stalling animation.
                GameState.frameTime = timeDelta;

                if( GameState.frameTime < GameState.minFrameDelay )
                    GameState.frameTime = GameState.minFrameDelay;
                else if( GameState.frameTime > GameState.maxFrameDelay )
                    GameState.frameTime = GameState.maxFrameDelay;
            }

            // Reached only after the loop ends, and runs on the loop thread.
            lineMidlet.instance.destroyApp( true );

    }



    /**
     * Used by screens 5 and 15: an animated logo takes priority and is advanced by the frame time;
     * otherwise the static header image is drawn at topMargin, at the left edge in the side menu
     * layout and centred otherwise.
     */
    private static void drawHeader( Graphics gr )
    {
        if( MenuScreen.isLogoReady() )
        {

            MenuScreen.updateLogo( (int)GameState.frameTime );
            MenuScreen.paintLogo( gr );
        }
        else if( SoundManager.sideMenuLayout )
        {
            gr.drawImage( GameState.headerImage, 0, GameState.topMargin, Graphics.TOP | Graphics.LEFT );
        }
        else
        {
            gr.drawImage( GameState.headerImage, (screenWidth >> 1), GameState.topMargin, Graphics.TOP | Graphics.HCENTER );
        }
    }

    // method inherited from Canvas, receives the graphics object of the Canvas
    protected final void paint( Graphics gr )
    {

        // updateOrientation() returning true means the device is held the wrong way;
        // wrongOrientation tells run() to stop calling updateScreen(), and nothing is drawn at all
        // when GameData has no items.
        if( SoundManager.updateOrientation( this ) )
        {
                GameState.wrongOrientation = true;

                    if( GameData.itemCount() < 1 )
                        return;

                    Font currFont = gr.getFont();

                    gr.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );

                    gr.setColor( 0 );

                    gr.fillRect( 0, 0, getWidth(), getHeight() );

                    gr.setColor( 0xFFFFFF );

                    int crtY = 2;

                    // longestTextIndex ends up holding the largest text width plus
                    // fixedScreenHeight, and longestTextWidth the matching text width including
                    // its 14 pixels of padding.
                    int longestTextWidth = 0, longestTextIndex = 0;

                    long timeCurr = System.currentTimeMillis();

                    for( int i = 0; i < GameData.itemCount(); i++ )
                    {
                        // The 14 extra pixels give a 7-pixel margin on each side, matching the x
                        // of 7 that the lines are drawn at.
                        int textWidth = gr.getFont().stringWidth( GameData.orientationText( i ) ) + 14;

                        int totalWidth = textWidth + SoundManager.fixedScreenHeight;

                        if( totalWidth > longestTextIndex )
                        {
                            longestTextIndex = totalWidth;
                            longestTextWidth = textWidth;
                        }
                    }

                    for( int i = 0; i < GameData.itemCount(); i++ )
                    {
                        long xOffset = 0;
                        
                        // Lines scroll only when the widest one is wider than fixedScreenHeight,
                        // and every line uses the same offset so the block moves together.
                        if( longestTextWidth > SoundManager.fixedScreenHeight )
                        {
                            // The offset repeats every 8 seconds: with longestTextIndex 500 and
                            // 4000 ms into the cycle it is 4000 * 500 / 8000 = 250, so lines start
                            // at 7 + fixedScreenHeight - 250 and move left until the cycle
                            // restarts.
                            xOffset = timeCurr % 8000;
                            
                            xOffset = xOffset * longestTextIndex / 8000;

                        
                            gr.drawString( GameData.orientationText( i ), 7 + SoundManager.fixedScreenHeight - (int)xOffset, crtY, Graphics.TOP | Graphics.LEFT ); // draws the orientation warning lines
                        }
                        else
                            gr.drawString( GameData.orientationText( i ), 7, crtY, Graphics.TOP | Graphics.LEFT ); // draws the orientation warning lines

                        // Lines are stacked one font height plus 2 pixels apart, starting 2 pixels
                        // from the top.
                        crtY += ( gr.getFont().getHeight() + 2 );
                    }


                    // Puts back the font the Graphics had on entry, after the small system font
                    // used for the warning.
                    gr.setFont( currFont );
        }
        else
        {

                // Clearing the flag lets run() call updateScreen() again from the next pass.
                GameState.wrongOrientation = false;

                    Graphics grOriginal = null;
                    
                    // In double-buffered mode grOriginal keeps the canvas Graphics, and the fill
                    // in the buffer's current colour wipes the previous frame before this one is
                    // drawn.
                    if( SoundManager.doubleBuffered )
                    {
                        grOriginal = gr;
                        gr = offscreenBuffer.getGraphics();

                        gr.fillRect( 0, 0, screenWidth, screenHeight );
                    }

                    // Regions are cleared before drawing, so only the regions added during this
                    // paint are tested by the next pass's input step.
                    HitRegions.clear();

                    ClipUtil.setClip( gr, 0,0,screenWidth,screenHeight );

                    // Screens for which shouldClearBackground() returns false get no shared
                    // background here and draw their own content directly.
                    if( shouldClearBackground( GameState.screenId ) )
                    {
                    
                        if( MenuConfig.menuLoaded )
                            gr.setColor( MenuConfig.menuColor );
                        else
                            gr.setColor( 0xFFFFFF );

                        gr.fillRect( 0, 0, screenWidth, screenHeight );
                        
                        drawBackground( gr );

                    }

                    switch( GameState.screenId )
                    {
                            case 1:

                                    if( GameState.splashIndex == 1 )
                                    {
                                        gr.fillRect( 10, 10, 100, 100 );
                                    }
                                    else
                                    {
                                        gr.setColor( GameState.bgColor );
                                        gr.fillRect( 0, 0, screenWidth, screenHeight );

                                        gr.drawImage( GameState.splashImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER );
                                    }


                                    // The splash timer starts on the first frame that shows the
                                    // image, not when it is loaded; updateScreen() waits while
                                    // splashStartTime is 0, and loadLogo() clears splashStarted so
                                    // each new logo restarts the timer.
                                    if( !GameState.splashStarted )
                                    {
                                        GameState.splashStartTime = System.currentTimeMillis();
                                        GameState.splashStarted = true;
                                    }


                                    break;

                            case 2:

                                    drawBackground( gr );
                                    
                                    drawLayer( gr );
            
                                    // draws static elements
                                    if( SoundManager.keypadOnly ) // buttons
                                    {
                                            ClipUtil.setClip( gr, 0,0,screenWidth,screenHeight );

                                            drawButtons( gr, GameState.yesButton, null);

                                        ClipUtil.setClip( gr, 0,0,screenWidth,screenHeight );

                                    }

                                    break;

                            case 3:

                                    // The dialog is centred vertically: with a 320-pixel screen
                                    // and a 120-pixel dialog it starts at y 100.
                                    if( GameState.dialog != null )
                                        GameState.dialog.paint( gr, (screenHeight - GameState.dialog.totalHeight)>>1, true );

                                    break;

                            case 4:

                                    // loading progress bar
                                    gr.setColor( MenuConfig.barColorFill );

                                    gr.fillRect( 0, 0, screenWidth, screenHeight );

                                    gr.setColor( MenuConfig.barColorEmpty );

                                    // Shifts bind looser than subtraction, so x is (screenWidth -
                                    // outer width) >> 1; with width 240, barWidth 180 and
                                    // barLength 2 the outer box is 184 wide and starts at x 28, a
                                    // border of barLength around the frame drawn next at x 30.
                                    gr.fillRect
                                            ( screenWidth-( GameState.barWidth+( MenuConfig.barLength<<1 ) )>>1,
                                            screenHeight-( MenuConfig.barSegments+( MenuConfig.barLength<<1 ) )>>1,
                                            GameState.barWidth+( MenuConfig.barLength<<1 ),
                                            MenuConfig.barSegments+( MenuConfig.barLength<<1 ) );

                                    gr.setColor( MenuConfig.barColorFrame );

                                    gr.fillRect
                                            ( screenWidth-GameState.barWidth>>1,
                                            screenHeight-MenuConfig.barSegments>>1,
                                            GameState.barWidth,
                                            MenuConfig.barSegments );



                                    // Fill width in pixels from the percentage: 50 percent of a
                                    // 180-pixel bar gives 90.
                                    int barWidth = GameState.progressPercent*GameState.barWidth/100;


                                    // With a bar image, the clip is narrowed to the filled width
                                    // and the whole image drawn, so only the filled share of it
                                    // shows; the clip is then widened again for later drawing.
                                    if( GameState.barImage != null && MenuConfig.barShowText )
                                    {
                                            if( GameState.barBgImage != null )
                                                    gr.drawImage( GameState.barBgImage, screenWidth-GameState.barWidth>>1, screenHeight-MenuConfig.barSegments>>1, Graphics.TOP | Graphics.LEFT );

                                            ClipUtil.setClip( gr, screenWidth-GameState.barWidth>>1, screenHeight-MenuConfig.barSegments>>1, barWidth, MenuConfig.barSegments );

                                            gr.drawImage( GameState.barImage, screenWidth-GameState.barWidth>>1, screenHeight-MenuConfig.barSegments>>1, Graphics.TOP | Graphics.LEFT );

                                            ClipUtil.setClip( gr, 0, 0, screenWidth, screenHeight );

                                    }
                                    else
                                    {
                                            gr.setColor( MenuConfig.barColorBright );

                                            gr.fillRect( screenWidth-GameState.barWidth>>1, screenHeight-MenuConfig.barSegments>>1, barWidth, MenuConfig.barSegments );
                                    }

                                break;


                            case 5:

                                    drawHeader( gr );

                                    // List
                                    drawLayer( gr );


                                    // draws static elements
                                    if( SoundManager.keypadOnly ) // buttons
                                    {
                                            ClipUtil.setClip( gr, 0, 0, screenWidth, screenHeight );

                                            drawButtons( gr, GameState.yesButton, GameState.noButton);

                                            ClipUtil.setClip( gr, 0, 0, screenWidth, screenHeight );


                                    }



                                    // The version line scrolls by GameState.scrollPos, which
                                    // updateScreen() advances on this screen.
                                    drawVersionText( gr );


                                    if( !lineMidlet.fullVersion )
                                    {
                                        // The DEMO label is shown for 700 ms and hidden for 700
                                        // ms, using the current time rather than the frame count.
                                        if( (System.currentTimeMillis()/700)%2 == 0 )
                                            GameImages.titleFont.drawString
                                                (
                                                        gr,
                                                        "DEMO",
                                                        screenWidth,
                                                        0,
                                                        Graphics.RIGHT | Graphics.TOP
                                                );
                                    }
                                    

                                    break;

                            case 6:

                                    // The world list draws itself; the right-hand home icon is
                                    // always shown, and the left button only on keypad devices.
                                    listMenu.paint( gr );

                                    if( SoundManager.keypadOnly )
                                    {
                                            drawButtons( gr, GameState.yesButton,GameState.homeIcon);
                                    }
                                    else
                                    {
                                            drawButtons( gr, null,GameState.homeIcon);
                                    }

                                    break;

                            case 7:

                                // The stage is drawn with a full-screen clip set directly on the
                                // Graphics.
                                gr.setClip( 0, 0, MathTables.screenWidth, MathTables.screenHeight );
                                
                            	gameStage.draw( gr );


                                if( SoundManager.keypadOnly )
                                {
                                        drawButtons( gr, GameState.yesButton,GameState.dialogIcon);
                                }
                                else
                                {
                                        drawButtons( gr,  null,GameState.dialogIcon);
                                }



                                break;

                            case 9:

                                    // While a LevelScreen is active it draws instead of the game
                                    // and no pause icon is shown.
                                    if( LevelScreen.isActive() )
                                    {
                                        LevelScreen.render( gr );
                                    }
                                    else
                                    {
                                            GameController.render( gr );

                                            drawButtons( gr, null,GameState.pauseIcon);
                                    }

                                    break;

                            case 10:

                                    if( SoundManager.keypadOnly )
                                    {
                                            drawButtons( gr, GameState.yesButton,GameState.menuIcon);
                                    }
                                    else
                                    {
                                            drawButtons( gr, null,GameState.menuIcon);
                                    }

                                    break;

                            case 13:

                                    // The panel sits one scroll-bar width in from the left and a
                                    // quarter of the back image's height down, and scrolls by the
                                    // frame time on every paint.
                                    GameState.aboutPanel.paint
                                            (
                                                    gr, 

                                                    GameState.aboutPanel.scrollBar.getOuterWidth(),

                                                    GameState.backHalfHeight >> 1
                                            );

                                    GameState.aboutPanel.scrollBy( (int)GameState.frameTime );

                                    drawButtons( gr, null,GameState.aboutIcon );
	
                                    // Two 50 x 50 touch regions with id 31, code 1 in the top-left
                                    // corner and code 2 in the bottom-left corner; they are added
                                    // again on every paint because the region list is cleared at
                                    // the start.
                                    HitRegions.addRegion( 0, 0, 50, 50, 31, 1 );

                                    HitRegions.addRegion( 0, MathTables.screenHeight-50, 50, 50, 31, 2 );
                                    
                                    break;

                            case 14:

                                    GameState.helpPanel.paint
                                        (
                                                gr, 

                                                GameState.helpPanel.scrollBar.getOuterWidth(),

                                                GameState.backHalfHeight >> 1
                                        );

                                    GameState.helpPanel.scrollBy( (int)GameState.frameTime );

                                    drawButtons( gr, null,GameState.helpIcon);

                                    break;

                            case 15:

                                    drawHeader( gr );

                                    drawLayer( gr );

                                    ClipUtil.setClip( gr, 0,0,screenWidth,screenHeight );

                                    if( SoundManager.keypadOnly )
                                        drawButtons( gr, GameState.yesButton,GameState.backIcon );
                                    else
                                        drawButtons( gr, null,GameState.backIcon );

                                    ClipUtil.setClip( gr, 0,0,screenWidth,screenHeight );

                                    drawVersionText( gr );

                                    break;

                            case 16:

                                    GameState.resetDialog.paint( gr, (screenHeight - GameState.resetDialog.totalHeight)>>1, true );

                                    break;

                            case 17:

                                    gr.setColor( GameState.bgColor );
                                    gr.fillRect( 0, 0, screenWidth, screenHeight );

                                    // When the exit splash chain has no image, clearBuyUrl() is
                                    // called and nothing else is drawn this frame.
                                    if( GameState.splashImage == null )
                                    {
                                        lineMidlet.clearBuyUrl();
                                        break;
                                    }

                                    gr.drawImage( GameState.splashImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER );

                                    if( !GameState.splashStarted )
                                    {
                                        GameState.splashStartTime = System.currentTimeMillis();
                                        GameState.splashStarted = true;
                                    }

                                    if( GameState.buyOnExit && GameState.hasBuyUrl )
                                    {
                                        // Each label gets 40 percent of the width: 240 pixels
                                        // gives 96. The touch regions under them are three text
                                        // lines high, with id 11 and codes 0 on the left and 1 on
                                        // the right.
                                        int buyWidth = (screenWidth << 2) / 10;

                                        drawScrollingText
                                            (
                                                gr,
                                                GameImages.font,
                                                GameState.buyLabel,
                                                0,
                                                screenHeight,
                                                buyWidth,
                                                Graphics.BOTTOM | Graphics.LEFT
                                            );

                                        HitRegions.addAnchoredRegion
                                                (
                                                    0,
                                                    screenHeight,
                                                    buyWidth,
                                                    GameImages.font.fontData.getLineHeight()*3,
                                                    Graphics.BOTTOM | Graphics.LEFT,
                                                    11,
                                                    0
                                                );

                                        drawScrollingText
                                            (
                                                gr,
                                                GameImages.font,
                                                Strings.strings[ 6 ],
                                                screenWidth,
                                                screenHeight,
                                                (screenWidth << 2) / 10,
                                                Graphics.BOTTOM | Graphics.RIGHT
                                            );

                                        HitRegions.addAnchoredRegion
                                                (
                                                    screenWidth,
                                                    screenHeight,
                                                    buyWidth,
                                                    GameImages.font.fontData.getLineHeight()*3,
                                                    Graphics.BOTTOM | Graphics.RIGHT,
                                                    11,
                                                    1
                                                );
                                    }

                                    break;

                            case 18:

                                    GameState.quitDialog.paint( gr, (screenHeight - GameState.quitDialog.totalHeight)>>1, true );

                                    break;

                            case 19:

                                GameState.optDialog.paint
                                    ( gr, (screenHeight - GameState.optDialog.totalHeight)>>1, true );

                                // Only the full version adds anything to this dialog: a left-hand
                                // label and region with id 10 when a buy URL exists, plus the
                                // right-hand button in every full-version case.
                                if( lineMidlet.fullVersion )
                                {
                                        if( GameState.hasBuyUrl )
                                        {
                                                drawScrollingText
                                                    (
                                                        gr,
                                                        GameImages.font,
                                                        Strings.strings[ 50 ],
                                                        0,
                                                        screenHeight,
                                                        screenWidth / 3,
                                                        Graphics.BOTTOM | Graphics.LEFT
                                                    );

                                                HitRegions.addAnchoredRegion
                                                        (
                                                            0, 
                                                            screenHeight,
                                                            screenWidth/3,
                                                            GameImages.font.fontData.getLineHeight()*3,
                                                            Graphics.BOTTOM | Graphics.LEFT,
                                                            10,
                                                            0
                                                        );

                                                drawButtons( gr, null,GameState.optNo );

                                                break;
                                        }

                                        drawButtons( gr, null,GameState.optNo );
                                }

                                break;

                            case 20:

                                    // Pause text comes from string 23 on keypad devices and string
                                    // 24 otherwise.
                                    int loadClass = 23;
                                    
                                    if( !SoundManager.keypadOnly )
                                        loadClass = 24;

                                    gr.setColor( GameState.menuBackColor );
                                    gr.fillRect( 0,0,screenWidth,screenHeight );

                                    gr.setColor( 0xFFFFFF );
                                    // A white strip two text lines high is centred on the screen's
                                    // middle, starting one line height above it, behind the
                                    // centred message.
                                    gr.fillRect
                                            ( 0, (screenHeight>>1) - GameImages.titleFont.fontData.getLineHeight(),
                                            screenWidth, GameImages.titleFont.fontData.getLineHeight()<<1 );

                                    drawScrollingText
                                            (
                                                    gr,
                                                    GameImages.titleFont,
                                                    Strings.strings[ loadClass ],
                                                    screenWidth >> 1,
                                                    screenHeight >> 1,
                                                    screenWidth*7/8,
                                                    Graphics.VCENTER | Graphics.HCENTER
                                            );
                                        

                                    break;

                            case 21:

                                    gr.setColor( MenuConfig.barColorFill );

                                    gr.fillRect( 0, 0, screenWidth, screenHeight );

                                    gr.setColor( MenuConfig.barColorEmpty );

                                    gr.fillRect
                                            ( screenWidth-( GameState.barWidth+( MenuConfig.barLength<<1 ) )>>1,
                                            screenHeight-( MenuConfig.barSegments+( MenuConfig.barLength<<1 ) )>>1,
                                            GameState.barWidth+( MenuConfig.barLength<<1 ),
                                            MenuConfig.barSegments+( MenuConfig.barLength<<1 ) );

                                    gr.setColor( MenuConfig.barColorFrame );

                                    gr.fillRect
                                            ( screenWidth-GameState.barWidth>>1,
                                            screenHeight-MenuConfig.barSegments>>1,
                                            GameState.barWidth,
                                            MenuConfig.barSegments );

                                    // Same bar layout as screen 4, without the background image
                                    // for the image bar.
                                    int fillWidth = GameState.progressPercent*GameState.barWidth/100;

                                    if( GameState.barImage != null && MenuConfig.barShowText )
                                    {
                                            ClipUtil.setClip( gr, screenWidth-GameState.barWidth>>1, screenHeight-MenuConfig.barSegments>>1, fillWidth, MenuConfig.barSegments );

                                            gr.drawImage( GameState.barImage, screenWidth-GameState.barWidth>>1, screenHeight-MenuConfig.barSegments>>1, Graphics.TOP | Graphics.LEFT );

                                            ClipUtil.setClip( gr, 0, 0, screenWidth, screenHeight );
                                    }
                                    else
                                    {
                                            gr.setColor( MenuConfig.barColorBright );

                                            gr.fillRect( screenWidth-GameState.barWidth>>1, screenHeight-MenuConfig.barSegments>>1, fillWidth, MenuConfig.barSegments );
                                    }

                                    break;

                            case 22:

                                    // The game scene is drawn first, then the regions are cleared,
                                    // so only regions added after this point remain for the next
                                    // input step.
                                    GameController.render( gr );

                                    HitRegions.clear();
                                    
                                    NinePatch np = GameState.ninePatches[2];
                                    
                                    ListScroller.step( (int)GameState.frameTime );

                                    // The box is the list's icon width plus one nine-patch tile on
                                    // each side: with 8-pixel tiles and a 100-pixel icon it is 116
                                    // wide, centred at x 62 on a 240-pixel screen, then shifted
                                    // right by the list's thumbPixels.
                                    int boxW = np.getTileSize() +
                                                    ListScroller.currentList.target.icon.getWidth() +
                                                    np.getTileSize();

                                    int boxX = ( MathTables.screenWidth - boxW )>>1;

                                    int boxY = ListScroller.currentList.target.viewStart;
                                    
                                    int boxH = 0;
                                    
                                    // On screens up to 128 wide the box reaches down to half a
                                    // back image above the bottom; elsewhere its height is item
                                    // size times the list's current index.
                                    if( MathTables.screenWidth <= 128 )
                                        boxH = MathTables.screenHeight - boxY - GameState.backHalfHeight;
                                    else
                                        boxH = ListScroller.currentList.target.itemSize*ListScroller.currentList.index;


                                    np.draw( gr, boxX+ListScroller.currentList.target.thumbPixels, boxY, boxW, boxH );

                                    ListScroller.paint( gr );

                                    ClipUtil.setClip( gr, 0,0,screenWidth,screenHeight );

                                    ClipUtil.setClip( gr, 0,0,screenWidth,screenHeight );


                                    if( SoundManager.keypadOnly )
                                            drawButtons( gr, GameState.yesButton,GameState.summaryIcon );
                                    else
                                            drawButtons( gr, null,GameState.summaryIcon );


                                    
                                    ClipUtil.setClip( gr, 0,0,screenWidth,screenHeight );

                                    drawVersionText( gr );
                                    
                                    break;

                            case 23:

                                    drawButtons( gr, null, null  );

                                    break;

                            case 24:

                                if( GameState.confirmDialog != null )
                                    GameState.confirmDialog.paint( gr, (screenHeight - GameState.confirmDialog.totalHeight)>>1, true );


                                break;

                            case 25:


                                    GameState.exitDialog.paint( gr, (screenHeight - GameState.exitDialog.totalHeight)>>1, true );

                                    break;
                            case 26:
                                    
                                HitRegions.clear();

                                GameController.renderRound( gr );

                                break;

                            case 28:

                                GameState.helpPanel.paint
                                    (
                                            gr,

                                            GameState.helpPanel.scrollBar.getOuterWidth(),

                                            GameState.backHalfHeight >> 1
                                    );

                                GameState.helpPanel.scrollBy( (int)GameState.frameTime );

                                drawButtons( gr, null,GameState.optionsIcon );

                                break;

                            case 29:

                                LevelScreen.render( gr );

                                break;

                            case 30:

                                gr.setColor( 0xFFFFFF );
                                gr.fillRect( 0, 0, MathTables.screenWidth, MathTables.screenHeight );

                                // splashAlign 0 centres the image on screens up to 128 wide and
                                // top-aligns it on wider ones; 1, 2 and 3 force centre, top and
                                // bottom.
                                if( SoundManager.splashAlign == 0 )
                                {
                                    if( MathTables.screenWidth <= 128 )
                                        gr.drawImage( GameState.splashImage, MathTables.screenWidth >> 1, MathTables.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER );
                                    else
                                        gr.drawImage( GameState.splashImage, MathTables.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP );
                                }
                                else
                                {
                                    switch( SoundManager.splashAlign )
                                    {
                                        case 1:
                                            gr.drawImage( GameState.splashImage, MathTables.screenWidth >> 1, MathTables.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER );
                                            break;

                                        case 2:
                                            gr.drawImage( GameState.splashImage, MathTables.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP );
                                            break;

                                        case 3:
                                            gr.drawImage( GameState.splashImage, MathTables.screenWidth >> 1, MathTables.screenHeight, Graphics.HCENTER | Graphics.BOTTOM );
                                            break;

                                    }
                                }

                                break;

                            case 31:

                                // Same as screen 19 except the shared background is drawn first.
                                drawBackground( gr );
                                
                                GameState.optDialog.paint
                                    ( gr, (screenHeight - GameState.optDialog.totalHeight)>>1, true );

                                if( lineMidlet.fullVersion )
                                {
                                        if( GameState.hasBuyUrl )
                                        {
                                                drawScrollingText
                                                    (
                                                        gr,
                                                        GameImages.font,
                                                        Strings.strings[ 50 ],
                                                        0,
                                                        screenHeight,
                                                        screenWidth / 3,
                                                        Graphics.BOTTOM | Graphics.LEFT
                                                    );

                                                HitRegions.addAnchoredRegion
                                                        (
                                                            0, 
                                                            screenHeight,
                                                            screenWidth/3,
                                                            GameImages.font.fontData.getLineHeight()*3,
                                                            Graphics.BOTTOM | Graphics.LEFT,
                                                            10,
                                                            0
                                                        );
                                        }

                                        drawButtons( gr, null,GameState.optNo );
                                        
                                }
                                

                                break;

                            case 33:

                                // Like screen 7, the stage is drawn with a full-screen clip, but
                                // without buttons.
                                gr.setClip( 0, 0, MathTables.screenWidth, MathTables.screenHeight );

                                gameStage.draw( gr );

                                break;
                    }
                    
                    
                    // reset clip incase we forgot
                    gr.setClip( 0, 0, screenWidth, screenHeight );

                    // The finished frame is copied from the buffer to the canvas in a single call,
                    // after which gr refers to the canvas again.
                    if( SoundManager.doubleBuffered )
                    {
                        gr = grOriginal;

                        gr.drawImage( offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT );
                    }

                    // music for the current screen

                    int index = -1;

                    // The track chosen here is played by run() on the next pass: screens 5, 6, 7,
                    // 13, 14 and 15 use 5, screen 9 uses 3, 4 or 5 for worlds 0, 1 and 2, and any
                    // other screen, or sound off, gives -1, which stops all sound.
                    int fscrID = GameState.screenId;



                    if( GameState.soundOn )
                    {
                        
                        switch( fscrID )
                        {
                            
                            case 5:
                            case 6:
                            case 7:
                            case 13:
                            case 14:
                            case 15:

                                index = 5;

                                break;

                            case 9:


                                if( GameController.getWorld() == 0 )
                                    index = 3;
                                else if( GameController.getWorld() == 1 )
                                    index = 4;
                                else if( GameController.getWorld() == 2 )
                                    index = 5;


                                break;
                        }

                    }


                    GameState.musicIndex = index;

                    gr.setColor( 0xFFFFFF );
        }
    }

	
    /**
     * Returns false for screens 0, 1, 4, 7, 9, 20 and 21, which get no shared background fill in
     * paint(); every screen that calls updateSnow() in updateScreen() is outside this list, so the
     * check there always passes.
     */
    private static boolean shouldClearBackground(int id)
    {
        switch( id )
        {
            case 0:
                case 1:
                    case 4:
                         case 7:
                             case 9:
                                 case 20:
                                     case 21:
                                     return false;
        }
        
        return true;
    }
	
    // catches the pressed keys
    protected final synchronized void keyPressed( int kc )
    {
    	// Holds the same lock the loop takes when copying the key, and overwrites any code not yet
    	// taken, so only the newest press per pass survives.
    	pendingKey = mapKey( kc );
    }

    protected final void keyReleased( int k )
    {
    	// The mapped code is thrown away, so releases never reach the loop.
    	mapKey( k );
    }
	 
    /**
     * Repeats are ignored, so holding a key acts only once.
     */
    protected final void keyRepeated( int k )
    {
    }
	 
	/**
	 * Turns a device key code into a game code in 1..20, either through the configured key table
	 * or through MIDP constants and game actions; any key that matches nothing returns 20.
	 */
	private int mapKey( int k )
	{
		int ct = 0;
		
		
                    // With the key table enabled, the row that contains the key code decides the
                    // result and the MIDP constants are not looked at.
                    if( SoundManager.keyTableEnabled )
                    {
                            int element = -999;
                            boolean complete = false;

                            // Key range table

                            for( int a = 0; a < SoundManager.keyTable.length; a++ )
                            {
                                    int lengthTable = SoundManager.keyTable[a].length;

                                    for( int b = 0; b < lengthTable; b++ )
                                    {
                                            // The search stops at the first row that contains the
                                            // key, so a key listed in two rows maps by the lower
                                            // row; element stays -999 when nothing matches, which
                                            // leaves ct at 0 and later turns it into 20.
                                            if( SoundManager.keyTable[a][b] == k )
                                            {
                                                    element = a;
                                                    complete = true;
                                            }
                                    }

                                    if( complete )
                                            break;
                            }


                            // Row index to game code: row 0 gives 16, row 3 gives 3, row 16 gives
                            // 5, and rows above 18 give nothing, so their keys also end up as 20.
                            switch( element )
                            {
                                case 0:
                                        ct = 16;
                                        break;
                                case 1:
                                        ct = 17;
                                        break;
                                case 2:
                                        ct = 15;
                                        break;
                                case 3:
                                        ct = 3;
                                        break;
                                case 4:
                                        ct = 4;
                                        break;
                                case 5:
                                        ct = 1;
                                        break;
                                case 6:
                                        ct = 2;
                                        break;
                                case 7:
                                        ct = 6;
                                        break;
                                case 8:
                                        ct = 7;
                                        break;
                                case 9:
                                        ct = 8;
                                        break;
                                case 10:
                                        ct = 9;
                                        break;
                                case 11:
                                        ct = 10;
                                        break;
                                case 12:
                                        ct = 11;
                                        break;
                                case 13:
                                        ct = 12;
                                        break;
                                case 14:
                                        ct = 13;
                                        break;
                                case 15:
                                        ct = 14;
                                        break;
                                case 16:
                                        ct = 5;
                                        break;
                                case 17:
                                        ct = 19;
                                        break;
                                case 18:
                                        ct = 18;
                                        break;
                            }
                    }
                    else
                    {


                        // MIDP catch keys

                        switch( k )
                        {
                            // Number and symbol keys are matched first; soft keys are matched by
                            // the raw codes -6 and -7.
                            case Canvas.KEY_NUM0:
                                    ct = 5;
                                    break;
                            case Canvas.KEY_NUM1:
                                    ct = 6;
                                    break;
                            case Canvas.KEY_NUM2:
                                    ct = 7;
                                    break;
                            case Canvas.KEY_NUM3:
                                    ct = 8;
                                    break;
                            case Canvas.KEY_NUM4:
                                    ct = 9;
                                    break;
                            case Canvas.KEY_NUM5:
                                    ct = 15;
                                    break;
                            case Canvas.KEY_NUM6:
                                    ct = 11;
                                    break;
                            case Canvas.KEY_NUM7:
                                    ct = 12;
                                    break;
                            case Canvas.KEY_NUM8:
                                    ct = 13;
                                    break;
                            case Canvas.KEY_NUM9:
                                    ct = 14;
                                    break;
                            case Canvas.KEY_POUND:
                                    ct = 18;
                                    break;
                            case Canvas.KEY_STAR:
                                    ct = 19;
                                    break;
                            case -6:    //left soft key
                                    ct = 16;
                                    break;
                            case -7:    //right soft key
                                    ct = 17;
                                    break;
                        }

                        // GAME KEYS
                        switch( getGameAction( k ) )
                        {
                            // The game action switch runs after the key switch and overrides it,
                            // so on a device that reports UP for the 2 key the result is 3, not 7.
                            case Canvas.UP:
                                    ct = 3;
                                    break;
                            case Canvas.DOWN:
                                    ct = 4;
                                    break;
                            case Canvas.LEFT:
                                    ct = 1;
                                    break;
                            case Canvas.RIGHT:
                                    ct = 2;
                                    break;
                            case Canvas.FIRE:
                                    ct = 15;
                                    break;
                        }
                    }
			// unmapped keys
			if( ct == 0 )
				ct = 20;

		// Because unmapped keys become 20, any key press queues a non-zero code, which for example
		// ends the pause screen.
		return ct;
	}

	
    private static void drawLayer( Graphics gr )
    {
            // The list animation is advanced by the frame time before it is painted, and the clip
            // is put back to full screen for whatever the caller draws next.
            ListScroller.step( (int)GameState.frameTime );

            ListScroller.paint( gr );
    
            // restores the clipping
            ClipUtil.setClip( gr, 0,0,screenWidth,screenHeight );

    }
    
    
    protected final void hideNotify()
    {
        // With ignoreHideNotify set, hiding the canvas neither pauses the game nor stops sound.
        if( SoundManager.ignoreHideNotify )
            return;
        
            // Setting the music index to -1 keeps the loop from restarting a track before the next
            // paint() chooses one again.
            GameState.musicIndex = -1;

            showPauseMenu();

            SoundManager.stopAll();

    }
    
    protected final void showNotify()
    {
    	// Either pause setting suppresses the pause on showing; otherwise becoming visible opens
    	// the pause menu.
    	if( SoundManager.pauseOnFrameGap || SoundManager.pauseOnResume )
    		return;
    	
            showPauseMenu();
    }

    public final void showPauseMenu()
    {
            // Sound is stopped even when the screen is already paused and nothing else changes.
            SoundManager.stopAll();


    	if( GameState.screenId == 20 )
            return;
    	
            // Screen 9 without an active LevelScreen, and screen 22 itself, go to screen 22
            // through enterScreen(), which rebuilds that list. Any other screen above 2 is paused
            // by assigning 20 directly, so no setup runs and pausedScreenId keeps the screen to
            // return to; screens 1 and 2 are never paused.
            if
    			( ( GameState.screenId == 9 && !LevelScreen.isActive() )
    			|| GameState.screenId == 22 )
    	{
    		enterScreen( 22, 0, 0 );
    	}
    	else
    	if( GameState.screenId > 2 && 20 != GameState.screenId )
    	{
    		GameState.pausedScreenId = GameState.screenId;
    		GameState.screenId = 20;
    	}

    	repaint();
    }

    public static void gotoScreen( int id )
    {
        // Enters a screen with info and extra both 0.
        enterScreen( id, 0, 0 );
    }

    public static void gotoScreenArg( int id, int arg )
    {
        // Enters a screen with an info value, which some screens use: 5 resets its list on 1, 7
        // and 33 pass it to their stage, 8 takes it as the level index.
        enterScreen( id, arg, 0 );
    }

    
    // sets the newly entered screen
    public static void enterScreen( int s, int info, int extra )
    {
    	
        // In tone mode every screen change plays sound 0 first.
        if( SoundManager.toneMode )
            SoundManager.playSound( 0, 1 );
    	
            switch( s )
            {
                        case 1:

                                // true selects the incoming logo files, the same chain
                                // updateScreen() continues on screen 1.
                                loadLogo( 0, true ); // start the chain

                                break;


                        case 2:
                        {

                                // Screen 2 lays out the menus; every height is reset first because
                                // later sums read them.
                                if( SoundManager.brickBackground )
                        	    GameImages.loadBricks();
                            
                                MenuConfig.loadMenuConfig();

                                GameState.topMargin = 0;
                                GameState.headerHeight = 0;

                                GameState.topHeight = 0;
                                GameState.backHalfHeight = 0;

                                GameState.bottomHeight = 0;

                                MenuScreen.loadLogo();
                                
                                
                                itemList = new TouchDispatcher();

                                GameState.backImage = loadImage( "backb.png" );
                                GameState.arrowsImage = loadImage( "arrows.png" );
                                GameState.buttonsImage = loadImage( "buttons.png" );
                                GameState.headerImage = loadImage( "header.png" );

                        	    GameImages.loadFont();


                                GameImages.loadDots();
                                GameImages.loadWakeFrames();
                                GameImages.loadSleepFrames();

                                // images
                                GameState.yesImage = loadImage( "imgyes.png" );
                                GameState.noImage = loadImage( "imgno.png" );

                                // buttons
                                GameState.yesButton = new ImageSprite( GameState.yesImage, 0, 0 );
                                GameState.noButton = new ImageSprite( GameState.noImage, 0, 0 );

                                GameState.yesButton.setVisible( true );
                                GameState.noButton.setVisible( true );


                                if( SoundManager.showVersion )
                                        GameState.topMargin = GameImages.font.fontData.getLineHeight()*3/2;
                                else
                                        GameState.topMargin = GameImages.font.fontData.getLineHeight()>>1;

                                // Without a header image the animated logo's span is used as the
                                // header height.
                                GameState.headerHeight = GameState.headerImage == null
                                                            ? MenuScreen.getLogoSpan() : GameState.headerImage.getHeight();

                                GameState.backHalfHeight = GameState.backImage.getHeight()>>1;

                                // Menu row height from half the buttons image: with a 40-pixel
                                // image selSize is 20, spacing -1 gives 30, -2 gives 40, and any
                                // other value is added, so 4 gives 24.
                                int selSize = GameState.buttonsImage.getHeight()>>1;
                                int selHeight;
                                
                                if( SoundManager.menuItemSpacing == -1 )
                                    selHeight = selSize*3/2;
                                else if( SoundManager.menuItemSpacing == -2 )
                                    selHeight = selSize<<1;
                                else
                                    selHeight = selSize + SoundManager.menuItemSpacing;
                                
                                // With 30-pixel rows and 5 items the list needs 150 pixels;
                                // bottomHeight is capped to this below so a short list is not
                                // given extra space.
                                int totalHeight = selHeight * GameData.itemCount();


                                if( SoundManager.keypadOnly )
                                {
                                    // On keypad devices the bottom half of the back image is left
                                    // free for the soft key buttons, so the lower menu gets the
                                    // screen height less topMargin and that half.
                                    GameState.bottomHeight = screenHeight - ( GameState.topMargin + GameState.backHalfHeight );

                                    if( totalHeight < GameState.bottomHeight )
                                        GameState.bottomHeight = totalHeight;

                                    GameState.topHeight =

                                            screenHeight -
                                                    ( GameState.topMargin +
                                                        GameState.headerHeight +
                                                            GameState.backHalfHeight );

                                    GameState.viewHeight = MathTables.screenHeight - ( GameState.backHalfHeight<<1 );

                                    if( SoundManager.sideMenuLayout )
                                        GameState.topHeight = screenHeight - ( GameState.topMargin<<1 );
                                }
                                else
                                {
                                    // On touch devices the space is the screen less a top margin
                                    // on each side, and the upper menu also loses the header
                                    // height.
                                    GameState.topHeight = screenHeight -
                                                            ( GameState.topMargin +
                                                                GameState.headerHeight +
                                                                    GameState.topMargin );

                                    GameState.bottomHeight = screenHeight - ( GameState.topMargin<<1 );

                                    if( totalHeight < GameState.bottomHeight )
                                        GameState.bottomHeight = totalHeight;

                                    GameState.viewHeight = MathTables.screenHeight - ( GameState.backHalfHeight<<1 );

                                    if( SoundManager.sideMenuLayout )
                                        GameState.topHeight = GameState.bottomHeight;
                                }

                                new ListScroller( screenWidth, screenHeight );

                                // slot menu
                                int scrollW = screenWidth/30;

                                // Scroll width is a thirtieth of the screen and the border half of
                                // that: 240 pixels gives 8 and 4, unless the menu config gives
                                // larger values.
                                int borderW = scrollW/2;

                                // The arrows image is dropped unless the side menu layout is used,
                                // so both slots are built without it.
                                if( !SoundManager.sideMenuLayout )
                                        GameState.arrowsImage = null;

                                if( MenuConfig.menuLoaded )
                                {
                                    if( MenuConfig.menuBorderWidth > 0 )
                                        borderW = MenuConfig.menuBorderWidth;

                                    if( MenuConfig.menuPadding > 0 )
                                        scrollW = MenuConfig.menuPadding;
                                }

                                int initY = GameState.topMargin + GameState.headerHeight;

                                if( SoundManager.sideMenuLayout )
                                    initY = GameState.topMargin;

                                int posX = ( screenWidth >> 1 );

                                // In the side layout the upper menu is centred on a column at the
                                // right edge, half the button width plus half a large-font line in
                                // from it, and starts at topMargin instead of below the header.
                                if( SoundManager.sideMenuLayout )
                                    posX = screenWidth - ( ( GameState.buttonsImage.getWidth() + GameImages.largeFont.fontData.getLineHeight() ) >> 1 );

                                t = new Slot

                                        (
                                                        posX,
                                                        initY,
                                                        screenWidth, GameState.topHeight,
                                                        selHeight,
                                                        GameState.buttonsImage,
                                                        GameState.arrowsImage,
                                                        GameImages.font,
                                                        GameImages.largeFont,
                                                        scrollW, borderW
                                        );


                                // The lower menu is centred in the space under the top margin:
                                // screen 320, topMargin 9, bottomHeight 150 on a touch device
                                // gives (311 - 150) >> 1 = 80, plus 9, so it starts at y 89.
                                int initB = MathTables.screenHeight - GameState.topMargin;

                                if( SoundManager.keypadOnly )
                                        initB -= GameState.backHalfHeight;

                                initB = ( initB - GameState.bottomHeight )>>1;

                                initB += GameState.topMargin;

                                b = new Slot
                                        (
                                                        screenWidth >> 1,
                                                        initB,
                                                        screenWidth, GameState.bottomHeight,
                                                        selHeight,
                                                        GameState.buttonsImage,
                                                        GameState.arrowsImage,
                                                        GameImages.font,
                                                        GameImages.largeFont,
                                                        scrollW, borderW
                                        );

                                if( MenuConfig.menuLoaded )
                                {
                                        t.scroller.setColors
                                                (
                                                        MenuConfig.menuSelectColor,
                                                        MenuConfig.menuBorderColor,
                                                        MenuConfig.menuFillColor
                                                );

                                        t.visible = MenuConfig.menuEnabled;
                                        t.highlightColor = MenuConfig.menuHighlightColor;
                                        t.shadowColor = MenuConfig.menuShadowColor;

                                        // A bold menu config sets alignment 0 on both slots,
                                        // otherwise 2.
                                        if( MenuConfig.menuBold )
                                                t.alignment = 0;
                                        else
                                                t.alignment = 2;

                                        b.scroller.setColors
                                                (
                                                        MenuConfig.menuSelectColor,
                                                        MenuConfig.menuBorderColor,
                                                        MenuConfig.menuFillColor
                                                );

                                        b.visible = MenuConfig.menuEnabled;
                                        b.highlightColor = MenuConfig.menuHighlightColor;
                                        b.shadowColor = MenuConfig.menuShadowColor;

                                        if( MenuConfig.menuBold )
                                                b.alignment = 0;
                                        else
                                                b.alignment = 2;
                                }
                                else
                                {
                                        // Without a menu config the scroll colours are plain red,
                                        // green and blue.
                                        t.scroller.setColors( 255<<16, 255<<8, 255 );
                                        b.scroller.setColors( 255<<16, 255<<8, 255 );
                                }

                                MenuController.loadLanguageItems();

                                MenuController.createLanguageScreen( b );

                                ListScroller.switchList( MenuController.languageScreen );

                                ListScroller.currentList.dispatcher = itemList;


                                // When GameData is ready, the first language item is dispatched
                                // and the method returns, skipping the rest of the setup and the
                                // final screenId assignment; otherwise control falls into the
                                // screen 3 setup.
                                if( GameData.isReady() )
                                {
                                    LabelItem item = MenuController.languageItems[0];
                                    
                                    MenuController.dispatchCommand( item );

                                    return;
                                }
                        }
                        // continues with the sound prompt setup

                        case 3:


                            MenuConfig.loadPupConfig();

                            // Popup dialog settings are configured once here and shared by every
                            // MessageDialog created later.
                            MessageDialog.setWidthPercent( SoundManager.dialogWidthPercent );

                            MessageDialog.configure
                                (
                                        screenWidth,
                                        screenHeight,

                                        GameImages.font,

                                        MenuConfig.pupTextColor, 

                                        MenuConfig.pupSelectColor, 

                                        MenuConfig.pupBorderColor, 

                                        MenuConfig.pupBackColor,

                                        MenuConfig.pupItemCount,
                                        
                                        !SoundManager.keypadOnly,

                                        GameState.ninePatches[2], false
                                );


                            GameState.pauseImage = loadImage("imgp.png");
                            
                                // With music and sound effects both disabled the sound prompt is
                                // skipped; the return also skips the final assignment, so screenId
                                // keeps the 4 set by the nested call.
                                if( !SoundManager.musicEnabled && !SoundManager.sfxEnabled )
                                {
                                        enterScreen( 4, 0, 0 );

                                        return;
                                }

                                GameState.dialogYes = new ImageSprite( GameState.yesImage, 0, 2 );
                                GameState.dialogNo = new ImageSprite( GameState.noImage, 1, 2 );

                                GameState.dialog = new MessageDialog( Strings.strings[ 22 ], GameState.dialogYes, GameState.dialogNo );


                                break;

                        case 4:

                                // intialize the progress bar

                                    MenuConfig.loadBarConfig();

                                    // The bar is three quarters of the width and, when unset, a
                                    // tenth of the height: 240 x 320 gives 180 x 32; a loaded bar
                                    // image replaces both with its own size.
                                    GameState.barWidth = screenWidth*6/8;

                                    if( MenuConfig.barSegments <= 0 )
                                        MenuConfig.barSegments = screenHeight/10;

                                    if( MenuConfig.barShowText )
                                    {
                                            GameState.barImage = loadImage("lbar.png");
                                            GameState.barBgImage = loadImage("lbar_bg.png");

                                            if( GameState.barImage != null )
                                            {
                                                MenuConfig.barSegments = GameState.barImage.getHeight();
                                                GameState.barWidth = GameState.barImage.getWidth();
                                            }

                                    }

                                break;
                        case 5:

                                ListScroller.switchList( MenuController.mainScreen );

                                ListScroller.currentList.dispatcher = itemList;


                                // info 1 resets the main list to its start.
                                if( info == 1 )
                                    ListScroller.reset();

                                break;


                        case 6:


                                GameImages.loadWorlds();


                                listMenu = new MenuScreen();
                                listMenu.initLayout();

                                GameState.homeIcon = new ImageSprite( GameState.backImage, 0, 29 );

                                GameState.homeIcon.setVisible( true );
                                
                                break;
                                
                        case 8:

                                // A negative info keeps the current selection.
                                if( info >= 0 )
                                    selection = info;
                        	
                       	        listMenu.initLoading( listMenu.getSelected(), selection );
                       	        break;
                        case 7:
                        	
                            // Without frame images the stage is built with 1 in place of twice the
                            // first frame image's width.
                            if( GameImages.frameImagesA == null || GameImages.frameImagesA[0] == null )
                            {
                            	gameStage = new PageCarousel
                                    (
                                            info,
                                            extra,
                                            MathTables.screenWidth,
                                            MathTables.screenHeight,
                                            GameImages.largeFont.fontData.getLineHeight()<<1,
                                            GameImages.largeFont.fontData.getLineHeight()<<1,
                                            1,
                                            (int)GameState.frameTime
                                    );
                            }
                            else
                            {
                            	gameStage = new PageCarousel
                            		(
                            			info,
                            			extra,
                            			MathTables.screenWidth,
                            			MathTables.screenHeight,
                            			GameImages.largeFont.fontData.getLineHeight()<<1,
                            			GameImages.largeFont.fontData.getLineHeight()<<1,
                            			GameImages.frameImagesA[0].getWidth()<<1,
                            			(int)GameState.frameTime
                            		);
                            }
                            	
                            GameState.dialogIcon = new ImageSprite( GameState.backImage, 1, 29 );

                            GameState.dialogIcon.setVisible( true );

                            break;

                        case 9:

                                GameState.pauseIcon = new ImageSprite( GameState.pauseImage, 0, 13 );

                                GameState.pauseIcon.setVisible( true );

                                break;

                        case 10:

                                GameState.menuIcon = new ImageSprite( GameState.backImage, 6, 7 );

                        	GameState.menuIcon.setVisible( true );
                        	break;

                        case 11:

                                GameState.listBackIcon = new ImageSprite( GameState.backImage, 0, 29 );

                                GameState.listBackIcon.setVisible( true );

                                // Screens 11 and 12 switch the list scroller to null and re-wire
                                // the current list's dispatcher.
                                ListScroller.switchList( null );

                                ListScroller.currentList.dispatcher = itemList;

                                break;

                        case 12:

                                GameState.extraBackIcon = new ImageSprite( GameState.backImage, 7, 7 );

                                GameState.extraBackIcon.setVisible( true );

                                ListScroller.switchList( null );

                                ListScroller.currentList.dispatcher = itemList;

                                break;

                        case 22:


                               GameState.summaryIcon = new ImageSprite( GameState.backImage, 0, 14 );

                               GameState.summaryIcon.setVisible( true );


                               // Screens up to 176 wide build the pause list on the lower slot,
                               // wider ones on the upper slot.
                               if( MathTables.screenWidth <= 176 )
                               {
                                    MenuController.createPauseScreen( b );
                               }
                               else
                               {
                                    MenuController.createPauseScreen( t );
                               }


                                ListScroller.switchList( MenuController.pauseScreen );


                                ListScroller.currentList.dispatcher = itemList;

                                break;


                        // ABOUT SCREEN
                        case 13:
                        {

                            // Scroll bar sizes follow the same rule as the menus; its height is
                            // the view height less the arrows image height from getHeaderHeight().
                            int scrollW = screenWidth/30;

                            int barHeight = scrollW/2;

                            if( MenuConfig.menuBorderWidth > 0 )
                                barHeight = MenuConfig.menuBorderWidth;

                            if( MenuConfig.menuPadding > 0 )
                                scrollW = MenuConfig.menuPadding;
                            
                            ProgressBar aboutScrollBar =
                                    new ProgressBar( scrollW, GameState.viewHeight - getHeaderHeight(), barHeight );

                            String tempText;

                            // Screens up to 128 wide use string 152 as the template, others string
                            // 48; the version, vendor and name tags are filled from MIDlet
                            // properties.
                            if( MathTables.screenWidth <= 128 )
                            {
                                tempText = GameData.replaceTag
                                        (Strings.strings[ 152 ],
                                            "version",
                                            lineMidlet.getProperty( "MIDlet-Version" ) );
                            }
                            else
                            {
                                tempText = GameData.replaceTag
                                        (Strings.strings[ 48 ],
                                            "version",
                                            lineMidlet.getProperty( "MIDlet-Version" ) );
                            }

                            tempText = GameData.replaceTag
                                        (tempText,
                                            "vendor",
                                            lineMidlet.getProperty( "MIDlet-Vendor" ) );

                            tempText = GameData.replaceTag
                                        (tempText,
                                            "midname",
                                            lineMidlet.getProperty( "MIDlet-Name" ) );

                            // The text area leaves one scroll-bar width on each side.
                            int aboutWidth = screenWidth - (aboutScrollBar.getOuterWidth()<<1);
                            
                            GameState.aboutPanel = new ScrollPanel
                                    (
                                            aboutWidth,
                                            GameState.viewHeight,
                                            aboutScrollBar.getOuterWidth()<<1,
                                            GameState.menuArrows,
                                            tempText,
                                            GameImages.font, aboutScrollBar, GameState.ninePatches[6]
                                    );

                                if( MenuConfig.menuLoaded )
                                        GameState.aboutPanel.scrollBar.setColors
                                                (
                                                        MenuConfig.menuSelectColor,
                                                        MenuConfig.menuBorderColor,
                                                        MenuConfig.menuFillColor
                                                );
                                else
                                        GameState.aboutPanel.scrollBar.setColors( 255<<16, 255<<8, 255 );


                            
                            GameState.aboutPanel.dispatcher = itemList;

                            GameState.aboutPanel.scale = SoundManager.scrollScale;
                            
                        	GameState.aboutIcon = new ImageSprite( GameState.menuBack, 1, 7 );

                            GameState.aboutIcon.setVisible( true );
                        	break;
                        }


                        case 14:
                        {
                        	
                                int scrollW = screenWidth/30;

                                int barHeight = scrollW/2;

                                if( MenuConfig.menuBorderWidth > 0 )
                                    barHeight = MenuConfig.menuBorderWidth;

                                if( MenuConfig.menuPadding > 0 )
                                    scrollW = MenuConfig.menuPadding;
                                
                                ProgressBar helpScrollBar =
                                    new ProgressBar( scrollW, GameState.viewHeight - getHeaderHeight(), barHeight );


                            // panel dimension
                            int aboutWidth = screenWidth - (helpScrollBar.getOuterWidth()<<1);


                            String tempText = "";


                            // Help text is the keypad or touch instructions, then a line for the
                            // full version or for buying when a buy URL exists and buying is
                            // enabled, then string 151.
                            if( SoundManager.keypadOnly )
                                tempText += Strings.strings[ 46 ];
                            else
                                tempText += Strings.strings[ 47 ];


                            if( lineMidlet.fullVersion )
                                tempText += Strings.strings[ 149 ]+"\n";
                            else if( GameState.hasBuyUrl && GameState.buyEnabled )
                                tempText += Strings.strings[ 150 ]+"\n";


                            tempText += Strings.strings[ 151 ];



                            GameState.helpPanel = new ScrollPanel
                                    (
                                            aboutWidth,
                                            GameState.viewHeight,
                                            helpScrollBar.getOuterWidth()<<1,
                                            GameState.menuArrows,
                                            tempText,
                                            GameImages.font, helpScrollBar, GameState.ninePatches[6]
                                    );


                            if( MenuConfig.menuLoaded )
                                    GameState.helpPanel.scrollBar.setColors
                                            ( MenuConfig.menuSelectColor, 
                                                    MenuConfig.menuBorderColor,
                                                    MenuConfig.menuFillColor );
                            else
                                    GameState.helpPanel.scrollBar.setColors( 255<<16, 255<<8, 255 );

                            GameState.helpPanel.dispatcher = itemList;

                            GameState.helpPanel.scale = SoundManager.scrollScale;
                            
                        	GameState.helpIcon = new ImageSprite( GameState.menuBack, 2, 7 );

                            GameState.helpIcon.setVisible( true );
                        	break;
                        }


                        case 15:
                            
                        	MenuController.createOptionsScreen( t );

                                ListScroller.switchList( MenuController.optionsScreen );

                                ListScroller.currentList.dispatcher = itemList;

                                GameState.backIcon = new ImageSprite( GameState.backImage, 4, 7 );

                                GameState.backIcon.setVisible( true );

                                break;

                        case 16:

                                GameState.resetYes = new ImageSprite( GameState.yesImage, 0, 8 );
                                GameState.resetNo = new ImageSprite( GameState.noImage, 1, 8 );

                                GameState.resetDialog = new MessageDialog
                                        ( Strings.strings[ 21 ], GameState.resetYes, GameState.resetNo );

                                break;

                        case 17:

                                // Resetting the start time and index restarts the splash chain at
                                // logo 0 with the outgoing logo files.
                                GameState.splashStartTime = 0;

                                GameState.splashIndex = 0;

                                loadLogo( 0, false ); // start the chain

                                break;

                        case 18:

                                GameState.quitYes = new ImageSprite( GameState.yesImage, 2, 9 );
                                GameState.quitNo = new ImageSprite( GameState.noImage, 3, 9 );

                                GameState.quitDialog = new MessageDialog
                                        ( Strings.strings[ 17 ], GameState.quitYes, GameState.quitNo );

                                break;


                        case 19:


                        	// The full version gets a text-only dialog, string 34 with a buy URL
                        	// and 33 without, plus a back-image button; other versions get a
                        	// yes/no dialog from string 20.
                        	if( lineMidlet.fullVersion )
                              {
                                    if( GameState.hasBuyUrl )
                                            GameState.optDialog = new MessageDialog( Strings.strings[ 34 ], null, null );
                                    else
                                            GameState.optDialog = new MessageDialog( Strings.strings[ 33 ], null, null );


                                    if( GameState.hasBuyUrl )
                                    {
                                            GameState.optYes = new ImageSprite( GameState.yesImage, 0, 10 );
                                            GameState.optNo = new ImageSprite( GameState.backImage, 1, 10 );
                                    }
                                    else
                                            GameState.optNo = new ImageSprite( GameState.backImage, 1, 10 );
                              }
                              else
                              {
                                    GameState.optNo = new ImageSprite( GameState.noImage, 1, 10 );
                                    GameState.optYes = new ImageSprite( GameState.yesImage, 0, 10 );


                                    GameState.optDialog = new MessageDialog( Strings.strings[ 20 ], GameState.optYes, GameState.optNo );
                              }


                                if( GameState.optYes != null )
                                {
                                    GameState.optYes.setVisible( true );
                                }

                                if( GameState.optNo != null )
                                {
                                    GameState.optNo.setVisible( true );
                                }
                        	
                        	
                                break;

                        case 21:

                                GameState.progressPercent = 0;

                                break;

                        case 23:

                                GameState.progressPercent = 0;

                                break;

                        case 24:

                                GameState.confirmYes = new ImageSprite( GameState.yesImage, 0, 15 );
                                GameState.confirmNo = new ImageSprite( GameState.noImage, 1, 15 );

                                GameState.confirmDialog = new MessageDialog
                                        ( Strings.strings[ 18 ], GameState.confirmYes, GameState.confirmNo );


                                break;

                        case 25:

                                GameState.exitYes = new ImageSprite( GameState.yesImage, 1, 23 );
                                GameState.exitNo = new ImageSprite( GameState.noImage, 2, 23 );

                                GameState.exitDialog = new MessageDialog
                                        ( Strings.strings[ 19 ], GameState.exitYes, GameState.exitNo );

                                break;

                        case 26:

                                GameImages.loadSummary();

                                break;

                        case 27:
                        	// The level is advanced first; loading starts only when advanceLevel()
                        	// returns 0 or more.
                        	if( (selection = listMenu.advanceLevel( selection )) >= 0 )
                        		listMenu.initLoading( listMenu.getSelected(), selection );
                        	break;

                        case 28:
                        {

                                int scrollW = screenWidth/30;

                                int barHeight = scrollW/2;

                                if( MenuConfig.menuBorderWidth > 0 )
                                    barHeight = MenuConfig.menuBorderWidth;

                                if( MenuConfig.menuPadding > 0 )
                                    scrollW = MenuConfig.menuPadding;

                                ProgressBar helpScrollBar =
                                    new ProgressBar
                                            ( scrollW,
                                                    GameState.viewHeight -
                                                        getHeaderHeight(),
                                                    barHeight );

                                int aboutWidth = screenWidth - (helpScrollBar.getOuterWidth()<<1);

                                String tempText = "";          

                                if( SoundManager.keypadOnly )
                                    tempText += Strings.strings[ 46 ];
                                else
                                    tempText += Strings.strings[ 47 ];


                                if( lineMidlet.fullVersion )
                                    tempText += Strings.strings[ 149 ]+"\n";
                                else if( GameState.hasBuyUrl && GameState.buyEnabled )
                                    tempText += Strings.strings[ 150 ]+"\n";

                                tempText += Strings.strings[ 151 ];


                                GameState.helpPanel = new ScrollPanel
                                        (
                                                aboutWidth,
                                                GameState.viewHeight,
                                                helpScrollBar.getOuterWidth()<<1,
                                                GameState.menuArrows,
                                                tempText,
                                                GameImages.font,
                                                helpScrollBar, GameState.ninePatches[6]
                                        );

                                if( MenuConfig.menuLoaded )
                                        GameState.helpPanel.scrollBar.setColors
                                                ( MenuConfig.menuSelectColor,
                                                        MenuConfig.menuBorderColor,
                                                        MenuConfig.menuFillColor );
                                else
                                        GameState.helpPanel.scrollBar.setColors( 255<<16, 255<<8, 255 );

                                GameState.helpPanel.dispatcher = itemList;

                                GameState.helpPanel.scale = SoundManager.scrollScale;

                        	GameState.optionsIcon = new ImageSprite( GameState.menuBack, 8, 7 );

                                GameState.optionsIcon.setVisible( true );
                        	
                                break;
                        }

                        case 29:

                                // Loads the level screen with -1 for both chapter and level.
                                LevelScreen.loadLayout( -1, -1, 0 );


                                break;

                        case 30:

                                GameState.splashImage = loadImage( "spl.png" );
                                // The splash timer starts at load time here; updateScreen() moves
                                // to screen 5 once splashDuration has passed.
                                GameState.splashStartTime = System.currentTimeMillis();

                                break;

                        case 31:


                        	if( lineMidlet.fullVersion )
                              {
                                    if( GameState.hasBuyUrl )
                                            GameState.optDialog = new MessageDialog( Strings.strings[ 34 ], null, null );
                                    else
                                            GameState.optDialog = new MessageDialog( Strings.strings[ 33 ], null, null );


                                    if( GameState.hasBuyUrl )
                                    {
                                            GameState.optYes = new ImageSprite( GameState.yesImage, 0, 10 );
                                            GameState.optNo = new ImageSprite( GameState.backImage, 1, 10 );
                                    }
                                    else
                                            GameState.optNo = new ImageSprite( GameState.backImage, 1, 10 );
                              }
                              else
                              {
                                    GameState.optNo = new ImageSprite( GameState.noImage, 1, 10 );
                                    GameState.optYes = new ImageSprite( GameState.yesImage, 0, 10 );


                                    GameState.optDialog = new MessageDialog( Strings.strings[ 20 ], GameState.optYes, GameState.optNo );
                              }


                                if( GameState.optYes != null )
                                {
                                    GameState.optYes.setVisible( true );
                                }

                                if( GameState.optNo != null )
                                {
                                    GameState.optNo.setVisible( true );
                                }

                                break;

                        case 32:
                        	if( (selection = listMenu.advanceLevel( selection )) >= 0 )
                        		listMenu.initLoading( listMenu.getSelected(), selection );
                        	break;

                        case 33:

                                // After building the gauge, the strip images are loaded only when
                                // the current view type does not match the selected world.
                                gameStage = new Gauge( info, MathTables.screenWidth, MathTables.screenHeight, (int)GameState.frameTime, 0 );

                                GameState.dialogIcon = new ImageSprite( GameState.backImage, 1, 29 );

                                GameState.dialogIcon.setVisible( true );

                                if( !Gauge.matchesViewType( listMenu.getSelected() ) )
                                    GameImages.loadStrip( listMenu.getSelected() );

                                break;

                }

		// The id is stored after the setup, so the update and paint code never see a screen whose
		// objects have not been built; the key is cleared so code running after this call in the
		// same update pass sees no key.
		GameState.screenId = s;
		
		keyCode = 0;
    }


    
    /**
     * Runs each screen's logic once per pass, before paint(), reading the keyCode taken at the
     * start of the pass and clearing it at the end.
     */
    private static void updateScreen()
    {
        switch (GameState.screenId)
        {
        	
                    case 1:
                        	
                                // Waits until paint() has shown the logo and started the timer.
                                if( GameState.splashStartTime == 0 )
                                    return;

                                if( System.currentTimeMillis() - GameState.splashStartTime > GameState.splashDuration )
                                {
                                        GameState.splashIndex++;

                                        // Moves to the next incoming logo; when none loads, the
                                        // chain ends on screen 2.
                                        boolean loaded = loadLogo( GameState.splashIndex, true );

                                        if( !loaded )
                                            enterScreen( 2, 0, 0 );
                                        else
                                        {
                                            String msg = "loadedSplash: "+GameState.splashIndex;
                                        }

                                }

                                break;

                    case 3:
                    {


                                // Codes 16 and 17 come from key codes -6 and -7 or the first two
                                // key table rows, and choose the dialog's primary and secondary
                                // button.
                                switch( keyCode )
                                {
                                        case 16:

                                                MenuController.dispatchCommand( GameState.dialog.primaryButton );

                                                break;

                                        case 17:

                                                MenuController.dispatchCommand( GameState.dialog.secondaryButton );

                                                break;
                                }

                                break;
                    }

                    case 4:

                                // The loading screen does one step per pass and counts
                                // progressPercent from 0 up past 100, so it takes 101 passes; most
                                // values do nothing but move the bar.
                                switch( GameState.progressPercent )
                                {
                                        case 0:

                                                   lineMidlet.loadBuyConfig();


                                                break;




                                        case 1:
                                                // The main and empty lists are built on the upper
                                                // slot and the main list is made current.
                                                MenuController.createMainScreen( t );

                                                MenuController.createEmptyScreen( t );

                                                ListScroller.switchList( MenuController.mainScreen );

                                                ListScroller.currentList.dispatcher = itemList;


                                                break;




                                        case 15:

                                                    GameState.menuArrows = loadImage( "arrows.png" );

                                                    GameState.menuBack = loadImage( "backb.png" );

                                                break;



                                        case 30:

                                                // The save manager is created and opened at 30
                                                // percent, before any game result can be saved.
                                                GameState.saveManager = new SaveManager();
                                                GameState.saveManager.open();
                                                break;


                                        case 60:

                                                SoundManager.setResources
                                                        ( GameState.soundPaths, GameState.soundLoops );


                                                // A non-empty string 49 turns on the scrolling
                                                // version line.
                                                if( Strings.strings[ 49 ] == null || 
                                                        Strings.strings[ 49 ].length()==0 )
                                                {
                                                    GameState.scrolling = false;
                                                }
                                                else
                                                {
                                                    GameState.scrolling = true;


                                                    // The scroll range is the text width plus the screen
                                                    // width: a 200-pixel text on a 240-pixel screen
                                                    // gives 440, so the text slides in from the right
                                                    // and is fully gone before it restarts.
                                                    int sWidth = GameImages.font.measureString(Strings.strings[
                                                            49 ]) + screenWidth;

                                                    GameState.scrollLimit = sWidth;
                                                    GameState.scrollPos = 0;
                                                }

                                                break;

                                        case 70:

                                                if( !SoundManager.brickBackground )
                                                {
                                                    GameImages.logo = loadImage( "bg.png" );
                                                    GameImages.snowflake = loadImage( "snowflake.png" );
                                                    // Snow is only set up without the brick background:
                                                    // one flake for each 8 pixels of width and sideways
                                                    // sway of a sixteenth of it, so 240 pixels gives 30
                                                    // flakes swaying 15.
                                                    GameState.snowCount = MathTables.screenWidth>>3;
                                                    
                                                    GameState.snowX = new int[ GameState.snowCount ];
                                                    GameState.snowY = new int[ GameState.snowCount ];
                                                    GameState.snowAngle = new int[ GameState.snowCount ];
                                                    
                                                    GameState.snowSpeed = new int[ GameState.snowCount ];


                                                    GameState.snowSpread = MathTables.screenWidth>>4;

                                                    // Speeds are in 1/1024 pixel units: height 320 with
                                                    // frameDelay 50 gives 320 / 160 = 2 pixels per
                                                    // frame, or 2048; the floor of 500 keeps very small
                                                    // screens moving, and each step adds a fifteenth of
                                                    // the top speed.
                                                    GameState.snowMaxSpeed = (int)( MathTables.screenHeight/( 8000L/GameState.frameDelay ) )<<10;
                                                    
                                                    if( GameState.snowMaxSpeed < 500 )
                                                        GameState.snowMaxSpeed = 500;

                                                    GameState.speedStep = GameState.snowMaxSpeed/15;

                                                    for( int i = 0; i < GameState.snowCount; i++ )
                                                    {
                                                        // Flakes start at random x and somewhere up to one
                                                        // screen height above the top, at rest, so they
                                                        // enter gradually.
                                                        GameState.snowX[ i ] = MathTables.randomInRange( 0, MathTables.screenWidth )<<10;
                                                        GameState.snowY[ i ] = MathTables.randomInRange( - MathTables.screenHeight, 0 )<<10;
                                                        GameState.snowAngle[ i ] = MathTables.randomInRange(0,300)<<10;

                                                        GameState.snowSpeed[ i ] = 0;
                                                    }
                                                }
                                                
                                                if( SoundManager.dualChannel )
                                                {
                                                    loadImage( "menugfx/indarrow.png" );
                                                }
                                                

                                                // Icon size 0, 1 or other sets bit 4, 1 or 8, and
                                                // spacing 0, 1 or other sets 0x10, 2 or 0x20: icon
                                                // size 1 with spacing 0 gives 0x11.
                                                GameState.styleFlags = 0;

                                                if( MenuConfig.menuIconSize == 0 )
                                                    GameState.styleFlags |= 4;
                                                else if( MenuConfig.menuIconSize == 1 )
                                                    GameState.styleFlags |= 1;
                                                else
                                                    GameState.styleFlags |= 8;


                                                if( MenuConfig.menuSpacing == 0 )
                                                    GameState.styleFlags |= 0x10;
                                                else if( MenuConfig.menuSpacing == 1 )
                                                    GameState.styleFlags |= 2;
                                                else
                                                    GameState.styleFlags |= 0x20;



                                                break;


                                }
                                

                                GameState.progressPercent++;

                                // After the step at 100 the bar is past full and the loading
                                // screen hands over to the splash on screen 30.
                                if( GameState.progressPercent > 100 )
                                {
                                        enterScreen( 30, 0, 0 );
                                }

                                break;





                        case 5:


                             if( shouldClearBackground( GameState.screenId ) )
                                updateSnow( (int)GameState.frameTime );

                             if( GameState.scrolling )
                             {
                                 // scrolls the title line

                                 GameState.scrollPos++;

                                 // scrollPos runs from 0 to scrollLimit and then starts over.
                                 if( GameState.scrollPos > GameState.scrollLimit )
                                 {
                                        GameState.scrollPos = 0;
                                 }
                             }

                             // Code 17 triggers action 4, code 6 on the main list; control then
                             // falls into the shared list keys, where 17 is dropped by the default
                             // case.
                             if( 17 == keyCode )
                             {
                                 MenuController.handleAction( 4, 6 );
                             }

                             // list keys are handled as on the menu screen
    
                        case 2:
                                
                        	// Code 3 moves back, 4 forward, 15 and 16 activate the current item;
                        	// anything else is cleared.
                        	switch( keyCode )
                        	{
                            // up
                            case 3:
                                    ListScroller.moveBackward();
                                    break;

                            // down
                            case 4:
                                    ListScroller.moveForward();
                                    break;

                            // select
                            case 15:
                            case 16:

                                ListScroller.activate();

                                break;

                        	default:
                        		
                        		keyCode = 0;
                        		break;
                        	}
                        		
                            	
                            	
                    break;

                        
                    case 7:
                        	
                    	// The stage advances by the frame time every pass, even when no key is
                    	// pressed.
                    	gameStage.advance( GameState.frameTime );

                        switch( keyCode )
                        {
                            case 1:

                                    gameStage.selectLeft();
                                    break;


                            case 2:

                                gameStage.selectRight();
                            	break;



                            case 3:
                                    gameStage.selectUp();
                                    break;

                            case 4:

                                gameStage.selectDown();
                                    break;	

                            case 15:
                            case 16:
                            	gameStage.activateSelected();
                                break;		

                            case 17:

                                 MenuController.dispatchCommand( GameState.dialogIcon );

                                 break;
                                 
                            default:
                            	keyCode = 0;
                        }

                        break;

                    case 6:
                        if( shouldClearBackground( GameState.screenId ) )
                        {
                            updateSnow( (int)GameState.frameTime );
                        }
                        
                    
                        // When scrollBack() returns 0, the selected world is opened on screen 7
                        // with its index passed as info.
                        int ts = listMenu.scrollBack( (int)GameState.frameTime );
                        
                        if( 0 == ts )
                        {
                            int nxt = listMenu.getSelected();
                            
                            enterScreen( 7, nxt, 0 );
                        }

                        switch( keyCode )
                        {
                            case 3:
                            	listMenu.selectPrevious();
                                    break;

                            case 4:
                            	listMenu.selectNext();
                                    break;

                    	
                            case 15:
                            case 16:
                            	listMenu.selectWorld();
                                    break;
                            case 17:
                                 MenuController.dispatchCommand( GameState.homeIcon );
                            	
                                 break;
                        }	
                        break;

                				
                	
                        case 10:
                        	
                        switch( keyCode )
                        {

                            case 17:

                                 MenuController.dispatchCommand( GameState.menuIcon );

                                 break;

                        }

                        break;

                        case 9:

                            if( LevelScreen.isActive() )
                            {
                                 // While the level screen is active only it updates; code 15 or 17
                                 // triggers action 30, code 1.
                                 LevelScreen.update( (int)GameState.frameTime );

                                switch( keyCode )
                                {
                                    case 15:
                                    case 17:

                                        MenuController.handleAction( 30, 1 );

                                        break;
                                }

                            }
                            else
                            {

                                switch( keyCode )
                                {
                                    case 1:

                                            GameController.moveLeft();

                                            break;

                                    case 2:

                                            GameController.moveRight();

                                            break;

                                    case 3:

                                            GameController.moveUp();

                                            break;

                                    case 4:

                                            GameController.moveDown();

                                            break;

                                    case 15:
                                    case 16:

                                            GameController.pickAtCursor();

                                            break;

                                    case 17:

                                         MenuController.dispatchCommand( GameState.pauseIcon );

                                         break;
                                }

                                // updateGame() returns true once the round has ended.
                                boolean over = GameController.updateGame( (int)GameState.frameTime );

                                if( over )
                                {
                                    if( GameController.getMode() == 1 )
                                    {
                                    
                                        int gw = GameController.getWorld();
                                        int gl = GameController.getLevel();
                                    
                                        // stars earned by the time left in the round

                                        long gtm = EventLog.timeLeft;
                                        
                                        int gt;

                                        // Stars come from the time left against three thresholds:
                                        // if limit 3 is 20000, limit 2 is 10000 and 5000 is left,
                                        // only limit 1 can still be met, giving 1 star, and below
                                        // limit 1 it is 0.
                                        if( gtm >= EventLog.getTimeLimit( 3 ) )
                                            gt = 3;
                                        else if( gtm >= EventLog.getTimeLimit( 2 ) )
                                            gt = 2;
                                        else if( gtm >= EventLog.getTimeLimit( 1 ) )
                                            gt = 1;
                                        else
                                            gt = 0;
                                        
                                        int wo = gw;
                                        int lo = gl;
                                        
                                        if( gt >= 0 )
                                        {
                                            // Full versions record every finish; other versions
                                            // only levels 0 and 1 of each world.
                                            if( lineMidlet.isFullVersion() || lo < 2 )
                                            {
                                                // unlocks the next level
                                                if( lo + (wo*21) < 63 &&
                                                        lo + (wo*21) + 1 < SaveManager.unlocked.length )
                                                {
                                                    // Progress is a flat array indexed by level + world
                                                    // * 21: level 20 of world 1 is 41 and unlocks 42,
                                                    // and only indexes below 63 that have a next entry
                                                    // are unlocked.
                                                    if( SaveManager.unlocked[ lo + (wo*21) + 1 ] == 0 )
                                                    {
                                                        SaveManager.unlocked[ lo + (wo*21) + 1 ] = 1;


                                                        int none_lv = lo+1;
                                                        int none_wd = wo;

                                                        // Finishing level 20 points the saved header at
                                                        // level 0 of the next world instead of level 21.
                                                        if( lo == 20 )
                                                        {
                                                            none_lv = 0;
                                                            none_wd = wo + 1;
                                                        }

                                                        SaveManager.header[0] = 1;
                                                        SaveManager.header[1] = none_wd;
                                                        SaveManager.header[2] = none_lv;
                                                    }
                                                }

                                                // The star count is stored on every recorded finish,
                                                // replacing any earlier value.
                                                SaveManager.stars[ lo + (wo*21) ] = gt;
                                            }
                                        }

                                        // Mode 1 saves after every finish; every mode then goes to
                                        // screen 26.
                                        GameState.saveManager.save();
                                    
                                    }
                                    
                                    enterScreen( 26, 0, 0 );

                                }
                                
                            }



                            break;


                        case 8:
                        case 27:
                        case 32:

                            // stepLoading() is called once per pass; when it reports done, the
                            // level is laid out and screen 9 is entered.
                            if( listMenu.stepLoading() )
                            {
                            	LevelScreen.loadLayout( listMenu.getChapter(), listMenu.getLevel(), 0 );

                                enterScreen( 9, 0, 0 );
                            }

                            break;

                        case 30:

                                if( GameState.splashStartTime == 0 )
                                    return;

                                // Once splashDuration has passed since the splash was loaded, the
                                // main menu is entered and the splash image released.
                                if( System.currentTimeMillis() - GameState.splashStartTime > GameState.splashDuration )
                                {
                                        enterScreen( 5, 0, 0 );

                                        GameState.splashImage = null;
                                }

                                break;


                        case 29:

                        	// Screen 29 leaves for the main menu as soon as the level screen is no
                        	// longer active.
                        	if( !LevelScreen.isActive() )
                            {
                                enterScreen( 5, 0, 0 );
                            }
                        	else
                        	{
                                    LevelScreen.update( (int)GameState.frameTime );

                                    switch( keyCode )
                                    {
                                        case 15:
                                        case 17:

                                            MenuController.handleAction( 30, 1 );

                                            break;
                                    }


                            }

                        	break;



                        case 16:

                        if( shouldClearBackground( GameState.screenId ) )
                            updateSnow( (int)GameState.frameTime );

                        switch( keyCode )
                        {
                                case 16:

                                        MenuController.dispatchCommand( GameState.resetDialog.primaryButton );

                                        break;

                                case 17:

                                        MenuController.dispatchCommand( GameState.resetDialog.secondaryButton );

                                        break;
                        }

                        break;



                        case 18:

                        switch( keyCode )
                        {

                            case 16:

                                    MenuController.dispatchCommand( GameState.quitDialog.primaryButton );

                                    break;

                            case 17:

                                    MenuController.dispatchCommand( GameState.quitDialog.secondaryButton );

                                    break;
                        }

                        break;



                        case 24:

                        switch( keyCode )
                        {
                                case 16:

                                    ImageSprite isActiveBtn = GameState.confirmDialog.primaryButton;

                                    MenuController.dispatchCommand( isActiveBtn );

                                    break;

                                case 17:

                                    isActiveBtn = GameState.confirmDialog.secondaryButton;

                                    MenuController.dispatchCommand( isActiveBtn );

                                    break;
                        }

                        break;




                        case 23:
                        
                            // The bar grows 3 percent per pass until it reaches 100: from 0 it
                            // goes 3, 6 up to 99 and then 102, where it stops.
                            if( GameState.progressPercent < 100 )
                                    GameState.progressPercent += 3;



                            switch( keyCode )
                            {
                                    case 16:

                                            MenuController.dispatchCommand( null );

                                            break;

                            }

                            break;
                    case 25:

                        switch( keyCode )
                        {
                                case 16:

                                    ImageSprite isActiveBtn = GameState.exitDialog.primaryButton;

                                    MenuController.dispatchCommand( isActiveBtn );

                                    break;

                                case 17:

                                    isActiveBtn = GameState.exitDialog.secondaryButton;

                                    MenuController.dispatchCommand( isActiveBtn );

                                    break;
                        }

                        break;

                    case 13:

                        if( shouldClearBackground( GameState.screenId ) )
                            updateSnow( (int)GameState.frameTime );

                        switch( keyCode )
                        {

                            case 3:
                            	GameState.aboutPanel.scrollUp();
                            	break;
                            	
                            case 4:
                            	GameState.aboutPanel.scrollDown();
                            	break;
                            	

                            case 17:

                                MenuController.dispatchCommand( GameState.aboutIcon );

                                break;
                        }

                        break;

                case 14:

                    if( shouldClearBackground( GameState.screenId ) )
                        updateSnow( (int)GameState.frameTime );


                    switch( keyCode )
                    {

                        case 3:
                                GameState.helpPanel.scrollUp();
                                break;

                        case 4:
                                GameState.helpPanel.scrollDown();
                                break;


                        case 17:

                                MenuController.dispatchCommand( GameState.helpIcon );

                                break;
                      }

                        break;

                case 28:

                    switch( keyCode )
                    {

                        case 3:
                                GameState.helpPanel.scrollUp();
                                break;

                        case 4:
                                GameState.helpPanel.scrollDown();
                                break;


                        case 17:

                                MenuController.dispatchCommand( GameState.optionsIcon );

                                break;
                      }

                        break;

                        case 15:

                            if( shouldClearBackground( GameState.screenId ) )
                                updateSnow( (int)GameState.frameTime );

                            switch( keyCode )
                            {
                                case 3:
                                        ListScroller.moveBackward();
                                        break;

                                case 4:
                                        ListScroller.moveForward();
                                        break;

                                case 15:
                                case 16:

                                    ListScroller.activate();

                                        break;

                                case 17:
                                        MenuController.dispatchCommand( GameState.backIcon );

                                        break;
                            }

                            break;

                        case 19:
                        case 31:

                            if( shouldClearBackground( GameState.screenId ) )
                                updateSnow( (int)GameState.frameTime );

                            switch( keyCode )
                            {
                                case 16:

                                    if( GameState.hasBuyUrl )
                                        MenuController.dispatchCommand( GameState.optYes );

                                    break;

                                case 17:

                                    ImageSprite isActiveBtn = GameState.optNo;

                                    MenuController.dispatchCommand( isActiveBtn );

                                    break;

                            }

                                    break;

                        // Any key ends the pause by restoring pausedScreenId directly, so the
                        // screen carries on with the objects it had.
                        case 20:

                                // any key or pointer event leaves the pause screen
                                if( keyCode != 0 )
                                    GameState.screenId = GameState.pausedScreenId;

                                if( ptrStatus == 1 || ptrStatus == 2 || ptrStatus == 3 )
                                    GameState.screenId = GameState.pausedScreenId;

                                break;

                        case 17:

                                // On the exit splash with buying on, code 16 calls setBuyUrl with
                                // the player name and 17 calls clearBuyUrl; the splash chain then
                                // continues in both cases.
                                if( GameState.buyOnExit && GameState.hasBuyUrl )
                                {
                                    switch( keyCode )
                                    {

                                        case 16:

                                            lineMidlet.setBuyUrl( GameState.playerName );

                                            break;

                                        case 17:

                                            lineMidlet.clearBuyUrl();

                                            break;

                                    }
                                }

                                if( GameState.splashStartTime == 0 )
                                    return;

                                if( System.currentTimeMillis() - GameState.splashStartTime > GameState.splashDuration )
                                {
                                        GameState.splashIndex++;

                                        // Moves to the next outgoing logo; when none loads,
                                        // clearBuyUrl() is called.
                                        boolean loaded = loadLogo( GameState.splashIndex, false );

                                        if( !loaded )
                                            lineMidlet.clearBuyUrl();
                                        else
                                        {
                                            String msg = "loadedSplash: "+GameState.splashIndex;
                                        }

                                }

                                break;

                        case 26:

                                // The round summary updates every pass; codes 16 and 17 pick its
                                // first and second option.
                                GameController.updateRound( (int)GameState.frameTime );

                                switch (keyCode)
                                {
                                    case 16:

                                            GameController.round.selectOption( 0 );
                                        break;

                                    case 17:

                                            GameController.round.selectOption( 1 );

                                        break;

                                }
                                break;

                                // list keys are handled as on the summary screen

                        case 11:
                        case 12:
                        case 22:

                            // Screens 11, 12 and 22 share the list keys, and code 17 dispatches
                            // the summary icon on all three.
                            switch( keyCode )
                            {
                                case 3:
                                        ListScroller.moveBackward();
                                        break;

                                case 4:
                                        ListScroller.moveForward();
                                        break;

                                case 15:
                                case 16:

                                    ListScroller.activate();

                                        break;

                                case 17:
                                    MenuController.dispatchCommand( GameState.summaryIcon );
                                    
                                    break;


                            }
                            
                        break;
        }

        keyCode = 0;
    }


	private static void drawButtons( Graphics gr, ImageSprite arrow, ImageSprite back)
	{
            // The two buttons sit in the bottom corners, left and right, moved inwards by
            // softKeyInset when that is enabled; either may be null to leave its corner empty.
            int border = 0;
            
            if( SoundManager.softKeyInsetEnabled )
                border = SoundManager.softKeyInset;
            
		if( arrow != null )
			arrow.draw( gr, border, screenHeight, Graphics.BOTTOM | Graphics.LEFT );
		if( back != null )
			back.draw( gr, screenWidth - border, screenHeight, Graphics.BOTTOM | Graphics.RIGHT );
                
                 gr.setClip( 0, 0, screenWidth, screenHeight );
	}

        private static int getHeaderHeight()
        {
            // Height of the menu arrows image, or 0 when none is loaded, so panel scroll bars take
            // the full view height.
            if( GameState.menuArrows == null )
                return 0;
            
            return GameState.menuArrows.getHeight();
        }
        
	private static void drawVersionText(Graphics gr)
	{
            if( !SoundManager.showVersion )
                    return;

                // Drawn at x = screenWidth - scrollPos: with a 200-pixel text on a 240-pixel
                // screen it starts at 240 and reaches -200 when scrollPos hits the limit of 440,
                // fully off screen just before the reset.
                GameImages.font.drawStringTop
                        ( gr, Strings.strings[ 49 ],
                            screenWidth - GameState.scrollPos, 1, Graphics.TOP | Graphics.LEFT, false );


	}
        
        // moves the snowflakes
        private static void updateSnow( long deltaTime )
        {
                
                // Values are in 1/1024 pixel units; with deltaTime equal to frameDelay each flake
                // gains speedStep per frame until snowMaxSpeed, so about 15 frames to full speed.
                for( int c = 0; c < GameState.snowCount; c++ )
                {
                        // increase speed in steps

                        GameState.snowSpeed[ c ] += (int)(GameState.speedStep * deltaTime / GameState.frameDelay);

                        if( GameState.snowSpeed[ c ] > GameState.snowMaxSpeed )
                            GameState.snowSpeed[ c ] = GameState.snowMaxSpeed;

                        GameState.snowY[c] += GameState.snowSpeed[ c ];


                        // The sway angle advances by 1024 / frameDelay per millisecond; integer
                        // division with frameDelay 50 gives 20 units, or 1000 per 50-ms frame,
                        // just under one degree.
                        GameState.snowAngle[c] += 1024L/GameState.frameDelay*deltaTime;


                        // Wraps the angle back into 0 to 360 degrees in the same fixed-point
                        // units.
                        if( GameState.snowAngle[c] >= 360<<10 )
                                GameState.snowAngle[c] %= 360<<10;


                        // A flake that falls past the bottom restarts just above the top at rest,
                        // with a new random x and angle.
                        if( ( GameState.snowY[ c ]>>10 ) > MathTables.screenHeight )
                        {

                                GameState.snowAngle[c] = MathTables.randomInRange(0,360)<<10;

                                GameState.snowSpeed[ c ] = 0;

                                GameState.snowY[c] = - (GameImages.snowflake.getHeight()<<10);

                                GameState.snowX[c] = MathTables.randomInRange( 0, MathTables.screenWidth )<<10;

                        }

                }
        }


        /**
         * Fills the sky colour with a full-screen clip, tiles the ground image along the bottom
         * edge, then draws each flake with its sideways sway added before converting from 1/1024
         * pixel units.
         */
        public static void drawBackground( Graphics gr )
        {

                gr.setColor( 0x5FD0FF );
                gr.setClip( 0, 0, MathTables.screenWidth, MathTables.screenHeight ); // restores the clipping

                gr.fillRect(0, 0, MathTables.screenWidth, MathTables.screenHeight);

                // snowground
                if(GameImages.logo != null)
                        for(int i = 0; i < MathTables.screenWidth; i += GameImages.logo.getWidth())
                                gr.drawImage(GameImages.logo, i, MathTables.screenHeight, Graphics.BOTTOM | Graphics.LEFT);

                for(int i = 0; i < GameState.snowCount; i++)
                {
                        int yValue = (GameState.snowY[i]>>10);
                        int xValue = (GameState.snowX[i] + MathTables.sin(GameState.snowAngle[i]>>10)*GameState.snowSpread)>>10;

                        gr.drawImage(GameImages.snowflake, xValue, yValue, Graphics.TOP | Graphics.HCENTER);
                }
        }
	
        public static void drawGradientStrip( Graphics gr,
			int yValue, int zValue, int sWidth,
			int sHeight, int sPatern, int botColor, int topColor )
	{
		
		// The strip is drawn inside a clip of the given rectangle; each step fills from its offset
		// to the right edge, so later steps cover the right-hand part and the colours run left to
		// right.
		gr.setClip( yValue, zValue, sWidth, sHeight );

		// produces the degrade effect by changing the brush color

		int cr = 672/sPatern, cg = 1984/sPatern, cb = 3168/sPatern;

		//RGB 0-255
		for( int i = 0; i < sPatern; i++ )
		{

			// Colours use five fractional bits: with sPatern 32 the steps are 21, 62 and 99, so
			// step 0 is (0, 15, 35) and step 31 is (651 >> 5, 2402 >> 5, 4189 >> 5) = (20, 75,
			// 130).
			int color = ( ( ( 0+( cr*i ) )>>5 )<<16 )
					+ ( ( ( 15*32+( cg*i ) )>>5 )<<8 )
					+ ( 35*32+( cb*i )>>5 );

			gr.setColor( color );
			int offset = sWidth * i / sPatern;
			gr.fillRect( yValue + offset, zValue, sWidth - offset, sHeight );
		}
	}


        public static void drawGradientBackground( Graphics gr,
			int yValue, int zValue, int sWidth,
			int botColor, int topColor )
	{
		
                    // A non-zero plain background colour wins over bricks and gradient and fills
                    // the whole screen.
                    if( SoundManager.plainBackgroundColor != 0 )
                    {
                        // constant background instead of degrade
                        gr.setClip( 0,0,MathTables.screenWidth,MathTables.screenHeight );

                        gr.setColor( SoundManager.plainBackgroundColor );

                        gr.fillRect( 0, 0, MathTables.screenWidth, MathTables.screenHeight );

                    }
                    else
                    if( SoundManager.brickBackground )
                    {

                        gr.setColor( 0x145EA7 );

                        gr.fillRect( 0, 0, MathTables.screenWidth, MathTables.screenHeight );

                        // Tiles are square, sized by the first wall image, and the loops go one
                        // tile past each edge to cover partial tiles.
                        int rWidth = GameImages.wallImages[0].getWidth();

                        for( int y = 0; y <= MathTables.screenHeight / rWidth; y++ )
                        {
                            for( int x = 0; x <= MathTables.screenWidth / rWidth; x++ )
                            {
                                // tiles are thinned out towards the top rows
                                if( y > 2
                                        && ( y != 3 || x % 3 == 0 )
                                        && ( y != 4 || x % 2 == 0 )
                                        && ( y != 5 || x % 3 != 0 )
                                        && ( y != 6 || x % 4 != 0 ) )
                                {
                                    // Rows 0 to 2 stay empty, row 3 keeps every third tile, row 4
                                    // every second, row 5 drops every third, row 6 drops every
                                    // fourth, and later rows are full; the image index (y + x) % 3
                                    // cycles along the diagonals.
                                    gr.drawImage( GameImages.wallImages[ ( y + x ) % 3 ], x * rWidth, y * rWidth, Graphics.TOP | Graphics.LEFT );
                                }
                            }
                        }
		}
		else if( !SoundManager.cornerLogoBackground )
		{

			if( GameImages.logo != null )
				{
					gr.setClip( 0, 0, MathTables.screenWidth, MathTables.screenHeight );

					// top band
					gr.setColor( zValue );

					// yValue is used as the top of the gradient band and sWidth as its height;
					// everything above the band is filled with zValue.
					gr.fillRect( 0, 0, MathTables.screenWidth, yValue );

					int bandTop = yValue;
					int bandBottom = bandTop + sWidth;
					int steps = 55;

					int r0 = zValue >> 16 & 0xff;
					int g0 = zValue >> 8 & 0xff;
					int b0 = zValue & 0xff;

					int r1 = botColor >> 16 & 0xff;
					int g1 = botColor >> 8 & 0xff;
					int b1 = botColor & 0xff;

					// Colour steps carry five fractional bits to keep precision: red from 0 to 255
					// gives (8160) / 55 = 148 per step, so step 54 reaches (148 * 54) >> 5 = 249.
					int dr = ( ( r1 << 5 ) - ( r0 << 5 ) ) / steps;
					int dg = ( ( g1 << 5 ) - ( g0 << 5 ) ) / steps;
					int db = ( ( b1 << 5 ) - ( b0 << 5 ) ) / steps;

					// gradient from the top color to the bottom color
					for( int i = 0; i < steps; i++ )
					{
						gr.setColor( ( ( ( r0 << 5 ) + dr * i >> 5 ) << 16 )
								+ ( ( ( g0 << 5 ) + dg * i >> 5 ) << 8 )
								+ ( ( b0 << 5 ) + db * i >> 5 ) );

						// Each step fills from its offset to the band bottom, so later steps paint
						// over the lower part and the band shades from zValue at the top to
						// botColor at the bottom.
						int offset = i * sWidth / steps;

						gr.fillRect( 0, bandTop + offset, MathTables.screenWidth, bandBottom - ( bandTop + offset ) );
					}

					int yOld = bandBottom;

					// The logo is tiled across the width just below the band, and topColor fills
					// whatever lies under it.
					for( int i = 0; i < MathTables.screenWidth; i += GameImages.logo.getWidth() )
						gr.drawImage( GameImages.logo, i, yOld, Graphics.TOP|Graphics.LEFT );

					yOld += GameImages.logo.getHeight();

					// background color below the logo
					gr.setColor( topColor );
					gr.fillRect( 0, yOld, MathTables.screenWidth, MathTables.screenHeight-yOld );
			}
		}
		else
			if( GameImages.logo != null )
			{
				// In the corner layout the left half of the logo is shown at the top-left and its
				// right half at the bottom-right, each through its own clip.
				gr.setClip( 0, 0, GameImages.logo.getWidth()>>1, GameImages.logo.getHeight() );
				gr.drawImage( GameImages.logo, 0, 0, Graphics.TOP | Graphics.LEFT );
			
				gr.setClip( screenWidth-(GameImages.logo.getWidth()>>1), 0, GameImages.logo.getWidth()>>1, screenHeight );
				gr.drawImage( GameImages.logo, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT );
				

				// restores the clipping
				gr.setClip( 0, 0, screenWidth, screenHeight );
		}


	}


    /**
     * Loads splash image number index, incoming or outgoing by isIn, and returns true when it
     * loads, after resetting the splash timer flag and loading the matching background colour. Any
     * exception is swallowed and gives false.
     */
    private static boolean loadLogo( int index, boolean isIn )
    {
            String fileName = "";

            try
            {
                    if( isIn )
                        fileName = "/logos/logo_";
                    else
                        fileName = "/logos/logo_out_";

                    GameState.splashImage = null;

                    // loadImage() adds resPath to this name, so logo 2 incoming resolves to
                    // resPath + "/logos/logo_2.png".
                    GameState.splashImage = loadImage( fileName + index + ".png" );

                    // For outgoing index 0 a missing file falls back to the incoming logo 0.
                    if( index == 0 && !isIn )
                    {
                        if( GameState.splashImage == null )
                            GameState.splashImage = loadImage( "/logos/logo_0.png" );
                    }

                    if( !isIn )
                        if( GameState.splashImage == null )
                        {
                            if( index == 0 )
                                GameState.splashImage = loadImage( "/logos/logo_" + index + ".png" );
                        }

                    if( GameState.splashImage != null )
                    {
                            fileName = "/logos/logo_";

                            GameState.splashStarted = false;

                            // The colour always comes from the incoming name, so an outgoing logo
                            // uses the .col file of the incoming logo with the same number.
                            GameState.bgColor = loadColor( resPath + fileName + index +".col" );

                            return true;
                    }
                    else if( GameState.splashImage == null && index == 1 )
                    {
                        
                        // The call where index 1 finds no image also loads the frame images,
                        // builds the seven-slot nine-patch array with slots 2 and 6 filled, and
                        // loads the header image; these run only on that call and still return
                        // false.
                        GameImages.loadFrames();
                        
                        GameState.ninePatches = new NinePatch[7];
                        
                        GameState.ninePatches[ 2 ] = new NinePatch( GameImages.frameImagesA );
                        
                        GameState.ninePatches[ 2 ].setFillColor( 0x1172D2 );

                        GameState.ninePatches[ 6 ] = new NinePatch( GameImages.frameGray );

                        GameState.ninePatches[ 6 ].setFillColor( 0x404040 );

                        
                        GameState.headerImage = loadImage( "header.png" );
                    }
            }
            catch( Exception e ) {}

            return false;
    }

        


    // reads the red, green and blue lines of a color file
    private static int loadColor( String name )
    {
            // Reads three lines as decimal red, green and blue values and packs them: 255, 128 and
            // 0 give 0xFF8000. A missing file or bad number returns 0.
            try
            {
                InputStream isColor;

                int r, g, b;

                isColor = lineMidlet.instance.getClass().getResourceAsStream( name );

                 r = Integer.parseInt( LineReader.readLine( isColor ) );
                 g = Integer.parseInt( LineReader.readLine( isColor ) );
                 b = Integer.parseInt( LineReader.readLine( isColor ) );

                isColor.close();

                return (r<<16)+(g<<8)+b;
            }
            catch( Exception e ) {}

            return 0;
    }

            
	
    // loads an image from the resource folder
    public static final Image loadImage( String fileName )
    {
		Image image = null;
		
        // Names without a leading slash get resPath and a slash, names with one get resPath
        // directly, so "a.png" and "/a.png" load the same file.
        if( fileName.charAt( 0 ) != '/' )
            fileName = resPath + "/" + fileName;
        else
            fileName = resPath + fileName;
		
		try
		{
			// Any failure to load leaves the result null, so callers must handle a null image.
			image = Image.createImage( fileName );
		}
		catch( Exception e )
		{

		}
		
		return image;
    }

	
    // sleeps in a thread for a definite amount of time
    private static void sleepFor(long time)
    {
    	try
    	{
    		// An interruption only cuts the sleep short; the loop goes on with the time it had.
    		Thread.sleep(time);
    	}
    	catch(InterruptedException e)
    	{
    	}
    }
    
    /**
     * Draws text in a column: text that fits is drawn with the given anchor, while wider text is
     * clipped to the column and swings back and forth inside it on a 5-second cycle.
     */
    public static void drawScrollingText
	( Graphics gr, TextRenderer font, String s, int x, int y, int colWidth, int anchor )
    {
        int sW = font.measureString( s );

        if( sW <= colWidth )
        {
            font.drawString( gr, s, x, y, anchor );
        }
        else
        {
            // Widening the measured width by a ninth makes the swing overshoot slightly, so both
            // ends of the text show completely.
            sW = sW*10/9;

            // The anchor is converted to a top-left corner, since the swinging text is always
            // drawn with TOP | LEFT.
            if( ( anchor & Graphics.HCENTER ) != 0 )
            {
                x -= colWidth>>1;
            }
            else
                if( ( anchor & Graphics.RIGHT ) != 0 )
                {
                    x -= colWidth;
                }

            if( ( anchor & Graphics.VCENTER ) != 0 )
            {
                y -= font.fontData.getLineHeight()>>1;
            }
            else
                if( ( anchor & Graphics.BOTTOM ) != 0 )
                {
                    y -= font.fontData.getLineHeight();
                }
            
            // The column clip spans the full screen height and is intersected with the current
            // clip, which is reset to full screen afterwards.
            ClipUtil.intersectClip( gr, x, 0, colWidth, screenHeight );
            
            int textOffset = 0;

            int pingDelay = 5000;

            // text swings back and forth inside the column
            if( sW >= colWidth )
            {

                int travel = sW+( colWidth/5 );

                long tempTime = System.currentTimeMillis();

                long timeSum = tempTime % pingDelay;

                // Folds the time into a triangle wave: 0 to 2500 ms rises and 2500 to 5000 falls
                // back, and subtracting 1250 centres it on 0.
                if( timeSum > pingDelay>>1 )
                    timeSum = pingDelay/2 - (timeSum%(pingDelay/2));

                timeSum -= pingDelay/4;

                // With a measured width of 180 in a 100-pixel column, sW becomes 200 and travel
                // 220, so the offset swings between -60 and 60, and the text, shifted left by (200
                // - 100) / 2 = 50, moves from x - 110 to x + 10.
                textOffset = (int)( timeSum * ( travel-colWidth ) / ( pingDelay/2 ) );
            }

            font.drawStringTop( gr, s, x+textOffset-((sW-colWidth)>>1), y, Graphics.TOP | Graphics.LEFT, false );
            
            // restores the clipping
            ClipUtil.setClip( gr, 0, 0, screenWidth, screenHeight );
        }
    }

    /**
     * A focused frame is drawn one pixel larger on every side.
     */
    public static void drawRectFrame( Graphics gr, int x, int y, int dim_x, int dim_y, int clr, boolean focused )
    {
        int inc = 0;
        
        if( focused )
            inc = 1;

        gr.setColor( clr );

        gr.drawRect( x-inc, y-inc, dim_x+(inc<<1), dim_y+(inc<<1) );

    }
    
    /**
     * Draws three outlines one pixel apart, growing outward from the given rectangle, in clr0,
     * clr1 and clr2.
     */
    public static void drawFramedRect
	( Graphics gr, int x, int y, int dim_x, int dim_y,
	int clr0, int clr1, int clr2, boolean focused )
    {

        drawRectFrame( gr, x, y, dim_x, dim_y, clr0, false );

        drawRectFrame( gr, x-1, y-1, dim_x+2, dim_y+2, clr1, false );

        drawRectFrame( gr, x-2, y-2, dim_x+4, dim_y+4, clr2, false );

    }


    /**
     * Keypad-only builds ignore pointer events; otherwise the current point moves into prev before
     * the new one is stored, so the loop can compute the step.
     */
    protected final synchronized void pointerDragged( int x, int y )
    {
        if( SoundManager.keypadOnly )
            return;

        prevX = pointX;
        prevY = pointY;

        pointX = x;
        pointY = y;

        ptrStatusPrev = ptrStatus;
        ptrStatus = 3;
    }

    /**
     * A press sets the origin, previous and current points to the same spot, so the first drag
     * step is measured from the press itself.
     */
    protected final synchronized void pointerPressed( int x, int y )
    {
        if( SoundManager.keypadOnly )
            return;
        
        pressX = x;
        pressY = y;
        
        prevX = x;
        prevY = y;
        
        pointX = x;
        pointY = y;
        ptrStatusPrev = ptrStatus;
        ptrStatus = 1;
    }

    /**
     * A release keeps the last drag position in prev and the release point as current, and records
     * the drag status it replaces so the loop can apply the tap distance test.
     */
    protected final synchronized void pointerReleased( int x, int y )
    {
        if( SoundManager.keypadOnly )
            return;
        
        prevX = pointX;
        prevY = pointY;
        
        pointX = x;
        pointY = y;
        ptrStatusPrev = ptrStatus;
        ptrStatus = 2;
    }

    
}

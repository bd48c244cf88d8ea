/*
 * Builds and shows a stepped overlay for a menu, chosen by a menu type and layer. loadLayout maps
 * that pair to one layout in levelDescriptions and turns one step of it into a text panel, a flat
 * list of positioned animations in items, and up to three soft-key buttons. update slides the
 * panel in from the right and keeps every animation looping, and render draws the backdrop, panel,
 * items and buttons. advance and retreat reload neighbouring steps, and stepping past the last one
 * makes the screen inactive. All state is static, so only one layout is live at a time, and
 * loadLayout must have built items and buttons before render or update runs.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelScreen {

   /**
    * Zero-based step within the current layout. Its row list is read at stepIndex + 1 because slot
    * 0 of every layout is the header row.
    */
   private static int stepIndex = 0;
   /**
    * Number of steps in the current layout: the layout's length minus its header. For example, a
    * layout with a header and three step lists gives 3.
    */
   private static int stepCount = 0;
   /**
    * Appears only in the header row of each layout, which loadLayout never reads except when
    * counting rows, so its value does not change what is drawn.
    */
   private static int defaultFlag = 1;
   /**
    * Set true by a loadLayout that finds a layout. Cleared when no layout matches, when advance
    * passes the last step, or by deactivate.
    */
   private static boolean active;
   // groups of four entries: sprite, x, y, anchor
   private static Vector items;
   /**
    * Three slots indexed 0 to 2, each null unless the step's button mask has its bit. They are
    * rebuilt only when a kind-3 row is read.
    */
   private static ImageSprite[] buttons;
   /**
    * Picked whenever a kind-1 row is read and kept across later loads; textId decides whether it
    * is drawn.
    */
   private static NinePatch panel;
   /**
    * Reset to -1 on every successful load, so a step without a text row draws no panel.
    */
   private static int textId;
   /**
    * Height of the wrapped text at the panel's inner width, which is the screen width minus two
    * tiles.
    */
   private static int panelTextHeight;
   /**
    * Extra downward shift that centres a short panel in the top half of the screen; it stays 0
    * when the panel fills half the screen or more.
    */
   private static int panelTextY;
   /**
    * Horizontal shift of the panel and its text. Each load sets it to the full screen width so the
    * panel starts off screen to the right, and update walks it down to 0.
    */
   private static int slideOffset = 0;
   /**
    * menuType and menuLayer are kept so advance and retreat can reload the same layout at another
    * step.
    */
   private static int menuType;
   private static int menuLayer;
   /**
    * Width of the first button image. The y formula subtracts it from the lower half, so an item
    * at 100 percent stays that far above the bottom edge.
    */
   private static int objSize = 0;
   // per layout: a header row, then one row list per step; row kinds are 1 = text panel, 2 = decoration, 3 = buttons
   private static int[][][][] levelDescriptions = {{{{0}, {defaultFlag}}, {{1, 0, 65}, {3, 2}}, {{1, 0, 66}, {3, 2}, {2, 1, 2, 50, 100, 3}}, {{1, 0, 67}, {3, 2}, {2, 1, 2, 50, 100, 3}}, {{1, 0, 68}, {2, 1, 2, 50, 100, 3}, {3, 2}}, {{1, 0, 69}, {3, 2}, {2, 1, 2, 50, 100, 3}, {2, 9, 35, 50, 0, 17}}, {{1, 0, 71}, {3, 2}, {2, 1, 2, 50, 90, 3}, {2, 9, 50, 50, 0, 20}, {2, 9, 33, 50, 0, 24}, {2, 9, 49, 50, 0, 40}, {2, 8, 1, 50, 0, 40}}}, {{{0}, {defaultFlag}}, {{1, 0, 72}, {3, 2}, {2, 1, 3, 50, 90, 3}}}, {{{0}, {defaultFlag}}, {{1, 0, 73}, {3, 2}, {2, 1, 1, 50, 85, 3}, {2, 9, 36, 50, 0, 3}}, {{1, 0, 75}, {3, 2}, {2, 1, 2, 50, 85, 3}}}, {{{0}, {defaultFlag}}, {{1, 0, 76}, {3, 2}, {2, 1, 2, 45, 85, 6}}}, {{{0}, {defaultFlag}}, {{1, 0, 77}, {3, 2}, {2, 1, 2, 30, 95, 6}}}, {{{0}, {defaultFlag}}, {{1, 0, 78}, {3, 2}, {2, 1, 2, 55, 95, 10}}}, {{{0}, {defaultFlag}}, {{1, 1, 79}, {3, 2}, {2, 2, 2, 10, 100, 6}, {2, 1, 1, 70, 85, 10}}, {{1, 0, 80}, {3, 2}, {2, 2, 1, 10, 100, 6}, {2, 1, 2, 70, 85, 10}}, {{1, 0, 81}, {3, 2}, {2, 2, 2, 10, 100, 6}, {2, 1, 1, 70, 85, 10}}}, {{{0}, {defaultFlag}}, {{1, 0, 82}, {3, 2}, {2, 2, 1, 40, 93, 6}, {2, 1, 2, 40, 100, 10}}}, {{{0}, {defaultFlag}}, {{1, 1, 83}, {3, 2}, {2, 2, 1, 35, 100, 10}, {2, 1, 2, 35, 100, 6}}}, {{{0}, {defaultFlag}}, {{1, 1, 84}, {3, 2}, {2, 2, 2, 45, 100, 10}, {2, 1, 1, 45, 85, 6}, {2, 3, 1, 25, 80, 3}}, {{1, 2, 85}, {3, 2}, {2, 2, 1, 45, 100, 10}, {2, 1, 1, 45, 85, 6}, {2, 3, 4, 25, 80, 3}}, {{1, 2, 86}, {3, 2}, {2, 2, 1, 45, 100, 10}, {2, 1, 1, 45, 85, 6}, {2, 3, 3, 25, 80, 3}}}, {{{0}, {defaultFlag}}, {{1, 0, 87}, {3, 2}, {2, 1, 3, 25, 83, 10}, {2, 3, 1, 25, 80, 6}, {2, 2, 1, 55, 85, 6}}, {{1, 2, 88}, {3, 2}, {2, 1, 1, 25, 83, 10}, {2, 3, 2, 25, 80, 6}, {2, 2, 1, 55, 85, 6}}}, {{{0}, {defaultFlag}}, {{1, 3, 89}, {3, 2}}, {{1, 3, 90}, {3, 2}, {2, 4, 4, 15, 87, 3}, {2, 2, 1, 45, 98, 3}, {2, 3, 1, 67, 90, 3}, {2, 1, 1, 80, 93, 3}}, {{1, 3, 91}, {3, 2}, {2, 4, 1, 15, 87, 3}, {2, 2, 1, 45, 98, 3}, {2, 3, 1, 67, 90, 3}, {2, 1, 4, 80, 93, 3}}, {{1, 3, 92}, {3, 2}, {2, 4, 4, 15, 87, 3}, {2, 2, 1, 45, 98, 3}, {2, 3, 1, 67, 90, 3}, {2, 1, 1, 80, 93, 3}}}, {{{0}, {defaultFlag}}, {{1, 0, 93}, {3, 2}, {2, 4, 1, 15, 87, 3}, {2, 2, 1, 45, 98, 3}, {2, 3, 1, 67, 90, 3}, {2, 1, 4, 80, 93, 3}}}, {{{0}, {defaultFlag}}, {{1, 1, 94}, {3, 2}, {2, 1, 1, 15, 90, 3}, {2, 2, 3, 30, 85, 3}, {2, 3, 1, 45, 80, 3}, {2, 4, 1, 80, 90, 3}}}, {{{0}, {defaultFlag}}, {{1, 4, 96}, {3, 2}, {2, 10, 1, 3, 83, 6}, {2, 1, 1, 50, 83, 3}, {2, 2, 1, 60, 85, 3}, {2, 3, 1, 70, 87, 3}, {2, 4, 1, 80, 95, 3}, {2, 7, 118, 55, 100, 17}, {2, 7, 119, 65, 97, 17}, {2, 7, 120, 60, 100, 17}}, {{1, 0, 97}, {3, 2}, {2, 10, 1, 3, 83, 6}, {2, 1, 1, 50, 83, 3}, {2, 2, 1, 60, 85, 3}, {2, 3, 1, 70, 87, 3}, {2, 4, 1, 80, 95, 3}, {2, 7, 118, 55, 100, 17}, {2, 7, 119, 65, 97, 17}}, {{1, 4, 98}, {3, 2}, {2, 10, 1, 3, 83, 6}, {2, 1, 2, 50, 83, 3}, {2, 2, 1, 60, 85, 3}, {2, 3, 1, 70, 87, 3}, {2, 4, 1, 80, 95, 3}, {2, 7, 118, 55, 100, 17}}, {{1, 4, 99}, {3, 2}, {2, 10, 1, 3, 83, 6}, {2, 1, 1, 50, 83, 3}, {2, 2, 1, 60, 85, 3}, {2, 3, 1, 70, 87, 3}, {2, 4, 1, 80, 95, 3}}}, {{{0}, {defaultFlag}}, {{1, 4, 100}, {3, 2}, {2, 1, 1, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 60, 90, 3}, {2, 5, 2, 80, 90, 3}}, {{1, 4, 101}, {3, 2}, {2, 1, 2, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 60, 90, 3}, {2, 5, 1, 80, 90, 3}}, {{1, 4, 102}, {3, 2}, {2, 1, 1, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 60, 90, 3}, {2, 5, 2, 80, 90, 3}}, {{1, 4, 103}, {3, 2}, {2, 1, 1, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 60, 90, 3}, {2, 5, 1, 80, 90, 3}}}, {{{0}, {defaultFlag}}, {{1, 3, 104}, {3, 2}, {2, 1, 1, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 3, 55, 90, 3}, {2, 5, 1, 85, 90, 3}}, {{1, 4, 105}, {3, 2}, {2, 1, 1, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 55, 90, 3}, {2, 5, 3, 85, 90, 3}}, {{1, 4, 106}, {3, 2}, {2, 1, 1, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 3, 55, 90, 3}, {2, 5, 1, 85, 90, 3}}}, {{{0}, {defaultFlag}}, {{1, 0, 107}, {3, 2}, {2, 1, 2, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 58, 90, 3}, {2, 5, 1, 85, 90, 3}}}, {{{0}, {defaultFlag}}, {{1, 4, 108}, {3, 2}}, {{1, 4, 109}, {3, 2}, {2, 1, 1, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 55, 90, 3}, {2, 5, 3, 85, 90, 3}}, {{1, 4, 110}, {3, 2}, {2, 1, 1, 15, 93, 3}, {2, 2, 3, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 55, 90, 3}, {2, 5, 1, 85, 90, 3}}, {{1, 4, 111}, {3, 2}, {2, 1, 1, 15, 93, 3}, {2, 2, 3, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 55, 90, 3}, {2, 5, 1, 85, 90, 3}}}, {{{0}, {defaultFlag}}, {{1, 1, 112}, {3, 2}, {2, 1, 1, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 3, 55, 90, 3}, {2, 5, 1, 85, 90, 3}}, {{1, 1, 113}, {3, 2}, {2, 1, 1, 15, 93, 3}, {2, 2, 3, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 55, 90, 3}, {2, 5, 1, 85, 90, 3}}, {{1, 1, 114}, {3, 2}, {2, 1, 1, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 3, 55, 90, 3}, {2, 5, 1, 85, 90, 3}}}, {{{0}, {defaultFlag}}, {{1, 1, 115}, {3, 2}, {2, 1, 1, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 55, 90, 3}, {2, 5, 3, 85, 90, 3}}}, {{{0}, {defaultFlag}}, {{1, 3, 116}, {3, 2}}, {{1, 1, 117}, {3, 2}, {2, 1, 3, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 55, 90, 3}, {2, 5, 1, 85, 90, 3}}, {{1, 3, 118}, {3, 2}, {2, 1, 3, 15, 93, 3}, {2, 2, 1, 30, 95, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 55, 90, 3}, {2, 5, 1, 85, 90, 3}}}, {{{0}, {defaultFlag}}, {{1, 4, 119}, {3, 2}, {2, 10, 1, 100, 70, 40}, {2, 7, 127, 95, 70, 10}, {2, 1, 1, 15, 83, 3}, {2, 2, 2, 30, 85, 3}, {2, 3, 1, 45, 90, 3}, {2, 4, 1, 55, 90, 3}, {2, 5, 1, 9, 100, 6}}, {{1, 0, 120}, {3, 2}, {2, 10, 1, 100, 70, 40}, {2, 7, 127, 95, 70, 10}, {2, 1, 4, 15, 83, 3}, {2, 2, 2, 30, 85, 3}, {2, 3, 4, 45, 90, 3}, {2, 4, 4, 55, 90, 3}, {2, 5, 4, 9, 100, 6}}, {{1, 0, 121}, {3, 2}, {2, 10, 1, 100, 70, 40}, {2, 7, 127, 95, 70, 10}, {2, 1, 4, 15, 83, 3}, {2, 2, 2, 30, 85, 3}, {2, 3, 4, 45, 90, 3}, {2, 4, 4, 55, 90, 3}, {2, 5, 4, 9, 100, 6}}}, {{{0}, {defaultFlag}}, {{1, 0, 122}, {3, 2}, {2, 1, 3, 15, 83, 3}, {2, 2, 3, 30, 85, 3}, {2, 3, 3, 45, 80, 3}, {2, 4, 3, 55, 80, 3}, {2, 5, 3, 20, 90, 3}}}};

   /**
    * Resolves (type, layer) to a layout index, then rebuilds items, the text panel and the buttons
    * from the row list of the given step. objSize, slideOffset, menuType and menuLayer are written
    * before the lookup, so they change even when nothing matches. The caller must pass a step
    * below that layout's stepCount, or the row lookup goes out of range.
    */
   public static void loadLayout(int type, int layer, int step) {
      int index = -1;
      objSize = GameImages.buttonImages[0].getWidth();
      slideOffset = MathTables.screenWidth;
      menuType = type;
      menuLayer = layer;
      // Only the listed pairs have layouts: type -1 maps to the last layout (23), and types 0, 1
      // and 2 map sparse layer numbers to consecutive indices. For example, type 1 with layer 6
      // gives 14. Any other pair leaves index at -1.
      switch(type) {
      case -1:
         index = 23;
         break;
      case 0:
         switch(layer) {
         case 0:
            index = 0;
            break;
         case 1:
            index = 1;
            break;
         case 2:
            index = 2;
            break;
         case 3:
            index = 3;
            break;
         case 4:
            index = 4;
            break;
         case 5:
            index = 5;
            break;
         case 7:
            index = 6;
            break;
         case 8:
            index = 7;
            break;
         case 9:
            index = 8;
            break;
         case 14:
            index = 9;
            break;
         case 20:
            index = 10;
         }
         break;
      case 1:
         switch(layer) {
         case 0:
            index = 11;
            break;
         case 3:
            index = 12;
            break;
         case 4:
            index = 13;
            break;
         case 6:
            index = 14;
            break;
         case 7:
            index = 15;
            break;
         case 14:
            index = 16;
            break;
         case 16:
            index = 17;
         }
         break;
      case 2:
         switch(layer) {
         case 0:
            index = 18;
            break;
         case 7:
            index = 19;
            break;
         case 11:
            index = 20;
            break;
         case 14:
            index = 21;
            break;
         case 20:
            index = 22;
         }
      }

      // With no match, only active is cleared; the previous items, panel and buttons stay in
      // place.
      if(index < 0) {
         active = false;
      } else {
         menuType = type;
         menuLayer = layer;
         active = true;
         stepIndex = step;
         stepCount = levelDescriptions[index].length - 1;
         items = new Vector();
         textId = -1;

         // Row shapes: kind 1 is {1, unused here, text id}, kind 2 is {2, sprite kind, parameter,
         // x percent, y percent, anchor}, and kind 3 is {3, button mask}. Rows are handled in
         // table order, so later items are drawn over earlier ones.
         for(int entry = 0; entry < levelDescriptions[index][step + 1].length; ++entry) {
            int boxHeight;
            int[] row;
            SpriteAnimation anim;
            switch(levelDescriptions[index][step + 1][entry][0]) {
            case 1:
               row = levelDescriptions[index][step + 1][entry];
               panel = GameState.ninePatches[6];
               textId = row[2];
               // The string is passed to encodeText before it is measured at the panel's inner
               // width on the next line.
               GameImages.font.encodeText(Strings.strings[textId]);
               panelTextHeight = GameImages.font.measureStringAt(Strings.strings[textId], MathTables.screenWidth - (panel.getTileSize() << 1));
               panelTextY = 0;
               // Worked example with a screen height of 320, a tile of 8 and 60 px of text: the
               // box height is 76, which is less than 160, so panelTextY = (160 - 16 - 60) >> 1 =
               // 42. Because of operator precedence, the whole difference is halved, not just the
               // last term.
               if((boxHeight = panelTextHeight + (panel.getTileSize() << 1)) < MathTables.screenHeight >> 1) {
                  panelTextY = (MathTables.screenHeight >> 1) - (panel.getTileSize() << 1) - panelTextHeight >> 1;
               }
               break;
            case 2:
               // Decorations are skipped entirely on screens 128 px wide or narrower, which leaves
               // only text and buttons there.
               if(MathTables.screenWidth > 128) {
                  // Sprite kinds 1 to 5 are coloured sprites. Here row[1] picks a frame of
                  // wakeFrames and row[2] picks the timing.
                  if((row = levelDescriptions[index][step + 1][entry])[1] <= 5) {
                     int frameIndex = 0;
                     anim = null;
                     int[] frameTimes = new int[0];
                     // Kind 1 uses frame 2, kind 2 frame 3, kind 4 frame 4 and kind 5 frame 1.
                     // Kind 3 keeps frame 0.
                     switch(row[1]) {
                     case 1:
                        frameIndex = 2;
                        break;
                     case 2:
                        frameIndex = 3;
                        break;
                     case 3:
                        break;
                     case 4:
                        frameIndex = 4;
                        break;
                     case 5:
                        frameIndex = 1;
                     }

                     // A parameter of 1 or 2 only selects frame times, and the animation is built
                     // by the fallback below. A parameter of 3 builds it here with the fast times.
                     // A parameter of 4 copies the first animation of that colour instead. Any
                     // other parameter leaves frameTimes empty.
                     switch(row[2]) {
                     case 1:
                        frameTimes = MathTables.pulseTimes;
                        break;
                     case 2:
                        frameTimes = MathTables.slowTimes;
                        break;
                     case 3:
                        frameTimes = MathTables.fastTimes;
                        FrameImage frame = GameImages.wakeFrames[frameIndex];
                        anim = new SpriteAnimation(frame, frameTimes, true, true);
                        break;
                     case 4:
                        switch(row[1]) {
                        case 1:
                           anim = GameImages.purpleAnims[0].copy();
                           break;
                        case 2:
                           anim = GameImages.redAnims[0].copy();
                           break;
                        case 3:
                           anim = GameImages.greenAnims[0].copy();
                           break;
                        case 4:
                           anim = GameImages.blueAnims[0].copy();
                           break;
                        case 5:
                           anim = GameImages.yellowAnims[0].copy();
                        }
                     }

                     // Reached when the parameter was not 3 or 4, so the sprite is built from the
                     // chosen frame and times here.
                     if(anim == null) {
                        FrameImage fallbackFrame = GameImages.wakeFrames[frameIndex];
                        anim = new SpriteAnimation(fallbackFrame, frameTimes, true, true);
                     }

                     items.addElement(anim);
                     // x is a percentage of the screen width; for example, 50 on a 240 px screen
                     // gives 120.
                     items.addElement(new Integer(row[3] * MathTables.screenWidth / 100));
                     // y is a percentage of the lower half minus objSize. With a height of 320 and
                     // objSize 40, a value of 100 gives 160 + 120 * 100 / 100 = 280, and 0 gives
                     // the middle line at 160.
                     items.addElement(new Integer((MathTables.screenHeight >> 1) + ((MathTables.screenHeight >> 1) - objSize) * row[4] / 100));
                     items.addElement(new Integer(row[5]));
                  } else if(row[1] == 7) {
                     // Kinds 7 and 6 both index specAnims by row[2] - 100; for example, 118
                     // selects entry 18.
                     addObjectAnim(row);
                  } else if(row[1] == 6) {
                     addObjectAnim(row);
                  } else if(row[1] == 9) {
                     // Kind 9 adds a whole row of bricks rather than one item.
                     addPieceRow(row);
                  } else if(row[1] == 8) {
                     // row[2] selects both the timing row of frameTable and, through startIndex,
                     // the sway direction used by render.
                     anim = new SpriteAnimation(new FrameImage(GameImages.arrowSheet), MathTables.frameTable[row[2]], true, true);
                     // Adding 1 keeps startIndex above 0 even when row[2] is 0, because render
                     // treats 0 as "no sway".
                     anim.startIndex = row[2] + 1;
                     items.addElement(anim);
                     items.addElement(new Integer(row[3] * MathTables.screenWidth / 100));
                     items.addElement(new Integer((MathTables.screenHeight >> 1) + ((MathTables.screenHeight >> 1) - objSize) * row[4] / 100));
                     items.addElement(new Integer(row[5]));
                  } else if(row[1] == 10) {
                     // The obj2 image and animation are loaded only on first use and cached in
                     // GameImages; each item then gets its own copy().
                     if(GameImages.obj2Anim == null) {
                        GameImages.obj2Image = MainCanvas.loadImage("gfxmenu/lvlselect/2/obj2.png");
                        int[] obj2Times = new int[]{0, 100};
                        GameImages.obj2Anim = new SpriteAnimation(new FrameImage(GameImages.obj2Image), obj2Times, true, true);
                     }

                     anim = GameImages.obj2Anim.copy();
                     items.addElement(anim);
                     items.addElement(new Integer(row[3] * MathTables.screenWidth / 100));
                     items.addElement(new Integer((MathTables.screenHeight >> 1) + ((MathTables.screenHeight >> 1) - objSize) * row[4] / 100));
                     items.addElement(new Integer(row[5]));
                  }
               }
               break;
            case 3:
               row = levelDescriptions[index][step + 1][entry];
               // Bit 2 fills slot 1 from buttonImages[2], bit 1 fills slot 0 from buttonImages[4],
               // and bit 4 fills slot 2 from buttonImages[3]. Every step in the table uses mask 2,
               // so only slot 1 is shown.
               buttons = new ImageSprite[3];
               if((row[1] & 2) != 0) {
                  buttons[1] = new ImageSprite(GameImages.buttonImages[2], 1, 30);
                  buttons[1].setVisible(true);
               } else {
                  buttons[1] = null;
               }

               if((row[1] & 1) != 0) {
                  buttons[0] = new ImageSprite(GameImages.buttonImages[4], 0, 30);
                  buttons[0].setVisible(true);
               } else {
                  buttons[0] = null;
               }

               if((row[1] & 4) != 0) {
                  buttons[2] = new ImageSprite(GameImages.buttonImages[3], 2, 30);
                  buttons[2].setVisible(true);
               } else {
                  buttons[2] = null;
               }
            }
         }

      }
   }

   /**
    * Draws in layers from back to front: the backdrop, then the sliding text panel, then every
    * item group, then the buttons. It dereferences items and buttons directly, so a step with a
    * kind-3 row must have been loaded first.
    */
   public static void render(Graphics graphics) {
      if(!SoundManager.noBackdrops) {
         Background.drawBackdrop(graphics, 1, MainCanvas.listMenu.getSelected());
      }

      // The panel and text are both offset by slideOffset, so they move in together. Both use
      // anchor 20 (top-left), with the inner width being the screen width minus two tiles.
      if(panel != null && textId >= 0) {
         int tile = panel.getTileSize();
         panel.draw(graphics, tile + slideOffset, tile + panelTextY, MathTables.screenWidth - (tile << 1), panelTextHeight);
         // A full-screen clip is set again after the panel draw so that the text and the items
         // below are not cut to whatever clip was in effect.
         graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
         GameImages.font.drawStringAligned(graphics, Strings.strings[textId], tile + slideOffset, tile + panelTextY, MathTables.screenWidth - (tile << 1), 20);
      }

      graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);

      // Each item is stored as four consecutive entries, so there are size >> 2 groups, with group
      // i starting at index i << 2.
      for(int i = 0; i < items.size() >> 2; ++i) {
         SpriteAnimation anim = (SpriteAnimation)items.elementAt(i << 2);
         int x = ((Integer)items.elementAt((i << 2) + 1)).intValue();
         int y = ((Integer)items.elementAt((i << 2) + 2)).intValue();
         int anchor = ((Integer)items.elementAt((i << 2) + 3)).intValue();
         // The sway offset steps through six values every 600 ms, changing every 100 ms, from 0 up
         // to half the arrow sheet height. For a sheet 20 px high, the offsets are 0, 2, 4, 6, 8
         // and 10.
         if(anim.startIndex > 0) {
            // sways vertically for even markers, horizontally for odd ones
            int offset = GameImages.arrowSheet.getHeight() * (int)(System.currentTimeMillis() / 2L % 300L / 50L) / 10;
            if(anim.startIndex % 2 == 0) {
               anim.draw(graphics, x, y + offset, anchor);
            } else {
               anim.draw(graphics, x + offset, y, anchor);
            }
         } else {
            anim.draw(graphics, x, y, anchor);
         }
      }

      // Anchor 40 is right and bottom, and anchor 36 is left and bottom, both inset by
      // softKeyInset. Slots 2 and 1 share the bottom-right corner, so slot 1, drawn later, covers
      // slot 2 if both exist.
      if(buttons[2] != null) {
         buttons[2].draw(graphics, MathTables.screenWidth - SoundManager.softKeyInset, MathTables.screenHeight, 40);
      }

      if(buttons[1] != null) {
         buttons[1].draw(graphics, MathTables.screenWidth - SoundManager.softKeyInset, MathTables.screenHeight, 40);
      }

      if(buttons[0] != null) {
         buttons[0].draw(graphics, SoundManager.softKeyInset, MathTables.screenHeight, 36);
      }

      // The whole screen is registered as one hit region on every frame that is drawn.
      HitRegions.addRegion(0, 0, MathTables.screenWidth, MathTables.screenHeight, 30, 1);
   }

   /**
    * Moves the panel toward x offset 0 and steps every item's animation, restarting any that
    * finished so all decorations loop.
    */
   public static void update(int elapsed) {
      if(slideOffset > 0) {
         int step;
         // This slides a full screen width in 500 ms: on a 240 px screen with 50 ms elapsed, the
         // panel moves 24 px. When the integer step comes to 0 or less, a fixed eighth of the
         // width is used instead, so the slide still ends.
         if((step = elapsed * MathTables.screenWidth / 500) > 0) {
            slideOffset -= step;
         } else {
            slideOffset -= MathTables.screenWidth >> 3;
         }
      }

      // The clamp stops a step that overshoots from leaving the panel slightly to the left.
      if(slideOffset < 0) {
         slideOffset = 0;
      }

      for(int i = 0; i < items.size() >> 2; ++i) {
         SpriteAnimation anim = (SpriteAnimation)items.elementAt(i << 2);
         anim.advance(elapsed);
         if(anim.finished) {
            anim.reset();
         }
      }

   }

   /**
    * Expands one kind-9 row into count separate brick items laid side by side, each one brick
    * width apart and drawn with anchor 20 (top-left).
    */
   private static void addPieceRow(int[] row) {
      // row[2] packs the brick count in its low four bits and the brick image index in the next
      // four. For example, 35 gives 3 bricks of image 2, and 49 gives 1 brick of image 3.
      int count = row[2] & 15;
      int piece = (row[2] & 240) >> 4;
      SpriteAnimation anim = new SpriteAnimation(new FrameImage(GameImages.brickFade[piece]), MathTables.brickBlinkDelay, true, false);
      int width = GameImages.brickFade[piece].getWidth();
      int rowWidth = count * width;
      int x = row[3] * MathTables.screenWidth / 100;
      int y = (MathTables.screenHeight >> 1) + ((MathTables.screenHeight >> 1) - objSize) * row[4] / 100;
      // The row's anchor is applied to the whole strip. For example, with 16 px bricks on a 240 px
      // screen, 3 bricks at 50 percent with bit 1 set start at 120 - 24 = 96, giving bricks at 96,
      // 112 and 128.
      if((row[5] & 1) != 0) {
         x -= rowWidth >> 1;
      } else if((row[5] & 8) != 0) {
         x -= rowWidth;
      }

      // The vertical adjustment uses the brick width as the height, so bit 2 raises the row by
      // half a width and bit 32 by a full width.
      if((row[5] & 2) != 0) {
         y -= width >> 1;
      } else if((row[5] & 32) != 0) {
         y -= width;
      }

      // Each brick gets its own copy() of the blinking animation built above.
      for(int i = 0; i < count; ++i) {
         items.addElement(anim.copy());
         items.addElement(new Integer(x));
         items.addElement(new Integer(y));
         items.addElement(new Integer(20));
         x += width;
      }

   }

   /**
    * Appends one group of four for a kind 6 or 7 row, using the same percentage-to-pixel rules as
    * the other decorations.
    */
   private static void addObjectAnim(int[] row) {
      SpriteAnimation anim = GameImages.specAnims[row[2] - 100].copy();
      items.addElement(anim);
      items.addElement(new Integer(row[3] * MathTables.screenWidth / 100));
      items.addElement(new Integer((MathTables.screenHeight >> 1) + ((MathTables.screenHeight >> 1) - objSize) * row[4] / 100));
      items.addElement(new Integer(row[5]));
   }

   /**
    * Moves on only while a later step exists. For example, with stepCount 3, steps 0 and 1 reload
    * the next step, and from step 2 the screen goes inactive without reloading.
    */
   public static void advance() {
      if(stepIndex < stepCount - 1) {
         loadLayout(menuType, menuLayer, ++stepIndex);
      } else {
         active = false;
      }
   }

   public static void deactivate() {
      active = false;
   }

   /**
    * Stops at step 0; at the first step the call changes nothing.
    */
   public static void retreat() {
      if(stepIndex > 0) {
         loadLayout(menuType, menuLayer, --stepIndex);
      }
   }

   public static boolean isActive() {
      return active;
   }
}

/*
 * Drives one on-screen menu list at a time. All scroll state lives in static fields, and
 * switchList saves it into the outgoing Hitter's saved fields and loads the incoming one's. Each
 * frame, step recomputes the scroll bounds from the active item count, moves scrollPos toward
 * targetScroll and decays momentum. paint then draws items, highlight, arrows and the scroll thumb
 * from that state, and records which item is focused. layoutMode picks the behaviour: 0 loops, 1
 * moves a selection through a clamped list, and 2 keeps the focus at a fixed position.
 */
import javax.microedition.lcdui.Graphics;

public final class ListScroller {
	/**
	 * Pixel size of the drawing area, set by the constructor and used to reset and bound clip
	 * rectangles.
	 */
	private static int viewWidth, viewHeight;
	public static Hitter currentList = null;

	/**
	 * scrollPos is the pixel offset currently drawn; step moves it toward targetScroll each frame.
	 */
	private static int scrollPos = 0;
	private static boolean busy = false;
	/**
	 * contentLength and minScroll are the upper and lower bounds for targetScroll, recomputed by
	 * step from the layout mode and active item count.
	 */
	private static int contentLength = 0;
	private static int minScroll = 0;
	private static int targetScroll = 0;
	/**
	 * selectedIndex is only read in layout mode 1; focusIndex is rebuilt by each paint and stays
	 * -1 when no active item lies exactly on basePos.
	 */
	private static int selectedIndex = 0;
	private static int focusIndex = -1;

	/**
	 * Fling speed scaled by 32: step scrolls momentum >> 5 pixels per call and decays it toward
	 * zero.
	 */
	public static int momentum = 0;

	/**
	 * Each list resumes where it was left; list must be non-null because it is read before any
	 * check.
	 */
	public static void switchList(Hitter list) {
		if (currentList != null) {
			currentList.savedScrollPos = scrollPos;
			currentList.savedBusy = busy;
			currentList.savedContentLength = contentLength;
			currentList.savedMinScroll = minScroll;
			currentList.savedTargetScroll = targetScroll;
			currentList.savedSelectedIndex = selectedIndex;
			currentList.savedFocusIndex = focusIndex;
			currentList.savedMomentum = momentum;
		}
		currentList = list;
		scrollPos = list.savedScrollPos;
		busy = list.savedBusy;
		contentLength = list.savedContentLength;
		minScroll = list.savedMinScroll;
		targetScroll = list.savedTargetScroll;
		selectedIndex = list.savedSelectedIndex;
		focusIndex = list.savedFocusIndex;
		momentum = list.savedMomentum;

		// Restart the slide-in offset from its full value
		currentList.target.sliderValue = 200;
		// Equals what step computes for a slider value of 200 (200 * screenWidth / 200).
		currentList.target.thumbPixels = MathTables.screenWidth;
	}

	/**
	 * Sets the same defaults as the constructor and also clears momentum; currentList is left as
	 * it is.
	 */
	public static void reset() {
		scrollPos = 0;
		busy = false;
		contentLength = 0;
		minScroll = 0;
		targetScroll = 0;
		selectedIndex = 0;
		focusIndex = -1;
		momentum = 0;
	}

	/**
	 * Constructing an instance writes the shared static view size and resets scroll state, except
	 * momentum.
	 */
	public ListScroller(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		scrollPos = 0;
		busy = false;
		contentLength = 0;
		minScroll = 0;
		targetScroll = 0;
		selectedIndex = 0;
		focusIndex = -1;
	}

	public static void paint(Graphics g) {
		if (currentList == null || currentList.items == null)
			return;
		if (2 == currentList.target.layoutMode) {
			paintHighlight(g, currentList.basePos);
			// focusIndex is re-found each frame and an item counts as focused only when its y
			// equals basePos exactly, so mid-animation it may stay -1 and activate does nothing.
			focusIndex = -1;
			int accumulated = 0;
			for (int i = 0; i < currentList.items.length; i++) {
				if (currentList.items[i] != null && currentList.items[i].isActive()) {
					int yPos = currentList.basePos - scrollPos + accumulated;
					paintItem(g, currentList.target.centerX, yPos, currentList.items[i],
							currentList.items[i].isHidden(), true);
					accumulated += currentList.target.itemSize;

					if (yPos == currentList.basePos) {
						focusIndex = i;
					}
				}
			}
		} else if (0 == currentList.target.layoutMode) {
			int accumulated = 0;
			paintHighlight(g, currentList.basePos);
			focusIndex = -1;
			for (int i = 0; i < currentList.items.length; i++) {
				if (currentList.items[i] != null && currentList.items[i].isActive()) {
					int yPos = currentList.basePos - scrollPos + accumulated;

					// Wrap items around so the list loops
					if (yPos + currentList.target.itemSize < currentList.target.viewStart) {
						// One cycle is index * itemSize pixels. An item wholly above viewStart
						// moves down a cycle, and one below viewEnd moves up a cycle. With 5 items
						// of 20 px, an item at viewStart - 30 moves to viewStart + 70.
						yPos += currentList.index * currentList.target.itemSize;
					} else if (yPos > currentList.target.viewEnd) {
						yPos -= currentList.index * currentList.target.itemSize;
					}

					if (yPos == currentList.basePos) {
						focusIndex = i;
					}

					paintItem(g, currentList.target.centerX, yPos, currentList.items[i],
							currentList.items[i].isHidden(), true);

					accumulated += currentList.target.itemSize;
				}
			}
		} else if (1 == currentList.target.layoutMode) {
			int yOffset = 0;
			focusIndex = -1;

			for (int i = 0; i < currentList.items.length; i++) {
				if (currentList.items[i] != null && currentList.items[i].isActive()) {
					// Mode 1 draws the highlight under the selected item itself and shifts items
					// right by thumbPixels while the slide-in runs.
					int absoluteY = currentList.basePos - scrollPos + yOffset;

					if (i == selectedIndex) {
						paintHighlight(g, absoluteY);
						focusIndex = i;

						if (currentList.target.alignment == 2) {
							// In keypad mode with alignment 2 the selected item is hidden just
							// before its paintItem call, whose highlight flag is read from
							// isHidden(); the loop below calls show() on every item afterwards.
							if (SoundManager.keypadOnly)
								currentList.items[i].hide();
						}
					}

					paintItem(g, currentList.target.centerX + currentList.target.thumbPixels, absoluteY,
							currentList.items[i], currentList.items[i].isHidden(), true);

					yOffset += currentList.target.itemSize;
				}
			}
			if (currentList.target.alignment == 2) {
				if (SoundManager.keypadOnly) {
					for (int i = 0; i < currentList.items.length; i++) {
						if (currentList.items[i] != null)
							currentList.items[i].show();
					}
				}
			}
		}

		switch (currentList.target.layoutMode) {
		case 1:
			// The up arrow appears only when scrolled past the top, and the down arrow only while
			// scrollPos is below contentLength; both sit half an arrowSize outside the view band.
			if (scrollPos > 0)
				paintArrow(g, currentList.target.viewStart - (currentList.target.arrowSize >> 1), true);
			if (scrollPos < contentLength)
				paintArrow(g, currentList.target.viewEnd + (currentList.target.arrowSize >> 1), false);
			break;
		case 0:
			// A looping list has more in both directions, so both arrows appear once it has more
			// than one active item.
			if (currentList.index > 1) {
				paintArrow(g, currentList.target.viewStart - (currentList.target.arrowSize >> 1), true);
				paintArrow(g, currentList.target.viewEnd + (currentList.target.arrowSize >> 1), false);
			}
			break;
		}

		if (currentList.target.visible) {
			// The thumb needs a positive scroll range and at least one active item; its x is the
			// bar's right edge less twice the scroller's width plus border.
			int trackLength = contentLength - minScroll;
			int fullScrollableHeight = currentList.index * currentList.target.itemSize;

			if (trackLength > 0 && fullScrollableHeight > 0) {
				int thumbX = currentList.target.centerX + (currentList.target.barWidth >> 1)
						- ((currentList.target.scroller.width << 1) + (currentList.target.scroller.border << 1));

				currentList.target.scroller.paint(g, thumbX, currentList.target.viewStart);
			}
		}

		if (currentList.dispatcher != null) {
			currentList.dispatcher.addHandler(currentList);
		}
	}

	/**
	 * Advances one frame by dt; the slide-in and item count must be updated first because all
	 * later bounds use index.
	 */
	public static void step(int dt) {
		currentList.target.sliderValue -= dt;
		if (currentList.target.sliderValue < 0)
			currentList.target.sliderValue = 0;
		// 200 maps to a full screenWidth offset and 0 to none; e.g. 150 on a 240-wide screen gives
		// 150 * 240 / 200 = 180.
		currentList.target.thumbPixels = (currentList.target.sliderValue * MathTables.screenWidth) / 200;

		if (currentList != null) {
			int activeCount = 0;
			for (int i = 0; i < currentList.items.length; i++) {
				if (currentList.items != null && currentList.items[i] != null && currentList.items[i].isActive()) {
					activeCount++;
				}
			}
			currentList.index = activeCount;
		}

		if (currentList.target.layoutMode == 0) {
			// Looping mode allows one item of slack on each side of the cycle.
			minScroll = -currentList.target.itemSize;
			contentLength = currentList.index * currentList.target.itemSize + currentList.target.itemSize;
		} else if (currentList.target.layoutMode == 1) {
			minScroll = 0;
			// Max scroll keeps a full view of items: 10 items of 20 px in a 100 px band give 5
			// visible and 200 - 100 = 100. With 3 items the result would be -40, which is clamped
			// to 0.
			int visibleItemCount = (currentList.target.viewEnd - currentList.target.viewStart)
					/ currentList.target.itemSize;
			contentLength = currentList.index * currentList.target.itemSize
					- visibleItemCount * currentList.target.itemSize;
			if (contentLength < minScroll)
				contentLength = minScroll;
		} else if (currentList.target.layoutMode == 2) {
			minScroll = 0;
			// Mode 2 scrolls until the last item sits on basePos, which is (index - 1) item
			// heights.
			contentLength = currentList.index * currentList.target.itemSize - currentList.target.itemSize;
		}

		if (currentList.target.layoutMode == 0) {
			// Shifting scrollPos by the same cycle keeps its gap to targetScroll, so wrapping does
			// not restart the glide; with 5 items of 20 px, target -20 and pos -10 become 80 and
			// 90.
			if (targetScroll < 0) {
				targetScroll += currentList.index * currentList.target.itemSize;
				scrollPos += currentList.index * currentList.target.itemSize;
			}
			if (targetScroll > currentList.index * currentList.target.itemSize) {
				targetScroll -= currentList.index * currentList.target.itemSize;
				scrollPos -= currentList.index * currentList.target.itemSize;
			}
		} else if (currentList.target.layoutMode == 2) {
			if (targetScroll <= 0)
				targetScroll = 0;
			if (targetScroll > (currentList.index * currentList.target.itemSize) - currentList.target.itemSize) {
				targetScroll = (currentList.index * currentList.target.itemSize) - currentList.target.itemSize;
			}
		}

		if (scrollPos < targetScroll) {
			// dir 0 jumps a whole item per frame and any other value glides 4 px; an overshoot is
			// snapped to targetScroll and clears busy, which re-enables input.
			if (currentList.target.dir == 0) {
				scrollPos += currentList.target.itemSize;
			} else {
				scrollPos += 4;
			}
			if (scrollPos >= targetScroll) {
				scrollPos = targetScroll;
				busy = false;
			}
		} else if (scrollPos > targetScroll) {
			if (currentList.target.dir == 0) {
				scrollPos -= currentList.target.itemSize;
			} else {
				scrollPos -= 4;
			}
			if (scrollPos <= targetScroll) {
				scrollPos = targetScroll;
				busy = false;
			}
		} else {
			busy = false;
		}

		// The arithmetic shift makes small negative momentum still scroll -1 px. Decay is scale >>
		// 5 per frame and never flips the sign.
		scrollBy(momentum >> 5);
		if (momentum > 0) {
			momentum -= currentList.scale >> 5;
			if (momentum < 0)
				momentum = 0;
		} else if (momentum < 0) {
			momentum += currentList.scale >> 5;
			if (momentum > 0)
				momentum = 0;
		}
		currentList.target.scroller.setRange(0, contentLength + currentList.index * currentList.target.itemSize,
				currentList.index * currentList.target.itemSize);
		currentList.target.scroller.setProgress(scrollPos);
	}

	/**
	 * highlight picks text style itemA over itemB, and the icon's lower frame over its upper one.
	 */
	private static void paintItem(Graphics g, int x, int y, LabelItem item, boolean highlight, boolean clip) {
		int h = 0;
		int w = currentList.target.barWidth;
		if (currentList.target.icon != null) {
			w = currentList.target.icon.getWidth();
			// The icon holds two frames stacked vertically, and h is one frame; y is offset by
			// half the leftover slot height to centre it.
			h = currentList.target.icon.getHeight() >> 1;
			y += (currentList.target.itemSize - h) >> 1;
			int cy = 0, ch = 0;

			// cy and ch are the slot's top and bottom, clamped to the view band; ch is a
			// coordinate, so the clip height is ch - cy.
			if (y < currentList.target.viewStart) {
				cy = currentList.target.viewStart;
			} else {
				cy = y;
			}
			if (y + h > currentList.target.viewEnd) {
				ch = currentList.target.viewEnd;
			} else {
				ch = y + h;
			}

			ClipUtil.intersectClip(g, 0, cy, viewWidth, ch - cy);
			ClipUtil.intersectClip(g, 0, y, viewWidth, h);
			// With the clip limited to y .. y + h, drawing at y - h shows the lower frame.
			g.drawImage(currentList.target.icon, x, y - (highlight ? h : 0), Graphics.TOP | Graphics.HCENTER);

			// The hit region starts at the clamped top but keeps the full frame height.
			HitRegions.addItemRegion(x - (currentList.target.icon.getWidth() >> 1), cy,
					currentList.target.icon.getWidth(), h, item);
		}

		if (highlight) {
			// Text is centred on the frame and limited to 90% of the icon width, or of barWidth
			// when there is no icon.
			MainCanvas.drawScrollingText(g, currentList.target.itemA, item.getLabel(), x, y + (h >> 1),
					w * 9 / 10, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			MainCanvas.drawScrollingText(g, currentList.target.itemB, item.getLabel(), x, y + (h >> 1),
					w * 9 / 10, Graphics.VCENTER | Graphics.HCENTER);
		}

		// Restores the full view clip so later drawing is not cut to this item.
		ClipUtil.setClip(g, 0, 0, viewWidth, viewHeight);
	}

	public static void moveBackward() {
		if (busy)
			return;
		if (currentList.target.layoutMode == 1) {
			if (selectedIndex <= 0) {
				selectedIndex = 0;
			} else if (selectedIndex > 0) {
				selectedIndex--;
				// Top of the new selection in content pixels; if it lies above scrollPos, scroll
				// one item up.
				int yPos = selectedIndex * currentList.target.itemSize;
				if (yPos - scrollPos < 0) {
					targetScroll -= currentList.target.itemSize;
					busy = true;
				}
			}
		} else {
			if (scrollPos - currentList.target.itemSize < minScroll) {
				targetScroll = minScroll;
			} else {
				targetScroll = scrollPos - currentList.target.itemSize;
				busy = true;
			}
		}
		// busy is set even when nothing moved; step clears it once scrollPos equals targetScroll,
		// so further input waits until then.
		busy = true;
	}

	/**
	 * Clamps targetScroll to minScroll..contentLength; scrollPos follows in step.
	 */
	public static void scrollBy(int delta) {
		targetScroll += delta;
		if (targetScroll <= minScroll) {
			targetScroll = minScroll;
		} else if (contentLength < targetScroll) {
			targetScroll = contentLength;
		}
	}

	public static void moveForward() {
		if (busy)
			return;

		if (currentList.target.layoutMode == 1) {
			if (selectedIndex >= currentList.index) {
				selectedIndex = currentList.index - 1;
			} else if (selectedIndex < currentList.index - 1) {
				selectedIndex++;
				// Bottom of the new selection. With 20 px items, a 100 px band and scrollPos 0,
				// selecting index 5 gives 120 > 100, so targetScroll becomes 20.
				int yPos = (selectedIndex + 1) * currentList.target.itemSize;
				if (-scrollPos + yPos > currentList.target.viewEnd - currentList.target.viewStart) {
					targetScroll += currentList.target.itemSize;
					busy = true;
				}
			}
		} else {
			// Other modes step one item forward, stopping at contentLength.
			if (scrollPos + currentList.target.itemSize > contentLength) {
				targetScroll = contentLength;
			} else {
				targetScroll = scrollPos + currentList.target.itemSize;
				busy = true;
			}
		}
		busy = true;
	}

	/**
	 * Fires the focused item's command once, then blocks input until step clears busy.
	 */
	public static void activate() {
		if (!busy) {
			busy = true;
			if (currentList != null && focusIndex >= 0) {
				MenuController.dispatchCommand(currentList.items[focusIndex]);
			}
		}
	}

	/**
	 * Draws only in keypad mode. Alignment 0 fills an itemSize-tall band with shadowColor stripes
	 * of itemSize / 10 (at least 1) at top and bottom, e.g. 2 px for 25 px items; alignment 1
	 * draws nothing.
	 */
	private static void paintHighlight(Graphics g, int y) {
		if (SoundManager.keypadOnly) {
			switch (currentList.target.alignment) {
			case 0:
				g.setColor(currentList.target.highlightColor);
				g.fillRect(currentList.target.centerX - (currentList.target.barWidth >> 1), y,
						currentList.target.barWidth, currentList.target.itemSize);
				int stripeH = currentList.target.itemSize / 10;
				if (stripeH <= 0)
					stripeH = 1;
				g.setColor(currentList.target.shadowColor);
				g.fillRect(currentList.target.centerX - (currentList.target.barWidth >> 1), y,
						currentList.target.barWidth, stripeH);
				g.fillRect(currentList.target.centerX - (currentList.target.barWidth >> 1),
						y + currentList.target.itemSize - stripeH, currentList.target.barWidth, stripeH);
				break;
			case 1:
				break;
			}
		}
	}

	/**
	 * Centres half the overlay icon's height on y; the up arrow shows the icon's top half and the
	 * down arrow its bottom half.
	 */
	private static void paintArrow(Graphics g, int y, boolean upward) {
		if (currentList.target.overlayIcon != null) {
			int h = currentList.target.overlayIcon.getHeight() >> 1;
			y -= h >> 1;
			ClipUtil.setClip(g, 0, y, viewWidth, h);
			g.drawImage(currentList.target.overlayIcon, currentList.target.centerX, y - (upward ? 0 : h),
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Calls show() on every non-null item; does nothing without a list or items.
	 */
	public static void updateItems() {

		if (currentList == null || currentList.items == null)
			return;
		for (int i = 0; i < currentList.items.length; i++) {
			if (currentList.items[i] != null) {
				currentList.items[i].show();
			}
		}
	}
}

/*
 * Renders text from a bitmap font built from two resources, a binary .hf metrics file and a .png
 * glyph sheet. encodeText turns a String into bytes with a four-byte header and one code per
 * character: below 32 control bytes, 32 to 127 ASCII glyphs, then extended glyphs, then composite
 * characters made of two glyphs. wrapText rewrites spaces to byte 13 in place and caches its width
 * and line count in the header. renderText walks those bytes and draws each glyph through
 * drawGlyph, clipped to a box cut from the caller's clip. Measuring relies on charAdvances, which
 * the constructor builds while loading.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	private Image	image;
	private int		asciiCount;
	private int		extendedCount;
	private int		glyphTotal;
	/**
	 * Widths of the glyphTotal drawable glyphs, followed by one width per composite character.
	 */
	private byte[]	glyphWidths;
	/**
	 * Advance in pixels for each unsigned code, letter spacing included; codes below 32 stay 0.
	 */
	private byte[]	charAdvances;
	private byte[]	glyphHeights;
	private byte[]	glyphOffsetY;
	private byte[]	glyphX;
	private byte[]	glyphY;
	/**
	 * Two chars per composite character: its two-byte UTF-8 form, then its two part codes packed
	 * high and low.
	 */
	private char[]	charMap			= null;
	private int		lineHeight;
	private int		letterSpacing;
	/**
	 * Number of composite characters, not of drawn glyphs.
	 */
	private int		glyphCount;
	private static long[] crcTable	= new long[256];
	/**
	 * Caller's clip, saved by renderText and put back after every glyph.
	 */
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	private int clipRight;
	private int clipBottom;
	/**
	 * Clip box every glyph is drawn through, read back after renderText narrows the clip.
	 */
	private int boxX, boxY, boxWidth, boxHeight;
	static {
		// CRC-32 lookup table
		for (int i = 0; i < 256; i++) {
			long crc = i;
			// Reflected polynomial 0xEDB88320, applied once per bit, eight times for each table
			// index.
			for (int j = 0; j < 8; j++)
				crc = (crc & 0x01) != 0 ? 0xEDB88320L ^ (crc >> 1) : crc >> 1;
			crcTable[i] = crc;
		}
	}

	public BitmapFont(String path) {
		InputStream is = null;

		try {
			is = "".getClass().getResourceAsStream(path + ".hf");
			loadFontData(is);
		} catch (Exception e) {
			e.toString();
		} // end of try-catch
		finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ignore) {
			}
		}

		try {
			image = Image.createImage(path + ".png");
		} catch (Exception e) {
			// image stays null
		} // end of try-catch
	} // end of BitmapFont()

	private void loadFontData(InputStream is) throws IOException {

		// The first three header bytes are skipped.
		is.read();
		is.read();
		is.read();

		letterSpacing = is.read();
		lineHeight = is.read();
		asciiCount = is.read();
		extendedCount = is.read();
		glyphTotal = asciiCount + extendedCount;
		glyphCount = is.read();

		charMap = new char[glyphCount << 1];
		byte utfChars[] = new byte[glyphCount << 2];

		is.read(utfChars);

		// Five tables of glyphTotal bytes follow in this order: sheet X, sheet Y, height, width
		// and vertical offset; widths get extra room for the composite widths filled in below.
		glyphX = new byte[glyphTotal];
		is.read(glyphX, 0, glyphTotal);
		glyphY = new byte[glyphTotal];
		is.read(glyphY, 0, glyphTotal);
		glyphHeights = new byte[glyphTotal];
		is.read(glyphHeights, 0, glyphTotal);
		glyphWidths = new byte[glyphTotal + glyphCount];
		is.read(glyphWidths, 0, glyphTotal);
		glyphOffsetY = new byte[glyphTotal];
		is.read(glyphOffsetY, 0, glyphTotal);

		// each entry: a two-byte UTF-8 character followed by its two component glyphs
		for (int i = 0, glyphIndex = 0, k = 0; i < glyphCount << 1;) {
			char ch = 0;

			for (int j = 0; j < 2;) {
				// j = 0 shifts the first byte into the high half, so the bytes C3 A9 give 0xC3A9.
				ch |= (utfChars[k++] & 0xff) << ((1 - j) << 3) ;
				++j;
			}

			byte p1 = utfChars[k++];
			byte p2 = utfChars[k++];

			// Composite width is the wider part's advance less spacing, so advances 6 and 8 with
			// spacing 1 give 7; charAdvance can run here because the glyph tables are already
			// read.
			glyphWidths[glyphTotal + glyphIndex++] = (byte) (Math.max(
					charAdvance((byte) p1), charAdvance((byte) p2))
					- letterSpacing);

			charMap[i++] = ch;

			int cj = ((p1 & 0xff) << 8) | (p2 & 0xff);

			charMap[i++] = (char) cj;
		}

		// Filled from 32 up to the last composite code, 127 + extendedCount + glyphCount, so codes
		// outside that span read 0.
		charAdvances = new byte[255];

		for (int i = 32; i < 128 + extendedCount + glyphCount; i++) {
			charAdvances[i] = (byte) charAdvance((byte) i);
		}
	}

	// Encodes text as glyph codes after a 4-byte header; characters above
	// ASCII are matched by their two UTF-8 bytes
	public final byte[] encodeText(String str) {
		int inLen;
		// Bytes 0 to 3 start at zero, which wrapText reads as never wrapped; byte 4 + i holds the
		// code for character i, and unmatched characters stay 0.
		char outBuf[] = new char[inLen = str.length()];
		byte[] utf8 = new byte[4 + outBuf.length];

		if (str == null)
			return null;

		str.getChars(0, inLen, outBuf, 0);

		for (int i = 0; i < inLen; i++) {
			int j = 0;

			if (outBuf[i] >= 128) {
				// Builds the two-byte UTF-8 form: U+00E9 gives 0xC080 | 0x0300 | 0x29 = 0xC3A9,
				// the form stored in charMap.
				outBuf[i] = (char) (0xC080 | ((outBuf[i] << 2) & 0x1F00)
						| (outBuf[i] & 0x3F));

				for (; j < glyphCount << 1; j = j + 2) {
					if (outBuf[i] == charMap[j]) {
						// Composite k gets code 128 + extendedCount + k, stored by the byte cast
						// as a negative value; k 0 with 10 extended glyphs becomes 0x8A.
						j = (j >> 1) + extendedCount - 128;
						utf8[4 + i] = (byte) (j);
						break;
					}
				}
			} else if (outBuf[i] < 32 + asciiCount)
				utf8[4 + i] = (byte) (outBuf[i] & 0x7f); // ASCII range
		}

		return utf8;
	}

	// Advance width of an encoded character
	private int charAdvance(byte code) {
		// Bytes 0 to 31 have no advance, 32 to 127 use ASCII glyph code − 32 (0 past asciiCount),
		// and negative bytes use their unsigned value − 128 after the ASCII glyphs; the XOR strips
		// the sign bits, so byte 0x82 gives index asciiCount + 2, and composite codes land in the
		// width slots after glyphTotal.
		if (0 <= code && code < 32)
			return 0;
		else if ((code & 0x80) == 0) {
			if ((code - 32) >= asciiCount)
				return 0;
			else
				return glyphWidths[code - 32] + letterSpacing;
		} else
			return glyphWidths[(code ^ 0xffffff80) + asciiCount] + letterSpacing;
	}

	/**
	 * Only the first line is measured, up to the first 10 or 13, and the spacing after its last
	 * character is taken off.
	 */
	public final int measureWidth(String src) {
		byte[] pStr = encodeText(src);
		int width = 0;
		int startIndex = 4;
		int endIndex = pStr.length;

		if (startIndex >= endIndex)
			return 0;

		for (int i = startIndex; i < endIndex; i++) {
			if (pStr[i] == 13 || pStr[i] == 10)
				break;
			width += charAdvances[pStr[i] & 0xff];
		}

		return width - letterSpacing;
	}

	public final int getLineHeight() {
		return lineHeight;
	}

	private int measureHeight(byte[] p) {
		// Every 10 or 13 adds a line, so two breaks with line height 12 give 36; text with no
		// characters gives 0.
		int height = lineHeight;
		int startIndex = 4;
		int endIndex = p.length;

		if (startIndex >= endIndex)
			return 0;

		for (int i = startIndex; i < endIndex; i++) {
			if (p[i] == 10 || p[i] == 13)
				height += lineHeight;
		}

		return height;
	}

	/**
	 * Returns the pixel height of the wrapped text, not its line count.
	 */
	public final int wrapTextLines(String src, int width) {
		byte[] utf8 = encodeText(src);
		wrapText(utf8, width);
		return measureHeight(utf8);
	}

	/**
	 * Breaks are written into pStr itself, so the header cache only helps when the same array is
	 * passed again; the return value counts lines.
	 */
	public final int wrapText(byte[] pStr, int reqWidth) {
		if (pStr == null || pStr.length <= 4)
			return 0;

		int startOffset = 4;
		int lineOffset = 0;
		int nextLineOffset = 0;
		int offset = 0;
		int width = 0;
		int h = 0;
		int nBytes = pStr.length;

		// header bytes 0-2 hold the last wrap width and its line count
		if ((width = ((pStr[0] & 0x7F) << 8) + (pStr[1] & 0xFF)) == reqWidth)
			return pStr[2] & 0xff;

		// wrapped before to another width: undo the old breaks
		if (width != 0) {
			for (int i = startOffset; i < nBytes; i++) {
				if (pStr[i] == 13)
					pStr[i] = 32;
			}
		}

		// Each pass of the inner loop measures one line, stopping at reqWidth, at a 10 or at the
		// end; the outer offset++ then steps past the break byte.
		for (offset = startOffset; offset < nBytes; offset++) {
			width = 0;

			while (width < reqWidth && offset < nBytes && pStr[offset] != 10) {
				width += charAdvances[pStr[offset] & 0xff];
				// A space becomes the candidate break unless the next byte is one of !?;:@/-,
				// which keeps such marks on the line of the word before them.
				if (pStr[offset] == '\u0020') { // space
					if (width >= reqWidth) {
						if (offset + 1 < nBytes && "!?;:@/-".indexOf(pStr[offset + 1]) != -1) {
							offset++;
							continue;
						}
						lineOffset = offset;
						break;
					}
					if (++offset < nBytes) {
						if ("!?;:@/-".indexOf(pStr[offset]) == -1)
							lineOffset = offset - 1;
						continue;
					}
				}
				++offset;
			}

			// A break is written only when a candidate space lies after the previous line's start.
			// With width 20 and every advance 5, "ab cd ef" has its spaces at offsets 6 and 9 set
			// to 13, giving three lines "ab", "cd", "ef", and 3 is returned.
			if ((width >= reqWidth) && (lineOffset > nextLineOffset)) {
				pStr[lineOffset] = 13;
				offset = lineOffset;
			}

			nextLineOffset = offset;
			h++;
		}

		// Width goes big-endian into bytes 0 and 1 and is read back with the top bit masked; byte
		// 2 keeps the count modulo 256.
		pStr[0] = (byte) (reqWidth >> 8);
		pStr[1] = (byte) reqWidth;
		pStr[2] = (byte) h;

		return h;
	}

	public final int drawText(Graphics g, String str, int x, int y, int align) {
		return drawTextMeasured(g, str, x, y, align);
	} // end of drawText()

	public final int drawTextMeasured(Graphics g, String str, int x, int y,
			int align) {
		// No box is set (width and height −1), and the packed result is reduced to its widest-line
		// field.
		byte[] p = encodeText(str);
		return renderText(g, p, x, y, -1, -1, 0, align) >> 10
				& 0x7ff;
	} // end of drawTextMeasured()

	public final int drawWrappedText(Graphics g, String src, int x, int y,
			int width, int align) {
		byte p[];
		if (src == null || (src.length() == 0)) {
			return 0;
		}

		p = encodeText(src);
		wrapText(p, width);

		// Returns the packed value from renderText, not just a height.
		return renderText(g, p, x, y, width, -1, 0, align);
	} // end of drawWrappedText()

	// Returns the drawn height in the low bits and the widest line shifted
	// left by 10; 0x200000 marks lines scrolled off above, 0x400000 text cut
	// off below
	public final int renderText(Graphics G, byte[] p, int x, int y, int width,
			int height, int scrollY, int align) {
		int offsetIndex = 4;
		int nBytes = p.length;
		int y_ = y;
		int rc = 0;
		int lh = lineHeight;
		int maxWidth = 0;

		if (offsetIndex >= nBytes)
			return 0;

		// default anchor: TOP | LEFT
		if (align == 0)
			align = Graphics.TOP | Graphics.LEFT;

		// Baseline takes off three quarters of the text height (h/4 + h/2), so 40 pixels of text
		// moves up 30.
		if ((align & Graphics.BASELINE) != 0) {
			y_ -= (measureHeight(p) >> 2)
					+ (measureHeight(p) >> 1);
		} else if ((align & Graphics.BOTTOM) != 0) {
			y_ -= measureHeight(p);
		} else if ((align & Graphics.VCENTER) != 0) {
			y_ -= ((measureHeight(p) >> 1));
		}

		int top = y_;
		// A positive scrollY moves the text up within the box.
		int lineY = y_ - scrollY;

		// remember the caller's clip; drawGlyph restores it after each glyph
		clipX = G.getClipX();
		clipY = G.getClipY();
		clipWidth = G.getClipWidth();
		clipHeight = G.getClipHeight();
		clipRight = clipX + clipWidth;
		clipBottom = clipY + clipHeight;

		int penX;
		// With a width the box spans width pixels right of, around or left of x; without one it
		// spans the caller's clip width and the clip changes only when a height is given.
		// setClipRect keeps the box inside the caller's clip.
		if (width > 0) {
			if ((align & Graphics.RIGHT) != 0) {
				penX = x - width;
			} else if ((align & Graphics.HCENTER) != 0) {
				penX = x - (width >> 1);
			} else {
				penX = x;
			}
			if (height > 0) {
				setClipRect(G, penX, top, width, height);
			} else {
				setClipRect(G, penX, top, width, clipHeight);
			}
		} else {
			if ((align & Graphics.RIGHT) != 0) {
				penX = x - clipWidth;
			} else if ((align & Graphics.HCENTER) != 0) {
				penX = x - (clipWidth >> 1);
			} else {
				penX = x;
			}
			if (height > 0) {
				setClipRect(G, penX, top, clipWidth, height);
			}
		}
		// the box every glyph is clipped to
		boxX = G.getClipX();
		boxY = G.getClipY();
		boxWidth = G.getClipWidth();
		boxHeight = G.getClipHeight();

		if (height > 0) {
			// When the first line's top is already within one line height of the box bottom,
			// nothing is drawn.
			if (lineY >= top + height - lh) {
				return 0x200000;
			}

			// skip the lines scrolled off above the box
			for (; lineY <= top - lh; lineY += lh) {
				rc |= 0x200000;
				int code;
				do {
					code = p[offsetIndex++] & 0xff;
				} while (offsetIndex < nBytes && code != 13 && code != 10);

				if (offsetIndex >= nBytes) {
					return 0x200000;
				}
			}

			if (lineY < top) {
				rc |= 0x200000;
			}

		} // end of if()

		// right or centre aligned text measures its first line before drawing
		int pass = 0;
		// Pass 1 sends the first byte through the break branch to place penX for line one;
		// continue nextPass then handles that same byte again with pass 0, since offsetIndex is
		// not advanced.
		if ((align & (Graphics.RIGHT | Graphics.HCENTER)) != 0) {
			pass = 1;
		}

		nextPass: while (true) {
			for (; offsetIndex < nBytes; offsetIndex++) {
				int code = p[offsetIndex] & 0xff;

				if (pass == 0 && code >= 32) {
					if (code == 32) {
						// A space draws nothing and advances by glyph 0's width, the glyph for
						// code 32.
						penX += glyphWidths[0] + letterSpacing;
					} else if (code < 128) {
						penX += drawGlyph(G, code - 32, penX, lineY)
								+ letterSpacing;
					} else {
						code -= 128;
						if (code < extendedCount) {
							penX += drawGlyph(G, code + asciiCount, penX,
									lineY) + letterSpacing;
						} else {
							code -= extendedCount;

							// composite glyph: both parts centred in its width
							for (int shift = 8; shift >= 0; shift -= 8) {
								int part;

								// The high part is drawn first; part codes below 32 are skipped
								// and the rest map to glyph indexes as in charAdvance. Each part
								// is centred in the composite width, so width 8 with a part of
								// width 6 shifts it by 1.
								if ((part = (charMap[1 + (code << 1)] >> shift) & 0xff) < 32)
									continue;
								if (part < 128)
									part -= 32;
								else
									part -= 128 - asciiCount;
								if (part >= glyphTotal)
									continue;
								drawGlyph(
										G,
										part,
										penX
												+ ((glyphWidths[glyphTotal + code] - glyphWidths[part]) >> 1),
										lineY);
							}

							penX += glyphWidths[glyphTotal + code]
									+ letterSpacing;
						}
					} // end of else-if()
				} else if (pass != 0 || code == 10 || code == 13) {
					if ((align & Graphics.LEFT) == 0) {
						int i = offsetIndex;
						int wordWidth;

						// Measures the coming line up to the next break: a break byte itself
						// counts 0, while in pass 1 the first character counts; the trailing
						// spacing is removed.
						if (code < 32) {
							wordWidth = 0;
						} else {
							wordWidth = charAdvances[(p[i] & 0xff)];
						}

						while ((++i) < nBytes && p[i] != 10
								&& p[i] != 13) {
							wordWidth += charAdvances[(p[i] & 0xff)];
						} // end of while()

						wordWidth -= letterSpacing;

						if (wordWidth > maxWidth)
							maxWidth = wordWidth;

						if ((align & Graphics.RIGHT) != 0) {
							penX = x - wordWidth;
						} else if ((align & Graphics.HCENTER) != 0) {
							penX = x - (wordWidth >> 1);
						} // end of else-if()
						else {
							penX = x;
						}
					} else {
						int i;

						// Left-aligned lines record their width as penX − x before penX returns to
						// x.
						if ((i = penX - x) > maxWidth) {
							maxWidth = i;
						} // end of if()

						penX = x;
					} // end of else

					if (pass != 0) {
						pass = 0;
						continue nextPass;
					}

					lineY += lh;
					// When the next line would start at the box bottom, it stops and reports
					// 0x400000 with the full box height and the box width.
					if (height > 0 && lineY >= top + height) {
						return rc | 0x400000 | height | (width << 10);
					}
				} // end of else-if()
			}

			int i;
			// The last line has no break after it, so its left-aligned width is counted here.
			if ((align & Graphics.LEFT) != 0 && (i = penX - x) > maxWidth) {
				maxWidth = i;
			}

			if (height > 0 && lineY + lh > top + height) {
				return rc | 0x400000 | height | (maxWidth << 10);
			}
			// Height runs from top to the bottom of the last line; three lines of 12 starting at
			// lineY = top give 36.
			return rc | (lineY + lh - top) | (maxWidth << 10);
		}
	} // end of renderText()

	/**
	 * Sheet coordinates are read unsigned, so glyph origins lie within the first 256 pixels of the
	 * sheet on each axis; the result is the glyph width without spacing.
	 */
	private int drawGlyph(Graphics g, int charToRender, int x, int y) {
		byte w = glyphWidths[charToRender];
		byte h = glyphHeights[charToRender];
		int sx = x;
		int sy = y + glyphOffsetY[charToRender];
		int imgx = glyphX[charToRender] & 0xFF;
		int imgy = glyphY[charToRender] & 0xFF;
		// Drawing goes through the text box, then the caller's clip is put back.
		g.setClip(boxX, boxY, boxWidth, boxHeight);
		g.drawRegion(image, imgx, imgy, w, h, 0, sx, sy,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		return w;
	} // end of drawGlyph()
	
	/**
	 * Intersects the rectangle with the clip saved by renderText; x −10 and w 50 against a clip
	 * from 0 to 176 gives 0 to 40. Returns false and leaves the clip unchanged when the
	 * intersection is empty.
	 */
	private boolean setClipRect(Graphics g, int x, int y, int w, int h) {
		int startX = x;
		int endS = x + w;
		int clipRight = this.clipRight;

		if (startX < clipX)
			startX = clipX;

		if (endS > clipRight)
			endS = clipRight;

		if (endS > startX) {

			int startY = y;
			int endY = y + h;

			if (startY < clipY)
				startY = clipY;

			if (endY > clipBottom)
				endY = clipBottom;

			if (endY > startY) {

				g.setClip(startX, startY, endS - startX, endY - startY);

				return true;
			}

		}

		return false;
	} // end of setClipRect()

}

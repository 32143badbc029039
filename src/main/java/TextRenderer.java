/*
 * Static helpers for bitmap-font text, string tables, images, key flags and pointer state.
 * loadFont reads a font image plus a table of six-byte glyph records indexed by character code,
 * and getGlyphMetric reads the table of currentFont, so a font must be loaded and selected before
 * it is measured or drawn. drawTextFormatted upper-cases the text, lets wrapText and
 * computeLineBreaks turn spaces into breaks that fit maxWidth, then measures every line and draws
 * glyph regions placed by the Graphics anchor bits. loadTexts fills texts from a packed UTF-8
 * resource, and keys and pointer events are kept as shared flags and coordinates.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TextRenderer {

        public static int mode;
        private static long elapsedTime;
        /**
         * Bit set of flagged keys, built from keyToFlag values by setFlag and emptied by
         * clearFlags.
         */
        private static int stateFlags;
        /**
         * Scratch buffers shared by every call: lineWidths holds the width of each line of the
         * last measured text and lineBreaks the pairs from computeLineBreaks, so each call
         * overwrites them and they hold at most 1000 entries.
         */
        private static int[] lineWidths;
        private static short[] lineBreaks;
        /**
         * Height and widest line of the last measured text, set by drawTextFormatted even when
         * skipDraw cuts the call short.
         */
        private static int totalHeight;
        private static int maxLineWidth;
        /**
         * When true, the next drawTextFormatted call only measures and then clears the flag.
         */
        private static boolean skipDraw;
	/**
	 * Per font, six bytes per character code: bytes 0-1 and 2-3 are the little-endian x and y of
	 * the glyph in the font image, byte 4 its width and byte 5 its height.
	 */
	private static byte[][] fontMetrics;
	private static int[] lineHeights;
	private static Image[] fontImages;	
	/**
	 * Read cursor for readUnsignedShort, shared by loadFont and loadTexts; each sets it to 0
	 * before parsing.
	 */
	private static int readPos;

        private static int currentFont;
        /**
         * Entries of {text, int[]{maxWidth, x, y, anchor, maxLines, charSpacing}} waiting for
         * drawQueuedTexts.
         */
        private static Vector pendingTexts;
    
        public static int cursorX;        
        public static int cursorY;        
        public static int pressedKey;
        public static int heldKey;
        public static boolean inputEnabled;
        public static int panelWidth;
        public static int lineSpacing;
        public static int panelX;

        private static long tickStart;
        public static int selectedIndex;        
	    
        public static int scrollOffset;
        public static int cursorIndex;
        public static boolean isDrawing;        
        
        public static String[] texts;
        
        private static short[] textOffsets;

        public static int[] frameIndices;
        
        public static int retryCount;
        public static int levelIndex;        
        public static boolean soundOn;
        public static boolean musicOn;
        public static boolean paused;
        public static boolean gameOver;
        public static int screenWidth;        
        public static int tileSize;
        public static int buttonHeight;
        public static int buttonWidth;
        public static int score;
        public static int maxY;
        public static int buttonX;
        public static int statusY;
        public static boolean running;
        public static boolean debugMode;
        public static String title;
        public static String message;
	    
		public static String errorText;
		public static boolean wasPressed;
		public static boolean isLocked;        
        public static int canvasWidth;        
        public static int bubbleSpeed;        
        public static boolean visible;
        public static boolean hasFocus;
        
        public static int pointerX;
		public static int pointerY;
		public static boolean pointerDown;
		public static boolean pointerTapped;
		public static boolean pointerMoved;
                
		public static boolean isFirstRun;
	    
	    private static long frameStart;
        private static long lastUpdate;
        private static long elapsedMs;
        private static boolean initialized;
        private static StringBuffer tempBuffer;
        private static Random random;
        private static long timeAccumulator;


	static {
                mode = 1;
		elapsedTime = 0L;
		stateFlags = 0;
		lineWidths = new int[1000];
		lineBreaks = new short[1000];
                currentFont = 0;
                pendingTexts = new Vector();
                
                cursorX = 0;
                cursorY = 0;
                pressedKey = 0;
                heldKey = 0;
                inputEnabled = true;
                // Centres the panel horizontally. For example, a margin of 10 gives width 108 at x
                // (128 - 108) / 2 = 10.
                panelWidth = 128 - 2 * GameCanvas.margin;
                lineSpacing = 10;
                panelX = (128 - panelWidth) / 2;
                tickStart = 0L;
                selectedIndex = 0;
                scrollOffset = 0;
                cursorIndex = 0;
                isDrawing = false;
                texts = null;
                frameIndices = null;
                retryCount = 0;
                levelIndex = 0;
                soundOn = true;
                musicOn = true;
                paused = false;
                gameOver = false;
                screenWidth = 128;
                tileSize = 16;
                // With tileSize 16 this is 21, and buttonX centres a 42-wide button at 64 - 21 =
                // 43.
                buttonHeight = tileSize + 5;
                buttonWidth = 42;
                score = 0;
                maxY = 126;
                buttonX = 64 - buttonWidth / 2;
                // score is still 0 here, so statusY starts at 160.
                statusY = 160 - score;
                running = true;
                debugMode = false;
                title = null;
                message = null;
                errorText = null;
                wasPressed = false;
                isLocked = false;
                canvasWidth = 128;
                bubbleSpeed = 30;
                visible = true;
                hasFocus = false;
                pointerX = -1;
                pointerY = -1;
                pointerDown = false;
                pointerTapped = false;
                pointerMoved = false;
        	isFirstRun = true;
        
                frameStart = 0L;
                lastUpdate = 0L;
                elapsedMs = 0L;
                initialized = false;
                
                tempBuffer = new StringBuffer(5);
                random = new Random();
                timeAccumulator = 0L;
	}
	
	/**
	 * Intersects the requested clip with the 128x160 screen; e.g. (-10, 0, 200, 200) ends as (0,
	 * 0, 128, 160).
	 */
	public static final void setClipRect(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
		g.clipRect(0, 0, 128, 160);
	}
	
	/**
	 * The name is looked up from the root of the application resources; getResourceAsStream gives
	 * null when it is absent.
	 */
	public static final InputStream openResource(String name) {
		return "".getClass().getResourceAsStream("/" + name);
	}

	/**
	 * Decodes the bytes of one package entry as an image, resetting Resources after the read as
	 * Critter and loadFont also do.
	 */
	public static final Image loadImageFromPackage(String packageName, int entry) {
		Resources.open(packageName);
		byte[] data = Resources.readBytes(entry);
                Resources.reset();
		return Image.createImage(data, 0, data.length);
	}
        
        
	/**
	 * Any failure, such as a missing file, gives null instead of an exception.
	 */
	public static final Image loadImage(String name) {
            try {
		    return Image.createImage("/" + name);
            } catch (Exception e) {
                return null;
            }
	}
        

	
		public static final void setCurrentFont(int font) {
			currentFont = font;
		}

		public static final int getCurrentFont() {
			return currentFont;
		}

		/**
		 * lineHeights is created by loadFont, so calling this before any font is loaded throws.
		 */
		public static final int getFontHeight(int font) {
			return lineHeights[font];
		}
		
		public static final int getCurrentFontHeight() {
			return getFontHeight(currentFont);
		}
		
		/**
		 * Chooses the metrics entry in package /4: fonts 1 and 2 use their own entry and any other
		 * value uses entry 0.
		 */
		private static final int clampFontIndex(int font) {
			switch (font) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			}
			return 0;
		}

		/**
		 * Reads the font image from entry font of package /3 and the metrics from package /4. The
		 * metrics start with a little-endian highest character code, which sizes a zeroed table of
		 * 6 * (maxChar + 1) bytes; eight-byte records follow, a two-byte character code and its
		 * six metric bytes, copied to that code's slot. glyphCount = length / 8 drops the two-byte
		 * header: 2 + 8 * 50 = 402 bytes gives 50 records.
		 */
		public static final void loadFont(int font) {
			if (fontImages == null) {
				fontImages = new Image[3];
			}
			fontImages[font] = loadImageFromPackage("/3", font);
			int entry = clampFontIndex(font);
			Resources.open("/4");
			byte[] data = Resources.readBytes(entry);
                        Resources.reset();
			readPos = 0;
			int maxChar = readUnsignedShort(data);
			if (fontMetrics == null) {
				fontMetrics = new byte[3][];
			}
			fontMetrics[font] = new byte[6 * (maxChar + 1)];
			int glyphCount = data.length / 8;
			if (lineHeights == null) {
				lineHeights = new int[3];
			}
			for (int n = 0; n < glyphCount; n++) {
				int offset = 6 * readUnsignedShort(data);
				System.arraycopy(data, readPos, fontMetrics[font], offset, 6);
				readPos += 6;
			}

			// Byte 197 = 6 * 32 + 5 is the height field of character code 32, the space.
			lineHeights[font] = fontMetrics[font][197];
		}

		/**
		 * A negative index or an entry that loadTexts left null gives an empty string; an index
		 * past the array still throws.
		 */
		public static final String getText(int index) {
			if (index < 0 || texts[index] == null) {
				return "";
			}
			return texts[index];
		}
		
		/**
		 * Uses the same maxLines 1000 and charSpacing -1 as drawText, so a queued text matches a
		 * direct drawText call.
		 */
		public static final void queueText(String text, int maxWidth, int x, int y, int anchor) {
			Object[] entry = new Object[2];
			entry[0] = text;
			entry[1] = new int[] { maxWidth, x, y, anchor, 1000, -1 };
			pendingTexts.addElement(entry);
		}
		
		public static final void clearQueue() {
			pendingTexts.removeAllElements();
		}
		
		/**
		 * Draws in insertion order with the current font, then empties the queue.
		 */
		public static final void drawQueuedTexts(Graphics g) {
			for (int i = 0; i < pendingTexts.size(); i++) {
				Object[] entry = (Object[]) pendingTexts.elementAt(i);
				int[] params = (int[]) entry[1];
				drawTextFormatted((String) entry[0], g, params[0], params[1], params[2], params[3], params[4], params[5]);
			}
			pendingTexts.removeAllElements();
		}
		
		public static final void drawText(String text, Graphics g, int maxWidth, int x, int y, int anchor) {
			drawTextClipped(text, g, maxWidth, x, y, anchor, 1000);
		}

		public static final void drawTextClipped(String text, Graphics g, int maxWidth, int x, int y, int anchor, int maxLines) {
			drawTextFormatted(text, g, maxWidth, x, y, anchor, maxLines, -1);
		}

		/**
		 * Works in two passes over the wrapped, upper-cased text: the first measures each line,
		 * the second places and draws glyphs. A line ends at '\n' or at a backslash followed by
		 * 'N'; characters 0 and 1 take no space. Each glyph adds its width plus charSpacing and
		 * one charSpacing is taken back at line end, so with spacing -1 three glyphs 5 wide
		 * measure 12 + 1 = 13. Any exception is swallowed, leaving whatever was drawn so far.
		 */
		public static final void drawTextFormatted(String text, Graphics g, int maxWidth, int x, int y, int anchor, int maxLines, int charSpacing) {
			try {
				int drawLine = 0;
				int line = 0;
				int lineGap = 0;
				String wrapped = wrapText(text.toUpperCase(), maxWidth, maxLines);
				lineWidths[line] = 0;
				maxLineWidth = 0;
				int length = wrapped.length();
				// first pass: measure the width of every line
				for (int pos = 0; pos < length; pos++) {
					char c = wrapped.charAt(pos);
					if (c == '\n' && line < 1000) {
						lineWidths[line] -= charSpacing;
						if (lineWidths[line] > maxLineWidth) {
							maxLineWidth = lineWidths[line];
						}
						lineWidths[(++line)] = 0;
					} else {
						if (c == '\\') {
							if (wrapped.charAt(++pos) == 'N') {
								lineWidths[line] -= charSpacing;
								if (lineWidths[line] > maxLineWidth) {
									maxLineWidth = lineWidths[line];
								}
								lineWidths[(++line)] = 0;
								continue;
							}
						}
						if (c == 0) {
							continue;
						}
						if (c == '\001') {
							continue;
						}
						lineWidths[line] += getGlyphMetric(c, 4) + charSpacing;
					}
				}
				lineWidths[line] -= charSpacing;
				if (lineWidths[line] > maxLineWidth) {
					maxLineWidth = lineWidths[line];
				}
				// lineGap is 0, so this is lines times the font height; e.g. 3 lines of height 8
				// give 24, and VCENTER then starts drawing at y - 12.
				totalHeight = (line + 1) * lineHeights[currentFont] + line * lineGap;
				if (skipDraw) {
					skipDraw = false;
					return;
				}
				int drawY = y + line * lineGap / 2;
				// Uses the Graphics anchor bits BOTTOM and VCENTER; otherwise the top edge is at y.
				if ((anchor & Graphics.BOTTOM) != 0) {
					drawY -= totalHeight;
				} else if ((anchor & Graphics.VCENTER) != 0) {
					drawY -= (totalHeight >> 1);
				}
				int drawX = x;
				int atLineStart = 1;
				// second pass: draw the glyphs line by line
				for (int pos = 0; pos < length; pos++) {
					char c = wrapped.charAt(pos);
					if (atLineStart != 0) {
						drawX = x;
						// RIGHT and HCENTER shift each line by its own measured width.
						if ((anchor & Graphics.RIGHT) != 0) {
							drawX -= lineWidths[drawLine];
						} else if ((anchor & Graphics.HCENTER) != 0) {
							drawX -= (lineWidths[drawLine] >> 1);
						}
						atLineStart = 0;
					}
					if (c == '\n' && drawLine < 1000) {
						drawY += lineGap + lineHeights[currentFont];
						drawLine++;
						atLineStart = 1;
					} else {
						if (c == '\\') {
							if (wrapped.charAt(++pos) == 'N') {
								drawY += lineGap + lineHeights[currentFont];
								drawLine++;
								atLineStart = 1;
								continue;
							}
						}
						if ((c == 0) || (c == '\001')) {
							continue;
						}
						int srcX = getGlyphMetric(c, 0);
						int srcY = getGlyphMetric(c, 2);
						int glyphWidth = getGlyphMetric(c, 4);
						int glyphHeight = getGlyphMetric(c, 5);
						// A glyph whose region would pass the bottom of the font image is not
						// drawn but still advances drawX.
						if (glyphHeight + srcY <= fontImages[currentFont].getHeight()) {
							g.drawRegion(fontImages[currentFont], srcX, srcY, glyphWidth, glyphHeight, Sprite.TRANS_NONE, drawX, drawY, Graphics.TOP | Graphics.LEFT);
						}
						drawX += getGlyphMetric(c, 4) + charSpacing;
					}
				}
			} catch (Exception ex) {}
		}

		/**
		 * Each '\n' starts a line and a page holds linesPerPage lines; e.g. 5 lines, 4 newlines,
		 * at 2 per page give 3 pages. A trailing newline counts as one more line, and empty text
		 * gives 1.
		 */
		public static final int countPages(String text, int linesPerPage) {
			int line = 1;
			int pages = 1;
			for (int pos = 0; pos < text.length();) {
				int next = text.indexOf('\n', pos);
				if (next != -1) {
					pos = next + 1;
					line++;
				} else {
					pos = text.length();
				}
				if (line > linesPerPage) {
					line = 1;
					pages++;
				}
			}
			return pages;
		}

		public static int findLineEnd(String text, int start, int lines) {
			int line = 1;
			int found = 0;
			int end = 0;
			int from = start;
			while ((line <= lines) && (found != -1)) {
				if ((found = text.indexOf('\n', from)) != -1) {
					end = found;
					from = end + 1;
					line++;
				} else {
					end = text.length();
				}
			}
			return end + 1;
		}

		/**
		 * Reads two bytes little-endian at readPos and advances it by 2; e.g. bytes 0x34, 0x12
		 * give 0x1234.
		 */
		private static int readUnsignedShort(byte[] data) {
			return (data[(readPos++)] & 0xFF) + ((data[(readPos++)] & 0xFF) << 8);
		}
	
		/**
		 * Writes '\n' over each break position from computeLineBreaks in a copy of the text,
		 * skipping the last pair and positions outside the text. Once maxLines breaks are placed,
		 * the text is cut at the last one, keeping maxLines lines. Then '|' becomes '\b', so
		 * soft-break markers not used as breaks stay in the text as that character.
		 */
		public static String wrapText(String text, int maxWidth, int maxLines) {
			String result;
			short lastBreak = 0;
			int lineCount = 0;
			short[] breaks = computeLineBreaks(text, maxWidth, 0);
			char[] chars = text.toCharArray();
			for (int lineIndex = 0; lineIndex < breaks[0] - 1; lineIndex++) {
				if (lineCount >= maxLines) {
					break;
				}
				int breakPos = breaks[(1 + (lineIndex << 1))];
				if ((breakPos >= 0) && (breakPos < chars.length)) {
					chars[breakPos] = '\n';
					lastBreak = (short) breakPos;
					lineCount++;
				}
			}
			if (lineCount >= maxLines) {
				result = new String(chars, 0, lastBreak);
			} else {
				result = new String(chars);
			}
			return result.replace('|', '\b');
		}

		// Returns pairs of (break position, line width); element 0 holds the number of pairs.
		private static short[] computeLineBreaks(String text, int maxWidth, int options) {
			int length = text.length();
			short width = 0;
			short widthAtBreak = 0;
			short count = 1;
			short breakPos = -1;
			// Spaces add their full width and mark a break candidate, '|' marks one with no width,
			// '\n' records a hard break and restarts the count, and other glyphs add width - 1.
			// Past maxWidth the line ends at the last candidate and only the width after it
			// carries over; with no candidate, or one at position 0, the line stays unbroken.
			// count starts at 1, so count / 2 is the number of pairs.
			for (int pos = 0; pos < length; pos++) {
				char c = text.charAt(pos);
				if ((c == ' ') || (c == '|')) {
					if (c != '|') {
						width += getGlyphMetric(c, 4);
					}
					breakPos = (short) pos;
					widthAtBreak = width;
				}  else if (c == '\n') {
					lineBreaks[(count++)] = (short) pos;
					lineBreaks[(count++)] = width;
					width = widthAtBreak = 0;
					breakPos = -1;
				} else {
					width += getGlyphMetric(c, 4) - 1;
				}
				if ((width > maxWidth) && (breakPos > 0)) {
					lineBreaks[(count++)] = breakPos;
					lineBreaks[(count++)] = widthAtBreak;
					width -= widthAtBreak;
					breakPos = -1;
				}
			}
			if (width != 0) {
				lineBreaks[(count++)] = (short) length;
				lineBreaks[(count++)] = width;
			}
			lineBreaks[0] = (short) (count / 2);
			return lineBreaks;
		}



		/**
		 * Fields 0 and 2 are read as little-endian 16-bit values, the others as one unsigned byte.
		 * A character code outside the table logs the miss and falls back to the record of
		 * character code 24.
		 */
		public static final int getGlyphMetric(int ch, int field) {
			try {
				if ((field == 0) || (field == 2)) {
					return (fontMetrics[currentFont][(6 * ch + field)] & 0xFF) | (fontMetrics[currentFont][(6 * ch + field + 1)] & 0xFF) << 8 & 0xFFFF;
				}
				return fontMetrics[currentFont][(6 * ch + field)] & 0xFF;
			} catch (Exception e) {
				logError("getFontMetric", "missing character: " + ch, e);
			}
			return (fontMetrics[currentFont][(6 * 24 + field)] & 0xFF) | ((field == 0) || (field == 2) ? (fontMetrics[currentFont][(6 * 24 + field + 1)] & 0xFF) << 8 : 0);
		}
                
		

		/**
		 * Prints the function, the message and any stack trace between separator lines on standard
		 * output.
		 */
		public static final void logError(String function, String message, Throwable throwable) {
			System.out.println("-------------------------------------------------");
			System.out.println("-> Function " + function);
			System.out.println("-> Message: " + message);
			if (throwable != null) {
				System.out.println("--> Exception: ");
				throwable.printStackTrace();
			}
			System.out.println("-------------------------------------------------");
		}

		public static final void runGarbageCollection() {
			System.gc();
		}

		/**
		 * Numeric keys 0-9 map to bits 0-9, star and pound to 1024 and 2048, the negative codes to
		 * higher bits. Some values join two bits: -5 and 781 give 65536 + 32, which includes the
		 * KEY_NUM5 bit, and 777 to 780 each pair one of the -1 to -4 bits with a numeric key bit,
		 * e.g. 4100 = 4096 + 4. Unmapped keys give 0.
		 */
		public static final int keyToFlag(int key) {
			if (key == Canvas.KEY_NUM0) {
				return 1;
			}
			if (key == Canvas.KEY_NUM1) {
				return 2;
			}
			if (key == Canvas.KEY_NUM2) {
				return 4;
			}
			if (key == Canvas.KEY_NUM3) {
				return 8;
			}
			if (key == Canvas.KEY_NUM4) {
				return 16;
			}
			if (key == Canvas.KEY_NUM5) {
				return 32;
			}
			if (key == Canvas.KEY_NUM6) {
				return 64;
			}
			if (key == Canvas.KEY_NUM7) {
				return 128;
			}
			if (key == Canvas.KEY_NUM8) {
				return 256;
			}
			if (key == Canvas.KEY_NUM9) {
				return 512;
			}
			if (key == Canvas.KEY_POUND) {
				return 2048;
			}
			if (key == Canvas.KEY_STAR) {
				return 1024;
			}
			if (key == -3) {
				return 16384;
			}
			if (key == -4) {
				return 32768;
			}
			if (key == -1) {
				return 4096;
			}
			if (key == -2) {
				return 8192;
			}
			if (key == -5) {
				return 65568;
			}
			if (key == -6) {
				return 131072;
			}
			if (key == -7) {
				return 262144;
			}
			if (key == 777) {
				return 4100;
			}
			if (key == 778) {
				return 8448;
			}
			if (key == 779) {
				return 16400;
			}
			if (key == 780) {
				return 32832;
			}
			if (key == 781) {
				return 65568;
			}
			if (key == -8) {
				return 524288;
			}
			return 0;
		}

		public static final void setFlag(int key) {
			int flag = keyToFlag(key);
			// An unmapped key adds nothing.
			stateFlags |= flag;
		}

		/**
		 * True when any bit of the key's flag is set, so isFlagSet(-5) holds after only
		 * setFlag(KEY_NUM5); an unmapped key is never set.
		 */
		public static final boolean isFlagSet(int key) {
			return (stateFlags & keyToFlag(key)) != 0;
		}

		public static final void clearFlags() {
			stateFlags = 0;
		}

        
		/**
		 * Coordinates of -1 lie outside any rectangle with a non-negative corner, so a reset
		 * pointer hits nothing.
		 */
		public static void resetPointer() {
                      pointerX = -1;
                      pointerY = -1;
                      pointerDown = false;
                      pointerTapped = false;
                      pointerMoved = false;
                }

		/**
		 * Both edges are inclusive, so a rectangle of width w accepts w + 1 columns.
		 */
		public static boolean isPointerInside(int x, int y, int w, int h) {
                      return x <= pointerX && pointerX <= x + w && y <= pointerY && pointerY <= y + h;
                }

		public static boolean isPointerPressedIn(int x, int y, int w, int h) {
                      return pointerDown && isPointerInside(x, y, w, h);
                }

		/**
		 * A hit resets the pointer, so each tap is reported to only one caller.
		 */
		public static boolean consumeReleaseIn(int x, int y, int w, int h) {
                      boolean inside = pointerTapped && isPointerInside(x, y, w, h);
                      if (inside) {
                            resetPointer();
                      }
                      return inside;
                }

		/**
		 * Accepts a tap anywhere on the 128x160 screen.
		 */
		public static boolean consumeTouch() {
                      boolean consumed = consumeReleaseIn(0, 0, 128, 160);
                      if (consumed) {
                            resetPointer();
                      }
                      return consumed;
                }


		/**
		 * Replaces only the first occurrence and returns s unchanged when target is absent; an
		 * empty target puts replacement in front.
		 */
		public static final String replaceFirst(String s, String target, String replacement) {
                    String result;
                    if (s.indexOf(target) >= 0) {
                        result = s.substring(0, s.indexOf(target)) + replacement + s.substring(s.indexOf(target) + target.length());
                    } else {
                        result = s;
                    }                    
                    
                    return result;
                }
                
		/**
		 * Reads the whole Package_Text resource and skips section blocks, each led by a 16-bit
		 * size. In the chosen block it ignores one 16-bit value, reads dataSize and that many
		 * bytes of string data, ignores another 16-bit value, then reads the entry count and count
		 * - 1 end offsets. The last entry ends at dataSize, and entry n runs from the previous end
		 * to its own.
		 */
		public static final void loadTexts(int section) {
			readPos = 0;
			InputStream stream = openResource("Package_Text");
			byte[] fileData = null;
			try {
				fileData = new byte[stream.available()];
				stream.read(fileData);
			} catch (Exception e) {
				logError("loadTexts", "reading file", e);
			}
			try {
				stream.close();
			} catch (Exception e) {
			}
			for (int skip = 0; skip < section; skip++) {
				int blockSize = readUnsignedShort(fileData);
				readPos += blockSize;
			}
			readUnsignedShort(fileData);
			int dataSize = readUnsignedShort(fileData);
			byte[] textData = new byte[dataSize];
			System.arraycopy(fileData, readPos, textData, 0, dataSize);
			readPos += dataSize;
			readUnsignedShort(fileData);
			int count = (fileData[(readPos++)] & 0xFF) | (fileData[(readPos++)] & 0xFF) << 8;
			texts = new String[count];
			textOffsets = new short[count];
			for (int n = 0; n < count - 1; n++) {
				textOffsets[n] = (short)((fileData[(readPos++)] & 0xFF) + ((fileData[(readPos++)] & 0xFF) << 8));
			}
			textOffsets[(count - 1)] = (short) dataSize;
			// decode each entry as UTF-8
			for (int n = 0; n < count; n++) {
				// Offsets are masked to unsigned, so ends up to 65535 are read correctly.
				int start = n == 0 ? 0 : textOffsets[(n - 1)] & 0xFFFF;
				int size = (textOffsets[n] & 0xFFFF) - start;
				// Empty entries stay null, which getText turns into an empty string; an exception
				// stops only its own entry, leaving whatever was decoded before it.
				if (size != 0) try {
					StringBuffer buffer = new StringBuffer(2 + size / 2);
					int pos = start;
					while (pos < start + size) {
						if ((textData[pos] & 0x80) == 0) {
							buffer.append((char)(textData[(pos++)] & 0xFF));
						} else {
							// Two-byte form 110xxxxx 10xxxxxx; e.g. 0xC3 0xA9 give (3 << 6) | 0x29
							// = 0xE9. Three-byte forms need two continuation bytes inside the
							// entry, and any other lead byte throws.
							if ((textData[pos] & 0xE0) == 192) {
								if ((pos + 1 >= start + size) || ((textData[(pos + 1)] & 0xC0) != 128)) {
									throw new Exception();
								}
								buffer.append((char)((textData[(pos++)] & 0x1F) << 6 | textData[(pos++)] & 0x3F));
							} else {
								if ((textData[pos] & 0xF0) != 224) {
									throw new Exception();
								}
								if ((pos + 2 >= start + size) || ((textData[(pos + 1)] & 0xC0) != 128) || ((textData[(pos + 2)] & 0xC0) != 128)) {
									throw new Exception();
								}
								buffer.append((char)((textData[(pos++)] & 0xF) << 12 | (textData[(pos++)] & 0x3F) << 6 | textData[(pos++)] & 0x3F));
							}
						}
						texts[n] = buffer.toString().toUpperCase();
					}
				} catch (Exception e) {
					logError("loadTexts", "parsing byte array", e);
				}
			}
		}


}

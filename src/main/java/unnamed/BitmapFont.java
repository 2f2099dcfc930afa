/*
 * Draws text either with the device's small system font or with a custom bitmap font read from a
 * file, with optional two-bit antialiasing and bold or outlined styles. Static settings from Prefs
 * fix the glyph size, glyph byte count and screen width, and must be loaded before any instance
 * exists, since an instance field initializer divides by halfWidth. For the bitmap font, drawChars
 * measures the text, aligns it by anchor, has renderGlyphs decode each glyph's bits into one
 * shared ARGB buffer, and blits that buffer with drawRGB once per style pass. A state stack lets
 * callers save and restore colours, alpha and style around a drawing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 *	位图字体类
 * 	
 * 	支持反锯齿, 加粗(背景边框)
 */
public final class BitmapFont {
	/// lcd font
	private final static Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN,
														Font.SIZE_SMALL);

	/// user settings
	private static int
			fontSize,
			halfWidth,
			glyphBytes;
	/**
	 * When true each pixel takes two bits selecting one of four alpha levels, otherwise one bit,
	 * on or off.
	 */
	private static boolean antialias;
	private static int screenWidth;	
	private static BitmapFont instance;
	/**
	 * ARGB values for the four two-bit pixel levels, refilled by renderGlyphs on each antialiased
	 * call and shared by all instances since the array is static.
	 */
	private static int[] alphaLevels = new int[4];
	
	public static void loadSettings() {
		antialias = Prefs.getBoolean( "FontAdvance" );
		fontSize	= Prefs.getInt( "FontSize" );
		// Bytes per wide glyph: fontSize squared pixels at one bit each, or two bits when
		// antialiased. For size 16 that is 256 / 8 = 32, or 256 / 4 = 64; a narrow glyph uses
		// half.
		glyphBytes	= fontSize * fontSize / (antialias ? 4 : 8);
		halfWidth	= fontSize / 2;
		screenWidth = Prefs.getInt( "ScreenW" );
	}

	public static int getFontSize() { return fontSize; }

	/**
	 * Any failure while reading, including a missing or short file, leaves a system-font instance
	 * instead of throwing.
	 */
	public static void load( String path ) {
		try {
			instance = new BitmapFont( path );
		} catch ( Exception e ) {
			instance = new BitmapFont();
		}
	}
	
	public static BitmapFont getInstance() {
		// Without a prior load, the system font is used.
		if ( instance == null )
			instance = new BitmapFont();
		return instance;
	}
	
	// system font
	private BitmapFont() {
	}

	// custom bitmap font
	private BitmapFont( String path ) throws IOException {
		DataInputStream dis = Util.openStream( path );
	
		// index table
		final int CHARS = dis.readInt();
		// One entry per group of 32 character codes, so 2048 groups cover every char value; each
		// entry is the position in charCodes where that group's characters begin.
		indexTable = new short[2048];
		for ( int i = 0; i < indexTable.length; i++ )
			indexTable[i] = dis.readShort();
		
		// char codes
		charCodes = new byte[ CHARS + 1 ];
		// Each byte holds a character's low five bits within its group; glyphIndex binary-searches
		// a group, so entries within a group must be ascending.
		for ( int i = 0; i < CHARS; i++ )
			charCodes[ i ] = dis.readByte();

		// glyphs		
		wideGlyphs = new byte[ CHARS * glyphBytes ];
		for ( int i = 0; i < wideGlyphs.length; i++ )
			wideGlyphs[ i ] = dis.readByte();
		
		// Each narrow glyph takes glyphBytes / 2 bytes, being half as wide as a wide glyph.
		narrowGlyphs = new byte[ (96 * glyphBytes) / 2 ];	/// 96 half-width glyphs, starting at 0x20
		for ( int i = 0; i < narrowGlyphs.length; i++ )
			narrowGlyphs[ i ] = dis.readByte();
		
		// init
		dis.close();
		// Must follow the table reads, since glyphIndex searches them; the offset of the
		// full-width question mark stands in for any wide char with no glyph.
		fallbackIndex = glyphIndex( '？' );
		// The buffer is addressed with a row stride of screenWidth over fontSize rows; a non-null
		// pixels array is what marks this instance as a bitmap font.
		pixels = new int[ (screenWidth + fontSize) * fontSize ];
	}
	
	/**
	 * Counts bytes held by the bitmap-font arrays, two per short and four per int, plus a fixed
	 * 128; the system font reports 0.
	 */
	public final int getMemorySize() {
		int size = 0;
		
		if ( pixels != null ) {
			size += indexTable.length << 1;
			size += charCodes.length;
			size += wideGlyphs.length;
			size += narrowGlyphs.length;
			size += pixels.length << 2;	
			size += 128;
		}
		return size;
	}

	// ================ RENDERING PROPERTIES ================
	private IntStack stateBuffer = new IntStack(16);
	/**
	 * Only the top eight bits are ever set, and applyAlpha ORs them into each RGB colour; the
	 * default 0xFF000000 draws fully opaque.
	 */
	private int color			= 0xFF000000;
	private int primaryColor	= Prefs.palette[ 1 ];
	private int secondaryColor	= Prefs.palette[ 0 ];
	private int style;
	
	public final void saveState() {
		stateBuffer.push( primaryColor );
		stateBuffer.push( secondaryColor );
		stateBuffer.push( color );
		stateBuffer.push( style );
	}
	
	public final void restoreState() {
		// Pops in the reverse of saveState's push order; with nothing saved the call is ignored.
		if ( stateBuffer.size <= 0 ) return;

		style = stateBuffer.pop();
		color = stateBuffer.pop();
		secondaryColor = stateBuffer.pop();
		primaryColor = stateBuffer.pop();
	}

	public final void setStyle( int s )					{ style = s; }
	public final void setPrimaryColor( int cl )			{ primaryColor = cl; }
	public final void setSecondaryColor( int cl )		{ secondaryColor = cl; }
	public final void resetPrimaryColor()			{ primaryColor = Prefs.palette[ 1 ]; }
	public final void resetSecondaryColor()			{ secondaryColor = Prefs.palette[ 0 ]; }
	/**
	 * Example: setAlpha(0x80) makes color 0x80000000, so applyAlpha(0x00FF0000) gives 0x80FF0000,
	 * half-transparent red.
	 */
	public final void setAlpha( int alpha )				{ color = alpha << 24; }
	private int applyAlpha( int cl )					{ return cl | color; }
	
	public final void drawString( String text, Graphics g, int x, int y, int anchor ) {
		int n = text.length();
		int length = 0;

		// Widths follow stringWidth: chars above 0xFF take fontSize, the rest halfWidth.
		for ( int i = 0; i < n; i++ )
			if ( (length += (text.charAt(i) > 0xFF ? fontSize : halfWidth)) > screenWidth ) {
				// Stops before the char that overflows the screen.
				n = i;
				break;
			}
		// Every kept char is at least halfWidth wide and their total is at most screenWidth, so n
		// fits charBuffer's screenWidth / halfWidth + 1 slots. With screenWidth 240 and fontSize
		// 12, up to 40 narrow chars go into a 41-slot buffer.
		for ( int i = 0; i < n; i++ )
			charBuffer[i] = text.charAt(i);
		drawChars( charBuffer, 0, n, g, x, y, anchor );
	}

	/**
	 * Shared by drawString and drawNumber; drawNumber keeps slot 0 for a sign.
	 */
	private char[] charBuffer = new char[ screenWidth / halfWidth + 1 ];
	public final void drawChars(char[] c, int offset, int count, Graphics g, int x, int y, int anchor) {
		// system font
		if ( pixels == null ) {
			// The width comes from the bitmap-font rule even here, not from the system font's own
			// metrics.
			int width = measureWidth(c, offset, count);
			int height = fontSize;
			
			x += ImageCache.alignOffsetX( anchor, width );
			y += ImageCache.alignOffsetY( anchor, height );

			g.setFont( font );
			// Styles 1 and 2 draw the secondary colour first so the primary text drawn last covers
			// it; any other style value draws only the primary text.
			switch (style) {
				case 1:		// bold
					g.setColor( applyAlpha( secondaryColor ) );
					g.drawChars( c, offset, count, x + 1, y, Graphics.TOP | Graphics.LEFT );
					g.drawChars( c, offset, count, x + 1, y + 1, Graphics.TOP | Graphics.LEFT );
					break;
					
				case 2:		// outlined
					g.setColor( applyAlpha( secondaryColor ) );
					g.drawChars( c, offset, count, x + 1, y, Graphics.TOP | Graphics.LEFT );
					g.drawChars( c, offset, count, x - 1, y, Graphics.TOP | Graphics.LEFT );
					g.drawChars( c, offset, count, x, y - 1, Graphics.TOP | Graphics.LEFT );
					g.drawChars( c, offset, count, x, y + 1, Graphics.TOP | Graphics.LEFT );
					break;
			}
			g.setColor( applyAlpha( primaryColor ) );
			g.drawChars( c, offset, count, x, y, Graphics.TOP | Graphics.LEFT );
		}
		// custom font
		else {
			int[] FONT_BUFFER = pixels;
			int w = screenWidth;
			int width = measureWidth(c, offset, count);
			int height = fontSize;

			x += ImageCache.alignOffsetX( anchor, width );
			y += ImageCache.alignOffsetY( anchor, height );

			// renderGlyphs overwrites the one buffer for each colour, so each style pass renders
			// and blits before the primary colour is rendered again.
			switch (style) {
				case 1:		// bold
					renderGlyphs( c, offset, count, applyAlpha( secondaryColor ) );
					g.drawRGB( FONT_BUFFER, 0, w, x + 1, y + 1, width, height, true );
					// Antialiased glyphs get only the diagonal shadow.
					if ( !antialias )
						g.drawRGB( FONT_BUFFER, 0, w, x + 1, y, width, height, true );
					break;

				case 2:		// outlined
					int saveAlpha = color;
					// Halves the alpha for the outline, dropping low bits: 0xFF000000 >>> 1 is
					// 0x7F800000, masked to 0x7F000000. renderGlyphs reads this field for its
					// antialias levels, so they scale too; the saved value is put back after the
					// four blits.
					color = (color >>> 1) & 0xFF000000;
					renderGlyphs( c, offset, count, applyAlpha( secondaryColor ) );
					g.drawRGB( FONT_BUFFER, 0, w, x + 1, y, width, height, true );	// right
					g.drawRGB( FONT_BUFFER, 0, w, x - 1, y, width, height, true );	// left
					g.drawRGB( FONT_BUFFER, 0, w, x, y + 1, width, height, true );	// bottom
					g.drawRGB( FONT_BUFFER, 0, w, x, y - 1, width, height, true );	// top
					color = saveAlpha;
					break;
			}
			// draw
			renderGlyphs( c, offset, count, applyAlpha( primaryColor ) );
			g.drawRGB( FONT_BUFFER, 0, w, x, y, width, height, true );
		}
	}

	/**
	 *	Draw a number
	 */
	public final void drawNumber( Graphics g, int number, boolean signed, int x, int y, int anchor ) {
		// The code reads ints[0] as the digit count, ints[1] as the sign flag with 0 meaning '-',
		// and the digits from ints[2] on.
		int[] ints = Util.intDigits( number );
		int offset = 1;

		// Digits start at slot 1 so slot 0 stays free for a sign.
		for ( int i = 0; i < ints[0]; i++ )
			charBuffer[ i + 1 ] = (char) ('0' + ints[ i + 2 ]);
		if ( signed ) {
			charBuffer[ 0 ] = ints[ 1 ] == 0 ? '-' : '+';
			offset = 0;
		}
		// Example: three digits signed gives offset 0 and count 4; unsigned gives offset 1 and
		// count 3.
		drawChars( charBuffer, offset, ints[0] + 1 - offset, g, x, y, anchor );
	}
	
	/**
	 * 	Find string width
	 */
	public static int stringWidth( String str ) {
		int length = 0;
		char c;
		
		// Example with fontSize 12: 'A', 'b' and a CJK char give 6 + 6 + 12 = 24.
		for ( int i = 0, n = str.length(); i < n; i++ ) {
			if ( (c = str.charAt(i)) > 255 )
				length += fontSize;
			else
				length += halfWidth;
		}
		return length;
	}
		
	// ================ IMPLEMENTATION ================


	/// data
	private short[] indexTable;
	private byte[] charCodes;
	private byte[] wideGlyphs;
	private byte[] narrowGlyphs;
	private int fallbackIndex;

	private int[] pixels;

	private void renderGlyphs(char[] s, int offset, int count, int color) {	
		// Level alpha comes from the current alpha field, while level 3 is the given colour
		// unchanged. With alpha 255, level 1 gets 255 * 3 / 10 = 76 and level 2 gets 178, each
		// over the colour's RGB; level 0 is transparent.
		if (antialias) {
			// Shifting left then unsigned right by 8 clears the alpha byte.
			int color_full		= color << 8 >>> 8;
			int alpha_original	= this.color >>> 24;
			
			alphaLevels[0] = 0;
			alphaLevels[1] = (alpha_original *  3 / 10) << 24 | color_full;
			alphaLevels[2] = (alpha_original *  7 / 10) << 24 | color_full;
			alphaLevels[3] = color;
		}
		
		int glyphOffset;
		char c;
		// dst is the column in the buffer's first row where the next glyph starts; row r of that
		// glyph lies at dst + r * screenWidth.
		int dst = 0;
		for ( int i = 0; i < count; i++ ) {
			if ( (c = s[ offset + i ]) > 255 ) {		// wide char
				// A glyph that would cross the buffer's right edge is not drawn, but dst still
				// advances so widths agree with measureWidth.
				if ( dst + fontSize <= screenWidth ) {
					if ( (glyphOffset = glyphIndex( c )) == -1 )
						glyphOffset = fallbackIndex;
					
					int[] FONT_BUFFER = pixels;
					int w = screenWidth;
					// Only sizes 12 and 16 are decoded; the size-12 decoder reads one bit per
					// pixel.
					switch ( fontSize ) {
						case 12: {
							// 3 bytes hold two 12-pixel rows
							byte[] glyphs = wideGlyphs;
							int count1 = 0;
							int dst2 = dst;
							for ( int y = 0; y < 12; y += 2 ) {
								// Bits 23 to 12 form the upper row and 11 to 0 the lower, left
								// pixel in the highest bit; the first byte's sign extension only
								// sets bits above 23, which no mask tests. Six passes of three
								// bytes give 18 bytes, glyphBytes for size 12.
								int rows = 	(glyphs[ glyphOffset++ ] << 16)
										  | ((glyphs[ glyphOffset++ ] & 0xFF) << 8)
										  | ((glyphs[ glyphOffset++ ] & 0xFF));

								count1 = dst2 - 1;
								int imask = 16777216;
								for ( ; (imask >>= 1) >= 4096; ) {
									++count1;
									FONT_BUFFER[ count1 ] = ((rows & imask) == 0) ? 0 : color;
								}
								// The loop leaves imask at 2048, one shift past bit 12; shifting
								// back lets the next loop start at bit 11.
								imask <<= 1;
								dst2 += w;

								count1 = dst2 - 1;
								for ( ; (imask >>= 1) > 0; ) {
									++count1;
									FONT_BUFFER[ count1 ] = ((rows & imask) == 0) ? 0 : color;
								}
								dst2 += w;
							}
							break;
						}

						case 16:
							if (antialias) {
								byte[] glyphs = wideGlyphs;
								int count1 = 0;
								int dst2 = dst;
								for ( int y = 0; y < 16; y++ ) {
									// Four bytes are one 16-pixel row at two bits each, the
									// leftmost pixel in the lowest two bits; 16 rows of 4 bytes
									// make the 64 bytes of an antialiased glyph.
									int rows = ((glyphs[ glyphOffset++ ] & 0xFF) << 24)
											 | ((glyphs[ glyphOffset++ ] & 0xFF) << 16)
											 | ((glyphs[ glyphOffset++ ] & 0xFF) << 8)
											 |	 (glyphs[ glyphOffset++ ] & 0xFF);
									count1 = dst2 - 1;
									for ( int imask = 0; imask < 32; imask += 2 )
										FONT_BUFFER[ ++count1 ] = alphaLevels[ (rows >>> imask) & 0x3 ];
									dst2 += w;
								}
							} else {
								byte[] glyphs = wideGlyphs;
								int count1 = 0;
								int dst2 = dst;
								for ( int y = 0; y < 16; y++ ) {
									// Two bytes per row with the leftmost pixel in the high bit;
									// 16 rows make the 32 bytes of glyphBytes.
									int rows = (glyphs[ glyphOffset++ ] << 8) | (glyphs[ glyphOffset++ ] & 0xFF);
									count1 = dst2 - 1;
									for ( int imask = 65536; (imask >>= 1) > 0; ) {
										++count1;
										FONT_BUFFER[ count1 ] = ((rows & imask) == 0) ? 0 : color;
									}
									dst2 += w;
								}
							}
							break;
					}
				}
				dst += fontSize;
			} else {	// narrow char
				// Example for 'A' with fontSize 16 and no antialiasing: (65 - 32) * 32 / 2 = 528,
				// the start of its 16-byte glyph.
				if ( dst + halfWidth <= screenWidth ) {
					// A char outside the 96 narrow glyphs from 0x20 is drawn with the '?' glyph.
					glyphOffset = (((c < 32 || c > 127 ? '?' : c) - 32) * glyphBytes) / 2;
					
					int[] FONT_BUFFER = pixels;
					int w = screenWidth;
					switch ( fontSize ) {
						case 12: {
							// 3 bytes hold four 6-pixel rows
							byte[] glyphs = narrowGlyphs;
							int count1 = 0;
							int dst2 = dst;
							for ( int y = 0; y < 12; y += 4 ) {
								// Three bytes hold four 6-pixel rows at bits 23-18, 17-12, 11-6
								// and 5-0; each loop stops one shift past its last bit and imask
								// <<= 1 steps back. Three passes read 9 bytes, half of size 12's
								// glyphBytes.
								int rows = 	(glyphs[ glyphOffset++ ] << 16)
										  | ((glyphs[ glyphOffset++ ] & 0xFF) << 8)
										  | ((glyphs[ glyphOffset++ ] & 0xFF));
								
								count1 = dst2 - 1;
								int imask = 16777216;
								for ( ; (imask >>= 1) >= 262144; ) {
									++count1;
									FONT_BUFFER[ count1 ] = ((rows & imask) == 0) ? 0 : color;
								}									
								imask <<= 1;
								dst2 += w;
								
								count1 = dst2 - 1;
								for ( ; (imask >>= 1) >= 4096; ) {
									++count1;
									FONT_BUFFER[ count1 ] = ((rows & imask) == 0) ? 0 : color;
								}
								imask <<= 1;
								dst2 += w;
								
								count1 = dst2 - 1;
								for ( ; (imask >>= 1) >= 64; ) {
									++count1;
									FONT_BUFFER[ count1 ] = ((rows & imask) == 0) ? 0 : color;
								}
								imask <<= 1;
								dst2 += w;

								count1 = dst2 - 1;
								for ( ; (imask >>= 1) > 0; ) {
									++count1;
									FONT_BUFFER[ count1 ] = ((rows & imask) == 0) ? 0 : color;
								}
								dst2 += w;
							}
							break;
						}

						case 16:
							if (antialias) {
								byte[] glyphs = narrowGlyphs;
								int count1 = 0;
								int dst2 = dst;
								for ( int y = 0; y < 16; y++ ) {
									// Two bytes per row give 8 pixels at two bits, lowest bits
									// leftmost; 16 rows make 32 bytes.
									int rows = (glyphs[ glyphOffset++ ] << 8) | (glyphs[ glyphOffset++ ] & 0xFF);
									count1 = dst2 - 1;
									for ( int imask = 0; imask < 16; imask += 2 )
										FONT_BUFFER[ ++count1 ] = alphaLevels[ ( (rows >>> imask) & 0x3 ) ];
									dst2 += w;
								}
							} else {
								byte[] glyphs1 = narrowGlyphs;
								int count2 = 0;
								int dst3 = dst;
								for ( int y = 0; y < 16; y++ ) {
									// One byte per row, high bit leftmost; bit 7 survives sign
									// extension, so the mask 128 still tests it.
									byte rows = glyphs1[ glyphOffset++ ];
									count2 = dst3 - 1;
									for ( int imask = 256; (imask >>= 1) > 0; ) {
										++count2;
										FONT_BUFFER[ count2 ] = ((rows & imask) == 0) ? 0 : color;
									}
									dst3 += w;
								}
							}
							break;
					}
				}
				dst += halfWidth;
			}
		}
	}
	
	/**
	 * 	Measure char array width
	 */
	private static int measureWidth( char[] c, int offset, int count ) {
		int len = 0;
		char p;
		for ( int i = 0; i < count; i++ ) {
			if ( (p = c[ offset + i ]) >= 0 && p <= 255 )
				len += halfWidth;
			else
				len += fontSize;
		}
		return len;
	}
	
	/**
	 * 	Find glyph index
	 */
	private int glyphIndex( char c ) {
		if (c < 0)
			c += 65535;

		// custom font
		byte[] charCodes = this.charCodes;

		// Example: U+FF1F, the full-width question mark, gives GROUP 2040 and SUBGROUP 31.
		final int SUBGROUP = c & 31;
		final int GROUP = c >> 5;
		
		int low  = indexTable[ GROUP ];
		// Both index entries mark the range for the group, the last group's up to the end of
		// charCodes; if high is below low the range shrinks to the single entry at low.
		int high = GROUP + 1 < indexTable.length ? indexTable[GROUP + 1] : charCodes.length - 1;
		if (high < low)
			high = low;
			
		while (high >= low) {
			int mid = low + ((high - low) >> 1);
			byte current = charCodes[ mid ];
			
			if (SUBGROUP == current)
				return mid * glyphBytes;
			if (SUBGROUP > current)
				low = mid + 1;
			else
				high = mid - 1;
		} 
		return -1;
	}
}

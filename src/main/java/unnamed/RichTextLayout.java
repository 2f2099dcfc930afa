package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RichTextLayout {
  
  /**
   * Height of one line of text.
   */
  private int lineHeight;
  
  /**
   * Horizontal advance of a character up to 0xFF. Other characters advance by
   * lineHeight.
   */
  private int halfCharWidth;
  
  /**
   * Glyph specifiers for this layout.
   */
  private IntStack glyphs;
  
  /**
   * Line break data for this layout. Each line is represented by two integers:
   * the index of the line's first glyph and the line's width in pixels.
   */
  private IntStack lineBreaks;
  
  /**
   * Raw rich text string.
   */
  private String text;
  
  /**
   * Source for icon sprite sheet.
   */
  private String iconSource;
  
  /**
   * Maximum number of characters that can be displayed per line.
   */
  private int maxChars;
  
  /**
   * Buffer for temporarily storing character codes while drawing a line of
   * text.
   */
  private char[] lineBuffer;
  
  /**
   * Delay between successive scrolling steps.
   */
  private int scrollDelay;
  
  /**
   * Number of characters revealed on each step.
   */
  private int scrollStep;
  
  /**
   * Counts frames towards next scroll step.
   */
  private int scrollCounter;
  
  /**
   * Number of characters currently revealed.
   */
  private int scrollOffset;
  
  public RichTextLayout() {
    lineHeight = BitmapFont.getFontSize();
    halfCharWidth = lineHeight / 2;
    glyphs = new IntStack();
    lineBreaks = new IntStack();
  }
  
  public final void layout(String text, String iconSource, int maxCharsPerLine,
      int textColor) {
    // These are reference comparisons, so an equal but distinct String object still triggers a
    // full relayout, while the same object skips it even if the color differs.
    if (this.text != text ||
        this.iconSource != iconSource ||
        this.maxChars != maxCharsPerLine) {
      this.text = text;
      this.iconSource = iconSource;
      this.maxChars = maxCharsPerLine;
      // One extra slot beyond the line capacity is kept for the character drawn when a run is
      // flushed.
      lineBuffer = new char[maxCharsPerLine + 1];
      
      glyphs.clear();
      lineBreaks.clear();
      
      final int textLength = text.length();
      
      int textAlignment = 0;
      
      // Convert string into an IntStack so we can easily modify it as we
      // process it
      IntStack specifiers = new IntStack(textLength);
      
      int glyph;
      for (int i = 0; i < textLength; i++) {
        glyph = text.charAt(i);
        if (glyph == '$') {
          // The token letter is read from the next character, so the text must not end with a lone
          // '$'. An unrecognised letter is dropped along with the '$'.
          i++;
          switch (text.charAt(i)) {
          case 'N':
          case 'n':
            /*
             * Newline token.
             */
            specifiers.add(0);
            break;
          case 'A':
          case 'a':
            /*
             * Alignment token: sets text alignment for all subsequent
             * characters, until the next alignment token is found.
             */
            textAlignment = Util.parseIntRange(text, i + 1, i + 3);
            i += 2;
            break;
          case 'C':
          case 'c':
            /*
             * Color token: sets text color for all subsequent characters, until
             * the next color token is found.
             */
            textColor = Util.parseIntRange(text, i + 1, i + 3);
            i += 2;
            break;
          case 'I':
          case 'i':
            /*
             * Inline icon token: draws specified icon on a full-width blank
             * where the token stands.
             */
            // Marker specifier for the icon: U+3000 in the current color and alignment, with the
            // icon id + 1 in bits 0-5
            specifiers.add((textColor << 6) | (textAlignment << 12) | (0x3000 << 16)
                | (Util.parseIntRange(text, i + 1, i + 3) + 1));
            
            i += 2;
            break;
          }
        } else {
          // Spec layout: icon+1 in bits 0-5, color in bits 6-11, alignment in bits 12-15,
          // character from bit 16. For example, color 5, alignment 1 and 'A' give 0x140 | 0x1000 |
          // 0x410000 = 0x411140. Values wider than their field bleed into the next one.
          specifiers.add((textColor << 6) | (textAlignment << 12) | (glyph << 16));
        }
      }
      
      int lineWidth = 0;
      int chars = 0;
      int lineStart = 0;
      int lineStarted = 0;
      
      // Widths are counted in half-character units: characters above 0xFF take 2, others 1. A
      // recorded line width is units times halfCharWidth, so 20 units at halfCharWidth 6 gives 120
      // pixels.
      for (int i = 0; i < specifiers.size; i++) {
        int spec = specifiers.values[i];
        
        char c = (char) ((spec >>> 16) & 0xffff);
        int charWidth = c > 0xff ? 2 : 1;
        
        if (c == 0) {
          /*
           * Hard newline: record last line metrics and reset metrics for next
           * line.
           */
          specifiers.removeAt(i--);
          // Leading newlines produce no line. After the first break, every further newline records
          // a line, even an empty one.
          if (lineWidth != 0 || lineStarted != 0) {
            lineBreaks.add(lineStart);
            lineBreaks.add(lineWidth * halfCharWidth);
            lineWidth = chars = 0;
            lineStart = i + 1;
            lineStarted = 1;
          }
          continue;
        }
        
        boolean front = false;
        
        // Keep words together on one line where possible
        if (charWidth == 1 && "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+-*/=.%".indexOf(c) >= 0) {
          // Count length of word
          int j = i + 1;
          // A word is measured from the character after i and is capped at maxChars, so an
          // overlong word is still split.
          while (j < specifiers.size
              && j - i - 1 < maxChars
              && "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+-*/=.%".indexOf((specifiers.values[j] >>> 16) & 0xffff) >= 0) {
            j++;
          }
          
          final int wordLen = j - i - 1;
          
          // Breaking here leaves lineStart at this word, and the word is laid out on the fresh
          // line by the code below.
          if (lineWidth + wordLen >= maxChars) {
            /*
             * Word does not fit in the rest of this line: break the line
             * before it.
             */
            lineBreaks.add(lineStart);
            lineBreaks.add(lineWidth * halfCharWidth);
            lineWidth = 0;
            lineStart = i;
            lineStarted = 0;
            
            front = true;
          } else {
            // Add word to glyphs and process separator
            for (int k = i; k < i + wordLen; k++) {
              glyphs.add(specifiers.values[k]);
              lineWidth++;
            }
            
            // After copying the word, processing continues with the character just past it. That
            // character goes through the fullness and punctuation checks like any single
            // character.
            j = i + wordLen;
            spec = specifiers.values[j];
            c = (char) ((spec >>> 16) & 0xffff);
            charWidth = 1;
            
            i += wordLen;
          }
        }
        
        if (lineWidth + charWidth > maxChars) {
          /*
           * This line is full: put current character on next line and record
           * metrics for this line.
           */
          lineBreaks.add(lineStart);
          lineBreaks.add(lineWidth * halfCharWidth);
          lineWidth = 0;
          lineStart = i;
          lineStarted = 0;
          
          front = true;
        }
        
        // The character is added to the previous line's width and glyphs, and the new line's start
        // moves past it. The line can therefore exceed maxChars by one character.
        if (lineWidth == 0 && chars > 0 && i > 0 && " ,.:;?!'\"])".indexOf(c) >= 0) {
          // Punctuation at the start of a line joins the end of the previous
          // line
          int j = lineBreaks.size - 1;
          lineBreaks.values[j] += charWidth * halfCharWidth;
          
          glyphs.add(spec);
          lineStart++;
        } else {
          // An opening bracket or quote just before a forced break is taken off the previous
          // line's width and counted in the new line's.
          if (lineWidth == 0 && front == true) {
            /*
             * The character before this line's first character is a left
             * paren, left bracket, or quote: move it down to the start of this
             * line.
             */
            int j = i - 1;
            c = (char) ((specifiers.values[j] >>> 16) & 0xffff);
            if ("([\"'".indexOf(c) >= 0) {
              int bracketWidth = c > 0xff ? 2 : 1;
              
              j = lineBreaks.size - 1;
              lineBreaks.values[j] -= bracketWidth * halfCharWidth;
              lineStart--;
              lineWidth += bracketWidth;
            }
          }
          
          lineWidth += charWidth;
          chars++;
          
          glyphs.add(spec);
        }
      }
      
      lineBreaks.add(lineStart);
      lineBreaks.add(lineWidth * halfCharWidth);
      
      // Remove the last line if it's empty
      int i = lineBreaks.size - 1;
      // A trailing line of zero width is dropped so getLineCount does not count it.
      if (lineBreaks.values[i] == 0) {
        lineBreaks.removeAt(i--);
        lineBreaks.removeAt(i);
      }
    }
  }
  
  public final void setScroll(int scrollDelay, int scrollStep) {
    this.scrollDelay = scrollDelay;
    this.scrollStep = scrollStep;
    
    // The counter starts at the delay, so the first paint after this call already reveals
    // scrollStep characters.
    scrollCounter = scrollDelay;
    scrollOffset = 0;
  }
  
  public final int getLineCount() {
    return lineBreaks.size / 2;
  }
  
  public final void paint(final Graphics g, final int firstLine,
      int nLines, int lineGap, int x, int y, final int alignment) {
    BitmapFont font = BitmapFont.getInstance();
    SpriteSheet icons = null;
    
    if (iconSource != null) {
      icons = (SpriteSheet) ImageCache.getImage(iconSource, 0);
    }
    
    int numLines = lineBreaks.size / 2;
    
    int lastLine;
    // A negative nLines means every line from firstLine onward.
    if (nLines < 0) {
      lastLine = numLines;
    } else {
      lastLine = firstLine + nLines;
    }
    
    if (lastLine > numLines) {
      lastLine = numLines;
    }
    
    if (nLines < 0) {
      nLines = numLines;
    }
    
    int startX = x + ImageCache.alignOffsetX(alignment, maxChars
        * halfCharWidth);
    int startY = y + ImageCache.alignOffsetY(alignment, nLines * lineHeight
        + (nLines - 1) * lineGap);
    
    x = startX;
    y = startY;
    
    // With no delay, all characters are shown at once.
    if (scrollDelay <= 0) {
      scrollOffset = Integer.MAX_VALUE;
    } else {
      // Update scrolling offset
      if (scrollCounter++ >= scrollDelay) {
        scrollOffset += scrollStep;
        scrollCounter = 0;
      }
    }
    
    boolean finished = true;
    int totalHeight = 0;
    
    for (int j = firstLine; j < lastLine; j++) {
      int lineStart = lineBreaks.values[(j << 1)];
      // This stops at lines whose start lies past the last glyph.
      if (lineStart >= glyphs.size) {
        break;
      }
      
      int lineEnd = j < numLines - 1 ? lineBreaks.values[((j + 1) << 1)]
          : glyphs.size;
      
      // totalHeight counts characters, not pixels, so it can be compared with scrollOffset, which
      // is also in characters.
      totalHeight += lineEnd - lineStart;
      if (totalHeight > scrollOffset) {
        finished = false;
        
        // Truncate line to the revealed characters
        lineEnd -= totalHeight - scrollOffset;
      }
      
      if (lineEnd < lineStart) {
        break;
      }
      
      int lineWidth = lineBreaks.values[(j << 1) + 1];
      // Alignment and starting color are both taken from the line's first glyph.
      int lineAlignment = (glyphs.values[lineStart] & 0xf000) >> 12;
      switch (lineAlignment) {
      case 0: // left
        x = startX;
        break;
      
      case 1: // centre
        x = startX + (maxChars * halfCharWidth - lineWidth) / 2;
        break;
      
      case 2: // right
        x = startX + maxChars * halfCharWidth - lineWidth;
        break;
      }
      
      int lineOffset = 0;
      int runOffset = 0;
      
      int color = (glyphs.values[lineStart] & 0xfc0) >> 6;
      font.setPrimaryColor(Prefs.palette[color]);
      
      boolean colorChanged = false;
      
      int n = 0;
      
      for (int i = lineStart; i < lineEnd; i++) {
        int spec = glyphs.values[i];
        int nextSpec = 0;
        if (i < lineEnd - 1) {
          nextSpec = glyphs.values[i + 1];
        }
        
        char c = (char) ((spec >>> 16) & 0xffff);
        lineBuffer[n++] = c;
        
        int nextColor = (nextSpec & 0xfc0) >> 6;
        // A run is drawn when the next glyph's color differs or the line ends. On the last glyph
        // nextSpec is 0, so the color switches to palette entry 0 afterwards.
        if (nextColor != color || i == lineEnd - 1) {
          font.drawChars(lineBuffer, 0, n, g, x + runOffset, y, 0);
          colorChanged = true;
          
          // Flush line buffer and change text color
          color = nextColor;
          font.setPrimaryColor(Prefs.palette[color]);
          n = 0;
        }
        
        // The icon is stored as id+1, so 0 means no icon.
        int iconId = spec & 0x3f;
        if (iconId > 0 && icons != null) {
          icons.drawTile(g, iconId - 1, x + lineOffset, y, 0, 0);
        }
        
        // This advance must match the half-unit widths used in layout, or the centre and right
        // offsets drift.
        if (c >= 0 && c <= 255) {
          lineOffset += halfCharWidth;
        } else {
          lineOffset += lineHeight;
        }
        
        // Next characters will be drawn at the new offset
        if (colorChanged) {
          colorChanged = false;
          runOffset = lineOffset;
        }
      }
      
      y += lineHeight + lineGap;
    }
    
    if (finished) {
      // Once every character is revealed, the delay is cleared so later paints show everything
      // without counting frames.
      scrollDelay = 0;
    }
  }
}

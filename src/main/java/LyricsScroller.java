import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All state is static, so a new scroller replaces the pages, titles and layout seen by every
 * caller.
 */
public final class LyricsScroller { // draw text pages to screen and scroll them with keys

    static TextLayout layout; // layout that wraps text into lines
    static String[] titles; // title for each page
    static String[][] lines; // wrapped lines for each page
    /**
     * scrollMax and scrollPos are fixed point with 8 fraction bits; the pixel offset is scrollPos
     * >> 8.
     */
    static int[] scrollMax; // max scroll value per page
    static int current; // page that is being shown on screen
    static int scrollPos; // the current scroll value
    static int background = -1, textColor, highlightColor = 0xff0000, shadowColor = 0x773c30; // colors, background -1 means no fill
    static Font font; // text font
    protected static Image arrows; // arrow images
    protected static int upArrowX, upArrowY, downArrowX, downArrowY; // arrow positions in image
    protected static int arrowWidth, arrowHeight; // arrow size

    public LyricsScroller( TextLayout setLayout, int pageCount ) {
        
        layout = setLayout; // set scroller layout
        lines = new String[ pageCount ][]; // setup wrapped lines for each page
        titles = new String[ pageCount ]; // setup titles for each page
    } // end lyric scroller init

    /**
     * Bit 0x1000 scrolls up, 0x8000 down, with up taking priority; returns true whenever either
     * bit is set, even at a limit.
     */
    public static boolean scrollByKey( int keyDown ) {
        
        // scroll up or down by key state bits

        if ( ( keyDown & 0x1000 ) != 0 ) { // if up key is pressed
            // Each call moves 1536, which is 6 pixels, clamped to 0..scrollMax[current].
            scrollPos = ( scrollPos -= 1536 ) > 0 ? scrollPos : 0; // scroll up
        }
        else if ( ( keyDown & 0x8000 ) != 0 ) { // if down key is pressed
            scrollPos = ( scrollPos += 1536 ) < scrollMax[ current ] ? scrollPos : scrollMax[ current ]; // or scroll down
        } else { return false; } // no key pressed

        return true; // key handled flag
    } // end method, scroll text

    private static void computeScrollRange( int page, int height ) { // compute how far the page can scroll for a screen height

        int fontH = font.getHeight(); // text line height
        // Height minus two arrow rows with 24 px margins, 15 px of gaps and the title line; height
        // 320, arrowHeight 10, fontH 16 gives 320 - (68 + 15 + 16) = 221.
        int areaHeight = height - ( ( ( 24 + arrowHeight ) << 1 ) + 15 + fontH ); // screen space for text
        if ( scrollMax == null || scrollMax.length != lines.length ) { // if not created yet for these pages
            scrollMax = new int[ lines.length ]; // make room for all pages
        }
        
        int lineCount = lines[ page ].length; // number of wrapped lines
        // Lines are fontH tall with 2 px between; 20 lines at 16 px in 221 px give 320 + 38 - 221
        // = 137 px, stored as 137 << 8 = 35072.
        scrollMax[ page ] = ( lineCount * fontH ) + ( ( lineCount - 1 ) * 2 ) - areaHeight; // text height beyond visible area
        if ( scrollMax[ page ] < 0 ) { // if text fits
            scrollMax[ page ] = 0; // dont scroll then
        }
        
        scrollMax[ page ] <<= 8; // fixed point with 8 fraction bits
    } // end method, calculate scrollMax

    private static void layoutPage( int page, Font setFont, int width, int height ) { // wrap the text of one page
        
        font = setFont; // set font

        lines[ page ] = layout.wrapText( font, width - 32, layout.texts[ page ] ); // wrap page text to width
        // The source text is nulled after wrapping, so layout.texts must be refilled before
        // relayout runs again.
        layout.texts[ page ] = null; // make room
        computeScrollRange( page, height ); // set scrollMax
    }

    public static void relayout( Font setFont, int width, int height ) { // wrap all pages

        for ( int i = lines.length - 1; i >= 0; i-- ) {
            layoutPage( i, setFont, width, height );
        }
        
        System.gc(); // free memory
    }

    public static void setArrows( Image arrowImage, int x1, int y1, int x2, int y2, int width, int height ) {
        
        // setup arrow image regions

        arrows = arrowImage; // image holding both arrows
        upArrowX = x1; // up arrow x in image
        upArrowY = y1; // up arrow y in image
        downArrowX = x2; // down arrow x in image
        downArrowY = y2; // down arrow y in image
        arrowWidth = width; // arrow width
        arrowHeight = height; // arrow height
    }

    public static void paint( Graphics g, int width, int height ) { // draw the current page

        int fontH = font.getHeight(); // text line height
        // Must match the area formula in computeScrollRange, or the arrows and the scroll limit
        // disagree.
        int areaHeight = height - ( ( ( 24 + arrowHeight ) << 1 ) + 15 + fontH ); // height of the text area
        
        if ( background != -1 ) { // fill background if a color is set
            g.setColor( background ); // set background color
            g.fillRect( 0, 0, width, height );
        }
        int x = 0; // x offset of text
        
        g.setFont( font );
        if ( titles[ current ] != null ) {
            
            g.setColor( shadowColor ); // outline color
            
            // 4 points around the title make the outline
            
            g.drawString( titles[ current ], ( width >> 1 ) - 1, 24, Graphics.TOP | Graphics.HCENTER );
            g.drawString( titles[ current ], width >> 1, 23, Graphics.TOP | Graphics.HCENTER );
            g.drawString( titles[ current ], ( width >> 1 ) + 1, 24, Graphics.TOP | Graphics.HCENTER );
            g.drawString( titles[ current ], width >> 1, 25, Graphics.TOP | Graphics.HCENTER );

            g.setColor( highlightColor ); // then title itself on top
            g.drawString( titles[ current ], width >> 1, 24, Graphics.TOP | Graphics.HCENTER );
        }
        
        g.setColor( textColor ); // text color
        int y = 24;

        // The up arrow sits just below the title, at 24 + fontH + 5.
        y += fontH + 5; // below the title
        if ( scrollPos > 0 ) { // if can scroll up
            g.drawRegion( arrows, upArrowX, upArrowY, arrowWidth, arrowHeight, Sprite.TRANS_NONE, ( width - arrowWidth ) >> 1, y, Graphics.TOP | Graphics.LEFT );
        }
        
        int textTop = y + ( arrowHeight + 5 ); // top of the text area
        int textBottom = textTop + areaHeight; // bottom of the text area
        
        if ( scrollPos < scrollMax[ current ] ) { // if can scroll down
            g.drawRegion( arrows, downArrowX, downArrowY, arrowWidth, arrowHeight, Sprite.TRANS_NONE, ( width - arrowWidth ) >> 1, textBottom + 5, Graphics.TOP | Graphics.LEFT );
        }
        // The 16 px margins on each side match the wrap width of width - 32 used in layoutPage.
        g.setClip( x + 16, textTop, width - 32, textBottom - textTop ); // clip to text area
        
        y = textTop - ( scrollPos >> 8 );

        // Stops at the first line starting below the area; lines wholly above it are skipped by
        // the check below.
        for ( int i = 0; i < lines[ current ].length && y < textBottom; y += fontH + 2, i++ ) { // draw lines until below text area
            
            if ( y + fontH < textTop ) { // if line is above text area
                continue; // skip it
            }
            
            String line = lines[ current ][ i ]; // get line of current page
            // Lines beginning with %C% are centered, with the marker removed before drawing.
            if ( line.indexOf( "%C%" ) == 0 ) { // if line is marked centered
                g.drawString( line.substring( "%C%".length() ), ( width >> 1 ), y, Graphics.TOP | Graphics.HCENTER ); // draw centered
            }
            else { // normal line
                g.drawString( line, x + 16, y, Graphics.TOP | Graphics.LEFT ); // draw left aligned
            }
        }

        // Restores the full clip so later drawing on this Graphics is not cut to the text box.
        g.setClip( 0, 0, width, height ); // restore full clip
    }

    // lyric scroller end
}

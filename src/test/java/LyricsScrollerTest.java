/*
 * Tests LyricsScroller on the emulator's device alone, with no running game: the step and clamping
 * of scrollByKey, how scrollMax follows line count and screen height, and centred drawing.
 * Scroller state is static, so each test sets scrollMax, current and scrollPos itself or rebuilds
 * pages through the pages helper.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class LyricsScrollerTest {

    @BeforeClass
    public static void device() { Phone.device(); }

    static void pages( String... texts ) { // lay pages out on a 176 x 320 screen with 10 px arrows
        TextLayout layout = new TextLayout();
        layout.texts = texts;
        new LyricsScroller( layout, texts.length );
        // No arrow image, only 10 px sizes.
        LyricsScroller.setArrows( null, 0, 0, 0, 10, 10, 10 );
        LyricsScroller.relayout( Font.getDefaultFont(), 176, 320 );
    }

    @Test
    public void scrollByKeyMovesByStepsWithinItsRange() {
        LyricsScroller.scrollMax = new int[]{ 4000 };
        LyricsScroller.current = LyricsScroller.scrollPos = 0;
        assertFalse( LyricsScroller.scrollByKey( 0 ) );
        assertTrue( LyricsScroller.scrollByKey( 0x8000 ) );
        // One tick moves 1536, that is 6 << 8, the same fixed-point scale that scrollMax uses
        // below.
        assertEquals( 1536, LyricsScroller.scrollPos );
        LyricsScroller.scrollByKey( 0x8000 );
        LyricsScroller.scrollByKey( 0x8000 );
        assertEquals( 4000, LyricsScroller.scrollPos ); // clamped at scrollMax
        assertTrue( LyricsScroller.scrollByKey( 0x9000 ) ); // up wins over down
        assertEquals( 4000 - 1536, LyricsScroller.scrollPos );
        LyricsScroller.scrollByKey( 0x1000 );
        assertTrue( LyricsScroller.scrollByKey( 0x1000 ) ); // true at the limit too
        assertEquals( 0, LyricsScroller.scrollPos ); // clamped at 0
    }

    @Test
    public void scrollRangeComesFromLineCountAndScreenHeight() {
        pages( "line" );
        pages( "line\n".repeat( 19 ) + "line", "line" ); // a second scroller with more pages
        int fontH = Font.getDefaultFont().getHeight();
        // Twenty lines of fontH with 2 px between each pair, less 320 minus 68 + 15 + fontH,
        // shifted left by 8.
        assertEquals( ( 20 * fontH + 19 * 2 - ( 320 - ( 68 + 15 + fontH ) ) ) << 8, LyricsScroller.scrollMax[ 0 ] );
        assertEquals( 0, LyricsScroller.scrollMax[ 1 ] ); // a page that fits does not scroll
    }

    @Test
    public void centredLineIsDrawnCentredWithoutItsMarker() {
        pages( "%C%centred" );
        LyricsScroller.current = LyricsScroller.scrollPos = 0;
        Image screen = Image.createImage( 176, 320 );
        LyricsScroller.background = 0xffffff;
        LyricsScroller.paint( screen.getGraphics(), 176, 320 );
        int[] pixels = new int[ 176 * 320 ];
        screen.getRGB( pixels, 0, 176, 0, 0, 176, 320 );
        // Collects the leftmost and rightmost columns holding any non-white pixel; i % 176 is the
        // column.
        int left = 176, right = -1; // ink's extent
        for ( int i = 0; i < pixels.length; i++ ) {
            if ( ( pixels[ i ] & 0xffffff ) != 0xffffff ) { left = Math.min( left, i % 176 ); right = Math.max( right, i % 176 ); }
        }
        // The ink's midpoint must lie within 2 px of 88, half the 176 px width.
        assertEquals( 88, ( left + right + 1 ) / 2, 2 );
        assertTrue( right - left < Font.getDefaultFont().stringWidth( "centred" ) ); // no marker drawn
    }
}

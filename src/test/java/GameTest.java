/*
 * Runs the whole game against a loopback server serving a two-page lyric, then checks what a
 * player sees and hears: titles and wrapped lines, the red title, held-key scrolling with its
 * clamp, page turns, drum channels, the pound-key sound toggle, and pause and resume. All tests
 * share the one game started before them, so each waits for the state it needs rather than
 * assuming a fresh start.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game's jobs, with lyrics served as the game server would. */
public class GameTest {

    /**
     * Twenty words a line, repeated twice, so page 0 holds two paragraphs, each wider than the
     * screen, with a single newline between them that does not split a page.
     */
    static final String LONG = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen seventeen eighteen nineteen twenty\n".repeat( 2 );

    @BeforeClass
    public static void start() throws Exception {
        // The blank line after LONG splits the text into two pages; each page's first line becomes
        // its title and the rest its text.
        Phone.start( "Long page\n" + LONG + "\nShort page\n%C%centred\n" );
        // Pages exist only after the download thread has ended and the game loop has built them on
        // a later tick.
        Phone.waitFor( () -> Phone.canvas.loaded );
    }

    @Test
    public void showsTheServedLyricsAsTitledPagesOfWrappedLines() throws Exception {
        assertArrayEquals( new String[]{ "Long page", "Short page" }, LyricsScroller.titles );
        assertTrue( LyricsScroller.lines[ 0 ].length > 8 ); // two paragraphs wrapped to many lines
        // Wrapping breaks only at spaces and newlines, so joining the lines with single spaces
        // gives back both source lines as one.
        assertEquals( LONG.trim().replace( '\n', ' ' ), String.join( " ", LyricsScroller.lines[ 0 ] ) );
        assertArrayEquals( new String[]{ "%C%centred" }, LyricsScroller.lines[ 1 ] );
        Image screen = Image.createImage( Phone.canvas.getWidth(), Phone.canvas.getHeight() );
        Phone.canvas.paint( screen.getGraphics() );
        int[] row = new int[ screen.getWidth() * 20 ];
        // A 20 px band starting 24 px down, where the title of the current page is looked for.
        screen.getRGB( row, 0, screen.getWidth(), 0, 24, screen.getWidth(), 20 ); // the title's band
        assertTrue( java.util.Arrays.stream( row ).anyMatch( pixel -> ( pixel & 0xffffff ) == 0xff0000 ) ); // title drawn in red
    }

    @Test
    public void readingScrollsALongPageAndTurnsPages() throws Exception {
        int down = Phone.canvas.getKeyCode( Canvas.DOWN ), up = Phone.canvas.getKeyCode( Canvas.UP );
        Phone.canvas.keyPressed( down ); // held
        // While down is held, the game loop steps scrollPos once per 50 ms tick until it reaches
        // this page's scrollMax.
        Phone.waitFor( () -> LyricsScroller.scrollPos == LyricsScroller.scrollMax[ 0 ] );
        assertTrue( LyricsScroller.scrollMax[ 0 ] > 0 );
        // Four more ticks with the key still held, to show the position does not pass the end.
        Thread.sleep( 200 );
        assertEquals( LyricsScroller.scrollMax[ 0 ], LyricsScroller.scrollPos ); // stops at the end
        Phone.canvas.keyReleased( down );
        Phone.canvas.keyPressed( up );
        Phone.waitFor( () -> LyricsScroller.scrollPos == 0 );
        Phone.canvas.keyReleased( up );
        // keyPressed turns the page on the calling thread at once, so current can be checked
        // without waiting.
        Phone.canvas.keyPressed( Phone.canvas.getKeyCode( Canvas.RIGHT ) );
        assertEquals( 1, LyricsScroller.current );
        Phone.canvas.keyPressed( Phone.canvas.getKeyCode( Canvas.LEFT ) );
        assertEquals( 0, LyricsScroller.current );
    }

    /**
     * Scans from channel 3 down, so it returns the highest channel that holds the sound.
     */
    static int channelOf( int sound ) { // channel holding a sound, or -1
        for ( int c = 3; c >= 0; c-- ) { if ( Phone.canvas.sound.channelPlayers[ c ] == sound ) { return c; } }
        return -1;
    }

    static int state( int sound ) { return Phone.canvas.sound.players[ sound ].getState(); }

    @Test
    public void drumsPlayOnFreeChannelsAndPoundTurnsSoundOffAndOn() throws Exception {
        Phone.waitFor( () -> state( 0 ) == Player.STARTED ); // the music plays from the start
        Phone.canvas.keyPressed( Phone.canvas.getKeyCode( Canvas.FIRE ) );
        // Channel 0 is fixed for the looping music, so the don drum must land on channel 1 or
        // above.
        Phone.waitFor( () -> state( 1 ) == Player.STARTED && channelOf( 1 ) >= 1 );
        Phone.canvas.keyPressed( Canvas.KEY_STAR );
        Phone.waitFor( () -> state( 2 ) == Player.STARTED && channelOf( 2 ) >= 1 );
        Phone.canvas.keyPressed( Canvas.KEY_POUND );
        // The first pound press disables sound and the music falls back to PREFETCHED; the second
        // enables it again.
        Phone.waitFor( () -> state( 0 ) == Player.PREFETCHED );
        Phone.canvas.keyPressed( Canvas.KEY_POUND );
        Phone.waitFor( () -> state( 0 ) == Player.STARTED ); // the looping music comes back
    }

    @Test
    public void pauseStopsEveryPlayerAndResumeStartsTheMusic() throws Exception {
        Phone.waitFor( () -> state( 0 ) == Player.STARTED );
        Phone.canvas.keyPressed( Phone.canvas.getKeyCode( Canvas.FIRE ) );
        Phone.waitFor( () -> state( 1 ) == Player.STARTED );
        Phone.midlet.pauseApp();
        for ( int i = 0; i < 3; i++ ) { assertNotEquals( Player.STARTED, state( i ) ); } // stopped before pauseApp returned
        Phone.midlet.startApp();
        Phone.waitFor( () -> state( 0 ) == Player.STARTED );
    }
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener { // screen, keys and game thread

    volatile boolean exiting; // set on exit, ends the canvas and sound threads
    private Taiko midlet; // MIDlet to destroy on exit
    private ResourceDownloader downloader; // fetches the lyrics
    SoundCommandQueue sound; // music and drums
    private int keyState; // 0x1000 while up is held, 0x8000 while down is held
    boolean loaded; // lyrics pages are made

    public GameCanvas( Taiko midlet ) {

        this.midlet = midlet; // remember MIDlet
        addCommand( new Command( "Exit", Command.EXIT, 1 ) ); // exit softkey
        setCommandListener( this );

        sound = new SoundCommandQueue(); // starts the sound command thread
        sound.canvas = this; // thread ends when canvas exits
        // music on channel 0 loops forever at the lowest priority; don and ka play once on free channels
        sound.initSettings( new String[]{ "/music.wav", "/don.wav", "/ka.wav" }, new int[]{ 0, -1, -1 }, new int[]{ 0, 1, 1 }, new int[]{ 0, 1, 1 } );
        for ( int i = 0; i < 3; i++ ) {
            try { sound.createPlayer( i, "audio/x-wav", getClass().getResourceAsStream( sound.names[ i ] ) ); } // player from jar resource
            catch ( Exception e ) {} // sound missing, play skips it
        }
        sound.play( 0, false ); // start the music

        downloader = new ResourceDownloader( midlet.getAppProperty( "Lyrics-URL" ), -1 ); // length from server
        downloader.start(); // fetch lyrics
        new Thread( this ).start(); // game thread
    }

    public void run() { // game loop until exit

        while ( !exiting ) {
            if ( !loaded && !downloader.isAlive() ) { // download has ended
                makePages();
            }
            if ( loaded && LyricsScroller.scrollByKey( keyState ) ) { // scrolled by held key
                repaint();
            }
            try { Thread.sleep( 50 ); } // one tick
            catch ( Exception e ) {}
        }
    }

    private void makePages() { // turn downloaded text or error code into scroller pages

        byte[] data = downloader.getData(); // lyrics bytes or one-byte error code
        String[] pages; // title line then text, per page
        if ( data.length > 1 ) { // got lyrics
            pages = new String( data, java.nio.charset.StandardCharsets.UTF_8 ).trim().split( "\n[ \t\r]*\n" ); // pages are split at blank lines
        }
        else { pages = new String[]{ "Error\n" + data[ 0 ] }; } // show the error code

        TextLayout layout = new TextLayout();
        layout.texts = new String[ pages.length ];
        new LyricsScroller( layout, pages.length );
        for ( int i = 0; i < pages.length; i++ ) {
            int newline = pages[ i ].indexOf( '\n' ); // end of title line
            LyricsScroller.titles[ i ] = newline < 0 ? pages[ i ] : pages[ i ].substring( 0, newline ); // first line is the title
            layout.texts[ i ] = newline < 0 ? "" : pages[ i ].substring( newline + 1 ); // rest is the text
        }

        try {
            Image arrows = Image.createImage( "/arrows.png" ); // up arrow above down arrow
            LyricsScroller.setArrows( arrows, 0, 0, 0, arrows.getHeight() >> 1, arrows.getWidth(), arrows.getHeight() >> 1 );
        }
        catch ( Exception e ) {} // no arrows
        LyricsScroller.background = 0xffffff; // clear screen on paint
        LyricsScroller.relayout( Font.getDefaultFont(), getWidth(), getHeight() ); // wrap pages to screen
        loaded = true;
        repaint();
    }

    protected void paint( Graphics g ) { // draw page or blank screen

        if ( loaded ) { LyricsScroller.paint( g, getWidth(), getHeight() ); } // current page
        else {
            g.setColor( 0xffffff );
            g.fillRect( 0, 0, getWidth(), getHeight() ); // cleared screen while loading
        }
    }

    protected void keyPressed( int keyCode ) { // key handling

        int action = getGameAction( keyCode ); // phone key to game action
        if ( keyCode == KEY_STAR ) { sound.play( 2, true ); } // ka drum
        else if ( keyCode == KEY_POUND ) { // sound on or off
            if ( sound.enabled ) { sound.disable(); }
            else { sound.enable(); }
        }
        else if ( action == FIRE ) { sound.play( 1, true ); } // don drum
        else if ( action == UP ) { keyState |= 0x1000; } // start scrolling up
        else if ( action == DOWN ) { keyState |= 0x8000; } // start scrolling down
        else if ( loaded && ( action == LEFT && LyricsScroller.current > 0 || action == RIGHT && LyricsScroller.current < LyricsScroller.titles.length - 1 ) ) {
            LyricsScroller.current += action == LEFT ? -1 : 1; // previous or next page
            LyricsScroller.scrollPos = 0; // new page from its top
            repaint();
        }
    }

    protected void keyReleased( int keyCode ) { // stop scrolling

        int action = getGameAction( keyCode );
        if ( action == UP ) { keyState &= ~0x1000; }
        else if ( action == DOWN ) { keyState &= ~0x8000; }
    }

    protected void showNotify() { // screen shown or game resumed
        downloader.setActive( true ); // resume download
        sound.unsuspend(); // resume looping music
    }

    protected void hideNotify() { // screen hidden or game paused
        downloader.setActive( false ); // hold download
        sound.suspend(); // stop sound at once
    }

    public void commandAction( Command c, Displayable d ) { // Exit command
        sound.stopAll(); // silence
        exiting = true; // end threads
        midlet.notifyDestroyed(); // leave the game
    }

    // game canvas end
}

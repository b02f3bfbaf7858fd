import static org.junit.Assert.*;

import org.junit.Test;

/** A failed download: nothing listens at the lyrics address. */
public class NoServerTest {

    @Test
    public void showsTheNetworkErrorPage() throws Exception {
        Phone.start( null );
        Phone.waitFor( () -> Phone.canvas.loaded );
        assertArrayEquals( new String[]{ "Error" }, LyricsScroller.titles );
        assertArrayEquals( new String[]{ "-17" }, LyricsScroller.lines[ 0 ] );
    }
}

/*
 * Tests ResourceDownloader against loopback HTTP servers that count requests: a given or
 * server-sent length, a response with no Content-Length, a failing server, and a downloader
 * started while inactive. Failures come back from getData as one negative byte, the form the game
 * shows on its error page.
 */
import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;

public class ResourceDownloaderTest {

    final AtomicInteger requests = new AtomicInteger(); // requests the server got

    String serve( HttpHandler handler ) throws Exception { // counts the requests
        return Phone.serve( exchange -> { requests.incrementAndGet(); handler.handle( exchange ); } );
    }

    static byte[] download( ResourceDownloader downloader ) throws InterruptedException {
        downloader.start();
        // Waits at most 10 s, and getData is read even if the thread is still running.
        downloader.join( 10000 );
        return downloader.getData();
    }

    @Test
    public void readsTheGivenLengthOrTheServersLength() throws Exception {
        String url = serve( Phone.send( "hello world", true ) );
        // A length of 5 stops after five bytes; -1 takes the length the server sends.
        assertEquals( "hello", new String( download( new ResourceDownloader( url, 5 ) ) ) );
        assertEquals( "hello world", new String( download( new ResourceDownloader( url, -1 ) ) ) );
    }

    @Test
    public void noLengthFromTheServerGivesMinus19AtOnce() throws Exception {
        assertArrayEquals( new byte[]{ -19 }, download( new ResourceDownloader( serve( Phone.send( "hello world", false ) ), -1 ) ) );
        assertEquals( 1, requests.get() );
    }

    @Test
    public void failedRequestGivesMinus17AfterThreeTries() throws Exception {
        assertArrayEquals( new byte[]{ -17 }, download( new ResourceDownloader( serve( exchange -> { exchange.sendResponseHeaders( 503, -1 ); exchange.close(); } ), -1 ) ) );
        // The 503 is asked again, three requests in all, before giving -17.
        assertEquals( 3, requests.get() );
    }

    @Test
    public void inactiveDownloaderWaitsWithoutEnding() throws Exception {
        ResourceDownloader downloader = new ResourceDownloader( serve( Phone.send( "hello world", true ) ), -1 );
        downloader.setActive( false );
        downloader.start();
        // Half a second inactive: the thread must stay alive without making a request, until
        // setActive(true) lets it finish.
        Thread.sleep( 500 );
        assertTrue( downloader.isAlive() );
        assertEquals( 0, requests.get() );
        downloader.setActive( true );
        downloader.join( 10000 );
        assertEquals( "hello world", new String( downloader.getData() ) );
    }
}

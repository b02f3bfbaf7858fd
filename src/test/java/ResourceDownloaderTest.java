import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class ResourceDownloaderTest {

    final AtomicInteger requests = new AtomicInteger(); // requests the server got

    String serve( HttpHandler handler ) throws Exception { // a server of the test's on loopback
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/", exchange -> { requests.incrementAndGet(); handler.handle( exchange ); } );
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
    }

    static HttpHandler send( long length ) { // "hello world", with that Content-Length (0: none)
        return exchange -> { exchange.sendResponseHeaders( 200, length ); exchange.getResponseBody().write( "hello world".getBytes() ); exchange.close(); };
    }

    static byte[] download( ResourceDownloader downloader ) throws InterruptedException {
        downloader.start();
        downloader.join( 10000 );
        return downloader.getData();
    }

    @Test
    public void readsTheGivenLengthOrTheServersLength() throws Exception {
        String url = serve( send( 11 ) );
        assertEquals( "hello", new String( download( new ResourceDownloader( url, 5 ) ) ) );
        assertEquals( "hello world", new String( download( new ResourceDownloader( url, -1 ) ) ) );
    }

    @Test
    public void noLengthFromTheServerGivesMinus19AtOnce() throws Exception {
        assertArrayEquals( new byte[]{ -19 }, download( new ResourceDownloader( serve( send( 0 ) ), -1 ) ) );
        assertEquals( 1, requests.get() );
    }

    @Test
    public void failedRequestGivesMinus17AfterThreeTries() throws Exception {
        assertArrayEquals( new byte[]{ -17 }, download( new ResourceDownloader( serve( exchange -> { exchange.sendResponseHeaders( 503, -1 ); exchange.close(); } ), -1 ) ) );
        assertEquals( 3, requests.get() );
    }

    @Test
    public void inactiveDownloaderWaitsWithoutEnding() throws Exception {
        ResourceDownloader downloader = new ResourceDownloader( serve( send( 11 ) ), -1 );
        downloader.setActive( false );
        downloader.start();
        Thread.sleep( 500 );
        assertTrue( downloader.isAlive() );
        assertEquals( 0, requests.get() );
        downloader.setActive( true );
        downloader.join( 10000 );
        assertEquals( "hello world", new String( downloader.getData() ) );
    }
}

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in this JVM as the phone does; one game a test class (surefire forks each class). */
final class Phone {

    static Taiko midlet; // the running game
    static GameCanvas canvas; // its screen

    static String serve( HttpHandler handler ) throws Exception { // a server of the test's on loopback
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/", handler );
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/lyrics.txt";
    }

    static HttpHandler send( String text, boolean withLength ) { // answers with text, with or without Content-Length
        byte[] body = text.getBytes( StandardCharsets.UTF_8 );
        return exchange -> { exchange.sendResponseHeaders( 200, withLength ? body.length : 0 ); exchange.getResponseBody().write( body ); exchange.close(); };
    }

    static String nothingListening() throws Exception { // a free loopback port
        try ( ServerSocket free = new ServerSocket( 0, 1, InetAddress.getLoopbackAddress() ) ) { return "http://127.0.0.1:" + free.getLocalPort() + "/lyrics.txt"; }
    }

    /** The emulator's device alone, for Font and Image. */
    static void device() { Headless.main( new String[]{ "--rms", "memory" } ); }

    /** Lyrics served as the game server would; null: nothing listens at Lyrics-URL. */
    static void start( String lyrics ) throws Exception {
        File jad = File.createTempFile( "taiko", ".jad" );
        jad.deleteOnExit();
        try ( FileWriter out = new FileWriter( jad ) ) {
            out.write( "MIDlet-1: Taiko, , Taiko\nMIDlet-Name: Taiko\nMIDlet-Vendor: Taiko\nMIDlet-Version: 1.0.0\n"
                    + "MicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\nLyrics-URL: "
                    + ( lyrics == null ? nothingListening() : serve( send( lyrics, true ) ) ) + "\n" );
        }
        Headless.main( new String[]{ "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "Taiko" } );
        midlet = ( Taiko )MIDletBridge.getCurrentMIDlet();
        waitFor( () -> Display.getDisplay( midlet ).getCurrent() instanceof GameCanvas );
        canvas = ( GameCanvas )Display.getDisplay( midlet ).getCurrent();
    }

    static void waitFor( BooleanSupplier condition ) throws InterruptedException {
        for ( long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep( 1 ) ) {
            Assert.assertTrue( "waited 10 s", System.currentTimeMillis() < end );
        }
    }
}

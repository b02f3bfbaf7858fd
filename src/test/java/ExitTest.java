/*
 * Checks that Exit stops the game: it starts the game on a one-page lyric, sends Exit to the
 * canvas, then waits until neither thread loop is running and the emulator no longer holds the
 * game as its MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    /**
     * Looks for a run frame of that class anywhere in any live thread's stack, so the loop still
     * counts while it is inside a nested call.
     */
    static boolean running( String className ) { // a thread runs className.run
        return Thread.getAllStackTraces().values().stream().anyMatch( stack -> java.util.Arrays.stream( stack )
                .anyMatch( frame -> frame.getClassName().equals( className ) && frame.getMethodName().equals( "run" ) ) );
    }

    @Test
    public void exitEndsTheSoundThreadAndTheMidlet() throws Exception {
        Phone.start( "Page\ntext" );
        assertTrue( running( "SoundCommandQueue" ) );
        Phone.canvas.commandAction( new Command( "Exit", Command.EXIT, 1 ), Phone.canvas );
        Phone.waitFor( () -> !running( "SoundCommandQueue" ) && !running( "GameCanvas" ) );
        assertNotSame( Phone.midlet, MIDletBridge.getCurrentMIDlet() ); // destroyed
    }
}

/*
 * Tests that SoundCommandQueue runs play and stop on its own thread in the order given, while
 * suspend, unsuspend and stopAll act before returning. Each test builds a one-sound queue fixed on
 * channel 0 through the sounds helper.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundCommandQueueTest {

    @Test
    public void queuedCommandsRunInOrderOnItsThread() throws Exception {
        SoundCommandQueue q = SoundManagerTest.sounds( new SoundCommandQueue(), new int[]{ 0 }, new int[]{ 0 }, new int[]{ 0 } );
        q.play( 0, false );
        q.stopAndForget( 0 );
        // Channel 0 recording sound 0 shows the play ran; the state check after shows the stop ran
        // later.
        Phone.waitFor( () -> q.queueCount == -1 && q.channelPlayers[ 0 ] == 0 );
        assertEquals( Player.PREFETCHED, q.players[ 0 ].getState() ); // stopped after it was played
        assertFalse( q.loopingFlags[ 0 ] );
    }

    @Test
    public void suspendAndStopAllActBeforeTheyReturn() throws Exception {
        SoundCommandQueue q = SoundManagerTest.sounds( new SoundCommandQueue(), new int[]{ 0 }, new int[]{ 0 }, new int[]{ 0 } );
        q.play( 0, false );
        Phone.waitFor( () -> q.players[ 0 ].getState() == Player.STARTED );
        q.suspend();
        // Read with no wait, so suspend must have stopped the player before it returned.
        assertEquals( Player.PREFETCHED, q.players[ 0 ].getState() );
        q.unsuspend();
        Phone.waitFor( () -> q.players[ 0 ].getState() == Player.STARTED );
        q.stopAll();
        assertEquals( Player.PREFETCHED, q.players[ 0 ].getState() );
    }
}

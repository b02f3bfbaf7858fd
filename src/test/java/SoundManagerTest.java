/*
 * Tests SoundManager without the game: the argument checks in initSettings, how play picks among
 * four channels by priority, which ways of stopping keep a looping sound so enable restarts it,
 * and release. The sounds helper builds a manager whose players come from the game's own WAVs, so
 * player states follow real clip lengths.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundManagerTest {

    /** Sounds 0..n-1 from the game's WAVs: the 3 s music, or the short don where loopCounts says one play. */
    static <T extends SoundManager> T sounds( T manager, int[] channels, int[] priorities, int[] loopCounts ) throws Exception {
        int n = priorities.length;
        manager.initSettings( new String[ n ], channels, priorities, loopCounts );
        for ( int i = 0; i < n; i++ ) {
            // Loop count 1 picks the short don; any other count, or null loopCounts, gets the
            // longer music, so it stays STARTED through the checks.
            manager.createPlayer( i, "audio/x-wav", SoundManagerTest.class.getResourceAsStream( loopCounts != null && loopCounts[ i ] == 1 ? "/don.wav" : "/music.wav" ) );
        }
        return manager;
    }

    static void assertThrowsOnInit( String[] names, int[] channels, int[] priorities ) {
        assertThrows( IllegalArgumentException.class, () -> new SoundManager().initSettings( names, channels, priorities, null ) );
    }

    @Test
    public void initSettingsChecksItsArrays() {
        assertThrowsOnInit( new String[ 2 ], new int[ 1 ], null );
        assertThrowsOnInit( new String[ 2 ], null, new int[ 3 ] );
        // Four sounds fixed on channels 0 to 3 take all four, leaving none for the sound that asks
        // for any free channel.
        assertThrowsOnInit( new String[ 5 ], new int[]{ 0, 1, 2, 3, -1 }, null ); // no channel left for the -1 sound
        String[] names = { "a", "b", "c" };
        // Channels 4 and -2 lie outside 0..3 and -1; initSettings does not throw but nulls those
        // sounds' names, while sound c on -1 keeps its name.
        new SoundManager().initSettings( names, new int[]{ 4, -2, -1 }, null, null );
        assertArrayEquals( new String[]{ null, null, "c" }, names );
    }

    @Test
    public void playPicksTheSameFreeOrLowestPriorityChannel() throws Exception {
        // No fixed channels; priorities 1, 0, 1, 1, 2, 0 make sound 1 the lowest of the first
        // four, and sound 5 lower than all of 0, 4, 2 and 3 once sound 4 has taken over.
        SoundManager m = sounds( new SoundManager(), null, new int[]{ 1, 0, 1, 1, 2, 0 }, null );
        for ( int i = 0; i < 4; i++ ) { m.play( i, false ); } // free channels, lowest first
        m.play( 0, true ); // the channel that holds it
        assertArrayEquals( new int[]{ 0, 1, 2, 3 }, m.channelPlayers );
        m.play( 4, false ); // all busy: the lowest priority, sound 1, gives way
        assertArrayEquals( new int[]{ 0, 4, 2, 3 }, m.channelPlayers );
        // The sound that gives way is stopped, not just taken off its channel.
        assertEquals( Player.PREFETCHED, m.players[ 1 ].getState() );
        m.play( 5, false ); // lower than every playing sound: dropped
        assertArrayEquals( new int[]{ 0, 4, 2, 3 }, m.channelPlayers );
        assertEquals( Player.PREFETCHED, m.players[ 5 ].getState() );
        m.stop( 2 );
        m.play( 5, false ); // a stopped channel is free
        assertArrayEquals( new int[]{ 0, 4, 5, 3 }, m.channelPlayers );
        assertEquals( Player.STARTED, m.players[ 5 ].getState() );
        m.priorities = null; // without priorities a new sound takes the lowest busy channel
        m.play( 1, false );
        assertArrayEquals( new int[]{ 1, 4, 5, 3 }, m.channelPlayers );
    }

    @Test
    public void disableAndStop2KeepTheLoopWhileStopAllResetAndStopAndForgetClearIt() throws Exception {
        // Sound 0 loops forever on fixed channel 0 and sound 1 plays once on any channel, as the
        // game's music and drums do.
        SoundManager m = sounds( new SoundManager(), new int[]{ 0, -1 }, new int[]{ 0, 1 }, new int[]{ 0, 1 } );
        m.play( 0, false );
        m.disable();
        assertEquals( Player.PREFETCHED, m.players[ 0 ].getState() );
        m.enable();
        assertEquals( Player.STARTED, m.players[ 0 ].getState() ); // the looping music restarts
        // Like disable, stop keeps the loop flag, so the next enable starts the music again.
        m.stop( 0 );
        m.stop( 7 ); // out of range: ignored
        m.stop( -1 );
        assertEquals( Player.PREFETCHED, m.players[ 0 ].getState() );
        m.enable();
        assertEquals( Player.STARTED, m.players[ 0 ].getState() );
        // Each pass starts the music, clears it one of three ways, then shows enable leaves it
        // stopped because its loop flag is gone.
        for ( int way = 0; way < 3; way++ ) {
            m.play( 0, false );
            if ( way == 0 ) { m.stopAll(); } else if ( way == 1 ) { m.reset(); } else { m.stopAndForget( 0 ); }
            assertFalse( m.loopingFlags[ 0 ] );
            m.enable();
            assertEquals( Player.PREFETCHED, m.players[ 0 ].getState() ); // forgotten
        }
    }

    @Test
    public void releaseFreesThePlayerAndItsChannel() throws Exception {
        // Both sounds ask for any free channel, so the channel release frees can be taken again.
        SoundManager m = sounds( new SoundManager(), new int[]{ -1, -1 }, new int[]{ 0, 1 }, new int[]{ 0, 1 } );
        m.play( 0, false );
        assertFalse( m.isReleased( 0 ) );
        m.release( 0 );
        assertTrue( m.isReleased( 0 ) );
        m.play( 1, false ); // takes the freed channel
        // Sound 1 lands on channel 0, the channel sound 0 held before its release.
        assertArrayEquals( new int[]{ 1, -1, -1, -1 }, m.channelPlayers );
    }
}

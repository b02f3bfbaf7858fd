// Stand-in for the phone's sound (MMAPI): its players keep MMAPI's states by the clock and make no sound.
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class Manager { // makes players for the phone's sounds

    public static Player createPlayer( InputStream stream, String type ) throws IOException { // reads the whole WAV

        try {
            AudioInputStream audio = AudioSystem.getAudioInputStream( new ByteArrayInputStream( stream.readAllBytes() ) ); // header gives the length
            return new ClockPlayer( ( long )( audio.getFrameLength() * 1000000L / audio.getFormat().getFrameRate() ) );
        }
        catch ( javax.sound.sampled.UnsupportedAudioFileException e ) { throw new IOException( e ); }
    }

    private static final class ClockPlayer implements Player { // STARTED from start until stop or until its plays run out

        private final long length; // one play in microseconds
        private long mediaTime; // where the next start begins
        private long startedAt = -1; // clock at start in ms, -1 when not started
        private int loops = 1; // plays, -1 forever
        private boolean closed;

        ClockPlayer( long length ) { this.length = length; }

        public synchronized int getState() {
            if ( startedAt >= 0 && loops != -1 && ( System.currentTimeMillis() - startedAt ) * 1000 + mediaTime >= length * loops ) { // plays ran out
                startedAt = -1;
                mediaTime = 0; // next start from the beginning
            }
            return closed ? CLOSED : startedAt >= 0 ? STARTED : PREFETCHED;
        }

        public synchronized void start() { if ( getState() == PREFETCHED ) { startedAt = System.currentTimeMillis(); } }

        public synchronized void stop() {
            if ( getState() == STARTED ) {
                mediaTime = ( mediaTime + ( System.currentTimeMillis() - startedAt ) * 1000 ) % length; // stopped here
                startedAt = -1;
            }
        }

        public synchronized long setMediaTime( long now ) { return mediaTime = now; }

        public synchronized void setLoopCount( int count ) { loops = count; }

        public synchronized void close() { closed = true; }
    }
}

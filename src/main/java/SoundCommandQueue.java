/**
 * Callers queue commands that the background thread runs in order; suspend and stopAll skip the
 * queue and act at once on the caller's thread.
 */
public class SoundCommandQueue extends SoundManager implements Runnable { // setup a sound playing manager to get commands from a command queue

    GameCanvas canvas; // canvas for later use
    /**
     * Each entry packs the opcode in bits 0-7, the sound ID in bits 8-15 and the restart flag in
     * bits 16-23; play(5, true) stores 5 << 8 | 65536 = 66816.
     */
    int[] commandQueue = new int[ 128 ]; // pending sound commands
    /**
     * Holds -1 when empty; the number of pending commands is queueCount + 1.
     */
    int queueCount; // index of last queued command
    
    static final int STOP_FORGET = 2; // macros for command types in numbers
    static final int DISABLE = 4;
    static final int SUSPEND = 5;
    static final int RESET = 7;
    static final int ENABLE = 3;
    static final int UNSUSPEND = 6;
    static final int STOP_ALL = 8;
    static final int STOP_INDIVIDUAL = 1;
    static final int PLAY = 0;

    public SoundCommandQueue() { this( true, true ); } // no parameters version

    /**
     * The command thread starts here, before canvas is set, and ends only once canvas is set and
     * exiting.
     */
    public SoundCommandQueue( boolean startEnabled, boolean noPlayersAtFirst ) { // second flag is not used

        super( startEnabled ); // set sound on or off for starting game
        queueCount = -1; // queue empty at beginning
        new Thread( this ).start(); // create new thread for processing commands
    }

    public void run() { // process command queue on different thread for sound manager
        
        while ( true ) {
            if ( canvas != null && canvas.exiting ) { // if canvas is shutting down
                return; // end this sound manager thread
            }

            synchronized ( this ) { // commands are queued from other threads
                int queueIndex; // queue index to iterate
                for ( queueIndex = 0; queueIndex <= queueCount; queueIndex++ ) { // run every queued command
                
                    int soundCommand = commandQueue[ queueIndex ]; // get this command

                    int soundID = ( soundCommand >> 8 ) & ( 255 ); // isolate sound id from command
                    // A nonzero restart flag becomes force in SoundManager.play, which rewinds the
                    // sound before playing.
                    int restart = ( soundCommand >> 16 ) & ( 255 ); // isolate restart flag from command
                    switch ( soundCommand & ( 255 ) ) { // get the type of command and perform
                        case PLAY -> super.play( soundID, restart != 0 ); // command opcode is play sound
                        case STOP_INDIVIDUAL -> super.stop( soundID ); // command opcode is stop for a sound
                        case STOP_FORGET -> super.stopAndForget( soundID ); // stop and clear loop flag
                        case ENABLE -> super.enable(); // sound enable
                        case DISABLE -> super.disable(); // sound disable
                        case SUSPEND -> super.suspend(); // pause sound
                        case RESET -> super.reset(); // stop all players and clear loop flags
                        case UNSUSPEND -> super.unsuspend(); // resume sound
                        case STOP_ALL -> super.stopAll(); // stop channel sounds and clear loop flags
                    }
                } // end for, do command
            
                // After the loop queueIndex is queueCount + 1, so draining every command returns
                // queueCount to -1.
                queueCount -= queueIndex; // subtract executed commands
            }
            
            Thread.yield(); // give time to other threads
        }
    }

    public final synchronized void reset() { // resets game sound state
        
        commandQueue[ queueCount + 1 ] = RESET; // queue command to reset game sound
        queueCount++; // advance queue end
    }

    /**
     * Stops sound before this call returns, not on the command thread's next pass.
     */
    public final void suspend() { // stop playing sounds during pause
        // runs at once instead of being queued
        
        try { super.suspend(); } // stop playing sound
        catch ( Exception e ) {}
    }

    public final synchronized void stop( int soundID ) {
        
        commandQueue[ queueCount + 1 ] = STOP_INDIVIDUAL | ( soundID << 8 );
        queueCount++;
    }

    /**
     * force sets bit 16 (65536), which the command thread turns back into the force argument.
     */
    public synchronized void play( int soundID, boolean force ) {
        // commands to play later in order
        
        commandQueue[ queueCount + 1 ] = PLAY | ( soundID << 8 ) | ( force ? 65536 : 0 ); // queue command to play sound
        queueCount++;
    }

    public final synchronized void unsuspend() {
        
        commandQueue[ queueCount + 1 ] = UNSUSPEND; // queue command to resume sound
        queueCount++; // advance queue end
    }

    /**
     * Runs immediately on the caller's thread, like suspend.
     */
    public final void stopAll() {
        try { super.stopAll(); } // stop all sounds playing
        catch ( Exception e ) {} // couldnt stop sounds
    }

    public final synchronized void stopAndForget( int soundID ) {
        
        commandQueue[ queueCount + 1 ] = STOP_FORGET | ( soundID << 8 ); // stop sound and clear its loop flag
        queueCount++;
    }

    public final synchronized void disable() {
        
        commandQueue[ queueCount + 1 ] = DISABLE;
        queueCount++;
    }

    public final synchronized void enable() {
        
        commandQueue[ queueCount + 1 ] = ENABLE;
        queueCount++;
    }

    // sound command queue end
}

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Four channels each hold at most one player index; a sound with a fixed channel uses only that
 * one, and -1 sounds share the channels nobody reserves. Loop flags mark forever-looping sounds so
 * enable and unsuspend can restart them.
 */
public class SoundManager { // opens up sounds on a device, makes players which are the functional sound playing objects

    protected int[] channels; // channel preferences for the sounds, can be null
    protected Player[] players; // sound player objects
    protected String[] names; // sound names
    
    protected int[] priorities; // which sounds can get played over
    protected int[] loopCounts; // how much each sound loops by player indexes
    protected boolean[] loopingFlags; // remember which sounds are looping for resuming
    protected int[] channelPlayers; // which player index is on a given channel (index) 0 - 3
    protected int[] channelReserved; // how many sounds reserve each channel
    protected boolean enabled; // if sound is on
    protected boolean suspended; // sound suspended if paused/hidden
    protected boolean loopEnabled; // loop counts were given

    public SoundManager( boolean startEnabled ) { // set sound on/off
        
        suspended = false; // starts unpaused
        loopEnabled = true; // looping on
        enabled = startEnabled; // sound is on if true
    }

    public SoundManager() { // sound on version

        suspended = false; // starts unpaused
        loopEnabled = true; // looping on
        enabled = true; // sound enabled
    }

    /**
     * All arrays are indexed by sound ID and must match sounds.length; channels, priorities and
     * loopCounts may be null. A channel outside -1..3 clears that sound's name. Throws if a -1
     * sound exists while every channel is reserved.
     */
    public final void initSettings( String[] sounds, int[] channels,
            int[] priorities, int[] loopCounts ) throws IllegalArgumentException { // store sound settings and setup channels

        this.names = sounds; // save names of sounds
        this.channels = channels; // sound channel preferences to set for this object

        this.priorities = priorities; // audio priorities
        this.loopCounts = loopCounts; // how many times each sound loops

        if ( ( ( channels != null ) && ( sounds.length != channels.length ) ) // if lengths dont match
                || ( ( priorities != null ) && ( sounds.length != priorities.length ) )
                || ( ( loopCounts != null ) && ( sounds.length != loopCounts.length ) ) ) {
            
            throw new IllegalArgumentException( "initSoundSettings: lengths of arrays do not match" ); // arrays arent same size
        }

        players = new Player[ sounds.length ]; // one player slot per sound

        loopingFlags = new boolean[ sounds.length ]; // looping state for each player is allocated
        
        // channelReserved is built only when channels are given; left null, every channel is open
        // to dynamic assignment.
        channelPlayers = new int[ 4 ]; // 4 channels each holding a player index or -1
        
        for ( int i = 3; i >= 0; i-- ) { // no sound player on any sound channel on start
            channelPlayers[ i ] = -1;
        }
        
        if ( loopCounts == null ) { // if this is not given
            loopEnabled = false; // sounds are not looping
        }
        
        boolean unallocated = false; // no sound without fixed channel
        boolean freeChannelExists = false; // no free channel available

        if ( channels != null ) { // if sound channels sent for certain sounds
            
            channelReserved = new int[ 4 ];
            for ( int i = 3; i >= 0; i-- ) { // initialize the reserved count for all sound channels
                channelReserved[ i ] = 0; // not reserved yet
            }

            for ( int i = channels.length - 1; i >= 0; i-- ) { // count channel reservations

                if ( channels[ i ] >= 0 && channels[ i ] < 4 ) { // fixed channel given
                    channelReserved[ channels[ i ] ]++; // reserve it
                }
                else if ( channels[ i ] == -1 ) { // sound should get a free channel
                    
                    unallocated = true; // dynamic assignment needed
                }
                else { // invalid channel
                    
                    names[ i ] = null; // remove this sound
                }
            }

            // end for, all reserved

            for ( int i = 3; i >= 0; i-- ) {
                
                if ( channelReserved[ i ] == 0 ) { // this channel is not reserved
                    
                    freeChannelExists = true;
                    break;
                }
            }

            if ( unallocated && !freeChannelExists ) // all channels reserved
            {
                throw new IllegalArgumentException( "initSoundSettings: dynamic assignment not possible" ); // channel allocation not going to happen
            }
        } // end if, channels given
    } // end method, setup the sounds

    public final void createPlayer( int soundID, String type, InputStream input ) // create the sound player object from input stream
            throws Exception {

        players[ soundID ] = Manager.createPlayer( input, type ); // stream converted to sound player

        if ( loopCounts != null ) // if loop values were sent
        {
            // A loop count of 0 means forever (-1 for Player), n > 1 plays n times, and 1 or a
            // negative value leaves the player default of one play.
            if ( loopCounts[ soundID ] == 0 ) // if this player loops forever
            {
                players[ soundID ].setLoopCount( -1 ); // yes loop
            }
            else if ( loopCounts[ soundID ] > 1 ) // if sound has a loop count
            {
                players[ soundID ].setLoopCount( loopCounts[ soundID ] ); // loops n times
            }
        }
    } // end method, create new player for index on input

    /**
     * force stops and rewinds the sound first; otherwise a sound already playing just keeps going.
     */
    public void play( int soundID, boolean force ) { // play that
        
        if ( suspended || players[ soundID ] == null ) { // if sound paused/player missing
            return; // dont play
        }

        int availableChannel = -1; // which channel new sound is playing
        if ( channels != null ) { // if channel preferences given
            availableChannel = channels[ soundID ]; // use fixed channel
        }
        
        // For a sound without a fixed channel, a channel already holding it wins, then a free or
        // stopped channel, then the lowest-priority playing one.
        if ( availableChannel == -1 ) { // no fixed channel, pick one
            
            int lowestPriorityChannel = -1; // busy channel with lowest priority sound
            int freeChannel = -1; // which free channel gets sound to play

            for ( int channelIndex = 3; channelIndex >= 0; channelIndex-- ) { // for each sound channel
                
                if ( ( channelReserved != null ) && ( channelReserved[ channelIndex ] != 0 ) ) { // if channel is reserved
                    continue; // check next channel
                }
                
                if ( channelPlayers[ channelIndex ] == soundID ) { // if sound already on this channel
                    
                    availableChannel = channelIndex; // set the channel that holds it
                    break;
                }

                if ( channelPlayers[ channelIndex ] == -1 ) // if no sound in this channel
                {
                    // The loop counts down, so among several free channels the lowest index is
                    // kept.
                    freeChannel = channelIndex; // this is a free playing channel
                }
                else if ( players[ channelPlayers[ channelIndex ] ].getState() == Player.STARTED ) // if this sound is playing
                {
                    if ( priorities == null ) { // no priorities given
                        // Without priorities every playing channel overwrites this, so the lowest
                        // index is taken.
                        lowestPriorityChannel = channelIndex; // take this channel
                    }
                    else if ( lowestPriorityChannel == -1 ) // if this is first found sound playing
                    {
                        lowestPriorityChannel = channelIndex; // remember this channel
                    }
                    else if ( priorities[ channelPlayers[ channelIndex ] ] < priorities[ channelPlayers[ lowestPriorityChannel ] ] ) // if this sound playing on lower priority
                    {
                        lowestPriorityChannel = channelIndex; // remember this channel instead
                    }
                } // end else if sound playing
                else // sound not playing in this channel
                {
                    freeChannel = channelIndex; // channel can be used
                }
            } // end for, search channels

            if ( availableChannel == -1 ) // if didnt find same sound in channel
            {
                availableChannel = freeChannel != -1 ? freeChannel : lowestPriorityChannel; // prefer a free channel
            }
        }

        int oldChannelSound = channelPlayers[ availableChannel ]; // the sound currently on the channel
        try {
            // The new sound takes a playing channel when no priorities are given or its priority is
            // at least as high; otherwise the request is dropped without notice.
            if ( oldChannelSound == -1 // if no sound on the channel
                    || players[ oldChannelSound ].getState() != Player.STARTED // or it is not playing
                    || priorities == null // or no priorities given
                    || priorities[ soundID ] >= priorities[ oldChannelSound ] ) { // or new sound has at least its priority
                
                if ( ( oldChannelSound != -1 ) && ( soundID != oldChannelSound ) ) { // if replacing another sound
                    
                    // Up to 10 stop attempts; the loop flag is cleared only after a stop succeeds.
                    for ( int attempts = 9; attempts >= 0; attempts-- ) { // try stopping old sound 10 times
                        try {
                            players[ oldChannelSound ].stop(); // stop old sound playing
                            loopingFlags[ oldChannelSound ] = false; // old sound no longer resumes
                            
                            break; // old stopped
                        } catch ( Exception e ) {} // try to stop again
                    } // end for, stopping old sound
                } // end if replacing
                
                if ( force ) { // if sound should restart from beginning
                    try { players[ soundID ].stop(); players[ soundID ].setMediaTime( 0 ); } // stop and rewind
                    catch ( Exception e ) {} // cant stop/rewind sound
                }
                
                // When disabled, the channel is still claimed and the loop flag set below, so
                // enable later starts a looping sound.
                if ( enabled && players[ soundID ].getState() != Player.STARTED ) { // if sound on and not already playing
                    
                    players[ soundID ].start(); // play new sound
                }
                
                channelPlayers[ availableChannel ] = soundID; // remember sound on channel
                
                // loopEnabled is false exactly when loopCounts is null, so this check guards the
                // array read.
                if ( loopEnabled && loopCounts[ soundID ] == 0 ) { // if sound loops forever
                    
                    loopingFlags[ soundID ] = true; // resume it later
                }
            }
        } catch ( Exception e ) {} // player error
    } // end method, play new sound for player id

    public void enable() { // enable playing sound
        enabled = true;
        
        if ( !suspended ) { // if sound not paused/hidden
            resumeFlagged(); // play any looping sounds
        }
    }

    /**
     * Both branches stop the player and neither clears loopingFlags, so looping sounds return on
     * enable.
     */
    public void disable() { // disable playing sound
        enabled = false;
        
        if ( channelPlayers != null ) { // if channels set up
            for ( int i = 3; i >= 0; i-- ) {
                
                if ( channelPlayers[ i ] != -1 ) { // if channel has a sound
                    
                    try {
                        if ( loopEnabled && loopCounts[ channelPlayers[ i ] ] == 0 ) { // looping sound
                            
                            players[ channelPlayers[ i ] ].stop(); // stop it, loop flag kept
                        }
                        else {
                            
                            players[ channelPlayers[ i ] ].stop(); // stop sound from playing
                        }
                    }
                    catch ( Exception e ) {}
                }
            }
        } // end if channels setup, stop all
    } // end method, disable sound

    public void suspend() { // pause sound
        suspended = true; // sound shouldnt play

        // When sound is disabled nothing is playing, so no stop is needed.
        if ( channelPlayers != null && enabled ) { // if channels set up and sound on
            
            for ( int i = 3; i >= 0; i-- ) {
                if ( channelPlayers[ i ] != -1 ) { // sound may be playing
                    
                    try { players[ channelPlayers[ i ] ].stop(); } // stop playing sound
                    catch ( Exception e ) {} // sound may not be playing
                }
            }
        } // end if, stop those sounds for silence
    }

    public void unsuspend() { // resume sound
        suspended = false; // sound should play if can
        
        if ( enabled ) { // if sound should play
            resumeFlagged(); // restart looping sounds
        }
    }

    /**
     * Needs initSettings first; channelPlayers and loopingFlags are read without null checks.
     */
    public void stopAll() {
        
        // stops all channel sounds and clears looping flags
        
        for ( int i = 3; i >= 0; i-- ) {
            
            if ( channelPlayers[ i ] != -1 ) {
                try { players[ channelPlayers[ i ] ].stop(); } catch ( Exception e ) {}
            }
        }
        
        for ( int i = loopingFlags.length - 1; i >= 0; i-- ) { // forget sounds looping
            loopingFlags[ i ] = false;
        }
    }

    private void resumeFlagged() {
        if ( !loopEnabled ) { // no looping sound players
            return;
        }
        if ( channelPlayers != null ) { // if channels set up
            
            for ( int i = 3; i >= 0; i-- ) {
                
                // Restarts only flagged sounds that still own a channel.
                if ( channelPlayers[ i ] != -1 && loopingFlags[ channelPlayers[ i ] ] ) { // if this channel holds a looping sound
                    
                    try {
                        players[ channelPlayers[ i ] ].start(); // replay sound
                    }
                    catch ( Exception e ) {}
                }
            }
        } // end if, resume looping sounds
    }

    /**
     * Stops every player, not only those on channels, clears loop flags and ends suspension;
     * channel assignments and enabled stay as they are.
     */
    public void reset() {
        
        for ( int i = players.length - 1; i >= 0; i-- ) {
            if ( players[ i ] != null ) { // if sound exists
                try {
                    players[ i ].stop(); // stop it
                    loopingFlags[ i ] = false;
                }
                catch ( Exception e ) {}
            }
        }
        
        suspended = false; // no longer paused
    }

    public void stop( int soundID ) {
        // Out-of-range or released IDs are ignored, so a stray queued command cannot throw here.
        if ( soundID < 0 || soundID >= players.length || players[ soundID ] == null ) { // if ID invalid or no player
            return; // bail
        }
        
        // The loop flag is kept, so enable or unsuspend can start a looping sound again.
        try { players[ soundID ].stop(); } // stop player, loop flag kept
        catch ( Exception e ) {}
    }

    public void stopAndForget( int soundID ) { // stop sound and clear its loop flag
        
        if ( soundID < 0 || soundID >= players.length || players[ soundID ] == null ) { // if ID invalid or no player
            return;
        }
        
        loopingFlags[ soundID ] = false; // sound wont be resumed
        
        try { players[ soundID ].stop(); } // stop player
        catch ( Exception e ) {}
    }

    public final boolean isReleased( int id ) { // is sound player released
        
        if ( players[ id ] == null ) { // no player for this id
            return true;
        }
        
        return false;
    }

    /**
     * stopAndForget runs first so resumeFlagged never restarts this player; the null slot then
     * makes play skip it and isReleased return true, and its channel is left free.
     */
    public final void release( int id ) {
        
        // close player and free it
        
        stopAndForget( id ); // stop the player sound
        
        try {
            names[ id ] = null; // forget the name
            players[ id ].close(); // releasing sound clears data for space too
            players[ id ] = null;
            for ( int i = 3; i >= 0; i-- ) {
                if ( channelPlayers[ i ] == id ) { // if channel holds this sound
                    channelPlayers[ i ] = -1; // channel is free again
                }
            }
        }
        catch ( Exception e ) {}
        
        System.gc(); // free memory
    }

    // sound manager ends here
}

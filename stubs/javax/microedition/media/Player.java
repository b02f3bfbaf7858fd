// Stand-in for the phone's sound (MMAPI): only the members SoundManager calls. It makes no sound.
package javax.microedition.media;

public interface Player { // a sound that plays on the phone

    int CLOSED = 0, UNREALIZED = 100, REALIZED = 200, PREFETCHED = 300, STARTED = 400; // MMAPI states

    int getState();

    void start();

    void stop();

    long setMediaTime( long now ); // microseconds

    void setLoopCount( int count ); // -1 plays forever

    void close();
}

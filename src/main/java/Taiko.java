import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Entry class; the phone's application manager calls startApp, pauseApp and destroyApp to move the
 * game between its life-cycle states.
 */
public final class Taiko extends MIDlet { // start J2ME MIDlet when phone asks. This is main class

    private GameCanvas canvas = null; // game canvas
    private boolean started = false; // has game started before flag

    public Taiko() { canvas = new GameCanvas( this ); } // create game canvas for entire game.

    public final void startApp() { // start app when requested by phone system
        // startApp runs again after every pauseApp, so the canvas is made current only the first
        // time; later calls only resume it.
        if ( !started ) { // if not started before
            Display.getDisplay( this ).setCurrent( canvas ); // set canvas as display on screen
            started = true; // game has started
        }
        canvas.showNotify(); // run showNotify in game canvas
    }

    public final void pauseApp() { // pause app when requested by phone
        // Pausing is handed to the canvas; the showNotify call in startApp undoes it on resume.
        canvas.hideNotify(); // hide game canvas when paused
    }

    public final void destroyApp( boolean unconditional ) throws MIDletStateChangeException {} // destroy app when requested by phone

}

// end main MIDlet class. The MIDlet interface defines the application's life cycle and the way it is controlled by the application
// management software. So phone can request this app/midlet to start, pause, destroy

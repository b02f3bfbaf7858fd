import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * When run ends, getData holds the file bytes or a one-byte code: -19 length unknown, -18 access
 * denied, -17 network error.
 */
public final class ResourceDownloader extends Thread { // reads bytes from address on other end of network into this thread
    
    private String url; // URL to connect as a string from Java.
    private byte[] data; // read bytes from url
    
    private int bytesRead; // current bytes read from an open url connection
    private int expectedLength; // the length that bytesRead should be if connection successful
    
    private boolean active; // if downloader thread should try fetching
    private int retryCount; // number of failed connection attempts
    
    /**
     * An expectedLength of -1 takes the length from the server; any other value of zero or less
     * makes fetch store code -19.
     */
    public ResourceDownloader( String url, int expectedLength ) { // initialize the thread to find resource at address, -1 length means ask server
        
        this.url = url; // set resource's address
        active = true; // mark downloader active
        retryCount = 0; // set the retry count for bad connection
        this.expectedLength = expectedLength; // set length of file to expect
    }
    
    public final void run() { // process resource downloading/getting in a loop according to active status of thread
        do {
            if ( active ) { // if downloader should start
                fetch(); // attempt to get resource
                
                // fetch sets data on every path that returns normally, so data is not null here.
                if ( data.length > 1 ) { // got real data
                    return;
                }
                else if ( data.length == 1 && data[ 0 ] != -17 ) { // 1-byte error code other than network error, no point in retrying
                    return;
                }

                // Attempts are counted only while active; when inactive the loop sleeps 100 ms and
                // waits, so setActive(false) pauses the thread instead of ending it.
                retryCount++; // mark that one attempt failed, so retry
            }

            try { Thread.sleep( 100 ); } // put thread to sleep for a little bit
            catch ( Exception e ) {}
            
        } while ( retryCount < 3 ); // at most 3 failed network attempts
    }

    private void fetch() { // get resource at url and save bytes for later in thread
        
        HttpConnection hc = null; // create HttpConnection to null to start
        InputStream is = null; // create byte input stream to null to start
        
        data = null; // resource bytes is null to start
        bytesRead = 0; // number of bytes read is zero
        
        try { // try to connect to server and read resource file
            
            hc = ( HttpConnection )Connector.open( url, Connector.READ, true ); // open connection, set it to read resource bytes

            hc.setRequestMethod( HttpConnection.GET ); // use GET request
            is = hc.openInputStream(); // setup to read bytes with the open connection
            
            if ( expectedLength == -1 ) { // if no length sent to constructor, length unknown, try to get
                
                // A length found here is kept in expectedLength, so a retry reuses it instead of
                // asking again.
                expectedLength = ( int )hc.getLength(); // get length from connection
            }
            
            if ( expectedLength <= 0 ) { // if length not found/no length got, error
                
                data = new byte[]{ ( byte )-19 }; // remember unknown length error
                return; // cant receive file without known length, no garbage collection here
            }
            
            data = new byte[ expectedLength ]; // buffer for the expected length

            while ( true ) { // read bytes till full file received
                
                // Asks only for the bytes still missing, so the buffer is never written past
                // expectedLength.
                int addBytes = is.read( data, bytesRead, expectedLength - bytesRead ); // get more bytes of expected length for length left
                
                // If the stream ends early, data keeps its full size with zeros after bytesRead;
                // compare getBytesRead with data.length to spot a short file.
                if ( addBytes < 0 ) { // no bytes left
                    break; // get file loop ended
                }
                
                bytesRead += addBytes; // remember all bytes read
                
                if ( bytesRead == expectedLength ) { // got whole file = stop read
                    break; // get file loop ended
                }
            } // end while, file completed
            
        } // end try, resource downloaded
        catch ( SecurityException se ) { data = new byte[]{ ( byte )-18 }; } // end catch access not permitted
        catch ( Exception e ) { // catch connection isnt working
            data = new byte[]{ ( byte )-17 }; // remember network error
        }
        finally {
            if ( is != null ) {
                try { is.close(); } catch ( Exception e ) {} // close input stream
            }
            
            if ( hc != null ) {
                try { hc.close(); } catch ( Exception e ) {} // close HttpConnection
            }
        } // end finally, close connection
        
        // Runs after each attempt so a buffer dropped by a failed try can be reclaimed before the
        // next one.
        System.gc(); // free memory
        
    } // end method, fetch

    public final int getBytesRead() { // read byte count
        return bytesRead; // byte total for user
    }

    public final byte[] getData() { // get read resource bytes
        return data; // for user
    }

    public final void setActive( boolean status ) { // set thread and connection activity
        active = status; // now active boolean is status
    }

    // resource downloader end
}

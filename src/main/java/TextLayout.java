import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextLayout { // breaks page texts into lines that fit the screen

    String[] texts; // source text for each page

    /**
     * A paragraph starting with %C% gives lines that each start with %C%; the marker is not
     * measured. A word wider than width stands alone on its line.
     */
    public String[] wrapText( Font font, int width, String text ) { // wrap text at newlines and spaces

        Vector<String> wrapped = new Vector<String>(); // lines made so far
        String[] paragraphs = text.split( "\n", -1 ); // hard line breaks

        for ( int p = 0; p < paragraphs.length; p++ ) {
            String marker = paragraphs[ p ].startsWith( "%C%" ) ? "%C%" : ""; // centred paragraph marker
            String[] words = paragraphs[ p ].substring( marker.length() ).split( " ", -1 ); // words of paragraph
            String line = words[ 0 ]; // line being filled

            for ( int w = 1; w < words.length; w++ ) {
                if ( font.stringWidth( line + " " + words[ w ] ) > width ) { // next word does not fit
                    wrapped.addElement( marker + line ); // line is full
                    line = words[ w ]; // word starts the next line
                }
                else { line += " " + words[ w ]; } // word fits on this line
            }
            wrapped.addElement( marker + line ); // last line of paragraph
        }

        String[] result = new String[ wrapped.size() ];
        wrapped.copyInto( result ); // lines as array
        return result;
    }

    // text layout end
}

/*
 * Wraps to the width of "seven eight": the centred paragraph repeats %C% on each line without
 * measuring it, and a word wider than the limit gets its own line.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TextLayoutTest {

    @Test
    public void wrapsAtSpacesAndNewlinesKeepingTheCentreMarker() {
        Phone.device();
        Font font = Font.getDefaultFont();
        String[] lines = new TextLayout().wrapText( font, font.stringWidth( "seven eight" ), "%C%seven eight nine\nten\nextraordinarily-long-word here" );
        assertArrayEquals( new String[]{ "%C%seven eight", "%C%nine", "ten", "extraordinarily-long-word", "here" }, lines );
    }
}

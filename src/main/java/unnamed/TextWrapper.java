package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextWrapper {
    
    /**
     * Splits str into lines narrower than maxWidth as measured by font.stringWidth, breaking after
     * spaces and hyphens and at newlines. A word wider than maxWidth gets a line of its own, and
     * empty input gives no lines.
     */
    public static String[] wrap(String str, Font font, int maxWidth){
    
        String toAdd = "", result = "";
        Vector line = new Vector();
        int lastSpaceLoc = 0, thisLineLoc = 0, i = 0, spaceLoc, newLineLoc;
        
        newLineLoc = str.indexOf("\n",i);
        int hyphenLoc = str.indexOf('-',i);
        while (i < str.length()){
        	
        	spaceLoc = str.indexOf(' ',i);
        	// A hyphen before the next space also ends a word
        	if (hyphenLoc > -1 && (spaceLoc == -1 || hyphenLoc < spaceLoc)){
        	    spaceLoc = hyphenLoc;
        		// Looks ahead past this hyphen so each hyphen is used only once.
        		hyphenLoc = str.indexOf('-', spaceLoc + 1);
        	}
        	
            // A break after a space or hyphen keeps that character on the current line; a newline
            // is left for the skip below.
            lastSpaceLoc = spaceLoc>0 && (newLineLoc == -1 || spaceLoc < newLineLoc)? spaceLoc+1 : (newLineLoc > -1 && (spaceLoc == -1 || newLineLoc < spaceLoc) )? newLineLoc : str.length();
            // Detect whether this is the last word in the source string or a newline is next
            boolean endOfStr = !(spaceLoc>0 && (newLineLoc == -1 || spaceLoc < newLineLoc));
            // Copy to toAdd the text until the next space
            toAdd = str.substring(i,lastSpaceLoc);
            // Get the width of this line
            String cat = result+toAdd;
            int width = font.stringWidth(cat);
            // If width is less than max width, or the line is still empty, add this on and continue
            if (width < maxWidth || result.length() == 0) {
            	result = result+toAdd;
            } else {
                // If more than max width, start a new line
                line.addElement(new String(result)); // Add the current line to the collection of lines
                result = toAdd; // Start the next line with this word
            }
            i=lastSpaceLoc; // Move along the string
            // At a newline or the end of the text the line is flushed, and i++ steps over the
            // newline.
            if (endOfStr) {
                i++; // Skip the newline if we are adding a line break here
                line.addElement(new String(result));// Add the line to the collection
                newLineLoc = str.indexOf("\n",i); // Detect the next newline
                hyphenLoc = str.indexOf('-', i); // and the next hyphen, in case one was passed over
                result = ""; // Reset the buffer
                endOfStr = false; // Reset endofstr
            }
        }

        String[] output = new String[line.size()];
        line.copyInto(output);
        return output;
    }
}

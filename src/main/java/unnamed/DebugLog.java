package unnamed;

import javax.microedition.lcdui.Graphics;

// Class for debug messages.
public final class DebugLog
{
	private static MruList logLines = new MruList();
	private static int lineCounter = 1000;
	private static int maxLines = 4;

	// Adds a string to the log.
	public static void log ( String msg ) {
		String newMsg = lineCounter + " : " + msg;
		System.out.println ( newMsg );
		lineCounter++;
		// Once more than maxLines entries are held, the oldest is dropped, so up to 5 remain after
		// the add.
		if ( logLines.size > maxLines ) logLines.removeFirst();
		logLines.addLast ( newMsg );
	}

	// Writes out all log entries to the screen.
	public static void drawLog ( Graphics g, BitmapFont font ) {
		// Each line takes the configured font size plus 2 pixels.
		int cellSz = Prefs.getInt( "FontSize" ) + 2;
		for ( int i = 0; i < logLines.size; i++ )
			font.drawString( (String) logLines.valueAt( i ), g, 2, i * cellSz, 0 );
	}
}

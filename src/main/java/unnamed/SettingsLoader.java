package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SettingsLoader {

	public static boolean enabled = true;
	public static String npcName = "Npc";

	private static final String DELIM = "\r\n";
	
	/**
	 * Reads "/setting.ini" as lines of space-separated key and value pairs.
	 */
	public static void load () {
		
		try {
			
			DataInputStream dis = ResourceLoader.openStream("/setting.ini");
			byte[] file = ResourceLoader.readAll(dis);
			dis.close();
			
			String[] lines = ResourceLoader.split(new String(file), DELIM); // split
			Vector names = new Vector();
			Vector states = new Vector();
			Vector heroFiles = new Vector();
			
			for (int i = 0; i < lines.length; ++i) {
				
				String[] tokens = ResourceLoader.split(lines[i], " ");
				// Lines with fewer than two tokens, such as blank ones, are skipped.
				if (tokens.length >= 2) {
					
					if (tokens[0].equals("npc")) npcName = tokens[1];
					else if (tokens[0].equals("map")) continue;
					else if (tokens[0].equals("voc")) {
						
						// A "voc" line needs a third token; with only two, tokens[2] throws
						// outside the IOException catch.
						// Such a line is skipped.
						if (tokens.length < 3) continue;
						names.addElement(tokens[1]);
						states.addElement(tokens[2]);
						
					}// end voc
					else if (tokens[0].equals("hero")) heroFiles.addElement(tokens[1]);
				}// end if
			}// end for
		
			// booleans
			GameConfig.itemNames = new String[names.size()];
			// Names and unlocked flags are parallel arrays; a state counts as unlocked only when
			// it is exactly "true".
			GameConfig.itemUnlocked = new boolean[names.size()];
			for (int i = 0; i < names.size(); ++i) {
				
				GameConfig.itemNames[i] = names.elementAt(i).toString();
				GameConfig.itemUnlocked[i] = states.elementAt(i).toString().equals("true");
				
			}// end for
			
			// Arrays are replaced only after a successful read; on IOException the previous values
			// stay.
			GameConfig.playerFiles = new String[heroFiles.size()];
			for (int i = 0; i < heroFiles.size(); ++i) {
				
				GameConfig.playerFiles[i] = heroFiles.elementAt(i).toString();
				
			}// end for hero
		
		} catch (IOException err) { }
	
	}// end load
	
}// end class

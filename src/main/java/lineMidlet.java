/*
 * Starts the game as a MIDlet: the first startApp creates the MainCanvas, reads application
 * properties, shows the canvas and runs it on its own thread. Static helpers read properties
 * through the instance, treating a missing one as empty, and copy purchase settings into
 * GameState. destroyApp opens any pending URL before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class lineMidlet extends MIDlet {

	private static Display display;
	public static lineMidlet instance;

    private static MainCanvas game;
    public static boolean needsRefresh;
    private static Thread gameThread;


	public static boolean fullVersion = true;

	public lineMidlet() {
		needsRefresh = false;
	}

	public void startApp() {
	  	// After the first start, a restart only shows the pause menu when SoundManager asks for
	  	// it.
	  	if (game != null && SoundManager.pauseOnResume) {
	  		game.showPauseMenu();
	  		return;
	  	}
	    if (game == null) {
	      try {
	        game = new MainCanvas();
	      } catch (Exception e) {
	    	  e.getMessage();
	      }

	      // instance has to be set before isFullVersion, because getProperty reads properties
	      // through it.
	      instance = this;
	      
	      fullVersion = isFullVersion();
	      
	      getAppProperty("MIDlet-Version");
	      if (getProperty("cheat") != null && getProperty("cheat").equals("true")) {
	    	  GameState.unlockAll = true;
	      }

		  display = Display.getDisplay(this);
	      display.setCurrent(game);
	      // The canvas also serves as the Runnable that drives the game thread.
	      gameThread = new Thread(game);
	      gameThread.start();
	    }
	}
	
	public static boolean isFullVersion() {
		String substr;
	    // A missing property reads as "", so the result is false only when the trimmed value
	    // hashes to the fixed constant.
	    if ((substr = getProperty("C2M-Demo"))
				.trim().hashCode() == -444764472) {
	    	return false;
		}
    	return true;
	}
	
	public static void loadBuyConfig() {
		GameState.buyInMenu = getProperty("C2M-BuySetup").indexOf("menu") >= 0;
		GameState.buyOnExit = getProperty("C2M-BuySetup").indexOf("exit") >= 0;
		String playerName = getProperty("C2M-URL-" + GameData.getPropertySuffix());
		// Buying is enabled when the buy-setup property contains menu or exit; a non-empty URL
		// property for the GameData suffix sets hasBuyUrl.
		if (GameState.buyInMenu || GameState.buyOnExit) {
			GameState.buyEnabled = true;
		} else {
			GameState.buyEnabled = false;
		}
		if (playerName != null && playerName.length() > 0) {
			GameState.hasBuyUrl = true;
		} else {
			GameState.hasBuyUrl = false;
		}
		if (GameState.buyInMenu && GameState.buyOnExit) { GameState.buyEnabled = true; }
		GameState.playerName = playerName;
		GameState.buyLabel = unescapeUnicode(getProperty("C2M-Label-" + GameData.getPropertySuffix()));
		// Without a label property, a default label from Strings is picked according to
		// fullVersion.
		if (GameState.buyLabel == null
				|| GameState.buyLabel.length() < 1) {
			if (fullVersion) {
				GameState.buyLabel = Strings.strings[5];
			} else {
				GameState.buyLabel = Strings.strings[4];	
			}
		}
	}
	
	public static String getProperty(String in) {
		// Needs instance set; null becomes "" so callers can chain string calls.
		String str = instance.getAppProperty(in);
		if (str == null)
			return "";
		return str;
	}
	
	public static void setBuyUrl(String input) {
		GameState.pendingUrl = input;
		GameState.openUrlOnExit = true;
		needsRefresh = true;
	}
        
	public static void clearBuyUrl() {
		GameState.openUrlOnExit = false;
		needsRefresh = true;
	}
        

	public void destroyApp(boolean unconditional) {
		if (GameState.openUrlOnExit && GameState.pendingUrl != null) {
			try {
				instance.platformRequest(GameState.pendingUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		instance.notifyDestroyed();
	}

	public static String unescapeUnicode(String input) {
		if (input == null || input.length() <= 0)
			return null;
		if (input.indexOf("\\u") < 0)
			return input;
		StringBuffer temp = new StringBuffer(input);
		int counter = 0;
		char[] charArray = new char[4];

		do {

			if (temp.charAt(counter++) == '\\' && temp.charAt(counter) == 'u') {

				temp.getChars(counter + 1, counter + 5, charArray, 0);
				temp.setCharAt(counter - 1, (char) Integer.parseInt(new String(
						charArray), 16));
				temp.delete(counter, counter + 5);
			}

		} while (counter < temp.length());
		String result = temp.toString();
		return result;
	} // end of unescapeUnicode()

	protected void pauseApp() {
		
	    if (SoundManager.pauseOnPauseApp && game != null) {
	    	game.showPauseMenu();
	    }
	    
	}

}

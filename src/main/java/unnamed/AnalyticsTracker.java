/*
 * Static helpers that turn game events into calls on Analytics. trackLevelStart builds a label
 * from the game type and level, keeps it in static state, and starts a timed event under it.
 * trackLevelResults ends that same timed event and logs the results under it, so it relies on
 * trackLevelStart having run first. trackVideo starts a "Video - menu" or "Video - init" timed
 * event, and trackVideoMenu ends only the menu one.
 */
package unnamed;

public final class AnalyticsTracker {
  /**
   * These three fields are shared between trackLevelStart, which sets them, and trackLevelResults,
   * which reads currentLabel.
   */
  private static String currentGame;
  private static int currentLevel;
  private static String currentLabel;

  public static void trackVideoMenu() {
    Analytics.endTimedEvent(new StringBuilder().append("Video - ").append("menu").toString());
  }

  public static void trackLevelStart(int gameType, int level) {
    // Game types other than 9, 8 and 7 keep "Unknown". For example, gameType 8 with level 3 gives
    // the label "MiniGame - Collect - Level 3".
    currentGame = "Unknown";
    if (gameType == 9)
      currentGame = "Drum";
    else if (gameType == 8)
      currentGame = "Collect";
    else if (gameType == 7)
      currentGame = "Memory";

    currentLevel = level;
    currentLabel = "MiniGame - " + currentGame + " - Level " + currentLevel;
    Analytics.startTimedEvent(currentLabel);
  }

  public static void trackLevelResults(int success, int score, int xp, int currency) {
    // Keys and values are parallel arrays matched by index.
    String[] keys = {"success", "score", "xp", "currency"};
    String[] values = {Integer.toString(success), Integer.toString(score), Integer.toString(xp), Integer.toString(currency)};

    Analytics.endTimedEvent(currentLabel);
    Analytics.logEvent(currentLabel + " - Results", keys, values);

    // A zero score logs an extra event on top of the results event.
    if (score == 0)
      Analytics.logEvent("ZeroScore " + currentLabel);
  }

  public static void trackPurchase(int type, String name) {
    String[] keys = {"item_name"};
    String[] values = {name};
    String category = "";

    // Types 0 to 3 map to a category name. Any other type is still logged, under a name with no
    // category after "Purchase - ".
    if (type == 1)
      category = "Energy";
    else if (type == 3)
      category = "Gold";
    else if (type == 0)
      category = "Toys";
    else if (type == 2)
      category = "Upgrades";

    Analytics.logEvent("Purchase - " + category, keys, values);
  }

  public static void trackConnectFailed(int step, String site, boolean fromFacebook) {
    Analytics.logEvent("HabboConnect - Failed", new String[]{"step", "site", "facebook"},
        new String[]{Integer.toString(step), site, Boolean.toString(fromFacebook)});
  }

  public static void trackConnectError(String error, String site) {
    Analytics.logEvent("HabboConnect - Error", new String[]{"site", "error"}, new String[]{site, error});
  }

  public static void trackVideo(boolean menu) {
    Analytics.startTimedEvent(new StringBuilder().append("Video - ").append(menu ? "menu" : "init").toString());
  }
}

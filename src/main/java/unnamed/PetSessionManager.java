/*
 * Keeps one shared session with the pet game's server. It restores a stored auth token and server
 * slot when built, sends SHA-1-signed HTTP requests, and turns their JSON replies into friend,
 * visitor, random-pet and message data. Each request method builds a path, opens the connection
 * through sendRequest and sets a pendingAction code. Only one connection may be open at a time, so
 * a new request starts only after update has read the reply, dispatched it to the matching handler
 * and reset pendingAction to 0. Handlers return 300 on success and 301 on failure. init must run
 * before any request or update, because they use the static screen host and keys.
 */
package unnamed;

import midano.system.StateStorage;
import midano.system.SystemUtils;

public final class PetSessionManager implements Updatable {
  /**
   * Set by init. Every checksum and c2 value is a SHA-1 hex digest of one of these keys placed
   * before the signed text.
   */
  private static String sessionKey = null;
  private static String staticKey = null;
  private static String loginKey = null;
  private static String saveKey = null;
  /**
   * Lazily created by getInstance and shared by all callers.
   */
  private static PetSessionManager instance = null;
  /**
   * Last server_time value received; serverTimeSyncedAt holds the local time in seconds when it
   * arrived, and getServerTimeOffset returns their difference.
   */
  private long serverTimeOffset;
  private long serverTimeSyncedAt;
  /**
   * Supplies the account id that signSuffix uses and the isHintsOn flag that hasProfile gates on.
   * It stays null until setProfile is called.
   */
  private DailyRewardState profile;
  private long lastSaveTime = -1L;
  private long lastRequestTime = -1L;
  private String authToken = null;
  /**
   * Set false when a connection fails to open. While false and not ready, update only pings every
   * 180 seconds instead of every 30.
   */
  private boolean connected = true;
  private boolean networkAvailable = true;
  /**
   * A fetch time of -1 means never fetched, which lets shouldRefresh retry an empty list without
   * waiting the full age limit.
   */
  private long friendsFetchTime = -1L;
  private long randomFetchTime = -1L;
  private long messagesFetchTime = -1L;
  private long connectivityCheckTime = -1L;
  /**
   * Stamped on every failure; shouldRefresh and the idle auto-save wait 30 seconds after it before
   * retrying.
   */
  private long lastErrorTime = -1L;
  /**
   * Handle of the open connection, or -1 when none; sendRequest refuses to start while it is 0 or
   * more.
   */
  private int requestId = -1;
  private ConnectionInfo serverConfig;
  /**
   * 0 when idle; otherwise 2 save, 4 email login, 5 friends, 6 random, 7 visit, 8 Facebook login,
   * 9 message send, 10 messages, 11 ping. update uses it to choose the reply handler.
   */
  private int pendingAction;
  private ObjectList friends;
  /**
   * Only ever appended to in this class: each save reply adds its visitors to the existing ones.
   */
  private ObjectList visitations;
  private ObjectList randomItems;
  private static ScreenHost screenHost;
  /**
   * Chat messages keyed by their id, so a message received twice is stored once.
   */
  private SortedObjectMap messages;
  
  private PetSessionManager() {
    DataStream stored = new ByteStream();
    // Slot 3 holds the record that onLoginResponse writes: the token string followed by a fixed
    // int server slot.
    StateStorage.readState(3, stored);
    String token = stored.readString();
    if(token != null && token.length() > 0) {
      this.authToken = token;
      // A record that holds only the token falls back to server slot 0. With no stored token,
      // serverConfig stays null until setServerConfig.
      if(stored.remaining() > 0) {
        int slot = stored.readInt();
        this.serverConfig = (ConnectionInfo) HotelRegistry.instance.lookup(slot);
      } else {
        this.serverConfig = (ConnectionInfo) HotelRegistry.instance.lookup(0);
      }
    }
    
    // Starting 45 seconds in the past makes the first idle auto-save due 15 seconds after
    // construction (60000 - 45000), while a ping is already due.
    this.lastSaveTime = SystemUtils.getTimeMillis() - 45000L;
    this.lastRequestTime = this.lastSaveTime;
    this.pendingAction = 0;
    this.friends = new ObjectList();
    this.visitations = new ObjectList();
    this.randomItems = new ObjectList();
    this.messages = new SortedObjectMap();
  }
  
  /**
   * Parses the getfriends reply. It needs HTTP 200, a body and status "ok"; any other case records
   * an error time and returns 301.
   */
  private int onFriendsResponse(int statusCode, JsonObject response) {
    int result = 301;
    if(statusCode == 200 && response != null) {
      String status = response.getString("status");
      if(!"ok".equals(status)) {
        this.lastErrorTime = SystemUtils.getTimeMillis();
      } else {
        ArrayValue list;
        PetData pet;
        if(response.has("friends")) {
          list = response.getArray("friends");
          // A fresh list replaces the old one, so friends missing from the reply disappear.
          this.friends = new ObjectList();
          
          for(int index = 0; index < list.size(); ++index) {
            pet = new PetData();
            pet.load(list.getItem(index));
            // Each pet's energy and happiness are advanced through SessionTimer before it is
            // stored.
            SessionTimer.advanceEnergy(pet);
            SessionTimer.advanceHappiness(pet);
            this.friends.add(pet);
          }
          ((RoomScreen) screenHost.getScreen(2)).getFriendsPanel().setMode(0);
        }
        // Stamped even when the reply had no "friends" key, so shouldRefresh then waits the full
        // five minutes before asking again.
        this.friendsFetchTime = SystemUtils.getTimeMillis();
        result = 300;
      }
    } else {
      this.lastErrorTime = SystemUtils.getTimeMillis();
    }
    return result;
  }
  
  /**
   * Handles both login paths. viaFacebook is passed to the login screen, so an account chosen
   * there can be retried through the same path.
   */
  private int onLoginResponse(int statusCode, JsonObject response, boolean viaFacebook) {
    // A 401 reply with a body is still examined, so its error status reaches the login screen. Any
    // other code or a missing body is shown as a network error.
    if(response != null && (statusCode == 200 || statusCode == 401)) {
      String status = response.getString("status");
      if(status.equals("ok") && statusCode == 200) {
        String token = response.getString("authtoken");
        if(token != null && token.length() > 0) {
          this.authToken = token;
          // Written in the same layout that the constructor reads back: the token, then the slot
          // of the current server.
          DataStream stored = new ByteStream();
          stored.writeString(this.authToken);
          stored.writeFixedInt(this.serverConfig.getSlot());
          stored.flip();
          StateStorage.writeState(3, stored);
          String name = "";
          long accountId = 0L;
          if(response.has("name")) {
            name = response.getString("name");
          }
          
          if(response.has("accountid")) {
            accountId = response.getLong("accountid");
          }
          
          DailyRewardState account = ((RoomScreen) screenHost.getScreen(2)).getAccountState();
          account.setAccountId(accountId);
          account.setPlayerName(name);
          // Sets a check time far in the past for the freshly logged-in account.
          account.setLastCheckTime(-100000000000000L);
          return 300;
        }
      } else if(status.equals("account_id_needed")) {
        ArrayValue accounts = response.getArray("accounts");
        HotelLoginScreen loginScreen = (HotelLoginScreen) screenHost.getScreen(10);
        loginScreen.setAccountList(accounts);
        loginScreen.setUseFacebook(viaFacebook);
        loginScreen.showAccountSelection();
        this.lastErrorTime = SystemUtils.getTimeMillis();
        return 301;
      } else {
        String error;
        if(status.equals("error")) {
          HotelLoginScreen loginScreen = (HotelLoginScreen) screenHost.getScreen(10);
          if(response.has("error")) {
            error = TextUtil.toUpperCase(response.getString("error"));
            // Error codes are compared after upper-casing. Codes not listed here, and error
            // replies without a code, show the invalid-password message.
            if(error.equals("INVALID_CREDENTIALS")) {
              loginScreen.onInvalidPassword();
            } else if(error.equals("LOGIN_DISABLED")) {
              loginScreen.onLoginDisabled();
            } else if(error.equals("IDENTITY_MISSING")) {
              loginScreen.onFacebookIdentityMissing();
            } else {
              loginScreen.onInvalidPassword();
            }
          } else {
            loginScreen.onInvalidPassword();
          }
        } else {
          ((HotelLoginScreen) screenHost.getScreen(10)).onInvalidPassword();
        }
      }
    } else {
      ((HotelLoginScreen) screenHost.getScreen(10)).onNetworkError();
    }
    // Reached on every failed path, including status "ok" with an empty token, which returns 301
    // without notifying any screen.
    this.lastErrorTime = SystemUtils.getTimeMillis();
    return 301;
  }
  
  /**
   * synchronized so that concurrent first calls still create only one instance.
   */
  public static synchronized PetSessionManager getInstance() {
    if(instance == null) {
      instance = new PetSessionManager();
    }
    
    return instance;
  }
  
  /**
   * Adds each parsed message to the map and tells the room screen the highest id seen. For an
   * empty list, highestId stays -1.
   */
  private void handleMessages(ArrayValue list) {
    long highestId = -1L;
    
    for(int index = 0; index < list.size(); ++index) {
      JsonObject item = list.getItem(index);
      ChatMessage message = new ChatMessage();
      message.parse(item);
      if(message.getMessageId() > highestId) {
        highestId = message.getMessageId();
      }
      
      // The id is cast to int for the map key; a repeated id replaces the earlier message.
      this.messages.put((int) message.getMessageId(), message);
    }
    
    RoomScreen gameScreen = (RoomScreen) screenHost.getScreen(2);
    gameScreen.getFriendsPanel().setMode(3);
    gameScreen.onMessagesLoaded(highestId);
  }
  
  /**
   * Stores the host used for every screen lookup and sets the four signing keys by passing keyData
   * through Crypto.decrypt.
   */
  public static void init(ScreenHost host, byte[] keyData) {
    screenHost = host;
    sessionKey = Crypto.decrypt(keyData);
    staticKey = Crypto.decrypt(keyData);
    loginKey = Crypto.decrypt(keyData);
    saveKey = Crypto.decrypt(keyData);
  }
  
  /**
   * Never refreshes while another request is pending. Otherwise, when ready, it refreshes a list
   * that is stale or one that is empty and never fetched once 30 seconds have passed since the
   * last error. Example: fetched at t=0 with maxAge 300000, it returns true once the clock passes
   * 300000.
   */
  private boolean shouldRefresh(ItemSource items, long fetchTime, long maxAge) {
    return this.pendingAction != 0 ? false : this.isReady() && (fetchTime != -1L && fetchTime + maxAge < SystemUtils.getTimeMillis() || items.size() == 0 && fetchTime == -1L && this.lastErrorTime + 30000L < SystemUtils.getTimeMillis());
  }
  
  /**
   * Same as the four-argument form with no fallback server.
   */
  private boolean sendRequest(String path, String postData, boolean useStaticKey) {
    return this.sendRequest(path, postData, useStaticKey, null);
  }
  
  /**
   * Returns true only when a connection was opened and the request sent. The reply is collected
   * later by update, which polls the connection state.
   */
  private boolean sendRequest(String path, String postData, boolean useStaticKey, ConnectionInfo fallbackServer) {
    boolean started = false;
    // One request at a time: a live requestId blocks new requests, and with no server known there
    // is nowhere to send.
    if(this.requestId >= 0 || this.serverConfig == null && fallbackServer == null) {
      return started;
    }
    
    // the "c" parameter is a hash of the path prefixed with a key
    Sha1 digest = new Sha1();
    // Login and ping requests sign with the static key. Others use the session key plus 8 token
    // characters, so they need an auth token and a profile.
    if(useStaticKey) {
      digest.update(staticKey + path);
    } else {
      digest.update(this.signSuffix(sessionKey) + path);
    }
    
    String checksum = digest.getHexDigest();
    String baseUrl;
    // The configured server always wins; the fallback is used only when no server is configured.
    if(this.serverConfig != null) {
      baseUrl = this.serverConfig.getSubtitle();
    } else {
      if(fallbackServer == null) {
        return started;
      }
      
      baseUrl = fallbackServer.getSubtitle();
    }
    
    String url;
    // POST uses connection type 1 with form-encoding headers, and GET uses type 0. Both build the
    // same URL with the checksum appended.
    if(postData != null) {
      url = baseUrl + path + "&c=" + checksum;
      this.requestId = HttpConnections.openConnection(1, url);
      HttpConnections.setRequestHeader(this.requestId, "Content-Type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
      HttpConnections.setRequestHeader(this.requestId, "Character-Encoding", "ISO-8859-1");
    } else {
      url = baseUrl + path + "&c=" + checksum;
      this.requestId = HttpConnections.openConnection(0, url);
    }
    
    // A handle of 0 or below means the open failed; the session then counts as disconnected until
    // a later request opens.
    if(this.requestId <= 0) {
      // openConnection gives 0 when it fails
      this.requestId = -1;
      this.connected = false;
    } else {
      if(postData != null) {
        DataStream body = new ByteStream();
        // The form body is written as text into a byte stream and flipped so that writeRequest
        // reads it from the start.
        MenuScreen.writeText(body, postData);
        body.flip();
        HttpConnections.writeRequest(this.requestId, body);
      }
      
      HttpConnections.finishRequest(this.requestId);
      this.connected = true;
      started = true;
    }
    
    return started;
  }
  
  /**
   * Parses the getrandom reply. Unlike the friends handler, it stamps randomFetchTime only when
   * the "random" key is present, so a reply without it leaves the fetch time unchanged.
   */
  private int onRandomResponse(int statusCode, JsonObject response) {
    int result = 301;
    if(statusCode == 200 && response != null) {
      String status = response.getString("status");
      if(!"ok".equals(status)) {
        this.lastErrorTime = SystemUtils.getTimeMillis();
      } else {
        ArrayValue list;
        PetData pet;
        if(response.has("random")) {
          list = response.getArray("random");
          this.randomItems = new ObjectList();
          
          for(int index = 0; index < list.size(); ++index) {
            pet = new PetData();
            pet.load(list.getItem(index));
            SessionTimer.advanceEnergy(pet);
            SessionTimer.advanceHappiness(pet);
            this.randomItems.add(pet);
          }
          
          this.randomFetchTime = SystemUtils.getTimeMillis();
          ((RoomScreen) screenHost.getScreen(2)).getFriendsPanel().setMode(2);
        }
        result = 300;
      }
    } else {
      this.lastErrorTime = SystemUtils.getTimeMillis();
    }
    return result;
  }
  
  /**
   * Keeps ASCII letters and digits, turns a space into '+', and writes every other byte as '%'
   * plus two upper-case hex digits. Example: "Rex 2&" becomes "Rex+2%26".
   */
  private static String urlEncode(String text) {
    StringBuffer buffer = new StringBuffer();
    byte[] bytes = text.getBytes();
    
    for(int index = 0; index < bytes.length; ++index) {
      byte value = bytes[index];
      if((value < 48 || value > 57) && (value < 65 || value > 90) && (value < 97 || value > 122)) {
        if(value == 32) {
          buffer.append('+');
        } else {
          buffer.append("%");
          buffer.append(TextUtil.toUpperCase(TextUtil.toHex(value, 2)));
        }
      } else {
        buffer.append((char) value);
      }
    }
    
    return buffer.toString();
  }
  
  /**
   * Hex SHA-1 of the key followed by the data; it is sent as the c2 field.
   */
  private static String signRequest(String data, String key) {
    Sha1 digest = new Sha1();
    digest.update(key + data);
    return digest.getHexDigest();
  }
  
  /**
   * Handles the reply to save (action 2). It can carry new visitors and messages, and it succeeds
   * only with status "save_ok".
   */
  private int onVisitationsResponse(int statusCode, JsonObject response) {
    int result = 301;
    if(statusCode == 200 && response != null) {
      String status = response.getString("status");
      ArrayValue list;
      // Visitors are appended to the existing list, and the room screen receives the whole
      // accumulated list.
      if(response.has("visitations")) {
        list = response.getArray("visitations");
        if(list != null) {
          RoomScreen gameScreen = (RoomScreen) screenHost.getScreen(2);
          
          for(int index = 0; index < list.size(); ++index) {
            JsonObject item = list.getItem(index);
            PetData pet = new PetData();
            pet.load(item);
            SessionTimer.advanceEnergy(pet);
            SessionTimer.advanceHappiness(pet);
            this.visitations.add(pet);
          }
          
          gameScreen.onVisitsLoaded(this.visitations);
        }
        ((RoomScreen) screenHost.getScreen(2)).getFriendsPanel().setMode(1);
      }
      
      if(response.has("messages")) {
        ArrayValue messageList = response.getArray("messages");
        this.handleMessages(messageList);
      }
      
      // The status is checked after any lists are loaded, so data in a reply whose status is not
      // "save_ok" is still kept.
      if("save_ok".equals(status)) {
        result = 300;
      } else {
        result = 301;
        this.lastErrorTime = SystemUtils.getTimeMillis();
      }
    } else {
      this.lastErrorTime = SystemUtils.getTimeMillis();
    }
    
    return result;
  }
  
  // appends 8 characters of the auth token, picked by the account id
  private String signSuffix(String key) {
    String signed;
    // A token shorter than 8 characters is used whole.
    if(this.authToken.length() < 8) {
      signed = key + this.authToken;
    } else {
      // Example: account id 17 and a 20-character token give start 5, so characters 5 to 12 are
      // used. With a 10-character token and id 11, start 11 would run past the end and is pulled
      // back to 2.
      int start = (int) (this.profile.getAccountId() % 12L);
      if(start + 8 > this.authToken.length()) {
        start = this.authToken.length() - 8;
        if(start < 0) {
          start = 0;
        }
      }
      
      signed = key + this.authToken.substring(start, start + 8);
    }
    
    return signed;
  }
  
  /**
   * Parses the getmessages reply. Only status "ok" with HTTP 200 stores messages and stamps the
   * fetch time; everything else records an error and returns 301.
   */
  private int onMessagesResponse(int statusCode, JsonObject response) {
    int result = 301;
    if(response != null && statusCode == 200) {
      String status = response.getString("status");
      if("ok".equals(status)) {
        ArrayValue list = response.getArray("messages");
        this.handleMessages(list);
        this.messagesFetchTime = SystemUtils.getTimeMillis();
        return 300;
      }
    }
    this.lastErrorTime = SystemUtils.getTimeMillis();
    return result;
  }
  
  /**
   * Releases the open connection so that sendRequest can start the next one.
   */
  private void cancelRequest() {
    if(this.requestId != -1) {
      HttpConnections.releaseConnection(this.requestId);
      this.requestId = -1;
    }
    
  }
  
  /**
   * Screen states 7, 8 and 9 block automatic save and ping.
   */
  private static boolean isInMinigame() {
    return screenHost.getState().id == 9 || screenHost.getState().id == 8 || screenHost.getState().id == 7;
  }
  
  /**
   * True only when a profile is set and its isHintsOn flag is on; isReady depends on this.
   */
  private boolean hasProfile() {
    return this.profile != null ? this.profile.isHintsOn() : false;
  }
  
  /**
   * Device id sent with every request, prefixed with "ANDR_".
   */
  private static String deviceId() {
    return "ANDR_" + SystemUtils.getDeviceId();
  }
  
  public final void setProfile(DailyRewardState profile) {
    this.profile = profile;
  }
  
  public final void setServerConfig(ConnectionInfo config) {
    this.serverConfig = config;
  }
  
  /**
   * Starts a visit request when ready and returns false in every case. The outcome arrives through
   * update as action 7.
   */
  public final boolean visitPet(int petId, boolean scratched, boolean challenged) {
    if(this.isReady()) {
      String path = "/mobilepets/visit?token=" + this.authToken + "&device_id=" + deviceId() + "&pet_id=" + petId + "&scratched=" + scratched + "&challenged=" + challenged;
      if(!this.sendRequest(path, null, false)) {
        this.lastErrorTime = SystemUtils.getTimeMillis();
      } else {
        this.lastRequestTime = SystemUtils.getTimeMillis();
        this.pendingAction = 7;
      }
    }
    
    return false;
  }
  
  /**
   * Does not check isReady first. update reports the result to the room's message view as action
   * 9.
   */
  public final boolean sendMessage(long petId, String body) {
    boolean sent = false;
    String path = "/mobilepets/sendmessage?token=" + this.authToken + "&device_id=" + deviceId() + "&pet_id=" + petId + "&body=" + urlEncode(body);
    if(!this.sendRequest(path, null, false)) {
      this.lastErrorTime = SystemUtils.getTimeMillis();
    } else {
      this.connected = true;
      this.lastRequestTime = SystemUtils.getTimeMillis();
      this.pendingAction = 9;
      sent = true;
    }
    
    return sent;
  }
  
  public final boolean loginWithFacebookToken(String accessToken) {
    return this.loginWithFacebook(accessToken, -1L);
  }
  
  /**
   * An account id above 0 is sent as "id" and appended to the signed text, so the server can check
   * which account was chosen.
   */
  public final boolean loginWithFacebook(String accessToken, long accountId) {
    String path = "/mobilepets/fbconnect?device_id=" + deviceId();
    String postData = "accessToken=" + accessToken;
    String signed = accessToken;
    if(accountId > 0L) {
      postData = postData + "&id=" + accountId;
      signed = accessToken + accountId;
    }
    
    String body = postData + "&c2=" + signRequest(signed, loginKey);
    boolean started;
    if(!this.sendRequest(path, body, true)) {
      this.lastErrorTime = SystemUtils.getTimeMillis();
      started = false;
    } else {
      this.lastRequestTime = SystemUtils.getTimeMillis();
      this.pendingAction = 8;
      started = true;
    }
    
    return started;
  }
  
  public final boolean login(String email, String password) {
    return this.login(email, password, -1L);
  }
  
  /**
   * c2 covers the raw email, password and optional id, not their encoded forms. Example: "ann",
   * "pw1" and id 42 sign "annpw142" with the login key.
   */
  public final boolean login(String email, String password, long accountId) {
    String path = "/mobilepets/connect?device_id=" + deviceId();
    String signed = email + password;
    String postData = "email=" + urlEncode(email) + "&password=" + urlEncode(password);
    if(accountId > 0L) {
      postData = postData + "&id=" + accountId;
      signed = signed + accountId;
    }
    
    postData = postData + "&c2=" + signRequest(signed, loginKey);
    boolean started;
    if(!this.sendRequest(path, postData, true)) {
      this.lastErrorTime = SystemUtils.getTimeMillis();
      started = false;
    } else {
      this.lastRequestTime = SystemUtils.getTimeMillis();
      this.pendingAction = 4;
      started = true;
    }
    
    return started;
  }
  
  /**
   * All three must hold: a profile with hints on, a non-empty token, and a network connection.
   */
  public final boolean isReady() {
    return this.hasProfile() && this.hasAuthToken() && this.checkConnectivity();
  }
  
  /**
   * The connection type is sampled at most once every 30 seconds; types 0 and 2 count as no
   * network.
   */
  public final boolean checkConnectivity() {
    if(this.connectivityCheckTime == -1L || this.connectivityCheckTime + 30000L < SystemUtils.getTimeMillis()) {
      this.networkAvailable = SystemUtils.getConnectionType() != 0 && SystemUtils.getConnectionType() != 2;
      this.connectivityCheckTime = SystemUtils.getTimeMillis();
    }
    
    return this.networkAvailable;
  }
  
  public final boolean hasAuthToken() {
    return this.authToken != null && this.authToken.length() > 0;
  }
  
  /**
   * Needs no token, so it can run before login. Slot 1 of the registry is passed as a fallback and
   * is used only when no server is configured. It always returns false.
   */
  public final boolean ping() {
    if(!isInMinigame() && this.checkConnectivity() && this.hasProfile()) {
      if(!this.sendRequest("/mobilepets/ping?device_id=" + deviceId(), null, true, (ConnectionInfo) HotelRegistry.instance.lookup(1))) {
        this.lastErrorTime = SystemUtils.getTimeMillis();
      } else {
        this.lastRequestTime = SystemUtils.getTimeMillis();
        this.pendingAction = 11;
      }
    }
    
    return false;
  }
  
  public final boolean fetchRandom() {
    if(this.isReady()) {
      String path = "/mobilepets/getrandom?token=" + this.authToken + "&device_id=" + deviceId();
      if(!this.sendRequest(path, null, false)) {
        this.lastErrorTime = SystemUtils.getTimeMillis();
      } else {
        this.lastRequestTime = SystemUtils.getTimeMillis();
        this.pendingAction = 6;
      }
    }
    
    return false;
  }
  
  /**
   * Sends the pet's full progress, signed, and returns true only when the request was sent. The
   * reply is handled by onVisitationsResponse.
   */
  public final boolean save() {
    if(isInMinigame()) {
      return false;
    } else if(!this.isReady()) {
      return false;
    } else {
      // The room screen's getCurrencyState supplies the pet; without one nothing is sent.
      Pet pet = ((RoomScreen) screenHost.getScreen(2)).getCurrencyState();
      if(pet == null) {
        return false;
      } else {
        long totalSeconds = pet.getWorld().getStats().getTotalTime() / 1000L;
        // A negative total play time is logged as an analytics event and sent as 0.
        if(totalSeconds < 0L) {
          String[] params = new String[]{"time"};
          params[0] = Long.toString(totalSeconds);
          Analytics.logEvent("Cheating - TotalTime");
          totalSeconds = 0L;
        }
        
        String query = "type=0&name=" + urlEncode(pet.getName()) + "&level=" + pet.getBaseLevel() + "&experience=" + pet.getSize() + "&color=" + pet.getSavedColor();
        query = query + "&energy=" + pet.getEnergy() + "&happiness=" + pet.getHappiness();
        query = query + "&memorygame=" + CodeBreakScreen.bestScores[0] + "&drumgame=" + DefenseGame.bestScores[0] + "&collectgame=" + BoardScreen.bestScores[0];
        query = query + "&memorygame_2=" + CodeBreakScreen.bestScores[1] + "&drumgame_2=" + DefenseGame.bestScores[1] + "&collectgame_2=" + BoardScreen.bestScores[1];
        query = query + "&memorygame_3=" + CodeBreakScreen.bestScores[2] + "&drumgame_3=" + DefenseGame.bestScores[2] + "&collectgame_3=" + BoardScreen.bestScores[2];
        query = query + "&artistic_xp=" + pet.getValue(0) + "&artistic_level=" + pet.getDefault(0);
        query = query + "&agility_xp=" + pet.getValue(2) + "&agility_level=" + pet.getDefault(2);
        query = query + "&intelligence_xp=" + pet.getValue(1) + "&intelligence_level=" + pet.getDefault(1);
        query = query + "&social_xp=" + pet.getValue(3) + "&social_level=" + pet.getDefault(3);
        // "currents" is the seconds elapsed since the stats start time. It, "totals" and "hw" are
        // sent but are not covered by the signature below.
        query = query + "&totals=" + totalSeconds + "&currents=" + (SystemUtils.getTimeMillis() - pet.getWorld().getStats().getStartTime()) / 1000L;
        if(pet.getWorld().getSettings().isDoubleDensity()) {
          query = query + "&hw=2";
        }
        
        // the signature covers the same values in the same order, without field names
        String signed = "0" + urlEncode(pet.getName()) + pet.getBaseLevel() + pet.getSize() + pet.getSavedColor() + pet.getEnergy() + pet.getHappiness();
        signed = signed + CodeBreakScreen.bestScores[0];
        signed = signed + DefenseGame.bestScores[0];
        signed = signed + BoardScreen.bestScores[0];
        signed = signed + CodeBreakScreen.bestScores[1];
        signed = signed + DefenseGame.bestScores[1];
        signed = signed + BoardScreen.bestScores[1];
        signed = signed + CodeBreakScreen.bestScores[2];
        signed = signed + DefenseGame.bestScores[2];
        signed = signed + BoardScreen.bestScores[2];
        signed = signed + pet.getValue(0);
        signed = signed + pet.getDefault(0);
        signed = signed + pet.getValue(2);
        signed = signed + pet.getDefault(2);
        signed = signed + pet.getValue(1);
        signed = signed + pet.getDefault(1);
        signed = signed + pet.getValue(3);
        signed = signed + pet.getDefault(3);
        // The save signature uses the save key plus 8 token characters, so it also depends on the
        // account id.
        query = query + "&c2=" + signRequest(signed, this.signSuffix(saveKey));
        String path = "/mobilepets/save?token=" + this.authToken + "&device_id=" + deviceId();
        if(!this.sendRequest(path, query, false)) {
          this.lastErrorTime = SystemUtils.getTimeMillis();
          return false;
        } else {
          this.lastRequestTime = SystemUtils.getTimeMillis();
          this.pendingAction = 2;
          return true;
        }
      }
    }
  }
  
  /**
   * Must be polled repeatedly. It returns a handler's 300 or 301 when a reply finishes, 301 when a
   * connection fails, and 0 otherwise.
   */
  public final int update() {
    int result = 301;
    // Login, Facebook login and ping replies must be collected even before the session is ready,
    // because they do not need a token.
    if((this.isReady() || this.pendingAction == 4 || this.pendingAction == 8 || this.pendingAction == 11) && this.connected) {
      if(this.pendingAction > 0) {
        // State 3 is handled as a finished reply, and 4 or 0 as a failed connection. Any other
        // state is left to the next call.
        int state = HttpConnections.getState(this.requestId);
        if(state == 3) {
          int responseCode = HttpConnections.getResponseCode(this.requestId);
          
          String[] parts = null;
          JsonObject response = null;
          String contentType = HttpConnections.getResponseHeader(this.requestId, "Content-Type");
          if(contentType != null) {
            // Drops parameters from the header; for example, "application/json; charset=utf-8"
            // compares as "application/json".
            parts = TextUtil.split(contentType, ";");
          }
          if(parts != null && parts.length > 0) {
            contentType = parts[0];
          }
          
          // Only a 200 or 401 reply with a JSON content type is parsed; otherwise the handlers
          // receive a null response.
          if((responseCode == 200 || responseCode == 401) && "application/json".equals(contentType)) {
            DataStream body = new ByteStream();
            if(HttpConnections.readResponse(this.requestId, body) != 0) {
              body.flip();
              StringBuffer text = new StringBuffer();
              
              // Each byte becomes one char, so only single-byte text is read as intended.
              while(body.remaining() > 0) {
                text.append((char) body.readByte());
              }
              
              String json = text.toString();
              if(JsonObject.isValidNumber(json)) {
                response = new JsonObject(json);
              }
            }
            
            // Any reply may carry server_time, and it is recorded with the local time in seconds.
            if(response != null && response.has("server_time")) {
              this.serverTimeOffset = response.getLong("server_time");
              this.serverTimeSyncedAt = SystemUtils.getTimeMillis() / 1000L;
            }
            
            if(response != null && "error".equals(response.getString("status")) && response.has("error")) {
              String errorCode = (String) response.get("error");
              // A rejected token is dropped, which makes isReady false until the next login, and
              // the room screen shows the logout prompt.
              if("INVALID_TOKEN".equals(errorCode)) {
                this.authToken = null;
                ((RoomScreen) screenHost.getScreen(2)).showLogoutPrompt();
              } else if("LOGIN_DISABLED".equals(errorCode)) {
              }
            }
          }
          
          this.lastRequestTime = SystemUtils.getTimeMillis();
          switch(this.pendingAction) {
          // The save reply also updates the auto-save timer, so the next idle save is 60 seconds
          // later.
          case 2:
            result = this.onVisitationsResponse(responseCode, response);
            this.lastSaveTime = this.lastRequestTime;
            break;
          case 3:
            result = 0;
            break;
          case 4:
            result = this.onLoginResponse(responseCode, response, false);
            break;
          case 5:
            result = this.onFriendsResponse(responseCode, response);
            break;
          case 6:
            result = this.onRandomResponse(responseCode, response);
            break;
          case 7:
            if(responseCode == 200 && response != null) {
              String status = response.getString("status");
              if("ok".equals(status)) {
                result = 300;
              } else {
                this.lastErrorTime = SystemUtils.getTimeMillis();
                result = 301;
              }
            } else {
              this.lastErrorTime = SystemUtils.getTimeMillis();
              result = 301;
            }
            break;
          case 8:
            result = this.onLoginResponse(responseCode, response, true);
            break;
          case 9:
            RoomScreen gameScreen = (RoomScreen) screenHost.getScreen(2);
            if(responseCode == 200 && response != null) {
              if(response.has("status") && "ok".equals(response.getString("status"))) {
                gameScreen.getMessageView().markSuccess();
                result = 300;
              } else {
                gameScreen.getMessageView().markFailure();
              }
            } else {
              gameScreen.getMessageView().markFailure();
              this.lastErrorTime = SystemUtils.getTimeMillis();
            }
            break;
          case 10:
            result = this.onMessagesResponse(responseCode, response);
            break;
          default:
            result = 0;
          }
          
          // The action is cleared and the connection released before returning, so the next call
          // can start a new request.
          this.pendingAction = 0;
          this.cancelRequest();
          return result;
        }
        
        // On failure, login screens show a network error and a message send is marked failed;
        // other actions just clear and record the error.
        if(state == 4 || state == 0) {
          this.lastErrorTime = SystemUtils.getTimeMillis();
          RoomScreen gameScreen = (RoomScreen) screenHost.getScreen(2);
          switch(this.pendingAction) {
          case 4:
          case 8:
            ((HotelLoginScreen) screenHost.getScreen(10)).onNetworkError();
            break;
          case 9:
            gameScreen.getMessageView().markFailure();
            break;
          default:
            break;
          }
          
          this.cancelRequest();
          this.pendingAction = 0;
          return 301;
        }
      } else {
        // While ready and idle, it saves every 60 seconds unless an error occurred in the last 30.
        // Otherwise it pings after 30 idle seconds.
        if(SystemUtils.getTimeMillis() > this.lastSaveTime + 60000L && SystemUtils.getTimeMillis() > this.lastErrorTime + 30000L) {
          this.save();
        } else if(SystemUtils.getTimeMillis() > this.lastRequestTime + 30000L) {
          this.ping();
        }
        
        return 0;
      }
    } else if(this.connected) {
      if(this.checkConnectivity() && SystemUtils.getTimeMillis() > this.lastRequestTime + 30000L) {
        this.ping();
      }
    } else if(this.checkConnectivity() && SystemUtils.getTimeMillis() > this.lastRequestTime + 180000L) {
      this.ping();
    }
    
    return 0;
  }
  
  /**
   * Clears the token and deletes the stored file built from the same slot number 3 that the login
   * state uses. Lists already loaded stay in memory.
   */
  public final void logout() {
    this.authToken = null;
    StateStorage.appContext.deleteFile("midano_" + 3);
  }
  
  /**
   * Returns the current list at once; a refresh started here fills a new list later through
   * update. It refreshes after five minutes.
   */
  public final ObjectList getFriends() {
    if(this.shouldRefresh(this.friends, this.friendsFetchTime, 300000L) && this.isReady()) {
      String path = "/mobilepets/getfriends?token=" + this.authToken + "&device_id=" + deviceId();
      if(!this.sendRequest(path, null, false)) {
        this.lastErrorTime = SystemUtils.getTimeMillis();
      } else {
        this.lastRequestTime = SystemUtils.getTimeMillis();
        this.pendingAction = 5;
      }
    }
    
    return this.friends;
  }
  
  /**
   * The friend that level-up and stage offers name: the first of the friends list, or null when
   * the list is empty (not connected or no friends yet).
   */
  public final PetData getFriend() {
    return this.friends.size() > 0 ? (PetData) this.friends.get(0) : null;
  }
  
  public final ObjectList getVisitations() {
    return this.visitations;
  }
  
  /**
   * Same pattern as getFriends, with a 30-second age limit, through fetchRandom.
   */
  public final ObjectList getRandomItems() {
    if(this.shouldRefresh(this.randomItems, this.randomFetchTime, 30000L)) {
      this.fetchRandom();
    }
    return this.randomItems;
  }
  
  /**
   * Same pattern with a five-minute age limit; new messages are merged into the existing map
   * rather than replacing it.
   */
  public final SortedObjectMap getMessages() {
    if(this.shouldRefresh(this.messages, this.messagesFetchTime, 300000L)) {
      String path = "/mobilepets/getmessages?token=" + this.authToken + "&device_id=" + deviceId();
      
      if(!this.sendRequest(path, null, false)) {
        this.lastErrorTime = SystemUtils.getTimeMillis();
      } else {
        this.connected = true;
        this.lastRequestTime = SystemUtils.getTimeMillis();
        this.pendingAction = 10;
      }
    }
    
    return this.messages;
  }
  
  /**
   * Releases the connection without clearing pendingAction.
   */
  public final void abortRequest() {
    this.cancelRequest();
  }
  
  /**
   * The pending action code; 0 means no request is in flight.
   */
  public final int getState() {
    return this.pendingAction;
  }
  
  /**
   * Server time minus local time, both in seconds. Example: server_time 1000500 received at local
   * second 1000000 gives 500.
   */
  public final long getServerTimeOffset() {
    return this.serverTimeOffset - this.serverTimeSyncedAt;
  }
  
  public final boolean hasLastRequest() {
    return this.lastRequestTime != -1L;
  }
  
  public final ConnectionInfo getServerConfig() {
    return this.serverConfig;
  }
}

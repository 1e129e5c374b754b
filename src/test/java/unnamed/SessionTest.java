package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import midano.system.InputQueue;
import midano.system.ResourceManager;
import midano.system.Start;
import midano.system.StateStorage;
import midano.system.SystemBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

/**
 * Hotel and sign-in logins as the login screen sends them through PetSessionManager, over the
 * game's own HTTPS code to the game-server stand-in on this machine (stubs/hosts, the stand-in's
 * certificate and its proxy port, as README says).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private GameServer server;
    private ScreenHost host;
    private Game game;
    private RoomScreen room;
    private ConnectionInfo hotel;

    static final class Game extends GameScreen {
        @Override
        protected void onStep(int pending, int total) {
        }
    }

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The screens and the hotel list as MainGame makes them, and the session on them. */
    private PetSessionManager startGame() {
        StateStorage.appContext = RuntimeEnvironment.getApplication();
        new ResourceManager().init();
        new InputQueue().init();
        SystemBase.resetTimer();
        game = new Game();
        game.start();
        host = new ScreenHost(game, game.commandQueue, game.loader);
        room = new RoomScreen(host);
        game.addScreen(room);
        game.addScreen(new HotelLoginScreen(host));
        HotelRegistry.instance = new SortedObjectMap();
        hotel = new ConnectionInfo();
        hotel.setSlot(4);
        hotel.setSubtitle("https://hotel-fr.example");
        hotel.setTitle("APP_ID_FR");
        HotelRegistry.instance.put(hotel.getSlot(), hotel);
        PetSessionManager.init(host, ResourceManager.readBytes(4));
        room.setup();
        PetSessionManager session = PetSessionManager.getInstance();
        session.logout();
        session.setServerConfig(hotel);
        return session;
    }

    @Test
    public void aHotelLoginKeepsTheTokenAndTheAccountsName() {
        PetSessionManager session = startGame();
        assertTrue(session.login("ann.b@mail.example", "s3cret pass"));
        assertEquals(300, session.update());
        assertTrue(session.hasAuthToken());
        assertEquals("ann.b", room.getAccountState().getPlayerName());
        assertEquals(1, room.getAccountState().getAccountId());

        // the token and the hotel's slot are kept for the next start
        DataStream stored = new ByteStream();
        StateStorage.readState(3, stored);
        assertEquals(40, stored.readString().length());
        assertEquals(4, stored.readInt());

        // a token request, signed with a slice of the token: a visit to a pet nobody saved is refused
        session.visitPet(77, true, false);
        assertEquals(7, session.getState());
        assertEquals(301, session.update());

        // the ping, sent from any screen but the minigames, answers with the server's clock
        game.addScreen(new AppState(6) {
            @Override public void enter() { }
            @Override public void leave() { }
            @Override public void restart() { }
            @Override public void update() { }
            @Override public void handleEvent(int ev) { }
            @Override public void render() { }
        });
        host.setScreen(6);
        game.update();
        session.ping();
        assertEquals(11, session.getState());
        assertEquals(0, session.update());
        assertTrue(Math.abs(session.getServerTimeOffset()) < 5);
    }

    @Test
    public void signInConnectsWithItsTokenAndLogoutEndsTheSession() throws Exception {
        PetSessionManager session = startGame();
        Start.instance = Robolectric.buildActivity(Start.class).get();
        // the login screen's sign-in button
        ServiceBridge.setAppId(hotel.getTitle());
        ServiceBridge.startLogin();
        assertTrue(ServiceBridge.isReady());
        FacebookClient client = Start.facebook;
        assertEquals(client.getAccessToken(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("facebook-session", 0).getString("access_token", null));
        // then, polled by the login screen, fbconnect with the sign-in's token
        assertTrue(session.loginWithFacebookToken(ServiceBridge.getAccessToken()));
        assertEquals(300, session.update());
        assertTrue(session.hasAuthToken());

        // signing in on another hotel logs the running session out first
        ServiceBridge.setAppId("APP_ID_SE");
        assertFalse(ServiceBridge.isReady());
        for (int i = 0; i < 100 && client.isSessionValid(); i++) {
            Thread.sleep(20);
        }
        assertFalse(client.isSessionValid());
    }
}

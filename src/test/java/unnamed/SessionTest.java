package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import midano.system.InputQueue;
import midano.system.ResourceManager;
import midano.system.StateStorage;
import midano.system.SystemBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

/**
 * A hotel login as the login screen sends it through PetSessionManager, over the game's own
 * HTTPS code to the game-server stand-in on this machine (stubs/hosts, the stand-in's
 * certificate and its proxy port, as README says).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private GameServer server;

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

    @Test
    public void aHotelLoginKeepsTheTokenAndTheAccountsName() {
        StateStorage.appContext = RuntimeEnvironment.getApplication();
        new ResourceManager().init();
        new InputQueue().init();
        SystemBase.resetTimer();
        Game game = new Game();
        game.start();
        ScreenHost host = new ScreenHost(game, game.commandQueue, game.renderer);
        GameScreen2 room = new GameScreen2(host);
        game.addScreen(room);
        game.addScreen(new HotelLoginScreen(host));
        // the hotel list as MainGame makes it
        HotelRegistry.instance = new SortedObjectMap();
        ConnectionInfo hotel = new ConnectionInfo();
        hotel.setSlot(4);
        hotel.setSubtitle("https://hotel-fr.example");
        HotelRegistry.instance.put(hotel.getSlot(), hotel);
        PetSessionManager.init(host, null);
        room.setup();

        PetSessionManager session = PetSessionManager.getInstance();
        session.setServerConfig(hotel);
        assertTrue(session.login("ann.b@mail.example", "s3cret pass"));
        assertEquals(300, session.update());
        assertTrue(session.hasAuthToken());
        assertEquals("ann.b", room.getAccountState().getPlayerName());
        assertEquals(1, room.getAccountState().getLastPlayTime());

        // the token and the hotel's slot are kept for the next start
        DataStream stored = new ByteStream();
        StateStorage.readState(3, stored);
        assertEquals(40, stored.readString().length());
        assertEquals(4, stored.remaining());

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
        game.getState();
        session.ping();
        assertEquals(11, session.getState());
        assertEquals(0, session.update());
        assertTrue(Math.abs(session.getServerTimeOffset()) < 5);
    }
}

/*
 * Sets up the game at startup and draws its loading screen. start derives a density scale from the
 * screen size against a 480 by 320 base. It then fills two shared static tables, eleven
 * ConnectionInfo entries keyed by slot and an integer-to-integer table, and runs several static
 * initialisers. Finally it builds the ScreenHost, registers eight screens and selects screen 6.
 * onStep reads the static engine field that start assigns, then paints a background and a progress
 * bar sized to progress over total.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.ResourceManager;
import midano.system.SystemUtils;

public final class MainGame extends GameScreen implements RenderData {

/**
 * Assigned in start only after every static table is filled, and stays null until then; onStep
 * dereferences it to read compactMode.
 */
public static ScreenHost engine;

@Override public final void start() {
super.start();
// The 1.0f factor forces float division, so 720 / 480 gives 1.5 rather than 1. For example, a 960
// by 640 screen gives 2.0 on both axes, which sets scale 2 and high density, while 720 by 480
// gives 1.5, which keeps scale 1.
float scaleX = ((1.0f * Graphics.getScreenWidth()) / 480.0f);
float scaleY = ((1.0f * Graphics.getScreenHeight()) / 320.0f);
float minScale = Math.min(scaleX, scaleY);
float maxScale = Math.max(scaleX, scaleY);
boolean atLeastHalfScale = (minScale >= 1.5f);
boolean atLeastDoubleScale = (minScale >= 2.0f);
int screenWidth = Graphics.getScreenWidth();
int screenHeight = Graphics.getScreenHeight();
// Reset to 1 before the test, so the result depends only on the current screen and not on an
// earlier call.
GameState.scale = 1;
if (atLeastDoubleScale) {
GameState.scale = 2;
Graphics.setHighDensity();
}
ScreenLayout.cursorY = Graphics.getScreenHeight();
ScreenLayout.cursorX = Graphics.getScreenWidth();
if (atLeastHalfScale && (GameState.scale == 1)) {
HudPanel.show();
}
// A null result is reported but start carries on, and the same possibly null array is later passed
// to PetSessionManager.init.
byte[] bundleData = ResourceManager.readBytes(4);
if (bundleData == null) SystemUtils.reportError();

// A fresh map replaces any earlier registry. Each block below builds one ConnectionInfo and stores
// it under its own slot, 0 through 10, so getSlot also serves as the key.
HotelRegistry.instance = new SortedObjectMap();
{
final ConnectionInfo info = new ConnectionInfo();
info.setSlot(0);
info.setSubtitle("https://hotel-fi.example");
info.setTitle("APP_ID_FI");
info.setWidth(974);
info.setHeight(541);
info.setIconPath("hotel-fi.example");
info.setSoundPath("http://hotel-fi.example");
info.setTextPath("fi");
HotelRegistry.instance.put(info.getSlot(),info);
}

{
final ConnectionInfo info = new ConnectionInfo();
info.setSlot(1);
info.setSubtitle("https://hotel-com.example");
info.setTitle("APP_ID_COM");
info.setWidth(975);
info.setHeight(542);
info.setIconPath("hotel-com.example");
info.setSoundPath("http://hotel-com.example");
info.setTextPath("en");
HotelRegistry.instance.put(info.getSlot(),info);
}

{
final ConnectionInfo info = new ConnectionInfo();
info.setSlot(2);
info.setSubtitle("https://hotel-es.example");
info.setTitle("APP_ID_ES");
info.setWidth(979);
info.setHeight(546);
info.setIconPath("hotel-es.example");
info.setSoundPath("http://hotel-es.example");
info.setTextPath("es");
HotelRegistry.instance.put(info.getSlot(),info);
}

{
final ConnectionInfo info = new ConnectionInfo();
info.setSlot(3);
info.setSubtitle("https://hotel-br.example");
info.setTitle("APP_ID_BR");
info.setWidth(976);
info.setHeight(543);
info.setIconPath("hotel-br.example");
info.setSoundPath("http://hotel-br.example");
info.setTextPath("pt");
HotelRegistry.instance.put(info.getSlot(),info);
}

{
final ConnectionInfo info = new ConnectionInfo();
info.setSlot(4);
info.setSubtitle("https://hotel-fr.example");
info.setTitle("APP_ID_FR");
info.setWidth(980);
info.setHeight(547);
info.setIconPath("hotel-fr.example");
info.setSoundPath("http://hotel-fr.example");
info.setTextPath("fr");
HotelRegistry.instance.put(info.getSlot(),info);
}

{
final ConnectionInfo info = new ConnectionInfo();
info.setSlot(5);
info.setSubtitle("https://hotel-de.example");
info.setTitle("APP_ID_DE");
info.setWidth(977);
info.setHeight(544);
info.setIconPath("hotel-de.example");
info.setSoundPath("http://hotel-de.example");
info.setTextPath("de");
HotelRegistry.instance.put(info.getSlot(),info);
}

{
final ConnectionInfo info = new ConnectionInfo();
info.setSlot(6);
info.setSubtitle("https://hotel-it.example");
info.setTitle("APP_ID_IT");
info.setWidth(981);
info.setHeight(548);
info.setIconPath("hotel-it.example");
info.setSoundPath("http://hotel-it.example");
info.setTextPath("it");
HotelRegistry.instance.put(info.getSlot(),info);
}

{
final ConnectionInfo info = new ConnectionInfo();
info.setSlot(7);
info.setSubtitle("https://hotel-se.example");
info.setTitle("APP_ID_SE");
info.setWidth(984);
info.setHeight(551);
info.setIconPath("hotel-se.example");
info.setSoundPath("http://hotel-se.example");
info.setTextPath("sv");
HotelRegistry.instance.put(info.getSlot(),info);
}

{
final ConnectionInfo info = new ConnectionInfo();
info.setSlot(8);
info.setSubtitle("https://hotel-dk.example");
info.setTitle("APP_ID_DK");
info.setWidth(978);
info.setHeight(545);
info.setIconPath("hotel-dk.example");
info.setSoundPath("http://hotel-dk.example");
info.setTextPath("da");
HotelRegistry.instance.put(info.getSlot(),info);
}

{
final ConnectionInfo info = new ConnectionInfo();
info.setSlot(9);
info.setSubtitle("https://hotel-no.example");
info.setTitle("APP_ID_NO");
info.setWidth(983);
info.setHeight(550);
info.setIconPath("hotel-no.example");
info.setSoundPath("http://hotel-no.example");
info.setTextPath("no");
HotelRegistry.instance.put(info.getSlot(),info);
}

{
final ConnectionInfo info = new ConnectionInfo();
info.setSlot(10);
info.setSubtitle("https://hotel-nl.example");
info.setTitle("APP_ID_NL");
info.setWidth(982);
info.setHeight(549);
info.setIconPath("hotel-nl.example");
info.setSoundPath("http://hotel-nl.example");
info.setTextPath("nl");
HotelRegistry.instance.put(info.getSlot(),info);
}
		// These initialisers run after the registry is built and before ScreenHost is constructed,
		// so their state exists before any screen is created.
		TouchTracker.reset();
		FrameTimeline.initFrames();
		ShapeTables.initTables();
{
// A fresh table is filled for keys 1 through 66. Most values are 100, and the others are 20, 25,
// 50, 55, 70 or 90.
StateHolder.instance = new IntMap();
	final IntMap table = StateHolder.instance;
	table.put(37, (100));
	table.put(38, (100));
	table.put(1, (50));
	table.put(2, (100));
	table.put(39, (20));
	table.put(40, (20));
	table.put(41, (20));
	table.put(42, (20));
	table.put(43, (20));
	table.put(44, (20));
	table.put(45, (20));
	table.put(46, (100));
	table.put(47, (100));
	table.put(48, (100));
	table.put(49, (100));
	table.put(50, (100));
	table.put(51, (100));
	table.put(52, (100));
	table.put(53, (100));
	table.put(54, (100));
	table.put(55, (100));
	table.put(56, (100));
	table.put(23, (70));
	table.put(24, (70));
	table.put(25, (100));
	table.put(26, (70));
	table.put(27, (70));
	table.put(3, (100));
	table.put(4, (20));
	table.put(5, (100));
	table.put(6, (25));
	table.put(7, (100));
	table.put(8, (100));
	table.put(9, (100));
	table.put(10, (90));
	table.put(11, (100));
	table.put(12, (100));
	table.put(13, (100));
	table.put(14, (100));
	table.put(15, (100));
	table.put(15, (55));
	table.put(16, (55));
	table.put(17, (55));
	table.put(18, (55));
	table.put(19, (55));
	table.put(20, (100));
	table.put(20, (100));
	table.put(21, (100));
	table.put(22, (100));
	table.put(57, (100));
	table.put(58, (100));
	table.put(59, (100));
	table.put(60, (100));
	table.put(61, (100));
	table.put(62, (100));
	table.put(63, (100));
	table.put(64, (100));
	table.put(65, (100));
	table.put(66, (100));
	table.put(28, (100));
	table.put(29, (100));
	table.put(30, (100));
	table.put(31, (100));
	table.put(32, (100));
	table.put(32, (100));
	table.put(33, (100));
	table.put(34, (100));
	table.put(35, (100));
	table.put(35, (100));
	table.put(36, (100));
}
		SessionTimer.loadConfig();
		// commandQueue and loader come from GameScreen. The target rate and the quality level are
		// set before any screen is added.
		engine = new ScreenHost(this, commandQueue, loader);
		engine.setTargetFps(17);
		engine.setQuality(2);
		// Receives the bundle bytes read at the top of start, which may be null.
		PetSessionManager.init(engine,bundleData);
		// The eight screens are registered in a fixed order before setScreen(6) picks the first
		// one shown.
		addScreen(new RoomScreen(engine));
		addScreen(new PetEditScreen(engine));
		addScreen(new IdleTimeout(engine));
		addScreen(new CodeBreakScreen(engine));
		addScreen(new BoardScreen(engine));
		addScreen(new DefenseGame(engine));
		addScreen(new HotelLoginScreen(engine));
		addScreen(new ScreenController(engine));
		engine.setScreen(6);
}
/**
 * Draws one loading frame for progress out of total. Each image is drawn only once its resource is
 * loaded, so early frames may draw nothing. engine must already be set, since its compactMode
 * chooses the background id.
 */
@Override protected final void onStep(final int progress, final int total) {
Graphics.setArgbColor((0xFFFFFFFF));
final int backgroundId = engine.compactMode ?589:586;
if (ResourceManager.isResourceLoaded(backgroundId)) {
ScreenLayout.drawFullscreenImage(backgroundId);
}
// Centres the 180-pixel bar and places its top at 93% of the height left above a 27-pixel bar. On
// a 480 by 320 screen, barX = 0.5 * 300 = 150 and barY = (int)(0.93 * 293) = 272.
final int barX = ((int)((0.5f)*((Graphics.getScreenWidth())-180)));
final int barY = ((int)((0.93f)*((Graphics.getScreenHeight())-(27))));
// loading bar: border image, then the fill cropped to the current progress
if (ResourceManager.isResourceLoaded(587)) {
    Graphics.drawPixel(587,barX,barY);
if (ResourceManager.isResourceLoaded(588)) {
    // The fill width uses integer math, and multiplying before dividing keeps small ratios from
    // truncating to 0. For example, progress 3 of 8 gives 540 / 8 = 67 pixels. A total of 0 would
    // throw ArithmeticException here, but only when both resources are loaded.
    Graphics.drawImageRegion(588,0,(0),progress*(180)/total,(27),0,barX,barY);
}
}
// A displayList of -1 means no render target is set, and the current one is kept.
if (GameState.displayList != -1)
Graphics.setRenderTarget(GameState.displayList);
}
@Override public final void render() {
// Adds nothing beyond GameScreen's own render.
super.render();
}
}

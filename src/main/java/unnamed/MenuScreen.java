/*
 * Settings and account menu drawn beside the right panel. The constructor builds a root Panel of
 * sprites, buttons and labels and places it inside an overlay Panel. Both panels take the width
 * left of the right panel, minus 64, and the height below ScreenLayout.panelRightEdge(). onTouch
 * hit-tests the overlay and acts on the returned widget id: toggle ids flip DailyRewardState flags
 * and redraw their images through updateToggles, and account ids call RoomScreen or
 * PetSessionManager. updateButtons chooses the visible widgets from the session's auth token, and
 * draw paints the frame, then the overlay, then token-dependent text.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.ResourceManager;

public final class MenuScreen {
   private RoomScreen game;
   private DailyRewardState options;
   private boolean connecting;
   private Panel overlay;
   private Panel root;
   private Sprite background;
   private PetSessionManager session;
   private Overlay panel;
   private Sprite header;
   private ScrollingLabel connectButton;
   private BoundSprite messageList;
   private ScrollingLabel exitButton;
   private ScrollingLabel backButton;
   private Sprite soundToggle;
   private Sprite musicToggle;
   private Sprite vibrateToggle;
   private Sprite fxToggle;
   private Sprite closeButton;
   private Label titleLabel;

   // Writes the text byte by byte, sending each newline as CR LF.
   public static void writeText(DataStream out, String text) {
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         char ch = text.charAt(i);
         // Example: "a\nb" is written as four bytes: 'a', 13, 10, 'b'.
         if (ch == '\n') {
            out.writeByte(13);
            out.writeByte(10);
         } else {
            out.writeByte(ch);
         }
      }

   }

   /**
    * This constructor leaves game, session and every widget field null; only the RoomScreen
    * constructor sets up the screen.
    */
   public MenuScreen() {
      new LayoutCache();
      new StyleCache();
      new RenderCache();
   }

   public MenuScreen(RoomScreen game) {
      super();
      this.game = game;
      // The options object is fetched once. onTouch flips flags on this same instance, and
      // updateToggles reads it back.
      this.options = this.game.getAccountState();
      this.connecting = false;
      this.overlay = new Panel();
      this.root = new Panel();
      this.background = new Sprite(150);
      this.background.setImages(637, 638);
      this.root.add(this.background, 65536, 0, -10, 5);
      // The session is a shared singleton, so a logout made elsewhere also changes what
      // updateButtons and draw show here.
      this.session = PetSessionManager.getInstance();
      Graphics.getScreenHeight();
      ScreenLayout.panelRightEdge();
      this.panel = new Overlay(161);
      this.panel.setText(3, ResourceManager.getText(472));
      this.panel.setTextColor(-6894081);
      this.panel.resetHighlightColor();
      this.root.add(this.panel, 0, 0, 60, 235);
      this.header = new Sprite(162);
      this.header.setImages(998, 999);
      // Centres image 998 in the content width, which is screen width minus right panel width
      // minus 64, the same width root gets below. For example, a screen width of 800 and a right
      // panel of 200 give (800-200-64)/2 = 268, less half the bitmap width.
      this.root.add(this.header, 0, 0, (Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() - 64) / 2 - Graphics.getBitmapWidth(998) / 2, 153);
      this.connectButton = new ScrollingLabel(157);
      this.connectButton.setImages(808, 809);
      this.connectButton.setText(3, ResourceManager.getText(151));
      this.connectButton.setTextColor(-16777216);
      this.root.add(this.connectButton, 0, 0, 260, 160);
      MarkupParser parser = new MarkupParser();
      TextLayout layout = new TextLayout();
      // Markup text 473 is parsed into the layout and wrapped at a width of 375 before the
      // BoundSprite wraps it, so pack can size the sprite from the finished layout.
      parser.parse(layout, ResourceManager.getText(473));
      layout.layout(375, true);
      this.messageList = new BoundSprite(layout);
      this.messageList.pack();
      this.root.add(this.messageList, 0, 0, 25, 40);
      this.exitButton = new ScrollingLabel(159);
      this.exitButton.setImages(639, 640);
      this.exitButton.setOverlayColor(641);
      this.exitButton.setText(3, ResourceManager.getText(475));
      this.exitButton.setTextColor(-16777216);
      this.root.add(this.exitButton, 65536, 65536, -20, -20);
      this.backButton = new ScrollingLabel(160);
      this.backButton.setImages(639, 640);
      this.backButton.setOverlayColor(641);
      this.backButton.setText(3, ResourceManager.getText(474));
      this.backButton.setTextColor(-16777216);
      this.backButton.stopScroll();
      this.root.add(this.backButton, 32768, 52428, 0, 0);
      this.soundToggle = new Sprite(153);
      this.root.add(this.soundToggle, 0, 0, 22, 55);
      this.musicToggle = new Sprite(154);
      this.root.add(this.musicToggle, 0, 0, 97, 55);
      // updateButtons runs before vibrateToggle, fxToggle and closeButton exist, which works
      // because it touches only widgets already built above.
      this.updateButtons();
      this.vibrateToggle = new Sprite(155);
      this.fxToggle = new Sprite(156);
      this.closeButton = new Sprite(163);
      this.root.add(this.closeButton, 65536, 0, -22, 55);
      this.titleLabel = new Label(ResourceManager.getText(153), 3);
      // Uses the same right-anchored -22 offset as closeButton, shifted by half the gap between
      // the width of image 816 and the text width, and sits one image height below it. This
      // centres the label under the close button image.
      this.root.add(this.titleLabel, 65536, 0, -22 - (Graphics.getBitmapWidth(816) - Graphics.measureText(3, ResourceManager.getText(153))) / 2, 55 + Graphics.getBitmapHeight(816) / 1);
      // updateToggles must run after the three sprites above are created, because it sets images
      // on all of them.
      this.updateToggles();
      this.root.setSize(Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() - 64, Graphics.getScreenHeight() - ScreenLayout.panelRightEdge());
      // root sits 64 pixels in from the left and at panelRightEdge() from the top; the overlay
      // gets the same size as root.
      this.overlay.add(this.root, 0, 0, 64, ScreenLayout.panelRightEdge());
      this.overlay.setSize(Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() - 64, Graphics.getScreenHeight() - ScreenLayout.panelRightEdge());
   }

   /**
    * Only the auth token decides which widgets show; the connecting flag is not read. The message
    * list, exit and back buttons stay hidden in both branches.
    */
   private void updateButtons() {
      if (!this.session.hasAuthToken()) {
         this.panel.setVisible(true);
         this.header.setVisible(true);
         this.connectButton.setVisible(false);
         this.messageList.setVisible(false);
         this.exitButton.setVisible(false);
         this.backButton.setVisible(false);
         this.musicToggle.setVisible(true);
         this.soundToggle.setVisible(true);
      } else {
         this.panel.setVisible(false);
         this.header.setVisible(false);
         this.connectButton.setVisible(true);
         this.messageList.setVisible(false);
         this.exitButton.setVisible(false);
         this.backButton.setVisible(false);
         this.musicToggle.setVisible(true);
         this.soundToggle.setVisible(true);
      }

   }

   private void updateToggles() {
      // Each toggle swaps its two images with its flag; for example, music on gives (800, 801) and
      // music off gives (801, 800). soundToggle (id 153) shows the music flag, and musicToggle (id
      // 154) shows the sound flag, which matches what onTouch flips for each id.
      this.soundToggle.setImages(this.options.isMusicOn() ? 800 : 801, this.options.isMusicOn() ? 801 : 800);
      this.musicToggle.setImages(this.options.isSoundOn() ? 802 : 803, this.options.isSoundOn() ? 803 : 802);
      this.vibrateToggle.setImages(this.options.isVibrateOn() ? 804 : 805, this.options.isVibrateOn() ? 805 : 804);
      // The negated test still gives the same pattern as the lines above: hints on gives (806,
      // 807), and hints off gives (807, 806).
      this.fxToggle.setImages(this.options.isHintsOn() ? 806 : 807, !this.options.isHintsOn() ? 806 : 807);
      this.closeButton.setImages(816, 817);
   }

   public final void reset() {
      this.connecting = false;
      this.updateButtons();
      this.updateToggles();
   }

   public final void onTouch(int x, int y, int action) {
      // The input is flagged as handled before the hit test, even when the touch hits nothing.
      RoomScreen.flagInputHandled();
      int buttonId;
      // Id 0 ends the touch without saving. Id 1 skips the click sound but still reaches the save
      // at the end. Any other id plays sound 11 first.
      switch(buttonId = this.overlay.hitTest(x, y, action)) {
      case 0:
         return;
      case 1:
         break;
      default:
         SoundManager.startSound(11);
      }

      // Id 150 is the background sprite; pressing it closes the menu and plays sound 9 after the
      // click sound.
      if (buttonId == 150) {
         this.game.setMenuOpen(false);
         SoundManager.startSound(9);
      }

      if (buttonId == 152) {
         this.game.openShop();
      }

      if (buttonId == 151) {
         this.game.showLogin(false);
      }

      // Id 161 is the panel and id 162 the header; both show only while there is no auth token,
      // and they open the login with true and false respectively.
      if (buttonId == 161) {
         this.game.showLogin(true);
      }

      if (buttonId == 162) {
         this.game.showLogin(false);
      }

      // Id 154 is musicToggle, but it flips the sound flag. SoundManager receives both flags, then
      // RoomScreen is told statically that the options changed.
      if (buttonId == 154) {
         this.options.setSoundOn(!this.options.isSoundOn());
         this.updateToggles();
         SoundManager.setSoundOptions(this.options.isSoundOn(), this.options.isMusicOn());
         RoomScreen.soundOptionsChanged();
      }

      // Id 153 is soundToggle and flips the music flag; the game instance then applies the new
      // sound options.
      if (buttonId == 153) {
         this.options.setMusicOn(!this.options.isMusicOn());
         this.updateToggles();
         SoundManager.setSoundOptions(this.options.isSoundOn(), this.options.isMusicOn());
         this.game.applySoundOptions();
      }

      if (buttonId == 156) {
         this.options.setHintsOn(!this.options.isHintsOn());
         this.updateToggles();
      }

      if (buttonId == 155) {
         this.options.setVibrateOn(!this.options.isVibrateOn());
         this.updateToggles();
      }

      // Id 157 is connectButton, which shows only while a token exists. After logout,
      // updateButtons shows the panel and header again, and the friends panel is refreshed.
      if (buttonId == 157) {
         this.session.logout();
         this.updateButtons();
         this.game.getFriendsPanel().refresh();
      }

      if (buttonId == 158) {
         this.connecting = true;
         this.updateButtons();
      }

      if (buttonId == 159) {
         this.connecting = false;
         this.updateButtons();
      }

      // Id 163 is closeButton; pressing it opens help rather than closing the menu.
      if (buttonId == 163) {
         this.game.openHelp();
      }

      // Every id except 0 reaches this save, including ids that none of the checks above handle.
      this.game.saveAccountState();
   }

   public final void draw() {
      // The decorated frame is drawn before the overlay, so the widgets paint on top of it.
      ScreenLayout.drawDecorated(632, 64, ScreenLayout.panelRightEdge());
      Graphics.drawPixel(764, 64 - Graphics.getBitmapWidth(764) / 1 + 2, ScreenLayout.panelRightEdge() + 222);
      if (!this.connecting) {
         Graphics.drawTextLine(1, ResourceManager.getText(147), 86, ScreenLayout.panelLeftEdge() + 85);
      }

      // The draw color is set to -1 before the overlay draws. The "Connect to" line switches it to
      // -16777216 and then restores -1.
      Graphics.setOpaqueColor(-1);
      this.overlay.draw(0, 0);
      if (!this.session.hasAuthToken()) {
         // Centres text 148 in the content area in screen coordinates; for example, with a content
         // width of 536 the centre is 268 + 64 = 332, so a text 100 pixels wide starts at x = 282.
         Graphics.drawTextLine(1, ResourceManager.getText(148), (Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() - 64) / 2 + 64 - Graphics.measureText(1, ResourceManager.getText(148)) / 2, ScreenLayout.panelLeftEdge() + 180);
         Graphics.setOpaqueColor(-16777216);
         Graphics.drawTextLine(3, "Connect to", (Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() - 64) / 2 + 64 - Graphics.measureText(3, "Connect to") / 2, ScreenLayout.panelRightEdge() + 159);
         Graphics.setOpaqueColor(-1);
      } else {
         Graphics.drawPixel(811, 84, ScreenLayout.panelLeftEdge() + 195);
         Graphics.drawTextLine(1, ResourceManager.getText(152), 145, ScreenLayout.panelLeftEdge() + 220);
         // Icon 810 is placed 5 pixels after the end of text 152, which starts at x = 145.
         Graphics.drawPixel(810, Graphics.measureText(1, ResourceManager.getText(152)) + 145 + 5, ScreenLayout.panelLeftEdge() + 215);
      }

   }
}

/*
 * Runs a multi-step hotel login screen as a state machine keyed on the integer stateId. setup
 * builds the panel tree once, restart picks the entry state, and touch, key and session callbacks
 * change stateId and then call applyState to show the matching panels. Each frame, draw paints the
 * per-state text and images under the panel tree, and update animates the hotel carousel and polls
 * the session or the external token service. setup must run before restart or any input, because
 * applyState dereferences the panels and buttons it creates; state 1114 also needs setAccountList
 * to have supplied a list.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.ResourceManager;
import midano.system.SystemUtils;

public final class HotelLoginScreen extends GameState {
	/**
	 * Top y of the hotel carousel row. setup recomputes it as panelLeftEdge()/2 + 77, and both
	 * drawHotelList and the press test in onTouch read it.
	 */
	private static int listTop = 77;
	/**
	 * Reports id 10007, the same id as accountBackButton, so onTouch handles both with the one
	 * back-button branch.
	 */
	private ScrollingLabel deactivatedBackButton;
	private ScrollingLabel usernameField;
	private ScrollingLabel passwordField;
	private Panel submitPanel;
	private ScrollingLabel scrollUpButton;
	private ScrollingLabel scrollDownButton;
	private ScrollingLabel accountOkButton;
	private ScrollingLabel accountBackButton;
	private Panel facebookPanel;
	private ScrollingLabel facebookOkButton;
	private BoundSprite facebookUserStar;
	private Panel habboPanel;
	private ScrollingLabel hotelConfirmButton;
	private ScrollingLabel hotelVisitButton;
	private ScrollingLabel closeButton;
	private PetSessionManager session;
	private ArrayValue accountList;
	private TextLayout headerText;
	/**
	 * listScrolling stays true while the carousel is shifted from rest, both during a drag and
	 * during the snap animation that follows. dragging is true only while the pointer is held.
	 */
	private boolean listScrolling;
	private boolean dragging;
	/**
	 * Despite the names, both fields hold pointer x coordinates. hotelListOffset derives the
	 * carousel shift as dragY - dragStartY.
	 */
	private int dragStartY;
	private int dragY;
	private Panel rootPanel;
	private Panel credentialsPanel;
	private Panel spinnerPanel;
	private Sprite spinnerLeft;
	private Sprite spinnerRight;
	/**
	 * Stays 0 until restart. applyState, draw, onTouch, onKey and update all branch on the values
	 * 1111 to 1123.
	 */
	private int stateId;
	private ScrollingLabel loginButton;
	private Sprite backgroundImage;
	/**
	 * pageNumber is drawn as "n / 5". The carousel entry under the pointer is registry index
	 * selectedHotelIndex + 1, which is why lookups add one.
	 */
	private int pageNumber = 1, selectedHotelIndex = 2;
	/**
	 * Truncated to an int and added to 644 to choose the spinner frame, so the image id runs from
	 * 644 upward. Each draw in state 1113 adds 0.2, and the value resets to 0 once it exceeds 7.
	 */
	private float spinnerAngle = 0.0F;
	private String password = "";
	private String username = "";
	/**
	 * Stays -1 until an account row is picked or update preselects the first account. It is passed
	 * to the account-specific login calls.
	 */
	private long selectedAccountId = -1L;
	/**
	 * Set to 20001 to 20005 by the failure paths. draw uses it to choose the message shown in
	 * states 1121 and 1115.
	 */
	private int errorCode = 0;
	/**
	 * accountOffset is the first visible row and moves in steps of five. selectedIndex is an
	 * absolute index into accountList, not a row number.
	 */
	private int accountOffset = 0;
	private int selectedIndex = 0;
	private boolean useFacebook = false;
	/**
	 * Set through setFacebookLinked. It decides whether restart opens at 1120 or 1118, which hotel
	 * button shows in 1118, and where the back button leads.
	 */
	private boolean facebookLinked = false;
	/**
	 * Fetched in update once the token service is ready. It is reused by the account-specific
	 * token login in state 1114.
	 */
	private String facebookToken = null;

	public HotelLoginScreen(ScreenHost host) {
		super(10, host);
	}

	/**
	 * Takes the markup text for resource 467, replaces "%s" with the current server's subtitle (or
	 * "" when no server is set), parses it and lays it out at width 400. onTouch calls it again
	 * after a hotel is chosen so the name stays current. draw uses the result only in state 1115
	 * with errorCode 20005.
	 */
	private void initHeaderText() {
		this.headerText = new TextLayout();
		this.headerText.setScale(1);
		MarkupParser parser = new MarkupParser();
		String text = ResourceManager.getText(467);
		ConnectionInfo hotelSlotInfo = this.session.getServerConfig();
		String hotelName = hotelSlotInfo != null ? hotelSlotInfo.getSubtitle() : "";
		text = TextUtil.replaceAll(text, "%s", hotelName);
		parser.parse(this.headerText, text);
		this.headerText.layout(400, true);
	}

	private static int centerX() {
		// Subtraction and multiplication bind tighter than >>, so this halves what is left after
		// two widths of image 990. For example, a screen 800 wide and an image 40 wide give (800 -
		// 80) >> 1 = 360.
		return Graphics.getScreenWidth() - Graphics.getBitmapWidth(990) * 2 >> 1;
	}

	/**
	 * Sets the visibility of the panels depending on the newly set state
	 */
	private void applyState() {
		// Each branch sets the visibility of the panels for one state. States with no branch here,
		// such as 0, 1111 and 1112, fall through the chain without changing anything.
		if (this.stateId == 1120) {
			this.spinnerPanel.setVisible(false);
			this.credentialsPanel.setVisible(false);
			this.habboPanel.setVisible(false);
			this.facebookPanel.setVisible(true);
			this.submitPanel.setVisible(false);
			this.pageNumber = 1;
			this.deactivatedBackButton.setVisible(true);
		} else if (this.stateId == 1115) {
			this.spinnerPanel.setVisible(false);
			this.credentialsPanel.setVisible(false);
			this.facebookPanel.setVisible(false);
			this.habboPanel.setVisible(false);
			this.submitPanel.setVisible(false);
			this.deactivatedBackButton.setVisible(true);
		} else if (this.stateId == 1118) {
			this.spinnerPanel.setVisible(false);
			this.credentialsPanel.setVisible(false);
			this.facebookPanel.setVisible(false);
			this.habboPanel.setVisible(true);
			this.submitPanel.setVisible(false);
			// Both hotel buttons sit at the same position, so exactly one of them is shown. The
			// visit button reports id 10006 and the confirm button reports id 67.
			if (this.facebookLinked) {
				this.hotelVisitButton.setVisible(true);
				this.hotelConfirmButton.setVisible(false);
			} else {
				this.hotelVisitButton.setVisible(false);
				this.hotelConfirmButton.setVisible(true);
			}
			// Clears any earlier drag so the carousel re-enters at rest.
			this.dragging = false;
			this.listScrolling = false;
			this.pageNumber = 2;
			this.deactivatedBackButton.setVisible(true);

			// Preselects the configured server's slot. Slot 3, for example, gives index 2, which
			// makes registry entry 3 the highlighted one.
			if (this.session.getServerConfig() != null) {
				this.selectedHotelIndex = this.session.getServerConfig().getSlot() - 1;
			} else {
				this.selectedHotelIndex = 0;

				// Without a configured server, the language tag chooses the hotel. "de-AT" is cut
				// to "de" and compared with each entry's getTextPath().
				String name = SystemUtils.getLanguageTag();
				if (name != null) {

					// Keep only the part before the first "-"
					if (TextUtil.indexOf(new StringBuffer(name), "-") != -1) {
						String[] splitResult = TextUtil.split(name, "-");

						name = splitResult[0];
					}

					// The loop does not break, so when several entries match, the last one wins.
					// With no match the index stays 0.
					for (int index = 0; index < HotelRegistry.instance.size(); ++index) {
						ConnectionInfo hotelSlotInfo = (ConnectionInfo) HotelRegistry.instance.get(index);
						if (name.equals(hotelSlotInfo.getTextPath())) {
							this.selectedHotelIndex = hotelSlotInfo.getSlot() - 1;
						}
					}
				}
			}
		} else if (this.stateId == 1119) {
			this.spinnerPanel.setVisible(true);
			this.credentialsPanel.setVisible(false);
			this.facebookPanel.setVisible(false);
			this.habboPanel.setVisible(false);
			this.submitPanel.setVisible(false);
			this.pageNumber = 3;
			this.deactivatedBackButton.setVisible(true);
		} else if (this.stateId == 1121) {
			// Go to password typing, filled with prev data
			this.spinnerPanel.setVisible(false);
			this.credentialsPanel.setVisible(true);
			this.habboPanel.setVisible(false);
			this.facebookPanel.setVisible(false);
			this.submitPanel.setVisible(false);
			// Enables the login button only when both the username and the password are non-null
			// and non-empty.
			if (username != null && password != null && username.length() > 0 && password.length() > 0) {
				loginButton.setEnabled(true);
			} else {
				loginButton.setEnabled(false);
			}
			this.usernameField.setVisible(true);
			this.passwordField.setVisible(true);
			this.loginButton.setVisible(true);
			pageNumber = 4;
			this.deactivatedBackButton.setVisible(true);
		} else if (this.stateId != 1117 && this.stateId != 1113) {
			if (this.stateId == 1114) {
				this.spinnerPanel.setVisible(false);
				this.credentialsPanel.setVisible(false);
				this.habboPanel.setVisible(false);
				this.facebookPanel.setVisible(false);
				this.submitPanel.setVisible(true);
				this.deactivatedBackButton.setVisible(false);
				// Scroll up is disabled at the top of the list. Scroll down is enabled only while
				// rows remain past the current five: with 12 accounts, offset 5 gives 12 > 10
				// (enabled), and offset 10 gives 12 > 15 (disabled).
				if (accountOffset == 0) {
					this.scrollUpButton.setEnabled(false);
				} else {
					this.scrollUpButton.setEnabled(true);
				}
				if (accountList.size() > accountOffset + 5) {
					this.scrollDownButton.setEnabled(true);
				} else {
					this.scrollDownButton.setEnabled(false);
				}
				pageNumber = 5;
			} else if (this.stateId == 1122 || this.stateId == 1123) {
				this.spinnerPanel.setVisible(false);
				this.credentialsPanel.setVisible(false);
				this.facebookPanel.setVisible(false);
				this.habboPanel.setVisible(false);
				this.submitPanel.setVisible(false);
				this.scrollDownButton.setVisible(false);
				this.deactivatedBackButton.setVisible(false);
				this.closeButton.setVisible(true);
				pageNumber = 0;
			}
		} else {
			this.spinnerPanel.setVisible(false);
			this.credentialsPanel.setVisible(false);
			this.habboPanel.setVisible(false);
			this.facebookPanel.setVisible(false);
			this.deactivatedBackButton.setVisible(false);
		}
	}

	/**
	 * Draws the scrollable list of hotels
	 */
	private void drawHotelList() {

		// Draws the carousel frame, image 985, centred horizontally.
		ScreenLayout.drawDecorated(985, Graphics.getScreenWidth() / 2 - ScreenLayout.widthOf(985) / 2, ScreenLayout.panelLeftEdge() / 2 + 75);

		// Halfway point in list panel
		int halfWidth = ScreenLayout.rightPanelWidth() / 2;

		// Clip the list to its frame
		Graphics.setClip(halfWidth + 16, 0, ScreenLayout.widthOf(985) + 0 - 6, Graphics.getScreenHeight());

		// Used for all circle icons
		int iconWidth = ScreenLayout.widthOf(988);
		int iconHeight = ScreenLayout.heightOf(988);

		// Current position in list
		int posInList = halfWidth + (this.selectedHotelIndex * -(iconWidth + 5) + this.hotelListOffset());

		// Go through all servers
		for (int index = 0; index < HotelRegistry.instance.size(); ++index) {

			// Highlight the selected entry
			if (index == this.selectedHotelIndex + 1 && !this.listScrolling) {
				ScreenLayout.drawDecorated(987, posInList + 30, listTop + 5);
			} else {
				ScreenLayout.drawDecorated(988, posInList + 30, listTop + 5);
			}

			// Draw the icon
			ConnectionInfo hotelSlotInfo = (ConnectionInfo) HotelRegistry.instance.get(index);
			if (hotelSlotInfo != null) {
				// The value from getWidth() is used as an image id. It is inset 8 px and centred
				// vertically on the circle image.
				Graphics.drawPixel(hotelSlotInfo.getWidth(), posInList + 30 + 8, listTop + 5 + iconHeight / 2 - Graphics.getBitmapHeight(hotelSlotInfo.getWidth()) / 2);
			}

			posInList += iconWidth + 5;
		}

		// Reset clipping
		Graphics.setClip(0, 0, Graphics.getScreenWidth(), Graphics.getScreenHeight());

		// Render the pointer in the center
		Graphics.drawPixel(986, Graphics.getScreenWidth() / 2 - Graphics.getBitmapWidth(986) / 2, ScreenLayout.heightOf(985) + 75 - 15 + ScreenLayout.panelLeftEdge() / 2);

		// If there is anything in the list and the list isn't scrolling, draw Hotel name
		if (!this.listScrolling && HotelRegistry.instance.size() > 0) {
			// The label comes from the same entry the highlight marks, and its text resource id is
			// the value of getHeight().
			ConnectionInfo hotelSlotInfo = (ConnectionInfo) HotelRegistry.instance.get(this.selectedHotelIndex + 1);
			if (hotelSlotInfo != null) {
				Graphics.drawTextLine(1, ResourceManager.getText(hotelSlotInfo.getHeight()), Graphics.getScreenWidth() / 2 - Graphics.measureText(1, ResourceManager.getText(hotelSlotInfo.getHeight())) / 2, ScreenLayout.heightOf(985) + 75 - 15 + Graphics.getBitmapHeight(986) / 2 - Graphics.getFontBaseline(1) / 2 + 10 + ScreenLayout.panelLeftEdge() / 2);
			}
		}

	}

	/**
	 * Draws a list of accounts
	 */
	private void drawAccountList() {
		int centerX = HotelLoginScreen.centerX();

		// Draw "select account"
		Graphics.drawTextLine(2, ResourceManager.getText(204), 15, 10);

		// Spacing
		int yPos = Graphics.getBitmapHeight(836) + 5 + 15 + ScreenLayout.panelLeftEdge() / 4;

		// Render list on screen
		ScreenLayout.drawDecorated(996, centerX + 50 + 65, yPos);
		yPos += Graphics.getBitmapHeight(990);

		int index = this.accountOffset;
		// Draws at most five rows, starting at accountOffset. row counts the rows drawn while
		// index walks the list. Each row sits 2.5 font baselines lower than the previous one: with
		// a baseline of 12, row 2 lands 60 px below row 0.
		for (int row = 0; index < this.accountList.size() && row < 5; ++index) {
			JsonObject account = this.accountList.getItem(index);
			// selectedIndex is absolute, so the marker appears only when the selected account is
			// on the current page.
			if (index == this.selectedIndex) {
				// Selection marker
				Graphics.drawPixel(837, centerX + 50 + 65 + 3, yPos + 15 - Graphics.getBitmapHeight(837) / 2 + Graphics.getFontBaseline(1) / 2 + Graphics.getFontBaseline(1) * (row * 5) / 2);
			}

			Graphics.drawTextLine(1, account.getString("name"), centerX + 50 + 65 + 8, yPos + 15 + Graphics.getFontBaseline(1) * (row * 5) / 2);
			++row;
		}

	}

	/**
	 * Returns the current drag offset of the hotel list, limited to the ends of the list
	 */
	private int hotelListOffset() {
		if (!this.listScrolling) {
			return 0;
		} else {
			// A positive distance means a drag to the right. It is capped at (selectedHotelIndex +
			// 1) steps so entry 0 cannot pass the pointer.
			int distance = dragY - dragStartY;

			int width = ScreenLayout.widthOf(988);

			if (distance > 0) {
				int newDist = (1 + this.selectedHotelIndex) * (width + 5);
				if (distance <= newDist) {
					newDist = distance;
				}
				distance = newDist;
			}

			// A leftward drag is capped at the entries lying beyond selectedHotelIndex + 1. For
			// example, with a step of 65, selectedHotelIndex 2 and six entries, the limit is (6 -
			// 4) * 65 = 130, so a drag of -200 returns -130. The limit is 0 when no entries lie
			// beyond.
			if (distance < 0) {
				int limit = 0;

				if (HotelRegistry.instance.size() > this.selectedHotelIndex + 2) {
					limit = (HotelRegistry.instance.size() - (this.selectedHotelIndex + 2)) * (width + 5);
				}

				if (distance < -limit) {
					distance = -limit;
				}
			}

			return distance;
		}
	}

	private String currentHotelName() {
		// Gives the configured server's icon path, or the literal "no hotel". Analytics calls use
		// it as the site label.
		return this.session.getServerConfig() != null ? this.session.getServerConfig().getIconPath() : "no hotel";
	}

	@Override
	public final void setup() {
		ScreenLayout.panelLeftEdge();
		// The first panelLeftEdge() result is discarded. This line resets the static listTop on
		// every setup.
		listTop = ScreenLayout.panelLeftEdge() / 2 + 77;
		this.stateId = 0;
		// The session must be assigned before initHeaderText runs further down, because that
		// method reads its server config.
		this.session = PetSessionManager.getInstance();
		this.rootPanel = new Panel();
		this.credentialsPanel = new Panel();
		this.backgroundImage = new Sprite(64);
		this.backgroundImage.setImages(637, 638);
		this.rootPanel.add(this.backgroundImage, 65536, 0, -10, 5);
		Graphics.measureText(3, ResourceManager.getText(192));
		Graphics.measureText(3, ResourceManager.getText(193));
		this.usernameField = new ScrollingLabel(70);
		this.usernameField.setText(3, this.username);
		this.usernameField.setImage(997);
		this.usernameField.setTextColor(-16777216);
		// The username field sits one image-997 height above the anchor and the password field one
		// height below it.
		this.credentialsPanel.add(this.usernameField, 32768, 32768, 0, -Graphics.getBitmapHeight(997));
		this.passwordField = new ScrollingLabel(71);
		// Masks the stored password with one "*" per character, so "abc" displays as "***".
		String maskedPassword = "";
		if (this.password != null) {
			for (int index = 0; index < this.password.length(); ++index) {
				maskedPassword = maskedPassword + "*";
			}
		}

		this.passwordField.setText(3, maskedPassword);
		this.passwordField.setTextColor(-16777216);
		this.passwordField.setImage(997);
		this.credentialsPanel.add(this.passwordField, 32768, 32768, 0, Graphics.getBitmapHeight(997));
		this.usernameField.setScale(ScreenLayout.topBarOffset());
		this.passwordField.setScale(ScreenLayout.topBarOffset());
		// Starts disabled. applyState enables it in state 1121 once both credentials are filled.
		this.loginButton = new ScrollingLabel(67);
		this.loginButton.setText(3, ResourceManager.getText(13));
		this.loginButton.setImages(639, 640);
		this.loginButton.setTextColor(-16777216);
		this.loginButton.setOverlayColor(641);
		this.loginButton.setEnabled(false);
		this.loginButton.setScale(ScreenLayout.topBarOffset());
		this.credentialsPanel.add(this.loginButton, 0, 0, ScreenLayout.rightPanelWidth() + 300 - ScreenLayout.rightPanelWidth() / 4, Graphics.getScreenHeight() - 5 - Graphics.getBitmapHeight(639) - 23);
		this.credentialsPanel.setSize(Graphics.getScreenWidth() + 0, Graphics.getScreenHeight() - 5);
		// Visible from the start. applyState hides it in states 1113, 1114, 1117, 1122 and 1123.
		deactivatedBackButton = new ScrollingLabel(10007);
		deactivatedBackButton.setImages(639, 640);
		deactivatedBackButton.setOverlayColor(641);
		deactivatedBackButton.setText(3, ResourceManager.getText(11));
		deactivatedBackButton.setTextColor(-16777216);
		deactivatedBackButton.setVisible(true);
		this.rootPanel.add(deactivatedBackButton, 0, 0, ScreenLayout.rightPanelWidth() / 4 + 75, Graphics.getScreenHeight() - 5 - Graphics.getBitmapHeight(639) - 20);
		// Hidden until state 1122 or 1123. It reports id 64, which onTouch treats as leaving the
		// screen.
		this.closeButton = new ScrollingLabel(64);
		this.closeButton.setImages(639, 640);
		this.closeButton.setText(3, ResourceManager.getText(194));
		this.closeButton.setTextColor(-16777216);
		this.closeButton.setVisible(false);
		this.rootPanel.add(this.closeButton, 32768, 0, 0, Graphics.getScreenHeight() - 5 - Graphics.getBitmapHeight(639) - 20);
		this.rootPanel.add(this.credentialsPanel, 0, 0, 0, 5);
		this.rootPanel.setSize(Graphics.getScreenWidth() + 0, Graphics.getScreenHeight());

		initHeaderText();

		// Facebook user panel
		this.facebookPanel = new Panel();
		MarkupParser parser = new MarkupParser();
		TextLayout facebookUserBox = new TextLayout();
		parser.parse(facebookUserBox, ResourceManager.getText(473));
		facebookUserBox.layout(375, true);
		// Wraps the text laid out at width 375 in a sprite, which pack() then sizes before it is
		// added to the panel.
		this.facebookUserStar = new BoundSprite(facebookUserBox);
		this.facebookUserStar.pack();

		this.facebookPanel.add(this.facebookUserStar, 0, 0, 50, 70);

		this.facebookOkButton = new ScrollingLabel(10006);
		this.facebookOkButton.setImages(639, 640);
		this.facebookOkButton.setText(3, ResourceManager.getText(13));
		this.facebookOkButton.setTextColor(-16777216);
		this.facebookPanel.add(this.facebookOkButton, 0, 0, ScreenLayout.rightPanelWidth() + 300 - ScreenLayout.rightPanelWidth() / 4, Graphics.getScreenHeight() - 5 - Graphics.getBitmapHeight(639) - 20);

		this.facebookPanel.setSize(Graphics.getScreenWidth() + 0, Graphics.getScreenHeight() - 5);

		this.rootPanel.add(this.facebookPanel, 0, 0, 0, 5);

		// Facebook / Habbo login choice
		this.spinnerPanel = new Panel();
		// The left sprite (id 10004) starts the token login and the right one (id 10005) starts
		// the password login. Each sits one image-796 width from the centre, and draw labels them
		// with resources 471 and 470 in state 1119.
		this.spinnerLeft = new Sprite(10004);
		this.spinnerLeft.setImages(798, 799);
		this.spinnerPanel.add(this.spinnerLeft, 32768, 32768, -Graphics.getBitmapWidth(796), 0);
		this.spinnerRight = new Sprite(10005);
		this.spinnerRight.setImages(796, 797);
		this.spinnerPanel.add(this.spinnerRight, 32768, 32768, Graphics.getBitmapWidth(796), 0);
		this.spinnerPanel.setSize(Graphics.getScreenWidth() + 0, Graphics.getScreenHeight() - 5);

		this.rootPanel.add(this.spinnerPanel, 0, 0, 0, 5);

		this.habboPanel = new Panel();
		this.hotelVisitButton = new ScrollingLabel(10006);
		this.hotelVisitButton.setImages(639, 640);
		this.hotelVisitButton.setText(3, ResourceManager.getText(559));
		this.hotelVisitButton.setTextColor(-16777216);
		this.habboPanel.add(this.hotelVisitButton, 0, 0, ScreenLayout.rightPanelWidth() + 300 - ScreenLayout.rightPanelWidth() / 4, Graphics.getScreenHeight() - 5 - Graphics.getBitmapHeight(639) - 20);
		// Reports id 67, like the login and account OK buttons. onTouch tells these apart by
		// stateId.
		this.hotelConfirmButton = new ScrollingLabel(67);
		this.hotelConfirmButton.setImages(639, 640);
		this.hotelConfirmButton.setText(3, ResourceManager.getText(13));
		this.hotelConfirmButton.setTextColor(-16777216);
		this.habboPanel.add(this.hotelConfirmButton, 0, 0, ScreenLayout.rightPanelWidth() + 300 - ScreenLayout.rightPanelWidth() / 4, Graphics.getScreenHeight() - 5 - Graphics.getBitmapHeight(639) - 20);
		this.habboPanel.setSize(Graphics.getScreenWidth() + 0, Graphics.getScreenHeight() - 5);
		this.rootPanel.add(this.habboPanel, 0, 0, 0, 5);
		this.submitPanel = new Panel();
		int centerX = HotelLoginScreen.centerX();
		this.accountOkButton = new ScrollingLabel(67);
		this.accountOkButton.setText(3, ResourceManager.getText(13));
		this.accountOkButton.setTextColor(-16777216);
		this.accountOkButton.setImages(639, 640);
		this.accountOkButton.setOverlayColor(641);
		this.submitPanel.add(this.accountOkButton, 0, 0, Graphics.getScreenWidth() - Graphics.getBitmapWidth(832) - 40 - ScreenLayout.rightPanelWidth() / 4, Graphics.getScreenHeight() - Graphics.getBitmapHeight(832) - 10 - 5);
		// Shares id 10007 with deactivatedBackButton, so in state 1114 it steps back through the
		// same branch.
		this.accountBackButton = new ScrollingLabel(10007);
		this.accountBackButton.setText(3, ResourceManager.getText(11));
		this.accountBackButton.setTextColor(-16777216);
		this.accountBackButton.setImages(639, 640);
		this.accountBackButton.setOverlayColor(641);
		this.submitPanel.add(this.accountBackButton, 0, 0, ScreenLayout.rightPanelWidth() / 4 + 5, Graphics.getScreenHeight() - Graphics.getBitmapHeight(832) - 10 - 5);
		int listY = Graphics.getBitmapHeight(836) + 15 + ScreenLayout.panelLeftEdge() / 4;
		this.scrollUpButton = new ScrollingLabel(10002);
		this.scrollUpButton.setImages(990, 991);
		this.scrollUpButton.setOverlayColor(992);
		// The scroll buttons report ids 10002 and 10003. The up button sits at the top of frame
		// 996 and the down button at its bottom edge.
		this.submitPanel.add(this.scrollUpButton, 0, 0, centerX + 50 + 65, listY);
		this.scrollDownButton = new ScrollingLabel(10003);
		this.scrollDownButton.setImages(993, 994);
		this.scrollDownButton.setOverlayColor(995);
		this.submitPanel.add(this.scrollDownButton, 0, 0, centerX + 50 + 65, ScreenLayout.heightOf(996) + listY - Graphics.getBitmapHeight(993) + 4);
		this.submitPanel.setSize(Graphics.getScreenWidth(), Graphics.getScreenHeight() - 5);
		this.rootPanel.add(this.submitPanel, 32768, 0, 0, 5);
		this.dragging = false;
		this.listScrolling = false;
	}

	@Override
	public final void onPointer(int eventType, int keyCode, int character) {
		// Input event 49 carrying keyCode 8 or character 13 leaves to screen 2. Any pending
		// request in state 1113 is aborted first so the session does not keep running.
		if ((keyCode == 8 || character == 13) && eventType == 49) {

			if (this.stateId == 1113) {
				this.session.abortRequest();
				this.stateId = 0;
			}

			AnalyticsTracker.trackConnectFailed(this.pageNumber, this.currentHotelName(), this.useFacebook);
			ScreenHostRegistry.setScreen(2);
		}

	}

	public final void setAccountList(ArrayValue accounts) {
		this.accountList = accounts;
	}

	public final void setUseFacebook(boolean enabled) {
		this.useFacebook = enabled;
	}

	@Override
	public final void restart() {
		// A linked account opens at 1120. Otherwise the screen opens the hotel choice at 1118,
		// unless the connectivity check fails, which leads to 1123.
		if (this.facebookLinked) {
			this.stateId = 1120;
		} else {
			this.stateId = 1118;
			if (!this.session.checkConnectivity()) {
				this.stateId = 1123;
			}
		}

		this.applyState();
	}

	@Override
	public final void onKey(int resultCode) {
		// Result 96 delivers the dialog text. stateId 1111 or 1112, set when the dialog opened,
		// decides whether it is the username or the password, and state 1121 is re-applied
		// afterwards.
		switch (resultCode) {
			case 96: {
				if (this.stateId == 1111) {
					this.username = InputDialog.getInputText();
					this.usernameField.setText(this.username);
					this.stateId = 1121;
					this.applyState();
				}
				else if (this.stateId == 1112) {
					this.password = InputDialog.getInputText();
					String displayString = "";

					// Only the masked string is shown. The real password is kept in the field for
					// login.
					for (int index = 0; index < this.password.length(); ++index) {
						displayString = displayString + "*";
					}

					this.passwordField.setText(displayString);
					this.stateId = 1121;
					this.applyState();
				}
				break;
			}
			case 97: {
				// Does not call applyState. The panels were left in the 1121 layout when the
				// dialog opened, because onTouch changed only stateId.
				this.stateId = 1121;
				break;
			}
			default:
				break;
		}

	}

	@Override
	public final void onTouch(int eventId, int x, int y) {

		// The panel hit test runs on every event before the drag handling below. A result of 0
		// means no control was hit, and that routes the press to the carousel or the account rows.
		int result = this.rootPanel.hitTest(eventId, x, y);
		int halfWidth = ScreenLayout.rightPanelWidth() / 2;
		// Event 67 feeds the pointer x into the drag and event 65 ends it. update then moves or
		// snaps the carousel.
		if (eventId == 67 && this.dragging) {
			this.dragY = x;
		}
		if (eventId == 65 && this.dragging) {
			this.dragging = false;
		}

		if (result != 0) {
			if (result == 64) {
				if (this.stateId == 1113) {
					this.session.abortRequest();
					this.stateId = 0;
				}
				AnalyticsTracker.trackConnectFailed(this.pageNumber, this.currentHotelName(), this.useFacebook);
				ScreenHostRegistry.setScreen(2);
			} else if (result == 10007) {
				// Back button: step back one page, or leave from the first page
				if (this.stateId != 1120 && (this.stateId != 1118 || this.facebookLinked)) {
					if (this.stateId == 1118 && this.facebookLinked) {
						this.stateId = 1120;
					} else if (this.stateId == 1119) {
						this.stateId = 1118;
					} else if (this.stateId == 1121) {
						this.stateId = 1119;
					} else if (this.stateId == 1114) {
						if (this.useFacebook) {
							this.stateId = 1119;
						} else {
							this.stateId = 1121;
						}
					} else if (this.stateId == 1115) {
						this.stateId = 1119;
					}
				} else {
					AnalyticsTracker.trackConnectFailed(this.pageNumber, this.currentHotelName(), this.useFacebook);
					ScreenHostRegistry.setScreen(2);
				}
				this.applyState();
			} else if (result == 10006) {
				// In state 1118 the 10006 button is the visit button: it opens the URL from
				// getSoundPath() for the highlighted entry and leaves. In other states the same id
				// is the OK button of 1120, which goes to 1118.
				if (this.stateId == 1118) {
					ConnectionInfo hotelSlotInfo = (ConnectionInfo) HotelRegistry.instance.get(this.selectedHotelIndex + 1);
					if (hotelSlotInfo != null) {
						SystemUtils.openUrl(hotelSlotInfo.getSoundPath());
					}

					ScreenHostRegistry.setScreen(2);
				} else {
					this.stateId = 1118;
				}

				this.applyState();
			} else if (result == 10004) {
				// Facebook login
				this.useFacebook = true;
				this.stateId = 1117;
				Analytics.trackEvent("HabboConnect - Facebook");
				this.applyState();
				// The token login needs a server config. Reaching 1119 through the 67 branch below
				// has already set one.
				ServiceBridge.setAppId(this.session.getServerConfig().getTitle());
				ServiceBridge.startLogin();
			} else if (result == 10005) {
				this.useFacebook = false;
				Analytics.trackEvent("HabboConnect - Habbo");
				this.stateId = 1121;
				this.applyState();
			} else if (result == 67) {
				// Confirms the highlighted hotel. It stores the hotel as the server config,
				// rebuilds the header text with the new name and moves on to the login-method
				// choice.
				if (this.stateId == 1118) {
					ConnectionInfo hotelSlotInfo = (ConnectionInfo) HotelRegistry.instance.get(this.selectedHotelIndex + 1);
					if (hotelSlotInfo != null) {
						this.session.setServerConfig(hotelSlotInfo);
						this.stateId = 1119;
						String name = hotelSlotInfo.getIconPath();
						Analytics.trackEvent("HabboConnect - Site", new String[]{"site"}, new String[]{name});
						this.initHeaderText();
						this.applyState();
					}
				} else if (this.stateId == 1114) {
					// The account OK button enters 1113 before calling login, so an immediate
					// false return can overwrite the state with 1115 or 1121 along with error
					// 20001.
					this.stateId = 1113;
					if (this.useFacebook) {
						if (!this.session.loginWithFacebook(this.facebookToken, this.selectedAccountId)) {
							this.errorCode = 20001;
							this.stateId = 1115;
						}
					} else if (!this.session.login(this.username, this.password, this.selectedAccountId)) {
						this.errorCode = 20001;
						this.stateId = 1121;
					}
					this.applyState();
				} else if (this.stateId == 1121) {
					// There is no applyState call here, so the credentials panel stays visible
					// while draw shows the spinner for state 1113.
					this.stateId = 1113;
					if (!this.session.login(this.username, this.password)) {
						this.errorCode = 20001;
						this.stateId = 1121;
					}
				}
			} else if (result == 70) {
				InputDialog.setTitle(ResourceManager.getText(192));
				InputDialog.setMessage(null);
				InputDialog.setResultCode(255);
				InputDialog.setInputText(this.username);
				InputDialog.setDialogType(0);
				InputDialog.setPositiveLabel(ResourceManager.getText(194));
				InputDialog.setNegativeLabel(ResourceManager.getText(195));
				InputDialog.showIfNotShowing();
				// Records which field the dialog edits, so that onKey result 96 stores the text in
				// the right place. The password dialog uses dialog type 1 instead of 0.
				this.stateId = 1111;
			} else if (result == 71) {
				InputDialog.setTitle(ResourceManager.getText(193));
				InputDialog.setMessage(null);
				InputDialog.setInputText(this.password);
				InputDialog.setResultCode(255);
				InputDialog.setDialogType(1);
				InputDialog.setPositiveLabel(ResourceManager.getText(194));
				InputDialog.setNegativeLabel(ResourceManager.getText(195));
				InputDialog.showIfNotShowing();
				this.stateId = 1112;
			} else if (result == 10001) {
				RoomScreen gameScreen = (RoomScreen) ScreenHostRegistry.getScreen(2);
				gameScreen.saveAccountState();
				this.applyState();
			} else if (result == 10002) {
				// Pages up by five rows, clamped at 0.
				this.accountOffset -= 5;
				if (this.accountOffset < 0) {
					this.accountOffset = 0;
				}

				this.applyState();
			} else if (result == 10003) {
				// Pages down by five rows. The clamp to the list size acts only if this branch
				// runs while scroll down is disabled, since the button is enabled only when size >
				// offset + 5.
				this.accountOffset += 5;
				if (this.accountOffset > this.accountList.size()) {
					this.accountOffset = this.accountList.size();
				}

				this.applyState();
			}
		} else if (this.stateId == 1118 && eventId == 64) {
			// Start dragging when the hotel list is pressed
			int iconWidth = ScreenLayout.widthOf(988);
			int iconHeight = ScreenLayout.heightOf(988);
			int listWidth = iconWidth * 3 + 10;
			if (x > halfWidth + 30) {
				listWidth += 30;
				if (x < listWidth + halfWidth && y > HotelLoginScreen.listTop + 5 && y < HotelLoginScreen.listTop + 5 + iconHeight) {
					this.dragStartY = x;
					this.dragY = x;
					this.listScrolling = true;
					this.dragging = true;
				}
			}
		} else if (this.stateId == 1114 && eventId == 64) {
			// Select the account row that was pressed
			int listStart = Graphics.getBitmapHeight(836) + 5 + 20 + Graphics.getBitmapHeight(990) + ScreenLayout.panelLeftEdge() / 4;
			int listEnd = Graphics.getFontBaseline(1) * 25 / 2 + listStart;
			int rowHeight = (listEnd - listStart) / 5;
			int centerX = HotelLoginScreen.centerX();
			if (x > centerX + 50 + ScreenLayout.rightPanelWidth() / 8) {
				centerX += 50;
				if (x < centerX + Graphics.getBitmapWidth(993) + ScreenLayout.rightPanelWidth() / 8 && y > listStart && y < listEnd) {
					int row = (y - listStart) / rowHeight;
					// Presses on rows past the end of the list are ignored. The account id is
					// taken only when the item has "accountid", so selectedAccountId otherwise
					// keeps its earlier value.
					if (this.accountOffset + row < this.accountList.size()) {
						this.selectedIndex = row + this.accountOffset;
						JsonObject account = this.accountList.getItem(this.selectedIndex);
						if (account != null && account.has("accountid")) {
							this.selectedAccountId = account.getLong("accountid");
						}
					}
				}
			}
		}

	}

	public final void setFacebookLinked(boolean linked) {
		this.facebookLinked = linked;
	}

	@Override
	public final void update() {

		// Move the list while it's moving
		int moveValue = ScreenLayout.widthOf(988) + 5;
		if (dragging && this.listScrolling) {
			// Once the drag reaches a full step, the index advances and dragStartY moves by the
			// same step. That takes one step off the offset, so the entries keep their screen
			// positions. A leftward step requires selectedHotelIndex < size - 3 and a rightward
			// one requires an index above 0.
			if (this.hotelListOffset() <= -moveValue && this.selectedHotelIndex < HotelRegistry.instance.size() - 3) {
				this.dragStartY -= moveValue;
				++this.selectedHotelIndex;
			}

			if (this.hotelListOffset() >= moveValue && this.selectedHotelIndex > 0) {
				dragStartY += moveValue;
				--this.selectedHotelIndex;
			}
		}

		// Let the list snap to the nearest entry after release
		if (!this.dragging && this.listScrolling) {
			int offset = this.hotelListOffset();
			if (offset <= -moveValue) {
				++this.selectedHotelIndex;
				this.listScrolling = false;
			} else if (offset < -moveValue / 2) {
				this.dragY -= 4;
			} else if (offset >= -moveValue / 2 && offset < 0) {
				this.dragY += 4;
				if (this.hotelListOffset() > 0) {
					this.listScrolling = false;
				}
			} else if (offset == 0) {
				this.listScrolling = false;
			} else if (offset > 0 && offset <= moveValue / 2) {
				this.dragY -= 4;
				if (this.hotelListOffset() < 0) {
					this.listScrolling = false;
				}
			} else if (offset > moveValue / 2 && offset < moveValue) {
				this.dragY += 4;
			} else if (offset >= moveValue) {
				--this.selectedHotelIndex;
				this.listScrolling = false;
			}
		}

		// Check for updates
		if (this.stateId == 1113) {
			int status = this.session.update();
			if (status == 300) {
				((RoomScreen) ScreenHostRegistry.getScreen(2)).showAccountLink();
				String site = this.session.getServerConfig().getIconPath();
				boolean facebook = this.useFacebook;
				Analytics.trackEvent("HabboConnect - Connected", new String[]{"site", "facebook"}, new String[]{site, Boolean.toString(facebook)});
				ScreenHostRegistry.setScreen(2);
			} else if (status == 301 && this.stateId == 1114) {
				if (this.accountList != null && this.accountList.size() > 0) {
					this.selectedAccountId = this.accountList.getItem(0).getLong("accountid");
				}

				this.applyState();
			}
		}
		else if (this.stateId == 1117 && ServiceBridge.isReady()) {
			this.facebookToken = ServiceBridge.getAccessToken();

			// Performs the token login
			this.session.loginWithFacebookToken(this.facebookToken);

			this.useFacebook = true;
			this.stateId = 1113;
		}

	}

	@Override
	public final void draw() {
		Graphics.setArgbColor(-1);
		NinePatchDrawer.drawNinePatch(831, 0, 0, Graphics.getScreenWidth(), Graphics.getScreenHeight());
		ScreenLayout.drawFourCorners();

		Graphics.drawPixel(989, 275, 0);
		// Builds the page indicator, so pageNumber 2 becomes "2 / 5", centred over image 989 at x
		// 275.
		String pageText = TextUtil.replaceAll(TextUtil.replaceAll("%d1 / %d2", "%d1", "" + pageNumber), "%d2", "5");
		Graphics.drawTextLine(1, pageText, Graphics.getBitmapWidth(989) / 2 + 275 - Graphics.measureText(1, pageText) / 2, Graphics.getFontBaseline(1) / 5);
		int textY;
		// State 1117 draws only the common chrome and panels.
		if (this.stateId == 1120) {
			Graphics.drawTextLine(2, ResourceManager.getText(553), 15, 10);
		} else if (this.stateId == 1113) {
			// Loading animation
			Graphics.drawPixel((int) this.spinnerAngle + 644, Graphics.getScreenWidth() / 2 - Graphics.getBitmapWidth((int) this.spinnerAngle + 644) / 2, Graphics.getScreenHeight() / 2 - Graphics.getBitmapHeight((int) this.spinnerAngle + 644) / 2);
			this.spinnerAngle += 0.2F;
			if (this.spinnerAngle > 7.0F) {
				this.spinnerAngle = 0.0F;
			}
		} else if (this.stateId != 1117) {
			// Select server page
			if (this.stateId == 1118) {
				if (this.facebookLinked) {
					Graphics.drawTextLine(2, ResourceManager.getText(554), 15, 10);
				} else {
					Graphics.drawTextLine(2, ResourceManager.getText(555), 15, 10);
				}

				this.drawHotelList();
			} else if (this.stateId == 1119) {
				Graphics.drawTextLine(2, ResourceManager.getText(556), 15, 10);
				// Centres the two labels under the left and right sprites, each one image-796
				// width from the screen centre.
				Graphics.drawTextLine(1, ResourceManager.getText(471), Graphics.getScreenWidth() / 2 - Graphics.getBitmapWidth(796) * 3 / 2 + Graphics.getBitmapWidth(796) / 2 - Graphics.measureText(1, ResourceManager.getText(471)) / 2, Graphics.getScreenHeight() / 2 + Graphics.getBitmapHeight(796) / 2 - 3);
				Graphics.drawTextLine(1, ResourceManager.getText(470), Graphics.getScreenWidth() / 2 + Graphics.getBitmapWidth(796) * 1 / 2 + Graphics.getBitmapWidth(796) / 2 - Graphics.measureText(1, ResourceManager.getText(470)) / 2, Graphics.getScreenHeight() / 2 + Graphics.getBitmapHeight(796) / 2 - 3);
			} else if (this.stateId == 1121) {
				// Places the labels to line up with the username and password fields that setup
				// put one image-997 height above and below the centre.
				textY = Graphics.getScreenHeight() / 2 - Graphics.getBitmapHeight(997) * 2 + (Graphics.getBitmapHeight(997) - Graphics.getFontBaseline(1)) / 2;
				int textX = (Graphics.getScreenWidth() - Graphics.getBitmapWidth(997) >> 1) - 120;
				Graphics.drawTextLine(2, TextUtil.replaceAll(ResourceManager.getText(557), "%s", this.session.getServerConfig().getIconPath()), 15, 10);
				Graphics.drawTextLine(1, ResourceManager.getText(192), textX + 50, textY + Graphics.getFontBaseline(1));
				textY = Graphics.getScreenHeight() / 2 + Graphics.getBitmapHeight(997) * 1 - (Graphics.getBitmapHeight(997) - Graphics.getFontBaseline(1)) / 2;
				Graphics.drawTextLine(1, ResourceManager.getText(193), textX + 50, textY);
				String errorText;
				// Any error message is drawn five baselines below the password label, and each of
				// 20002, 20001 and 20003 shows a different resource text.
				if (this.errorCode == 20002) {
					errorText = ResourceManager.getText(197);
					Graphics.drawTextLine(1, errorText, textX + 50, textY + Graphics.getFontBaseline(1) * 5);
				} else if (this.errorCode == 20001) {
					errorText = ResourceManager.getText(198);
					Graphics.drawTextLine(1, errorText, textX + 50, textY + Graphics.getFontBaseline(1) * 5);
				} else if (this.errorCode == 20003) {
					errorText = ResourceManager.getText(558);
					Graphics.drawTextLine(1, errorText, textX + 50, textY + Graphics.getFontBaseline(1) * 5);
				}
			} else if (this.stateId == 1114) {
				this.drawAccountList();
			} else if (this.stateId == 1115) {
				Graphics.drawTextLine(2, ResourceManager.getText(560), 15, 10);
				textY = Graphics.getBitmapHeight(836) + 75;
				Graphics.drawPixel(1001, Graphics.getScreenWidth() / 2 - Graphics.getBitmapWidth(1001) / 2, Graphics.getScreenHeight() / 2 - Graphics.getBitmapHeight(1001));
				// Error 20005 shows the laid-out header text and error 20001 shows resource 198.
				// Any other code shows only the image.
				if (this.errorCode == 20005) {
					this.headerText.appendSpan(50, textY + Graphics.getFontBaseline(1) * 5);
				} else if (this.errorCode == 20001) {
					Graphics.drawTextLine(1, ResourceManager.getText(198), 50, textY + Graphics.getFontBaseline(1) * 5);
				}
			} else if (this.stateId == 1122) {
				Graphics.drawTextLine(2, ResourceManager.getText(560), 15, 10);
				textY = Graphics.getBitmapHeight(836) + 75;
				Graphics.drawPixel(1001, Graphics.getScreenWidth() / 2 - Graphics.getBitmapWidth(1001) / 2, Graphics.getScreenHeight() / 2 - Graphics.getBitmapHeight(1001) / 2 - 14);
				Graphics.drawTextLine(1, ResourceManager.getText(199), 50, textY + Graphics.getFontBaseline(1) * 8);
			} else if (this.stateId == 1123) {
				Graphics.drawTextLine(2, ResourceManager.getText(560), 15, 10);
				textY = Graphics.getScreenHeight() / 2 + Graphics.getBitmapHeight(1001) / 2 - 14;
				Graphics.drawPixel(1001, Graphics.getScreenWidth() / 2 - Graphics.getBitmapWidth(1001) / 2, Graphics.getScreenHeight() / 2 - Graphics.getBitmapHeight(1001) / 2 - 14);
				int textX = Graphics.getScreenWidth() / 2 + Graphics.getBitmapWidth(1001) / 2 - Graphics.measureText(1, ResourceManager.getText(201)) + 14;
				Graphics.drawTextLine(1, ResourceManager.getText(201), textX, textY + Graphics.getFontBaseline(1) / 2);
			}
		}

		// The panel tree is drawn last, so the buttons sit on top of the per-state text.
		this.rootPanel.draw(0, 0);
	}

	public final void showAccountSelection() {
		// Requires setAccountList to have been called, since applyState reads the list's size in
		// this state.
		this.stateId = 1114;
		this.applyState();
	}

	public final void onInvalidPassword() {

		// A password-login failure returns to credentials and a token-flow failure goes to 1115.
		// Other states keep their value but still get the error code.
		if (this.stateId == 1113) {
			this.stateId = 1121;
		} else if (this.stateId == 1117) {
			this.stateId = 1115;
		}

		// draw shows code 20002 only in state 1121.
		this.errorCode = 20002;
		AnalyticsTracker.trackConnectError("Invalid Password", this.currentHotelName());
		this.applyState();
	}

	public final void onNetworkError() {

		// Same state routing as onInvalidPassword, but with code 20001, which draw shows in both
		// 1121 and 1115.
		if (this.stateId == 1113) {
			this.stateId = 1121;
		} else if (this.stateId == 1117) {
			this.stateId = 1115;
		}

		AnalyticsTracker.trackConnectError("Network Error", this.currentHotelName());
		this.errorCode = 20001;
		this.applyState();
	}

	public final void onLoginDisabled() {
		// Switches to the close-only layout, whatever state came before.
		this.stateId = 1122;
		this.errorCode = 20004;
		AnalyticsTracker.trackConnectError("Login Disabled", this.currentHotelName());
		this.applyState();
	}

	public final void onFacebookIdentityMissing() {
		// Code 20005 makes draw render headerText in state 1115.
		this.stateId = 1115;
		this.errorCode = 20005;
		AnalyticsTracker.trackConnectError("FB Identitiy Missing", this.currentHotelName());
		this.applyState();
	}
}

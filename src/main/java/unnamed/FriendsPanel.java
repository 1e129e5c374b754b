/*
 * Builds and drives a four-tab social panel whose lists come from the shared PetSessionManager
 * instance, picked by selectedTab through currentList. The host calls update once per frame: it
 * advances drag-scroll snapping, works out again which buttons are visible and enabled, and steps
 * a pulse counter. render then draws one of three views, depending on whether a token exists and
 * whether the data is ready. handleClick routes input through rootContainer.hitTest, whose action
 * codes switch tabs, spend balance and open views on the RoomScreen; a press with no hit inside
 * the slot strip starts a drag. The scroll state (scrollIndex, dragStart, dragPos and the dragging
 * and scrolling flags) is shared by all of these methods, and only the RoomScreen constructor
 * yields a usable panel.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.MatrixStack;
import midano.system.ResourceManager;
import midano.system.SystemUtils;

public final class FriendsPanel {

    /**
     * Outer container that render draws and handleClick hit-tests; it reaches every control
     * through contentContainer.
     */
    private Panel rootContainer;
    private Panel contentContainer;

    private RoomScreen client;

    /**
     * Visible tab from 0 to 3. currentList maps 1, 2 and 3 to visitations, random items and
     * messages, and any other value to friends.
     */
    private int selectedTab;
    private ScrollingLabel[] tabButtons;

    /**
     * Process-wide PetSessionManager instance. Its token, readiness, state and lists decide which
     * view render draws and which buttons updateControls enables.
     */
    private PetSessionManager messengerData;
    /**
     * True from a press in the slot strip until a handleClick event of type 65; while it is set,
     * type 67 events move dragPos.
     */
    private boolean dragging;
    /**
     * X where the drag began. update shifts it by one slot pitch each time scrollIndex steps
     * mid-drag, so the measured delta stays within one pitch.
     */
    private int dragStart;
    /**
     * True while the strip is being dragged or is still snapping after release. computeScrollDelta
     * returns 0 when it is false, and render hides the detail area while it is true.
     */
    private boolean scrolling;
    /**
     * Latest pointer x during a drag; after release update nudges it by 4 px per frame to animate
     * the snap.
     */
    private int dragPos;
    /**
     * Number of slots the strip is shifted left, so the middle slot shows list index size - 2 -
     * scrollIndex. It is -1 when the list has fewer than two entries, which puts a lone item
     * (index 0) in the middle slot.
     */
    private int scrollIndex;

    // Various controls/labels
    private BoundSprite topHintLabel;
    private BoundSprite bottomHintLabel;
    private ScrollingLabel closeButton;
    private ScrollingLabel homepageButton;
    private Overlay connectButton;
    private Sprite toggleButton;
    private Sprite headerLogo;
    private ScrollingLabel visitButton;
    private ScrollingLabel challengeButton;
    private ScrollingLabel messageButton;
    private TextSprite sendButton;
    private TextSprite replyButton;

    /**
     * Grows by 0.2 per update and resets to 0 after passing 7, so its integer part picks one of
     * images 644 to 651 for the pulsing image in the empty-list views.
     */
    private float pulsePhase = 0;

    /**
     * Drawn behind the message body in the tab 3 detail area.
     */
    private GridLayout backdrop;

    /**
     * Leaves every field unset; the other methods assume the RoomScreen constructor ran.
     */
    public FriendsPanel() {
    }

    /**
     * Creates every control once inside contentContainer; later methods only toggle visibility and
     * enabled state and never add or remove controls. Positions are relative to contentContainer,
     * which rootContainer places at x 64, y ScreenLayout.panelRightEdge().
     */
    public FriendsPanel(RoomScreen client) {
        this.client = client;

        messengerData = PetSessionManager.getInstance();

        selectedTab = 0;

        rootContainer = new Panel();
        contentContainer = new Panel();

        // Tab buttons
        tabButtons = new ScrollingLabel[4];

        backdrop = GridLayout.create(876);

        ScrollingLabel tabButton;

        // The id given to each tab's constructor (151, 152, 156, 157) is the action code
        // handleClick checks to switch to that tab; the tabs sit 87 px apart starting at x 7.
        tabButton = new ScrollingLabel(151);
        tabButton.setText(1, ResourceManager.getText(154));
        contentContainer.add(tabButton, 0, 0, 7, 0);
        tabButtons[0] = tabButton;

        tabButton = new ScrollingLabel(152);
        tabButton.setText(1, ResourceManager.getText(155));
        contentContainer.add(tabButton, 0, 0, 94, 0);
        tabButtons[1] = tabButton;

        scrolling = false;

        tabButton = new ScrollingLabel(156);
        tabButton.setText(1, ResourceManager.getText(156));
        contentContainer.add(tabButton, 0, 0, 181, 0);
        tabButtons[2] = tabButton;

        tabButton = new ScrollingLabel(157);
        tabButton.setText(1, ResourceManager.getText(157));
        contentContainer.add(tabButton, 0, 0, 268, 0);
        tabButtons[3] = tabButton;

        // Must run after tabButtons is filled, because applyTabStyles reads every entry.
        applyTabStyles();

        for (int i = 0; i < 4; ++i) {
            tabButtons[i].setScale(ScreenLayout.topBarOffset());
        }

        MarkupParser markupParser;
        TextLayout layout;

        markupParser = new MarkupParser();
        layout = new TextLayout();

        // The hint text is parsed into a layout wrapped at 375 px before the sprite is packed to
        // that layout's size.
        markupParser.parse(layout, ResourceManager.getText(469));
        layout.layout(375, true);

        topHintLabel = new BoundSprite(layout);
        topHintLabel.pack();
        contentContainer.add(topHintLabel, 0, 0, 25, 40);

        markupParser = new MarkupParser();
        layout = new TextLayout();
        markupParser.parse(layout, ResourceManager.getText(473));
        layout.layout(375, true);

        bottomHintLabel = new BoundSprite(layout);
        bottomHintLabel.pack();
        contentContainer.add(bottomHintLabel, 0, 0, 25, 40);

        closeButton = new ScrollingLabel(161);
        closeButton.setImages(639, 640);
        closeButton.setOverlayColor(641);
        closeButton.setText(3, ResourceManager.getText(475));
        closeButton.setTextColor(0xFF000000);
        contentContainer.add(closeButton, 65536, 65536, -20, -20);

        homepageButton = new ScrollingLabel(162);
        homepageButton.setImages(639, 640);
        homepageButton.setOverlayColor(641);
        homepageButton.setText(3, ResourceManager.getText(474));
        homepageButton.setTextColor(0xFF000000);
        homepageButton.stopScroll();
        contentContainer.add(homepageButton, 32768, 52428, 0, 0);

        int screenWidth = Graphics.getScreenWidth();

        int screenHeight = Graphics.getScreenHeight();

        connectButton = new Overlay(163);
        connectButton.setText(3, ResourceManager.getText(472));
        connectButton.setTextColor(0xFF96CDFF);
        connectButton.resetHighlightColor();
        connectButton.setScale(ScreenLayout.topBarOffset());
        contentContainer.add(connectButton, 0, 0, 60, 235);

        toggleButton = new Sprite(164);
        toggleButton.setImages(998, 999);
        // Centres the image horizontally in the content width, which is the screen width minus the
        // right panel and the 64 px left offset.
        contentContainer.add(toggleButton, 0, 0, (Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() - 64) / 2 - Graphics.getBitmapWidth(998) / 2, 153);

        headerLogo = new Sprite(150);
        headerLogo.setImages(637, 638);
        contentContainer.add(headerLogo, 65536, 0, -10, 5);

        // The content height is the screen height minus panelRightEdge, so this puts the bottom of
        // the button row 20 px above the content bottom.
        int buttonY = Graphics.getScreenHeight() - ScreenLayout.panelRightEdge() - 20 - Graphics.getBitmapHeight(640);

        visitButton = new ScrollingLabel(153);
        visitButton.setImages(639, 640);
        visitButton.setOverlayColor(641);
        visitButton.setText(3, ResourceManager.getText(158));
        visitButton.setTextColor(0xFF000000);
        contentContainer.add(visitButton, 0, 0, 40, buttonY);

        challengeButton = new ScrollingLabel(155);
        challengeButton.setImages(639, 640);
        challengeButton.setOverlayColor(641);
        challengeButton.setText(3, ResourceManager.getText(160));
        challengeButton.setTextColor(0xFF000000);

        // Sets only the initial state; updateControls recomputes every enabled flag on each
        // update.
        if (client.getCurrencyState().getBalance() < 5) {
            challengeButton.setEnabled(false);
        }

        contentContainer.add(challengeButton, 0, 0, 156, buttonY);

        messageButton = new ScrollingLabel(154);
        messageButton.setImages(639, 640);
        messageButton.setOverlayColor(641);
        messageButton.setText(3, ResourceManager.getText(332));
        messageButton.setTextColor(0xFF000000);
        contentContainer.add(messageButton, 0, 0, 272, buttonY);

        // Shares id 153 with visitButton, and replyButton shares 154 with messageButton, so
        // handleClick runs the same visit and message actions for them and takes the pet from the
        // message sender on tab 3.
        sendButton = new TextSprite(153);
        sendButton.setImages(945, 946);
        sendButton.setText(3, ResourceManager.getText(158));
        sendButton.setVisible(false);
        sendButton.setTextColor(0xFF000000);
        sendButton.setOverlayColor(947);
        sendButton.setBadges(674, 949);
        contentContainer.add(sendButton, 0, 0, 294, screenHeight - ScreenLayout.panelRightEdge() - 112);

        replyButton = new TextSprite(154);
        replyButton.setImages(945, 946);
        replyButton.setText(3, "Reply");
        replyButton.setVisible(false);
        replyButton.setTextColor(0xFF000000);
        replyButton.setOverlayColor(947);
        replyButton.setBadges(948, 949);
        // Stacked 2 px below sendButton, using the height of image 945.
        contentContainer.add(replyButton, 0, 0, 294, screenHeight - ScreenLayout.panelRightEdge() - 112 + Graphics.getBitmapHeight(945) + 2);

        final int panelX = screenWidth - ScreenLayout.rightPanelWidth() - 64;

        final int panelY = screenHeight - ScreenLayout.panelRightEdge();

        // Both containers get the same size: screen width minus the right panel and 64, by screen
        // height minus panelRightEdge.
        contentContainer.setSize(panelX, panelY);

        rootContainer.add(contentContainer, 0, 0, 64, ScreenLayout.panelRightEdge());

        rootContainer.setSize(panelX, panelY);
    }

    //  ----------------
    //  Utility methods
    //  ----------------

    public static int scaleOffset(int base, int delta, int scaleFactor) {
        // Fixed-point scaling with 65536 as 1.0: returns the scaleFactor share of the free space
        // base - delta. With scaleFactor 32768, base 100 and delta 40 the result is 30, which
        // centres a 40 px item in 100 px.
        return ((base - delta) * scaleFactor) >> 16;
    }

    public static int crossScale(int a, int b, int c, int d) {
        // Computes (a*c - b*d) >> 16 in fixed point; the only caller here passes d = 0, so b drops
        // out of the result.
        return ((a * c) - (b * d)) >> 16;
    }

    public static void drawTextAt(int font, String text, int[] bounds, int scaleX) {
        // bounds holds x, y, width and height. scaleX sets the horizontal alignment, and the
        // vertical placement is always centred.
        drawTextScaled(font, text, bounds, scaleX, 32768, 0, 0);
    }

    public static void drawTextScaled(int font, String text, int[] bounds, int scaleX, int scaleY, int offsetX, int offsetY) {
        // Horizontal placement uses the measured text width, and vertical placement treats the
        // font baseline value as the item height.
        int x = bounds[0] + scaleOffset(bounds[2], Graphics.measureText(font, text), scaleX) + offsetX;
        int y = bounds[1] + scaleOffset(bounds[3], Graphics.getFontBaseline(font), scaleY) + offsetY;

        Graphics.drawTextLine(font, text, x, y);
    }

    public static void drawImageAt(int imageId, int[] bounds) {
        // Centres the image on both axes within bounds.
        drawImageScaled(imageId, bounds, 32768, 32768);
    }

    public static void drawImageScaled(int imageId, int[] bounds, int scaleX, int scaleY) {
        int x = bounds[0] + scaleOffset(bounds[2], Graphics.getBitmapWidth(imageId), scaleX) + 0;
        int y = bounds[1] + scaleOffset(bounds[3], Graphics.getBitmapHeight(imageId), scaleY) + 0;

        // Mode 1 draws through Graphics and mode 2 through MatrixStack; any other mode draws
        // nothing.
        switch (Graphics.getMode()) {
            case 1:
                Graphics.drawPixel(imageId, x, y);
                break;
            case 2:
                MatrixStack.draw(imageId, x, y);
                break;
        }
    }

    public static void drawImageOffset(int imageId, int[] bounds, int scaleY, int offsetX, int offsetY) {
        // Because d is 0, crossScale ignores the bitmap size. x becomes bounds[0] + bounds[2] +
        // offsetX, the right edge, and y becomes bounds[1] plus scaleY's share of bounds[3]. For
        // bounds {10, 20, 100, 50} and scaleY 32768 this gives x = 110 + offsetX and y = 45 +
        // offsetY.
        int x = bounds[0] + crossScale(bounds[2], Graphics.getBitmapWidth(imageId), 65536, 0) + offsetX;
        int y = bounds[1] + crossScale(bounds[3], Graphics.getBitmapHeight(imageId), scaleY, 0) + offsetY;

        switch (Graphics.getMode()) {
            case 1:
                Graphics.drawPixel(imageId, x, y);
                break;
            case 2:
                MatrixStack.draw(imageId, x, y);
                break;
        }
    }

    /**
     * Only the selected tab gets image pair 769/769, and the others get 770/771. It also clears
     * both drag flags, so a tab switch cancels any drag or snap in progress.
     */
    private void applyTabStyles() {
        for (int i = 0; i < tabButtons.length; ++i) {
            ScrollingLabel tabButton = tabButtons[i];

            tabButton.setOverlayColor(795);

            if (i == selectedTab) {
                tabButton.setImages(769, 769);
            } else {
                tabButton.setImages(770, 771);
            }
        }

        dragging = false;
        scrolling = false;
    }

    /**
     * Recomputes all button visibility and enabled flags from scratch. Because it runs every
     * update, states set elsewhere last at most one frame. The later checks only ever disable, so
     * a button ends up enabled only if the data is ready, its balance threshold holds and the list
     * is non-empty.
     */
    private void updateControls() {
        // Without a token only the connect prompt shows and tabs 1 to 3 are disabled; tab 0 stays
        // usable.
        if (!messengerData.hasAuthToken()) {
            topHintLabel.setVisible(true);
            connectButton.setVisible(true);
            toggleButton.setVisible(true);

            bottomHintLabel.setVisible(false);
            closeButton.setVisible(false);
            homepageButton.setVisible(false);

            tabButtons[1].setEnabled(false);
            tabButtons[2].setEnabled(false);
            tabButtons[3].setEnabled(false);
            challengeButton.setVisible(false);
            messageButton.setVisible(false);
            visitButton.setVisible(false);
            sendButton.setVisible(false);
            replyButton.setVisible(false);
        } else {
            tabButtons[1].setEnabled(true);
            tabButtons[2].setEnabled(true);
            tabButtons[3].setEnabled(true);

            topHintLabel.setVisible(false);
            connectButton.setVisible(false);
            toggleButton.setVisible(false);
            bottomHintLabel.setVisible(false);
            closeButton.setVisible(false);
            homepageButton.setVisible(false);

            // On tab 3 the visit, challenge and message row is swapped for the send and reply
            // pair.
            if (selectedTab != 3) {
                challengeButton.setVisible(true);
                messageButton.setVisible(true);
                visitButton.setVisible(true);
                sendButton.setVisible(false);
                replyButton.setVisible(false);
            } else {
                challengeButton.setVisible(false);
                messageButton.setVisible(false);
                visitButton.setVisible(false);
                sendButton.setVisible(true);
                replyButton.setVisible(true);
            }
        }

        if (messengerData.isReady()) {
            challengeButton.setEnabled(true);
            visitButton.setEnabled(true);
            messageButton.setEnabled(true);
            sendButton.setEnabled(true);
            replyButton.setEnabled(true);
        } else {
            challengeButton.setEnabled(false);
            visitButton.setEnabled(false);
            messageButton.setEnabled(false);
            sendButton.setEnabled(false);
            replyButton.setEnabled(false);
        }

        // Balance thresholds: below 5 disables visiting and sending, and below 13 disables
        // challenging. For example, a balance of 8 keeps visit enabled but disables challenge.
        if (client.getCurrencyState().getBalance() < 5) {
            visitButton.setEnabled(false);
            sendButton.setEnabled(false);
        }

        if (client.getCurrencyState().getBalance() < 13) {
            challengeButton.setEnabled(false);
        }

        // An empty list has no middle item to act on, so the row's buttons are disabled.
        if (selectedTab == 0 || selectedTab == 1 || selectedTab == 2) {
            if (currentList().size() <= 0) {
                visitButton.setEnabled(false);
                challengeButton.setEnabled(false);
                messageButton.setEnabled(false);
            }
        }

        if (selectedTab == 3) {
            if (currentList().size() <= 0) {
                sendButton.setEnabled(false);
                replyButton.setEnabled(false);
            }
        }
    }

    /**
     * Called on a tab switch and when a visible tab's list arrives. Starting at 0 puts list index
     * size - 2 in the middle slot; with fewer than two entries -1 is used so that index 0 lands
     * there.
     */
    private void resetScroll() {
        dragging = false;
        scrolling = false;
        scrollIndex = 0;

        if (currentList().size() < 2) {
            scrollIndex = -1;
        }
    }

    /**
     * Resolved fresh on each call, so it follows changes to selectedTab immediately.
     */
    private ItemSource currentList() {
        return selectedTab == 1 ? messengerData.getVisitations() :
                selectedTab == 2 ? messengerData.getRandomItems() :
                        selectedTab == 3 ? messengerData.getMessages() : messengerData.getFriends();
    }

    /**
     * Draws three empty slot frames at x 104, 104 + w + 10 and 104 + 2w + 20, where w is the width
     * of image 791, each with image 794 centred in it. Used by the views that draw no list items.
     */
    private static void layoutFriendSlots() {
        int iconWidth = Graphics.getBitmapWidth(791);
        int iconHeight = Graphics.getBitmapHeight(791);

        int frameIconWidth = Graphics.getBitmapWidth(794);
        int frameIconHeight = Graphics.getBitmapHeight(794);

        Graphics.drawPixel(791, 104, ScreenLayout.panelRightEdge() + 55);
        Graphics.drawPixel(794, (iconWidth / 2 + 104) - (frameIconWidth / 2), ScreenLayout.panelRightEdge() + 55 + iconHeight / 2 - frameIconHeight / 2);
        Graphics.drawPixel(791, iconWidth + 104 + 10, ScreenLayout.panelRightEdge() + 55);
        Graphics.drawPixel(794, iconWidth + 104 + 10 + (iconWidth / 2) - (frameIconWidth / 2), ScreenLayout.panelRightEdge() + 55 + iconHeight / 2 - frameIconHeight / 2);
        Graphics.drawPixel(791, (iconWidth * 2) + 104 + 20, ScreenLayout.panelRightEdge() + 55);
        Graphics.drawPixel(794, (iconWidth * 2) + 104 + 20 + (iconWidth / 2) - (frameIconWidth / 2), ScreenLayout.panelRightEdge() + 55 + (iconHeight / 2) - (frameIconHeight / 2));
    }

    /**
     * Returns the drag distance, clamped so the strip cannot move past either end. Rightward
     * movement stops after (scrollIndex + 1) pitches, when the first-drawn entry would reach the
     * middle slot. Leftward movement stops after (size - scrollIndex - 2) pitches, when index 0
     * would reach it. Example: pitch 90, size 5 and scrollIndex 0 allow 90 px right and 270 px
     * left.
     */
    private int computeScrollDelta() {
        if (!scrolling) {
            return 0;
        }

        int delta = dragPos - dragStart;
        int width = Graphics.getBitmapWidth(791);

        if (delta > 0) {
            final int limit = (scrollIndex + 1) * (width + 10);

            if (delta > limit) {
                delta = limit;
            }
        }

        if (delta < 0) {
            int limit = 0;

            if (currentList().size() > scrollIndex + 2) {
                limit = (currentList().size() - (scrollIndex + 2)) * (width + 10);
            }

            if (delta < -limit) {
                delta = -limit;
            }
        }

        return delta;
    }

    /**
     * Acts only on tab 3. It stores the highest message id in the list as the last-seen id, which
     * stops render's unread markers, then clears the client badge. The scan starts from the stored
     * id, so that id never decreases.
     */
    private void markMessagesSeen() {
        if (selectedTab == 3) {
            SortedObjectMap chatMessages = messengerData.getMessages();
            long calculatedLastSeen = client.getAccountState().getLastSeenMessageId();

            for (int i = 0; i < chatMessages.size(); ++i) {
                ChatMessage msg = (ChatMessage) chatMessages.get(i);

                if (msg.getMessageId() > calculatedLastSeen) {
                    calculatedLastSeen = msg.getMessageId();
                }
            }

            client.getAccountState().setLastSeenMessageId(calculatedLastSeen);
            client.clearMessageBadge();
        }
    }

    //  ----------------
    //  Lifecycle methods
    //  ----------------

    public final void update() {
        final int frameStep = 10;
        // One slot pitch: the width of image 791 plus the 10 px gap that render also uses.
        int scrollStep = Graphics.getBitmapWidth(791) + frameStep;

        // During a drag, each full pitch of movement steps scrollIndex and moves dragStart by one
        // pitch, so a drag can cross several slots. The guards keep scrollIndex between 0 and size
        // - 3 here.
        if (dragging && scrolling) {
            if (computeScrollDelta() <= -scrollStep) {
                if (scrollIndex < currentList().size() - 3) {
                    dragStart -= scrollStep;
                    ++scrollIndex;
                }
            }

            if (computeScrollDelta() >= scrollStep) {
                if (scrollIndex > 0) {
                    dragStart += scrollStep;
                    --scrollIndex;
                }
            }
        }

        // After release, snaps to the nearest slot. Past a full pitch it commits the step. Beyond
        // half a pitch it keeps moving 4 px per frame toward the next slot. Within half a pitch it
        // moves back toward 0 and stops when the sign flips or the offset reaches 0. Example with
        // pitch 90: an offset of -50 drifts left to -90 and increments scrollIndex, while -30
        // drifts right back to 0.
        if (!dragging && scrolling) {
            int scrollOffset = computeScrollDelta();

            if (scrollOffset <= -scrollStep) {
                ++scrollIndex;
                scrolling = false;
            } else if (scrollOffset < -scrollStep / 2) {
                dragPos -= 4;
            } else if (scrollOffset >= -scrollStep / 2 && scrollOffset < 0) {
                dragPos += 4;

                if (computeScrollDelta() > 0) {
                    scrolling = false;
                }
            } else if (scrollOffset == 0) {
                scrolling = false;
            } else if (scrollOffset > 0 && scrollOffset <= scrollStep / 2) {
                dragPos -= 4;

                if (computeScrollDelta() < 0) {
                    scrolling = false;
                }
            } else if (scrollOffset > scrollStep / 2 && scrollOffset < scrollStep) {
                dragPos += 4;
            } else if (scrollOffset >= scrollStep) {
                --scrollIndex;
                scrolling = false;
            }
        }

        // Runs every frame so the buttons follow changes in token, readiness, balance and list
        // contents.
        updateControls();

        float pulseSpeed = 0.2f;

        pulsePhase += pulseSpeed;

        int animationFrames = 7;

        if (pulsePhase > animationFrames) {
            pulsePhase = 0.0F;
        }
    }

    /**
     * Resets only when the given tab is the visible one, so a list arriving for another tab leaves
     * the current scroll position alone.
     */
    public final void resetIfSelected(int tabIndex) {
        if (selectedTab == tabIndex) {
            resetScroll();
        }
    }

    /**
     * Picks one of three views: no token, token but not ready, and ready. Only the ready view
     * draws the item strip and the middle item's details.
     */
    public final void render() {
        if (!messengerData.hasAuthToken()) {
            int windowWidth = 64;
            ScreenLayout.drawDecorated(632, windowWidth, ScreenLayout.panelRightEdge());

            rootContainer.draw(0, 0);

            Graphics.drawPixel(764, windowWidth - Graphics.getBitmapWidth(764) + 2, ScreenLayout.panelRightEdge() + 164);
            // Centres the text in the content area: half the content width past x 64, minus half
            // the text width.
            Graphics.drawTextLine(1, ResourceManager.getText(479), (Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() - 64) / 2 + 64 - Graphics.measureText(1, ResourceManager.getText(479)) / 2, ScreenLayout.panelRightEdge() + 134);
            Graphics.setOpaqueColor(0xFF000000);
            Graphics.drawTextLine(3, "Connect to", (Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() - 64) / 2 + 64 - Graphics.measureText(3, "Connect to") / 2, ScreenLayout.panelRightEdge() + 159);
            Graphics.setOpaqueColor(0xFFFFFFFF);
        } else if (!messengerData.isReady()) {
            int windowWidth = 64;
            ScreenLayout.drawDecorated(632, windowWidth, ScreenLayout.panelRightEdge());

            rootContainer.draw(0, 0);

            Graphics.drawPixel(764, windowWidth - Graphics.getBitmapWidth(764) + 2, ScreenLayout.panelRightEdge() + 164);

            // Places the status line above the bottom images, and moves it four lines lower when
            // panelLeftEdge is positive.
            int messageY = Graphics.getScreenHeight() - 15 - Graphics.getBitmapHeight(797) - 5 - Graphics.getBitmapHeight(836);

            if (ScreenLayout.panelLeftEdge() > 0) {
                messageY += Graphics.getFontBaseline(1) * 4;
            }

            Graphics.drawTextLine(1, ResourceManager.getText(468), 99, messageY);
            // The not-ready view draws empty slot frames instead of the list.
            layoutFriendSlots();
        } else {
            int windowWidth = 64;
            ScreenLayout.drawDecorated(632, windowWidth, ScreenLayout.panelRightEdge());
            Graphics.drawPixel(790, 72, ScreenLayout.panelRightEdge() + 143);
            Graphics.drawPixel(764, windowWidth - Graphics.getBitmapWidth(764) + 2, ScreenLayout.panelRightEdge() + 164);

            rootContainer.draw(0, 0);

            // Clips drawing to x 69 to 470 so slots scrolled past either side are cut off; the
            // clip is reset to the full screen at the end of this branch.
            Graphics.setClip(69, 0, 401, Graphics.getScreenHeight());

            int itemSpacing = 10;
            int slotWidth = Graphics.getBitmapWidth(791);
            int slotHeight = Graphics.getBitmapHeight(791);

            // Shifts the strip left by scrollIndex pitches and adds the live drag delta; a
            // scrollIndex of -1 starts the strip one pitch to the right.
            int offset = scrollIndex * -(slotWidth + itemSpacing);
            int drawX = computeScrollDelta() + offset;

            ItemSource list = currentList();
            // Index of the entry in the middle slot, whose details are drawn below the strip.
            int selectedIndex = list.size() - 1 - scrollIndex - 1;

            if (list.size() > 0) {
                // Walks from the last index down, so index size - 1 is drawn leftmost.
                for (int i = list.size() - 1; i >= 0; --i) {
                    Graphics.drawPixel(791, drawX + 104, ScreenLayout.panelRightEdge() + 55);

                    SenderInfo senderInfo = (SenderInfo) list.get(i);
                    // The name is shortened to the slot width and drawn centred just above the
                    // slot.
                    String senderName = ScreenLayout.ellipsize(senderInfo.getSenderName(), slotWidth);

                    Graphics.drawTextLine(1, senderName, (drawX + 104 + (slotWidth / 2)) - Graphics.measureText(1, senderName) / 2, (ScreenLayout.panelRightEdge() + 55 - Graphics.getFontBaseline(1)));

                    int levelIconId = senderInfo.getSenderLevel();

                    Graphics.drawPixel(levelIconId, drawX + 104 + (slotWidth / 2 - Graphics.getBitmapWidth(levelIconId) / 2), ScreenLayout.panelRightEdge() + 55 + slotHeight / 2 - Graphics.getBitmapHeight(levelIconId) / 2);
                    Graphics.drawPixel(792, drawX + 104 + 2, ScreenLayout.panelRightEdge() + 55 + 2);

                    String senderId = "" + senderInfo.getSenderId();

                    Graphics.drawTextLine(1, senderId, (drawX + 104 + 2) + Graphics.getBitmapWidth(792) / 2 - Graphics.measureText(1, senderId) / 2, (ScreenLayout.panelRightEdge() + 55 + 2) + Graphics.getBitmapHeight(792) / 2 - Graphics.getFontBaseline(1) / 2);

                    // Messages newer than the stored last-seen id get an extra marker image in the
                    // slot's corner.
                    if (selectedTab == 3 && senderInfo.getMessageId() > client.getAccountState().getLastSeenMessageId()) {
                        Graphics.drawPixel(952, drawX + 104 + slotWidth - 2 - Graphics.getBitmapWidth(952) - 3, ScreenLayout.panelRightEdge() + 55 + 2 + 5);
                    }

                    drawX += slotWidth + itemSpacing;
                }
            }
            else {
                layoutFriendSlots();
                int width = Graphics.getBitmapWidth(791);
                int height = Graphics.getBitmapHeight(791);

                if (selectedTab == 1) {
                    Graphics.drawTextLine(2, ResourceManager.getText(334), (Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() - 64) / 2 + 64 - Graphics.measureText(2, ResourceManager.getText(334)) / 2, ScreenLayout.panelRightEdge() + 55 + height / 2 - Graphics.getFontBaseline(2));
                    Graphics.drawTextLine(1, ResourceManager.getText(335), (Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() - 64) / 2 + 64 - Graphics.measureText(1, ResourceManager.getText(335)) / 2, ScreenLayout.panelRightEdge() + 55 + height / 2);
                } else if (selectedTab == 3) {
                    // In the empty views, state 10 on tab 3 and state 5 on tab 0 show the pulsing
                    // image in the middle slot; otherwise only tabs 1 and 3 draw a text line.
                    if (messengerData.getState() == 10) {
                        Graphics.drawPixel((int) pulsePhase + 644, (width / 2 + (width + 104 + 10)) - Graphics.getBitmapWidth((int) pulsePhase + 644) / 2, ScreenLayout.panelRightEdge() + 55 + height / 2 - Graphics.getBitmapHeight((int) pulsePhase + 644) / 2);
                    } else {
                        Graphics.drawTextLine(2, ResourceManager.getText(336), (Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() - 64) / 2 + 64 - Graphics.measureText(2, ResourceManager.getText(336)) / 2, ScreenLayout.panelRightEdge() + 55 + height / 2 - Graphics.getFontBaseline(2));
                    }
                } else if (selectedTab == 0 && messengerData.getState() == 5) {
                    Graphics.drawPixel((int) pulsePhase + 644, (width / 2 + (width + 104 + 10)) - Graphics.getBitmapWidth((int) pulsePhase + 644) / 2, ScreenLayout.panelRightEdge() + 55 + height / 2 - Graphics.getBitmapHeight((int) pulsePhase + 644) / 2);
                }
            }

            // Details are hidden while the strip moves, because selectedIndex changes only when
            // scrollIndex commits.
            if (!scrolling && list.size() > 0) {
                int detailY = Graphics.getScreenHeight() - 12 - 95;

                if (selectedTab == 3) {
                    backdrop.draw(72, detailY - 7, 280, 100);
                    Graphics.drawPixel(886, 265, (detailY - 6) - Graphics.getBitmapHeight(886));

                    // On tab 3 the entry is a ChatMessage whose body is laid out at 260 px wide
                    // and drawn in black; other tabs cast the entry to PetData.
                    ChatMessage msg = (ChatMessage) list.get(selectedIndex);
                    MarkupParser msgLt = new MarkupParser();
                    TextLayout emptyLt = new TextLayout();
                    emptyLt.setScale(3);
                    msgLt.parse(emptyLt, msg.getBody());
                    emptyLt.layout(260, false);
                    Graphics.setOpaqueColor(0xFF000000);
                    emptyLt.appendSpan(80, detailY);
                    Graphics.setOpaqueColor(0xFFFFFFFF);
                } else {
                    PetData pet = (PetData) list.get(selectedIndex);

                    if (pet != null) {
                        Graphics.drawTextLine(1, ResourceManager.getText(161), 104, detailY);
                        Graphics.drawTextLine(1, pet.getOwnerName(), 104, Graphics.getFontBaseline(1) * 8 / 6 + detailY);
                        // Happiness in steps of 20 picks an image counting down from 615, limited
                        // to 4 steps: a happiness of 85 gives image 611, and 30 gives image 614.
                        Graphics.drawPixel(615 - MathUtil.min(4, pet.getHappinessPercent() / 20), 370, detailY + 2);

                        // Energy fills a bar up to 26 px tall, drawn upward from the bottom; 50
                        // percent gives 13 px.
                        int bh = (int) (pet.getEnergyPercent() / 100.0F * 26.0F);

                        Graphics.drawPixel(735, 410, detailY + 2);
                        Graphics.setArgbColor(0xFFC5BD00);
                        Graphics.drawRect(412, detailY + 2 + Graphics.getBitmapHeight(734) - bh - 3, 17, bh);
                        Graphics.setArgbColor(0xFFFFFFFF);
                        Graphics.drawPixel(734, 410, detailY);
                    }
                }
            }

            // Restores the full-screen clip so later drawing is not cut.
            Graphics.setClip(0, 0, Graphics.getScreenWidth(), Graphics.getScreenHeight());
        }
    }

    /**
     * Marks the input as handled first, then updates drag tracking for every event before hit
     * testing. A non-zero hitTest result is an action code; a zero result on a type 64 event
     * inside the strip starts a drag.
     */
    public final void handleClick(int type, int x, int y) {
        RoomScreen.flagInputHandled();

        if (type == 67 && dragging) {
            dragPos = x;
        }

        if (type == 65 && dragging) {
            dragging = false;
        }

        int action = rootContainer.hitTest(type, x, y);

        if (action != 0) {
            // Action 1 is the only non-zero code that plays no click sound.
            if (action != 1) {
                SoundManager.startSound(11);
            }

            // Closing the panel and switching to other tabs record seen messages first, so tab 3's
            // unread markers clear.
            if (action == 150) {
                markMessagesSeen();
                client.setFriendsPanelOpen(false);
                SoundManager.startSound(9);
            }

            if (action == 151) {
                markMessagesSeen();
                selectedTab = 0;
                resetScroll();
                applyTabStyles();
            }

            if (action == 152) {
                markMessagesSeen();
                selectedTab = 1;
                resetScroll();
                applyTabStyles();
            }

            // The random tab also asks for a new batch each time it is chosen.
            if (action == 156) {
                markMessagesSeen();
                selectedTab = 2;
                messengerData.fetchRandom();
                resetScroll();
                applyTabStyles();
            }

            // Entering tab 3 does not mark messages seen; that happens when leaving the tab or
            // closing the panel.
            if (action == 157) {
                selectedTab = 3;
                resetScroll();
                applyTabStyles();
            }

            if (action == 162) {
                SystemUtils.openUrl("http://www.habbo.fi");
            }

            if (action == 163) {
                client.showLogin(true);
            }

            if (action == 164) {
                client.showLogin( false);
            }

            // The same middle-slot index render uses for the details.
            int selectedIndex = currentList().size() - 1 - scrollIndex - 1;
            PetData pet;

            // Visit deducts 5 only when the pet is non-null and the balance covers it, then opens
            // the card view with false as the last argument.
            if (action == 153) {
                if (selectedTab == 3) {
                    pet = ((ChatMessage) currentList().get(selectedIndex)).getSender();
                } else {
                    pet = (PetData) currentList().get(selectedIndex);
                }

                if (pet != null && client.getCurrencyState().getBalance() >= 5) {
                    client.getCurrencyState().setBalance(client.getCurrencyState().getBalance() - 5);

                    if (client.getCurrencyState().getBalance() < 5) {
                        challengeButton.setEnabled(false);
                    }

                    client.cardOpen = true;
                    SoundManager.startSound(8);

                    Analytics.trackEvent("Friends - Visit");

                    client.cardView.open(client.getCurrencyState(), pet, false);
                }
            }

            // The message action opens the message view for the pet or message sender and spends
            // no balance.
            if (action == 154) {
                if (selectedTab == 3) {
                    pet = ((ChatMessage) currentList().get(selectedIndex)).getSender();
                } else {
                    pet = (PetData) currentList().get(selectedIndex);
                }

                if (pet != null) {
                    SoundManager.startSound(8);

                    Analytics.trackEvent("Friends - Message");

                    client.openMessageView(pet);
                }
            }

            if (action == 159) {
                client.openShop();
            }

            if (action == 158) {
                client.showLogin( false);
            }

            // Challenge deducts 5 from the balance and opens the card view with true as the last
            // argument.
            if (action == 155) {
                pet = (PetData) currentList().get(selectedIndex);

                if (pet != null) {
                    client.getCurrencyState().setBalance(client.getCurrencyState().getBalance() - 5);

                    if (client.getCurrencyState().getBalance() < 5) {
                        challengeButton.setEnabled(false);
                    }

                    client.cardOpen = true;
                    SoundManager.startSound(8);

                    Analytics.trackEvent("Friends - Challenge");

                    client.cardView.open(client.getCurrencyState(), pet, true);
                }
            }
        } else if (type == 64) {
            int width = Graphics.getBitmapWidth(791);
            int height = Graphics.getBitmapHeight(791);

            // The strip spans three slots plus two 10 px gaps, starting at x 104. Only presses
            // inside it and within the slot row's height start a drag.
            int x1 = width * 3 + 20 + 104;

            if (x > 104 && x < x1) {
                if (y > ScreenLayout.panelRightEdge() + 55 && y < ScreenLayout.panelRightEdge() + 55 + height) {
                    dragStart = x;
                    dragPos = x;
                    scrolling = true;
                    dragging = true;
                }
            }
        }
    }

    /**
     * Recomputes the controls at once, outside the per-frame update.
     */
    public final void refresh() {
        updateControls();

        if (client.getCurrencyState().getBalance() < 5) {
            challengeButton.setEnabled(false);
        }
    }

    /**
     * Runs the same sequence as clicking the first tab.
     */
    public final void selectFriendsTab() {
        markMessagesSeen();
        selectedTab = 0;
        resetScroll();
        applyTabStyles();
    }

    public final void openInvitation() {
        int contentX = contentContainer.bounds[0];
        int contentY = contentContainer.bounds[1];

        // Adds the container's origin to the button's own origin, then half the button's size, to
        // get the button's centre on screen.
        int originX = contentX + challengeButton.bounds[0];
        int originY = contentY + challengeButton.bounds[1];
        originX += challengeButton.getSize(0) >> 1;
        originY += challengeButton.getSize(1) >> 1;

        // The label flies image 622 toward RoomScreen.panelX and panelY; it is marked done before
        // the window manager receives it.
        FlyingLabel flyingLabel = new FlyingLabel(622, null, originX, originY, RoomScreen.panelX, RoomScreen.panelY);
        flyingLabel.markDone();

        client.getWindowManager().add(flyingLabel);

        // Adds 100 to currency amount 3.
        client.getCurrencyState().setAmount(3, client.getCurrencyState().getAmount(3) + 100);

        SoundManager.startSound(3);
    }

    /**
     * The list of tab n (0 friends, 1 visitors, 2 random, 3 messages) has just arrived.
     */
    public final void setMode(int tabIndex) {
        // Resets the scroll only when the arrived list belongs to the visible tab.
        resetIfSelected(tabIndex);
    }
}

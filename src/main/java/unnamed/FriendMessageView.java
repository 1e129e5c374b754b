/*
 * Screen for writing a message to the pet given by setRecipient and paying 500 to send it. The
 * constructor lays out a Panel with a back button, a send label and a message field. handleEvent
 * maps panel hits to closing the view, to opening InputDialog to edit the text, or to calling the
 * friend service. The outcome arrives through markSuccess or markFailure, which update state.
 * drawOverlay draws the cost line, the recipient's name and the panel, then a spinner or error
 * text according to state. setRecipient must be called before drawOverlay or a send.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.ResourceManager;

public final class FriendMessageView {

    /**
     * Panel hit ids: 2001 is the back button, 2002 the send label and 2003 the message field;
     * handleEvent dispatches on these values.
     */
    private static int BACK_BUTTON_ID = 2001;
    private static int MESSAGE_BUTTON_ID = 2002;
    private static int SEND_BUTTON_ID = 2003;
    private Panel panel;
    private Sprite backButton;
    private ScrollingLabel sendButton;
    private RoomScreen screen;
    private PetSessionManager friendService;
    /**
     * 0 before any send, 1 while a send is under way (spinner), 2 after success, 3 after a failure
     * (error text).
     */
    private int state = 0;
    private float animFrame = 0.0F;
    private ScrollingTextPanel messageInput;
    private String messageText = "";
    private PetData recipient;

    public FriendMessageView(RoomScreen screen) {
        this.screen = screen;
        this.friendService = PetSessionManager.getInstance();
        this.panel = new Panel();

        // Create back button (top-right)
        this.backButton = new Sprite(BACK_BUTTON_ID);
        this.backButton.setImages(637, 638);
        this.panel.add(this.backButton, 0, 0,
                ScreenLayout.widthOf(942) + 64 - 10 - Graphics.getBitmapWidth(638),
                ScreenLayout.panelRightEdge() + 10);

        // Create send button (costs 500)
        this.sendButton = new ScrollingLabel(MESSAGE_BUTTON_ID);
        this.sendButton.setText(3, ResourceManager.getString(333));
        this.sendButton.setImages(639, 640);
        this.sendButton.setOverlayColor(641);
        this.sendButton.setTextColor(-16777216);

        // Hide send button if player can't afford
        if(screen.getAccountState().getBalance() >= 500) {
            this.sendButton.setVisible(true);
        } else {
            this.sendButton.setVisible(false);
        }

        // This x and the y below match startX and startY in sendMessage, so the flying icon starts
        // at the send label's top-left corner.
        int sendX = ScreenLayout.widthOf(942) + 64
                - Graphics.getBitmapWidth(639)
                - 30;
        this.panel.add(this.sendButton, 0, 0, sendX,
                ScreenLayout.panelRightEdge() + 15
                        + 2 * Graphics.getFontBaseline(3) + 10
                        + Graphics.getBitmapHeight(944)
                        - Graphics.getBitmapHeight(639));

        // Create message input panel
        this.messageInput = new ScrollingTextPanel(SEND_BUTTON_ID);
        this.messageInput.setImage(944);
        this.messageInput.setTextColor(-16777216);
        this.messageInput.setText(3, "");
        this.panel.add(this.messageInput, 0, 0, 79,
                ScreenLayout.panelRightEdge() + 15
                        + 2 * Graphics.getFontBaseline(3) + 10);

        // The panel spans the screen width minus the 64-pixel left offset that drawOverlay also
        // passes to drawDecorated, and runs from panelRightEdge() down.
        this.panel.setSize(Graphics.getScreenWidth() - 64,
                Graphics.getScreenHeight() - ScreenLayout.panelRightEdge());
    }

    /**
     * Repeats the constructor's 500 balance test so that callers can refresh the label's
     * visibility after the balance changes.
     */
    public final void updateSendButton() {
        if(this.screen.getAccountState().getBalance() >= 500) {
            this.sendButton.setVisible(true);
        } else {
            this.sendButton.setVisible(false);
        }
    }

    public final void onKeyPressed(int keyCode) {
        // Key code 96 copies the text from InputDialog into messageText and into the field.
        if(keyCode == 96) {
            this.messageText = InputDialog.getInputText();
            this.messageInput.setText(this.messageText);
        }
    }

    public final void handleEvent(int type, int x, int y) {
        // Called for every event, whether or not a panel element is hit.
        RoomScreen.flagInputHandled();
        int clickedId = this.panel.hitTest(type, x, y);
        if(clickedId != 0) {
            if(clickedId == BACK_BUTTON_ID) {
                this.screen.setMessageViewOpen(false);
                SoundManager.startSound(9);
            }

            if(clickedId == SEND_BUTTON_ID) {
                InputDialog.setTitle(ResourceManager.getString(329));
                InputDialog.setMessage(null);
                InputDialog.setInputText(this.messageText);
                InputDialog.setResultCode(100);
                InputDialog.setDialogType(0);
                InputDialog.setPositiveLabel(ResourceManager.getString(194));
                InputDialog.setNegativeLabel(ResourceManager.getString(195));
                InputDialog.showIfNotShowing();
            }

            // The balance is checked again here, so a click on the label does nothing when less
            // than 500 remains, even if the label is still shown.
            if(clickedId == MESSAGE_BUTTON_ID && this.screen.getAccountState().getBalance() >= 500) {
                // setRecipient() must have been called before this click, since the pet id is read
                // from the recipient.
                if(this.friendService.sendMessage(this.recipient.getPetId(), this.messageText)) {
                    // State 1 keeps the spinner drawn until markSuccess or markFailure moves state
                    // to 2 or 3.
                    this.state = 1;
                }
                else {
                    this.state = 3;
                }
            }
        }
    }

    public final void setRecipient(PetData recipient) {
        this.recipient = recipient;
    }

    public final void draw() {
        this.panel.update();
    }

    /**
     * Confirmed send. Deducts 500, adds 20 to stat 3, returns to the friends panel, and
     * flies icon 622 from the send button to the panel position.
     */
    public final void sendMessage() {
        this.state = 2;
        this.screen.setMessageViewOpen(false);
        this.screen.setFriendsPanelOpen(true);
        this.screen.getWindowManager().add(new FadingSprite(950));
        int startX = ScreenLayout.widthOf(942) + 64
                - Graphics.getBitmapWidth(639)
                - 30;
        int startY = ScreenLayout.panelRightEdge() + 15
                + 2 * Graphics.getFontBaseline(3) + 10
                + Graphics.getBitmapHeight(944)
                - Graphics.getBitmapHeight(639);
        FlyingLabel label = new FlyingLabel(622, null, startX, startY, RoomScreen.panelX,
                RoomScreen.panelY);
        // markDone sets the label's state to 1, which its size() then reports.
        label.markDone();
        this.screen.getWindowManager().add(label);
        this.screen.getCurrencyState().setStat(3, this.screen.getCurrencyState().getStat(3)
                + 20);
        this.screen.getAccountState().setBalance(this.screen.getAccountState().getBalance() - 500);
        Analytics.trackEvent("Friends - Message - Send");
        SoundManager.startSound(3);
    }

    public final void onSendFailed() {
        this.screen.getWindowManager().add(new FadingSprite(951));
        Analytics.trackEvent("Friends - Message - Failed");
        this.state = 3;
    }

    public final void drawOverlay() {
        ScreenLayout.drawDecorated(942, 64, ScreenLayout.panelRightEdge());
        // Places icon 949 8 pixels above the send label's top, half its width left of the label's
        // x plus 5. The "+20 XP" text, icon 948 and "-500" follow to its right, offset by icon
        // 949's height and 8-pixel steps.
        int iconY = ScreenLayout.panelRightEdge() + 15
                + 2 * Graphics.getFontBaseline(3) + 10
                + Graphics.getBitmapHeight(944)
                - Graphics.getBitmapHeight(639)
                - 8
                - Graphics.getBitmapHeight(949);
        int iconX = ScreenLayout.widthOf(942) + 64
                - Graphics.getBitmapWidth(639)
                - 30
                - Graphics.getBitmapWidth(949) / 2
                + 5;
        Graphics.setOpaqueColor(-1);
        Graphics.drawPixel(949, iconX, iconY);
        Graphics.drawTextLine(3, "+20 XP",
                Graphics.getBitmapHeight(949) + iconX + 8,
                iconY + 3);
        Graphics.drawPixel(948, Graphics.getBitmapHeight(949) + iconX
                + 16
                + Graphics.measureText(3, "+20 XP"), iconY);
        Graphics.drawTextLine(3, "-500", iconX
                + Graphics.getBitmapHeight(949)
                + 24 + Graphics.measureText(3, "+20 XP")
                + Graphics.getBitmapWidth(948), iconY
                + 3);
        Graphics.drawPixel(943, 79,
                ScreenLayout.panelRightEdge() + 15);
        Graphics.setOpaqueColor(-16777216);
        // Reads the recipient's name, so setRecipient must come first.
        Graphics.drawTextLine(3, ResourceManager.getString(330) + " " + this.recipient.getPetName(),
                84,
                ScreenLayout.panelRightEdge() + 15
                        + Graphics.getBitmapHeight(943) / 2
                        - Graphics.getFontBaseline(3) / 2);
        Graphics.setOpaqueColor(-1);
        this.panel.draw(0, 0);
        if(this.state == 1) {
            // Spinner frames run from 644 to 651: animFrame steps by 0.2 and wraps at 8.0, so
            // each frame shows for five draws.
            Graphics.drawPixel((int)this.animFrame + 644,
                    Graphics.getScreenWidth() / 2
                            - Graphics.getBitmapWidth((int)this.animFrame + 644)
                            / 2,
                    Graphics.getScreenHeight() / 2
                            - Graphics.getBitmapHeight((int)this.animFrame
                                    + 644) / 2);
            this.animFrame += 0.2F;
            if(this.animFrame >= 8.0F) {
                this.animFrame = 0.0F;
            }
        }
        else if(this.state == 3) {
            // State 3 shows string 331 in font 1 below the message field.
            Graphics
                    .drawTextLine(1, ResourceManager.getString(331),
                            79, ScreenLayout.panelRightEdge()
                                    + 15 + 3 * Graphics.getFontBaseline(3)
                                    + Graphics.getBitmapHeight(944));
        }
    }

    /**
     * markSuccess and markFailure are the entry points for the send result and forward to
     * sendMessage and onSendFailed.
     */
    public final void markSuccess() {
        sendMessage();
    }

    public final void markFailure() {
        onSendFailed();
    }
}

/*
 * Modal popup whose constructor fixes both a layout and a state number, which then drive input,
 * animation and drawing. The slot constructor sets state 1: update slides a header and footer into
 * place after a countdown, draw puts a full-screen image behind them, and preload and close load
 * and unload that slot's resource through the owner. The item, RoomScreen and reward constructors
 * build a framed dialog with buttons in states 2 or 3, where onTouch hit-tests root and records a
 * code that getResult returns. The root is drawn centred, onTouch converts touches with the same
 * centring, and isClosed reports whether close has run.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.ResourceManager;

public class Popup
{
    /**
     * Result of the latest onTouch: 0 when nothing matched or id 67 was hit, 1 for id 72, 2 for
     * 300, 3 for 301, 4 for 302, 5 for 303.
     */
    protected int clickResult;
    protected Panel root;
    private Panel header;
    private Panel footer;
    private boolean finished;
    /**
     * Countdown used in state 1 and lowered by 20 on each update; values above 250 keep the header
     * and footer fully offset, and 250 down to 0 slides them into place.
     */
    private int fadeProgress;
    /**
     * 1-based slot number; text, resource and image ids are derived from slot - 1.
     */
    private int slotIndex;
    /**
     * 0 plain message, 1 slot slide-in, 2 item or RoomScreen dialog, 3 reward; onTouch also
     * accepts 4, which only setState can set.
     */
    private int state;
    private ScreenHost owner;

    public final boolean onTouch(int action, int x, int y)
    {
        // Reset first so a touch that hits nothing leaves no stale result.
        clickResult = 0;
        // Action 65 on a state-0 popup returns true at once, without hit testing.
        if(action != 65 || state != 0)
        {
            // In state 1, action 65 cuts the countdown to 250 so the slide starts at once, and it
            // returns true only once fadeProgress has gone negative; every other state-1 touch
            // falls through to return false below.
            if(action == 65 && state == 1)
            {
                if(fadeProgress > 250)
                    fadeProgress = 250;
                else
                if(fadeProgress < 0)
                    return true;
            }
            if(state != 2 && state != 3 && state != 4)
                return false;
            // Converts to root coordinates with the same centring as draw; shift binds looser than
            // minus, so this is (width - rootWidth) >> 1: widths 800 and 600 give 100, turning x
            // 150 into 50.
            x -= Graphics.Width() - root.getSize(0) >> 1;
            y -= Graphics.Height() - root.getSize(1) >> 1;
            int id = root.hitTest(action, x, y);
            // Id 67 returns true with result 0.
            if(id == 67)
                return true;
            if(id == 72)
            {
                clickResult = 1;
                return true;
            }
            if(id == 302)
            {
                clickResult = 4;
                return true;
            }
            if(id == 300)
            {
                clickResult = 2;
                return true;
            }
            if(id == 301)
            {
                clickResult = 3;
                return true;
            }
            if(id == 303)
            {
                clickResult = 5;
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Leaves root null and state 0.
     */
    public Popup()
    {
    }

    public Popup(int slot, int mode, ScreenHost manager)
    {
        // Slot 1 uses text 378, resource 7 and image 1192; each later slot adds one to all three.
        String message = ResourceManager.getText(378 + (slot - 1));
        TextLayout text = new TextLayout();
        MarkupParser formatter = new MarkupParser();
        text.setScale(1);
        formatter.parse(text, message);
        text.layout(Graphics.Width() - 48, true);
        slotIndex = slot;
        owner = manager;
        finished = false;
        root = new Panel();
        header = new Panel();
        Backdrop headerBackdrop = new Backdrop();
        header.add(headerBackdrop, 0, 0);
        Label titleLabel;
        // Mode -1 picks format 377 for the title and any other mode picks 376; both are filled
        // with the slot number.
        if(mode == -1)
            titleLabel = new Label(LocalizedFormat.formatWithString(377, Integer.toString(slot)), 2);
        else
            titleLabel = new Label(LocalizedFormat.formatWithString(376, Integer.toString(slot)), 2);
        header.add(titleLabel, 0x8000, 0, 0, 8);
        // The header and footer are each 16 pixels taller than their content, with a backdrop of
        // the same size behind.
        header.setSize(Graphics.Width(), 16 + Graphics.getFontHeight(2));
        headerBackdrop.setSize(Graphics.Width(), 16 + Graphics.getFontHeight(2));
        root.add(header, 0, 0);
        footer = new Panel();
        Backdrop footerBackdrop = new Backdrop();
        footer.add(footerBackdrop, 0, 0);
        BoundSprite textBox = new BoundSprite(text);
        textBox.pack();
        footer.add(textBox, 0x8000, 0x10000, 0, -8);
        footer.setSize(Graphics.Width(), 16 + textBox.getSize(1));
        footerBackdrop.setSize(Graphics.Width(), 16 + textBox.getSize(1));
        root.add(footer, 0, 0x10000);
        root.setSize(Graphics.Width(), Graphics.Height());
        state = 1;
        // 2250 keeps the panels offset for (2250 - 250) / 20 = 100 updates before the slide
        // begins, and the slide then takes about 13 more.
        fadeProgress = 2250;
    }

    public Popup(int itemIndex, int count, int type, RoomScreen game, int amount)
    {
        // The title is format 348 filled with the item name.
        String message = LocalizedFormat.formatWithString(348, game.getItemName(itemIndex));
        MarkupParser formatter = new MarkupParser();
        formatter.setFontMap(new int[] {
            1, 2
        });
        formatter.setIconMap(new int[] {
            667, 673, 643
        });
        boolean offline = !game.getSession().isReady();
        root = new Panel();
        FrameImage frame = new FrameImage(632);
        frame.pack();
        root.add(frame, 0, 0);
        TextLayout titleText = new TextLayout();
        formatter.parse(titleText, message);
        titleText.layout(frame.getSize(0), true);
        BoundSprite titleBox = new BoundSprite(titleText);
        titleBox.pack();
        root.add(titleBox, 0, 0, 20, 35);
        ScrollingLabel countButton = new ScrollingLabel(0);
        countButton.setImage(668 + itemIndex);
        countButton.setText(2, (new StringBuilder()).append("").append(count).toString());
        countButton.stopScroll();
        countButton.pack();
        // The count badge uses image 668 + itemIndex; x = title width + 28, which is 8 pixels past
        // the title's right edge because the title starts at 20, and y centres it on the title: a
        // 30-high title and a 20-high badge give 5 + 35 = 40.
        root.add(countButton, 0, 0, 8 + titleBox.getSize(0) + 20, (titleBox.getSize(1) - countButton.getSize(1)) / 2 + 35);
        Panel content = new Panel();
        Backdrop backdrop = new Backdrop();
        GridLayout ninePatch = GridLayout.create(658);
        ToggleOverlay ninePatchPanel = new ToggleOverlay(ninePatch);
        content.add(ninePatchPanel, 0, 0);
        TextLayout bodyText = new TextLayout();
        boolean isDefaultType = false;
        boolean isAmountType = false;
        boolean isSecondAmountType = false;
        boolean isOfferType = false;
        // Exactly one flag is set: 63 to 67 are offers, 46 and 47 the two amount kinds, and every
        // other type the default.
        if(type >= 63 && type <= 67)
            isOfferType = true;
        else
        if(type == 46)
            isAmountType = true;
        else
        if(type == 47)
            isSecondAmountType = true;
        else
            isDefaultType = true;
        String friendName = "";
        PetData friend = game.getSession().getFriend();
        if(friend != null)
            friendName = friend.getOwnerName();
        // Format arguments are the item name, the friend's owner name (empty when there is no
        // friend) and the player's name.
        String args[] = new String[3];
        args[0] = GameItem.itemName(type);
        args[1] = friendName;
        args[2] = game.getAccountState().getPlayerName();
        if(isOfferType)
            message = LocalizedFormat.formatWithArray(offline ? 351 : 350, args);
        if(isDefaultType)
            message = LocalizedFormat.formatWithArray(349, args);
        if(isAmountType)
            message = LocalizedFormat.formatWithInt(352, amount);
        if(isSecondAmountType)
            message = LocalizedFormat.formatWithInt(353, amount);
        formatter.parse(bodyText, message);
        // Body text wraps 96 pixels narrower than the frame.
        bodyText.layout(frame.getSize(0) - 96, true);
        BoundSprite bodyBox = new BoundSprite(bodyText);
        if(!isAmountType && !isSecondAmountType)
            content.add(bodyBox, 0, 0x8000, 16, 0);
        else
            content.add(bodyBox, 0x8000, 0x8000, 0, 0);
        int icon = GameItem.getBaseId(type);
        // Type 47 still gets an icon; only type 46 or a non-positive base id skips it.
        if(icon > 0 && !isAmountType)
            content.add(new ImageWidget(icon), 0x10000, 0x8000, -16, 0);
        // Content is 48 pixels narrower than the frame and a third of its height.
        content.setSize(frame.getSize(0) - 48, frame.getSize(1) / 3);
        backdrop.setSize(content.getSize(0), content.getSize(1));
        ninePatchPanel.setSize(content.getSize(0), content.getSize(1));
        root.add(content, 0x8000, 0x8000, 0, 13);
        // Accept (id 72, result 1) and close (id 67) appear only for offers while the session is
        // ready; every other case gets a single button with id 67.
        if(isOfferType && !offline)
        {
            ScrollingLabel acceptButton = new ScrollingLabel(72);
            acceptButton.setText(3, ResourceManager.getText(16));
            acceptButton.setImages(639, 640);
            acceptButton.setOverlayColor(641);
            acceptButton.setTextColor(0xff000000);
            acceptButton.setScale(ScreenLayout.topBarOffset());
            // The two buttons sit symmetrically on either side of the centre, each offset by the
            // width of image 639 plus 8.
            int buttonOffset = 8 + Graphics.getImageWidth(639);
            root.add(acceptButton, 0x8000, 0x10000, -buttonOffset, -16);
            ScrollingLabel closeButton = new ScrollingLabel(67);
            closeButton.setText(3, ResourceManager.getText(15));
            closeButton.setImages(639, 640);
            closeButton.setOverlayColor(641);
            closeButton.setTextColor(0xff000000);
            closeButton.setScale(ScreenLayout.topBarOffset());
            root.add(closeButton, 0x8000, 0x10000, buttonOffset, -16);
        } else
        {
            ScrollingLabel okButton = new ScrollingLabel(67);
            okButton.setText(3, ResourceManager.getText(13));
            okButton.setImages(639, 640);
            okButton.setOverlayColor(641);
            okButton.setTextColor(0xff000000);
            okButton.setScale(ScreenLayout.topBarOffset());
            root.add(okButton, 0x8000, 0x10000, 0, -16);
        }
        root.setSize(frame.getSize(0), frame.getSize(1));
        ninePatchPanel.setSize(frame.getSize(0) - 48, frame.getSize(1) / 3);
        state = 2;
    }

    public Popup(RoomScreen game)
    {
        String message = ResourceManager.getText(347);
        MarkupParser formatter = new MarkupParser();
        formatter.setFontMap(new int[] {
            1, 2
        });
        formatter.setIconMap(new int[] {
            667, 673, 643
        });
        boolean offline = !game.getSession().isReady();
        root = new Panel();
        FrameImage frame = new FrameImage(632);
        frame.pack();
        root.add(frame, 0, 0);
        TextLayout titleText = new TextLayout();
        formatter.parse(titleText, message);
        titleText.layout(frame.getSize(0), true);
        BoundSprite titleBox = new BoundSprite(titleText);
        titleBox.pack();
        root.add(titleBox, 0, 0, 20, 35);
        Panel content = new Panel();
        Backdrop backdrop = new Backdrop();
        GridLayout ninePatch = GridLayout.create(658);
        ToggleOverlay ninePatchPanel = new ToggleOverlay(ninePatch);
        content.add(ninePatchPanel, 0, 0);
        TextLayout bodyText = new TextLayout();
        // The pet colour selects the icon, 818 + colour.
        int stage = game.getPetColor();
        String friendName = "";
        PetData friend = game.getSession().getFriend();
        if(friend != null)
            friendName = friend.getOwnerName();
        String args[] = new String[3];
        args[0] = ResourceManager.getText(371);
        args[1] = friendName;
        args[2] = game.getAccountState().getPlayerName();
        // Same offer wording as the item constructor, with text 371 in place of an item name.
        message = LocalizedFormat.formatWithArray(offline ? 351 : 350, args);
        formatter.parse(bodyText, message);
        bodyText.layout(frame.getSize(0) - 96, true);
        BoundSprite bodyBox = new BoundSprite(bodyText);
        content.add(bodyBox, 0, 0x8000, 16, 0);
        content.add(new ImageWidget(818 + stage), 0x10000, 0x8000, -16, 0);
        content.setSize(frame.getSize(0) - 48, frame.getSize(1) / 3);
        backdrop.setSize(content.getSize(0), content.getSize(1));
        ninePatchPanel.setSize(content.getSize(0), content.getSize(1));
        root.add(content, 0x8000, 0x8000, 0, 13);
        // Accept and close appear only while the session is ready; otherwise there is one button
        // with id 67.
        if(!offline)
        {
            ScrollingLabel acceptButton = new ScrollingLabel(72);
            acceptButton.setText(3, ResourceManager.getText(16));
            acceptButton.setImages(639, 640);
            acceptButton.setOverlayColor(641);
            acceptButton.setTextColor(0xff000000);
            int buttonOffset = 8 + Graphics.getImageWidth(639);
            acceptButton.setScale(ScreenLayout.topBarOffset());
            root.add(acceptButton, 0x8000, 0x10000, -buttonOffset, -16);
            ScrollingLabel closeButton = new ScrollingLabel(67);
            closeButton.setText(3, ResourceManager.getText(15));
            closeButton.setImages(639, 640);
            closeButton.setOverlayColor(641);
            closeButton.setTextColor(0xff000000);
            closeButton.setScale(ScreenLayout.topBarOffset());
            root.add(closeButton, 0x8000, 0x10000, buttonOffset, -16);
        } else
        {
            ScrollingLabel okButton = new ScrollingLabel(67);
            okButton.setText(3, ResourceManager.getText(13));
            okButton.setImages(639, 640);
            okButton.setOverlayColor(641);
            okButton.setTextColor(0xff000000);
            okButton.setScale(ScreenLayout.topBarOffset());
            root.add(okButton, 0x8000, 0x10000, 0, -16);
        }
        root.setSize(frame.getSize(0), frame.getSize(1));
        ninePatchPanel.setSize(frame.getSize(0) - 48, frame.getSize(1) / 3);
        state = 2;
    }

    /**
     * Plain message in frame 942 with no buttons; in state 0 it answers action 65 with true and
     * never hit-tests.
     */
    public Popup(String title, String message)
    {
        root = new Panel();
        FrameImage frame = new FrameImage(942);
        frame.pack();
        root.add(frame, 0, 0);
        Label titleLabel = new Label(title, 2);
        root.add(titleLabel, 0x8000, 0, 0, 16);
        TextLayout text = new TextLayout();
        MarkupParser formatter = new MarkupParser();
        text.setScale(1);
        formatter.parse(text, message);
        // Message text wraps 24 pixels narrower than the frame.
        text.layout(frame.getSize(0) - 24, false);
        BoundSprite textBox = new BoundSprite(text);
        textBox.pack();
        root.add(textBox, 0x8000, 0, 8, 32 + Graphics.getFontHeight(2));
        root.setSize(frame.getSize(0), frame.getSize(1));
        state = 0;
    }

    /**
     * Reward popup in state 3 whose only button has id 67, so touching it returns true with result
     * 0.
     */
    public Popup(boolean withReward, int rewardIndex)
    {
        root = new Panel();
        FrameImage frame = new FrameImage(1024);
        frame.pack();
        root.add(frame, 0, 0);
        Label titleLabel = new Label(ResourceManager.getText(205), 2);
        root.add(titleLabel, 0x8000, 0, 0, 24);
        TextLayout text = new TextLayout();
        MarkupParser formatter = new MarkupParser();
        text.setScale(1);
        formatter.parse(text, ResourceManager.getText(206));
        if(withReward)
            formatter.parse(text, ResourceManager.getText(207));
        text.layout(frame.getSize(0) - 32, false);
        BoundSprite textBox = new BoundSprite(text);
        textBox.pack();
        root.add(textBox, 0x8000, 0, 8, 40 + Graphics.getFontHeight(2));
        if(withReward)
            root.add(new ImageWidget((964 + rewardIndex) - 1), 0x8000, 0x8000, 0, 0);
        ScrollingLabel okButton = new ScrollingLabel(67);
        okButton.setText(3, ResourceManager.getText(194));
        okButton.setImages(639, 640);
        okButton.setOverlayColor(641);
        okButton.setTextColor(0xff000000);
        okButton.setScale(ScreenLayout.topBarOffset());
        root.add(okButton, 0x8000, 0x10000, 0, -32);
        root.setSize(frame.getSize(0), frame.getSize(1));
        state = 3;
    }

    /**
     * Any value is stored; 4 is the one state that onTouch treats as interactive and that no
     * constructor sets.
     */
    public final void setState(int newState)
    {
        state = newState;
    }

    public final void close()
    {
        // Only the slot popup unloads its resource, 7 + slot - 1, the same id that preload loads.
        if(state == 1)
            owner.unload(slotIndex - 1 + 7);
        finished = true;
    }

    public final void preload()
    {
        // Loads the slot's resource only in state 1; other states do nothing.
        if(state == 1)
            owner.loader.load(slotIndex - 1 + 7);
    }

    public final void update()
    {
        root.update();
        if(state == 1)
        {
            // f = fadeProgress / 250, clamped to [0, 1]: 125 gives 0.5, which offsets the header
            // by minus half its height and the footer by plus half of its own.
            float f = (fadeProgress * 1.0F) / 250F;
            if(f < 0.0F)
                f = 0.0F;
            if(f > 1.0F)
                f = 1.0F;
            header.reposition(root.bounds, 0, 0, (int)((float)(-header.getSize(1)) * f));
            footer.reposition(root.bounds, 0x10000, 0, (int)((float)footer.getSize(1) * f));
            // Keeps falling below 0 after the slide ends, which is what onTouch checks before
            // returning true.
            fadeProgress -= 20;
        }
    }

    public final void draw()
    {
        if(state == 1)
        {
            // Without the slot image loaded, the background is cleared to opaque black instead.
            int image = slotIndex - 1 + 1192;
            if(ResourceManager.isResourceLoaded(image))
                ScreenLayout.drawFullscreenImage(image);
            else
                Graphics.clearScreen(0xff000000);
        }
        // Root is centred on the screen, using the same offset that onTouch subtracts.
        root.draw(Graphics.Width() - root.getSize(0) >> 1, Graphics.Height() - root.getSize(1) >> 1);
    }

    public final int getResult()
    {
        return clickResult;
    }

    public final boolean isClosed()
    {
        // Becomes true only through close.
        return finished;
    }
}

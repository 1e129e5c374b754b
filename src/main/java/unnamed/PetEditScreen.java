/*
 * Screen for renaming a pet and choosing one of nine colours for it. setup copies the name and
 * colour index from the RoomScreen registered as screen 2, and restart builds the widget tree
 * under rootPanel from those fields. update advances the widgets and switches the colour preview
 * between two image sets on a randomised timer. draw paints fixed background images before the
 * panel. onTouch dispatches on the widget id that hitTest returns, the typed name comes back
 * through onKey after InputDialog closes, and touching the frame button logs the colour and shows
 * screen 2.
 */
package unnamed;

import midano.system.Graphics;
import midano.system.MatrixStack;
import midano.system.ResourceManager;

public final class PetEditScreen extends GameState
{
    /**
     * Set only when the frame button (id 67) is touched; setup clears it.
     */
    public boolean confirmed;
    public String petName;
    /**
     * Used directly as an index into swatches, so it has to stay within 0 to 8; onTouch keeps it
     * there with % 9.
     */
    public int colorIndex;
    private Panel rootPanel;
    private ScrollingLabel frame;
    private ScrollingLabel nameLabel;
    private Sprite nameHint;
    /**
     * Nine buttons stored at row * 3 + column; the selected one gets image 1169 and a deselected
     * one 1168.
     */
    private IconButton swatches[];
    private Sprite okButton;
    private ImageWidget colorPreview;
    private TintedWidget petNameField;
    private TextLayout textMeasure;
    /**
     * frameTime after which update swaps the preview to its flash image.
     */
    private long nextFlashTime;
    /**
     * True while the flash image is shown, so update and onTouch pick the 1183-based image ids
     * instead of the 1174-based ones.
     */
    private boolean flashing;
    /**
     * flashDuration is how long each flash lasts and flashInterval the unit of the random gap
     * between flashes, both in GameState.frameTime units.
     */
    private static int flashDuration = 200;
    private static int flashInterval = 1000;

    @Override
    public final void restart()
    {
        // Redirects drawing to GameState.displayList only when it is not -1.
        if(GameState.displayList != -1)
            Graphics.setRenderTarget(GameState.displayList);
        int scale;
        // Horizontal positions are doubled when panelLeftEdge exceeds 40 percent of the screen
        // height; with a height of 720 the threshold is 288. draw repeats the same test.
        if((float)ScreenLayout.panelLeftEdge() > (float)Graphics.Height() * 0.4F)
            scale = 2;
        else
            scale = 1;
        rootPanel = new Panel();
        Panel content = new Panel();
        frame = new ScrollingLabel(67);
        frame.setImages(639, 640);
        frame.setOverlayColor(641);
        frame.setText(3, ResourceManager.getText(13));
        frame.setTextColor(0xff000000);
        nameLabel = new ScrollingLabel(69);
        nameLabel.setText(3, petName);
        nameLabel.setImage(1172);
        nameLabel.setTextColor(0xff000000);
        // The name label sits at x = scale * 249, y = 20, so x is 498 on a doubled layout.
        content.add(nameLabel, 0, 0, scale * 249, 20);
        nameHint = new Sprite(69);
        nameHint.setImage(1171);
        // x is the label's x plus the width of image 1172, minus 35; y centres the hint on image
        // 1172: with heights 40 and 20, y = 20 + 20 - 10 = 30.
        content.add(nameHint, 0, 0, (scale * 249 + Graphics.getImageWidth(1172)) - 35, 20 + Graphics.getImageHeight(1172) / 2 - Graphics.getImageHeight(1171) / 2);
        nameLabel.setScale(ScreenLayout.topBarOffset());
        nameHint.setScale(ScreenLayout.topBarOffset());
        // The preview starts on image 1174 + colorIndex; the flash set starts nine ids later at
        // 1183, so the ranges 1174..1182 and 1183..1191 stay apart.
        colorPreview = new ImageWidget(1174 + colorIndex);
        int colors[] = {
            -7052453, -11191755, -3037554, -4765385, -8555663, -1072128, -3841343, -11757917, -8963196
        };
        swatches = new IconButton[9];
        // Column is the outer loop, but each button is stored and numbered by row * 3 + column, so
        // index 5 is row 1, column 2, and button ids run from 7001 to 7009.
        for(int column = 0; column < 3; column++)
        {
            for(int row = 0; row < 3; row++)
            {
                IconButton swatch = new IconButton(7001 + row * 3 + column, colors[row * 3 + column]);
                // Only the swatch of the current colour starts highlighted; onTouch moves the
                // highlight.
                if(row * 3 + column == colorIndex)
                    swatch.setImage(1169);
                // pack has to come before getSize, which the position below uses.
                swatch.pack();
                swatches[row * 3 + column] = swatch;
                // x = 34 + column * (width + 6), y = 132 + row * (height + 4) - panelLeftEdge / 4;
                // with 30-pixel buttons, column 2, row 1 and panelLeftEdge 100 that gives (106,
                // 141).
                content.add(swatch, 0, 0, 34 + column * (swatch.getSize(0) + 6), 132 + row * (swatch.getSize(1) + 4) - ScreenLayout.panelLeftEdge() / 4);
            }

        }

        colorPreview.pack();
        // The preview is centred horizontally on 332 with its bottom at 255; only x is scaled when
        // it is added.
        int previewX = 332 - colorPreview.getSize(0) / 2;
        int previewY = 255 - colorPreview.getSize(1);
        content.add(colorPreview, 0, 0, previewX * scale, previewY);
        okButton = new Sprite(1173, 17000);
        content.add(okButton, 0, 0, 176 * scale, 86);
        // okButton and petNameField start hidden; onKey shows both when the entered name is empty.
        okButton.setVisible(false);
        textMeasure = new TextLayout();
        textMeasure.setScale(3);
        // Layout has to run before getHeight, which centres the field in an 87-pixel band starting
        // at y 88: a height of 27 gives 88 + 30 = 118.
        textMeasure.layout(125, false);
        petNameField = new TintedWidget(textMeasure);
        content.add(petNameField, 0, 0, 181 * scale, 88 + (87 - textMeasure.getHeight()) / 2);
        petNameField.setVisible(false);
        content.setSize(ScreenLayout.cursorX, Graphics.getImageHeight(1165));
        rootPanel.add(content, 0, 0x10000);
        rootPanel.add(frame, 0x10000, 0x10000, -20, -20);
        rootPanel.setSize(ScreenLayout.cursorX, ScreenLayout.cursorY);
        // Next flash comes flashInterval * (1 + randomIndex(4)) after now; a count of 2 gives
        // 3000.
        nextFlashTime = GameState.frameTime + flashInterval * (1 + ScreenLayout.randomIndex(4));
        // No flash is in progress after a rebuild, even if one was running when the screen was
        // left.
        flashing = false;
    }

    @Override
    public final void update()
    {
        super.update();
        rootPanel.update();
        // The !flashing guard makes the swap happen once per flash rather than on every frame
        // after nextFlashTime.
        if(GameState.frameTime > nextFlashTime && !flashing)
        {
            colorPreview.setImageId(1183 + colorIndex);
            flashing = true;
        }
        // With nextFlashTime 5000, the flash starts on the first frame past 5000 and ends on the
        // first frame past 5200; then the still image returns and a new time is drawn as in
        // restart.
        if(flashing && GameState.frameTime > nextFlashTime + flashDuration)
        {
            flashing = false;
            nextFlashTime = GameState.frameTime + flashInterval * (1 + ScreenLayout.randomIndex(4));
            colorPreview.setImageId(1174 + colorIndex);
        }
    }

    @Override
    public final void draw()
    {
        Graphics.clearScreen(-16730375);
        Graphics.setColor(-1);
        float scale = 1.0F;
        // Same threshold as restart, kept as a float so it can feed the matrix calls.
        if((float)ScreenLayout.panelLeftEdge() > (float)Graphics.Height() * 0.4F)
            scale = 2.0F;
        Graphics.setMode(2);
        MatrixStack.push();
        // The origin moves to the bottom edge, so the images below are lifted by negative y
        // offsets to sit on it.
        MatrixStack.translate(0.0F, Graphics.Height());
        int tileWidth = Graphics.getImageWidth(1165);
        int tileHeight = Graphics.getImageHeight(1165);
        MatrixStack.push();
        // Tile 1165 is raised by its scaled height so its bottom meets the screen bottom; with
        // height 100 and scale 2 it moves up 200.
        MatrixStack.translate(0.0F, -(tileHeight * scale));
        MatrixStack.scale(scale);
        MatrixStack.drawImage(1165);
        MatrixStack.pop();
        MatrixStack.push();
        // Image 1167 is bottom-aligned at x = 252 * scale but drawn at its own size, since no
        // scale is applied here.
        MatrixStack.translate(252F * scale, -Graphics.getImageHeight(1167));
        MatrixStack.drawImage(1167);
        MatrixStack.pop();
        // A second copy of tile 1165 goes directly right of the first, only when rightPanelWidth
        // is positive.
        if(ScreenLayout.rightPanelWidth() > 0)
        {
            MatrixStack.push();
            MatrixStack.translate(tileWidth * scale, -(tileHeight * scale));
            MatrixStack.scale(scale);
            MatrixStack.drawImage(1165);
            MatrixStack.pop();
        }
        MatrixStack.pop();
        MatrixStack.push();
        // Image 1166 is drawn near the top-left, pushed down by an eighth of panelLeftEdge.
        MatrixStack.translate(20F * scale, 2.0F * scale + (float)(ScreenLayout.panelLeftEdge() / 8));
        MatrixStack.drawImage(1166);
        MatrixStack.pop();
        Graphics.setMode(1);
        // Widgets are drawn last so they cover the background.
        rootPanel.draw(0, 0);
    }

    @Override
    public final void onTouch(int action, int x, int y)
    {
        // The ids compared below match those passed to widget constructors in restart: 67 the
        // frame, 69 the name label and hint, 7001 upward the swatches, 17000 okButton.
        int id = rootPanel.hitTest(action, x, y);
        if(id == 67)
        {
            // The colour index in effect when the frame is touched is what gets logged before
            // switching to screen 2.
            confirmed = true;
            int color = colorIndex;
            String keys[] = new String[1];
            keys[0] = "color";
            String values[] = new String[1];
            values[0] = Integer.toString(color);
            Analytics.logEvent("Pet Edit - Done", keys, values);
            renderer.showScreen(2);
        } else
        if(id >= 7001 && id <= 7012)
        {
            int previousColor = colorIndex;
            id -= 7001;
            colorIndex = id;
            colorIndex %= 9;
            // The new colour keeps the current flash phase, so the preview stays in whichever
            // image set is active.
            if(flashing)
                colorPreview.setImageId(1183 + colorIndex);
            else
                colorPreview.setImageId(1174 + colorIndex);
            // The previous swatch is cleared before the new one is set, so touching the already
            // selected swatch leaves it highlighted.
            swatches[previousColor].setImage(1168);
            swatches[colorIndex].setImage(1169);
            int color = colorIndex;
            String keys[] = new String[1];
            keys[0] = "color";
            String values[] = new String[1];
            values[0] = Integer.toString(color);
            Analytics.logEvent("Pet Edit - Color", keys, values);
        } else
        if(id == 17000)
        {
            // okButton dismisses the empty-name message that onKey shows.
            okButton.setVisible(false);
            petNameField.setVisible(false);
        } else
        if(id == 69)
        {
            // Touching the name label or its hint opens the text dialog prefilled with the current
            // name and capped at 16 characters; type 0 gives plain text input.
            Analytics.logEvent("Pet Edit - Name");
            InputDialog.setTitle(ResourceManager.getText(343));
            InputDialog.setHint(ResourceManager.getText(344));
            InputDialog.setInputText(petName);
            InputDialog.setMaxLength(16);
            InputDialog.setDialogType(0);
            InputDialog.setPositiveLabel(ResourceManager.getText(345));
            InputDialog.setNegativeLabel(ResourceManager.getText(346));
            InputDialog.showIfNotShowing();
        }
    }

    @Override
    public final void onKey(int event)
    {
        switch(event)
        {
        case 96: // name entered in the input dialog
            petName = InputDialog.getInputText();
            nameLabel.setText(3, petName);
            // A non-empty name re-enables the frame button; an empty one disables it and shows
            // text 342 with okButton instead.
            if(petName.length() > 0)
            {
                frame.setEnabled(true);
                petNameField.setVisible(false);
                okButton.setVisible(false);
            } else
            {
                frame.setEnabled(false);
                // Rebuilds textMeasure in the same steps as restart, then lays it out again so
                // getHeight reflects text 342 before the field is re-centred.
                textMeasure.reset();
                textMeasure.setScale(3);
                renderer.textFormatter.parse(textMeasure, ResourceManager.getText(342));
                textMeasure.layout(125, false);
                petNameField.reposition(rootPanel.bounds, 0, 181, 88 + (87 - textMeasure.getHeight()) / 2);
                petNameField.setVisible(true);
                okButton.setVisible(true);
            }
            break;
        }
    }

    @Override
    public final void onPointer(int action, int x, int y)
    {
        // Only the y coordinate reaches the panel's drag handling; x is dropped.
        rootPanel.onDrag(action, y);
    }

    public PetEditScreen(ScreenHost manager)
    {
        super(5, manager);
        // No flash is pending until restart schedules one.
        nextFlashTime = 0L;
        flashing = false;
    }

    @Override
    public final void setup()
    {
        // Defaults used when the pet screen is not ready. Screen 2 must be a RoomScreen or the cast
        // fails.
        petName = "";
        colorIndex = 0;
        RoomScreen petScreen = (RoomScreen)renderer.getScreen(2);
        // Without a ready pet screen, the name stays empty and the colour index stays 0.
        if(petScreen.ready)
        {
            petName = petScreen.getPet().getName();
            colorIndex = petScreen.getPet().getColor();
        }
        confirmed = false;
    }
}

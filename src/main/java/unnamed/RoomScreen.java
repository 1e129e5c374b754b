package unnamed;

import midano.system.Graphics;
import midano.system.ResourceManager;
import midano.system.StateStorage;
import midano.system.SystemUtils;

/**
 * Screen 2, the room: the pet, the room items in the physics world, the HUD along the top and
 * left edges, the camera, and the side panels and popups opened from the HUD or from items. The
 * pet is saved to record 0, the room items to record 1 and the account to record 2.
 */
public final class RoomScreen extends GameState {
    /**
     * Room pixels per camera: the camera centre is kept in room pixels (cameraRegion.center), and
     * viewOffset follows it each frame.
     */
    public static Viewport camera = new Viewport();
    /** The item table: 55 ints per item type, read from /x3. */
    public static int[] resourceIds;
    public static PopupManager popupManager = new PopupManager();
    /** Set by GameState on app pause and resume; the next update catches up offline time. */
    public static boolean resumePending;
    /** Set by a minigame when its round starts and energy was charged; saved on return. */
    public static boolean saveOnReturn;
    /** HUD targets of the flying labels: level icon, energy gauge, happiness face. */
    public static int panelX;
    public static int panelY;
    public static int hudLeft;
    public static int hudTop;
    public static int barX;
    public static int barY;
    private static RoomScreen instance;
    /** A panel took the current touch, so the rest of the gesture is not a room tap or drag. */
    private static boolean inputHandled;
    /** The HUD buttons in the left column: image pairs, and the y offsets below the top bar. */
    private static int[] hudImages = { 780, 782, 784, 786 };
    private static int[] hudOffsets = { 35, 98, 164, 222 };

    public boolean ready;
    public ModelLoader walls;
    public PathFinder pathFinder;
    public DragRegion cameraRegion;
    public DragRegion focusRegion;
    public BattleScreen cardView;
    public boolean cardOpen;
    private UpgradeableBuilding pet;
    private DailyRewardState account;
    private UnitManager roomSet;
    private SparkEffect sparks;
    private EventQueue windowManager;
    private MessageQueue cameraQueue;
    private MenuScreen menu;
    private PetItemScreen shop;
    private FriendsPanel friends;
    private FriendMessageView messageView;
    /** 0 none, 1 settings, 2 shop, 3 friends, 4 message view; the pet card is cardOpen. */
    private int openPanel;
    private Popup popup;
    private ObjectList popupQueue = new ObjectList();
    private boolean paused;
    private boolean lowEnergy;
    private boolean messageBadge;
    private boolean promoVisible;
    private boolean dirty;
    private long lastSave;
    private int pressedButton = -1;
    private boolean dragging;
    private int touchX;
    private int touchY;
    private int[] itemBounds = new int[4];

    public RoomScreen(ScreenHost host) {
        super(2, host);
    }

    public static RoomScreen getInstance() {
        return instance;
    }

    public static PopupManager getPopupManager() {
        return popupManager;
    }

    public static void flagInputHandled() {
        inputHandled = true;
    }

    /**
     * The sound option changed in the settings panel: effects follow it at once.
     */
    public static void soundOptionsChanged() {
        SoundManager.setSoundOptions(instance.account.isSoundOn(), instance.account.isMusicOn());
    }

    /**
     * Loads the account (record 2) once, so that the session can work from any screen.
     */
    @Override
    public final void setup() {
        instance = this;
        if (this.account == null) {
            this.account = new DailyRewardState();
            DataStream data = new ByteStream();
            if (StateStorage.readState(2, data)) {
                this.account.deserialize(data);
            }
            SoundManager.setSoundOptions(this.account.isSoundOn(), this.account.isMusicOn());
        }
        PetSessionManager.getInstance().setProfile(this.account);
    }

    /**
     * Runs after the layers are loaded: builds the room and panels the first time, applies the
     * pet editor's name and colour, catches up time, and hands out the daily reward.
     */
    @Override
    public final void restart() {
        if (this.pet == null) {
            buildRoom();
            buildPanels();
        }
        PetEditScreen editor = (PetEditScreen) this.renderer.getScreen(5);
        if (editor.confirmed) {
            editor.confirmed = false;
            this.pet.setName(editor.petName);
            this.pet.setColorIndex(editor.colorIndex);
            saveEnergyState();
        }
        this.ready = true;
        loadPetSprites(this.pet.getColorIndex());
        layoutHud();
        this.pet.onStart();
        this.pet.reset();
        if (saveOnReturn) {
            saveOnReturn = false;
            saveEnergyState();
        }
        int bonus = this.account.computeStreakBonus();
        if (bonus > 0) {
            this.account.setGold(this.account.getGold() + bonus);
            showPopup(new Popup(bonus > 3, bonus - 3));
        }
        saveAccountState();
        this.menu.reset();
        this.friends.refresh();
        inputHandled = true;
        this.lastSave = SystemUtils.currentTime();
    }

    /**
     * The room: the physics world with its walls, the pet, the items from record 1 (or the
     * starting room in /b3 when there is none), and the path map.
     */
    private void buildRoom() {
        resourceIds = ResourceManager.readIntArrayById(3);
        this.walls = new ModelLoader();
        this.roomSet = new UnitManager(this);
        this.sparks = new SparkEffect(this);
        this.windowManager = new EventQueue();
        this.cameraQueue = new MessageQueue(this);
        this.cameraRegion = new DragRegion();
        this.focusRegion = new DragRegion();
        this.pet = new UpgradeableBuilding(this);
        DataStream data = new ByteStream();
        if (StateStorage.readState(0, data)) {
            this.pet.handleMessage(data);
        }
        this.pathFinder = new PathFinder(this.pet);
        this.pathFinder.loadMap();
        DataStream room = new ByteStream();
        if (!StateStorage.readState(1, room) || !this.roomSet.readPacket(room, resourceIds, this.walls.physics, camera)) {
            this.roomSet.readPacket(DataStream.wrap(ResourceManager.readBytes(3)), resourceIds, this.walls.physics, camera);
        }
        GameItem body = this.roomSet.findByType(0);
        if (body == null) {
            body = this.roomSet.createUnit(0, resourceIds, this.walls.physics, camera);
        }
        body.setRoom(this.pet);
        this.pet.body = body;
        Storyline.setGame(this);
        // A finished tutorial is skipped to its end, so the pet does not speak it again.
        if (this.account.isTutorialDone()) {
            while (Storyline.hasMoreSteps()) {
                Storyline.advance();
            }
        }
        // The camera starts on the pet.
        this.cameraRegion.center[0] = Viewport.pixelXFromWorld(this.pet.getPosition().xComponent);
        this.cameraRegion.center[1] = Viewport.pixelYFromWorld(this.pet.getPosition().yComponent);
        this.cameraRegion.rangeMin = new float[4];
        this.cameraRegion.rangeMax = this.cameraRegion.rangeMin;
    }

    private void buildPanels() {
        this.menu = new MenuScreen(this);
        this.shop = new PetItemScreen(this);
        this.friends = new FriendsPanel(this);
        this.messageView = new FriendMessageView(this);
        this.cardView = new BattleScreen(this);
    }

    /**
     * HUD places: the top bar holds the level icon, the happiness face and the energy gauge; the
     * left column holds the four panel buttons. The camera may show the room image (675) up to its
     * edges.
     */
    private void layoutHud() {
        int top = ScreenLayout.panelLeftEdge();
        panelX = 72;
        panelY = top + 6;
        barX = panelX + 120;
        barY = top + 6;
        hudLeft = barX + Graphics.getBitmapWidth(611) + 12;
        hudTop = top + 4;
        int halfW = Graphics.getBitmapWidth(675) / 2;
        int halfH = Graphics.getBitmapHeight(675) / 2;
        float[] range = this.cameraRegion.rangeMin;
        range[0] = 512 - halfW + Graphics.getScreenWidth() / 2;
        range[1] = 512 - halfH + Graphics.getScreenHeight() / 2;
        range[2] = 512 + halfW - Graphics.getScreenWidth() / 2;
        range[3] = 512 + halfH - Graphics.getScreenHeight() / 2;
        for (int i = 0; i < 2; i++) {
            if (range[i] > range[i + 2]) {
                range[i] = 512;
                range[i + 2] = 512;
            }
        }
    }

    @Override
    public final void onExit() {
        if (this.pet != null) {
            saveAll();
            unloadPetSprites(this.pet.getColorIndex());
        }
    }

    @Override
    public final void update() {
        super.update();
        GameState.flushResources();
        if (resumePending) {
            resumePending = false;
            // The pause dropped every texture: the pet's picture is built again.
            unloadPetSprites(this.pet.getColorIndex());
            loadPetSprites(this.pet.getColorIndex());
            this.pet.onStart();
            this.pet.reset();
            saveAll();
        }
        this.walls.physics.step(0.02f, 8, 3);
        this.pet.onAct();
        this.pet.update(GameState.frameTime, this.roomSet.getUnits(), camera);
        this.roomSet.updateUnits();
        this.roomSet.removeDead();
        updateCamera();
        this.roomSet.buildVisibleList(camera);
        this.sparks.shiftParticles();
        this.sparks.removeDead();
        this.windowManager.update();
        popupManager.update();
        if (this.popup != null) {
            this.popup.update();
        }
        if (this.cardOpen) {
            this.cardView.update();
        }
        switch (this.openPanel) {
            case 2:
                this.shop.update();
                break;
            case 3:
                this.friends.update();
                break;
            default:
                break;
        }
        if (!this.account.isTutorialDone() && !Storyline.hasMoreSteps()) {
            this.account.markTutorialDone();
            this.dirty = true;
        }
        // Changes are saved at once; the pet's clocks and positions every 60 s.
        if (this.dirty || GameState.frameTime - this.lastSave > 60000L) {
            saveAll();
        }
    }

    /**
     * Scripted moves (NetworkMessage 101-104) steer the camera; otherwise it glides on after a
     * drag and is kept inside the room.
     */
    private void updateCamera() {
        DragRegion cam = this.cameraRegion;
        cam.activeIndex = -1;
        this.cameraQueue.update();
        if (cam.activeIndex < 0 && !this.dragging) {
            cam.center[0] += cam.velocity[0];
            cam.center[1] += cam.velocity[1];
            cam.velocity[0] *= 0.9f;
            cam.velocity[1] *= 0.9f;
        }
        cam.clampCenter(cam.rangeMin);
        camera.viewOffset[0] = cam.center[0] - 512;
        camera.viewOffset[1] = cam.center[1] - 512;
    }

    @Override
    public final void draw() {
        Graphics.setArgbColor(-1);
        Graphics.drawPixel(675, camera.toScreenX(0.0f) - Graphics.getBitmapWidth(675) / 2, camera.toScreenY(0.0f) - Graphics.getBitmapHeight(675) / 2);
        for (GameItem item = this.roomSet.firstUnit; item != null; item = item.next) {
            item.render(camera);
            item.draw(camera);
        }
        this.pet.draw(camera);
        this.windowManager.draw(0);
        popupManager.draw(0);
        drawHud();
        if (this.cardOpen) {
            this.cardView.render();
        } else {
            switch (this.openPanel) {
                case 1:
                    this.menu.draw();
                    break;
                case 2:
                    this.shop.draw();
                    break;
                case 3:
                    this.friends.render();
                    break;
                case 4:
                    this.messageView.draw();
                    this.messageView.drawOverlay();
                    break;
                default:
                    break;
            }
        }
        this.windowManager.draw(1);
        popupManager.draw(1);
        if (this.popup != null) {
            this.popup.draw();
        }
    }

    private void drawHud() {
        int top = ScreenLayout.panelLeftEdge();
        // Level icon with the level and the progress to the next one.
        Graphics.drawPixel(622, panelX, panelY);
        String level = "" + this.pet.getBaseLevel();
        Graphics.drawTextLine(1, level, panelX + Graphics.getBitmapWidth(622) / 2 - Graphics.measureText(1, level) / 2, panelY + Graphics.getBitmapHeight(622) / 2 - Graphics.getFontBaseline(1) / 2);
        Graphics.drawTextLine(1, this.pet.getOffset() + "%", panelX + Graphics.getBitmapWidth(622) + 4, panelY + 8);
        // Happiness face: 611 is the happiest of five.
        Graphics.drawPixel(615 - MathUtil.min(4, this.pet.getMinLevel() / 20), barX, barY);
        // Energy gauge filled from the bottom, blinking while energy is low.
        int fill = this.pet.getBaseValue() * 26 / 100;
        Graphics.drawPixel(735, hudLeft, hudTop + 2);
        if (!this.lowEnergy || GameState.frameTime % 1000L < 500L) {
            Graphics.setArgbColor(0xFFC5BD00);
            Graphics.drawRect(hudLeft + 2, hudTop + 2 + Graphics.getBitmapHeight(734) - fill - 3, 17, fill);
            Graphics.setArgbColor(-1);
        }
        Graphics.drawPixel(734, hudLeft, hudTop);
        String stage = "" + this.pet.getStage();
        Graphics.drawTextLine(1, stage, hudLeft + Graphics.getBitmapWidth(734) + 4, hudTop + 8);
        // The two currencies at the right end of the bar.
        String gold = "" + this.account.getGold();
        String coins = "" + this.account.getCoins();
        int right = Graphics.getScreenWidth() - 8;
        Graphics.drawTextLine(1, gold, right - Graphics.measureText(1, gold), top + 14);
        Graphics.drawPixel(667, right - Graphics.measureText(1, gold) - Graphics.getBitmapWidth(667) - 2, top + 10);
        int coinsRight = right - Graphics.measureText(1, gold) - Graphics.getBitmapWidth(667) - 16;
        Graphics.drawTextLine(1, coins, coinsRight - Graphics.measureText(1, coins), top + 14);
        Graphics.drawPixel(673, coinsRight - Graphics.measureText(1, coins) - Graphics.getBitmapWidth(673) - 2, top + 10);
        // The panel buttons; the shop button blinks while the tutorial points at it.
        for (int i = 0; i < hudImages.length; i++) {
            boolean pressed = i == this.pressedButton || (i == 0 && this.promoVisible && GameState.frameTime % 600L < 300L);
            Graphics.drawPixel(hudImages[i] + (pressed ? 1 : 0), 2, ScreenLayout.panelRightEdge() + hudOffsets[i]);
        }
        if (this.messageBadge) {
            Graphics.drawPixel(952, 2 + Graphics.getBitmapWidth(hudImages[2]) - Graphics.getBitmapWidth(952), ScreenLayout.panelRightEdge() + hudOffsets[2]);
        }
    }

    /**
     * The left-column buttons take touches first. A release on the pressed button opens its
     * panel (or closes it when it is the one open).
     */
    public final boolean onHudClick(int action, int x, int y) {
        int hit = -1;
        for (int i = 0; i < hudImages.length; i++) {
            int top = ScreenLayout.panelRightEdge() + hudOffsets[i];
            if (x >= 2 && x < 2 + Graphics.getBitmapWidth(hudImages[i]) && y >= top && y < top + Graphics.getBitmapHeight(hudImages[i])) {
                hit = i;
            }
        }
        if (hit < 0) {
            this.pressedButton = -1;
            return false;
        }
        if (action == 64 || action == 67) {
            this.pressedButton = action == 64 || this.pressedButton == hit ? hit : -1;
            return true;
        }
        if (action == 65 && this.pressedButton == hit) {
            this.pressedButton = -1;
            SoundManager.startSound(11);
            switch (hit) {
                case 0:
                    if (this.openPanel == 2 && !this.cardOpen) {
                        setShopOpen(false);
                    } else {
                        openShop();
                    }
                    break;
                case 1:
                    if (this.cardOpen) {
                        clearCardOpen();
                    } else {
                        openCard();
                    }
                    break;
                case 2:
                    setFriendsPanelOpen(!(this.openPanel == 3 && !this.cardOpen));
                    break;
                default:
                    setMenuOpen(!(this.openPanel == 1 && !this.cardOpen));
                    break;
            }
        }
        return true;
    }

    /**
     * A popup is modal. Then the HUD, then the open panel; otherwise a tap walks the pet or sends
     * it to the item under the finger, and a drag moves the camera.
     */
    @Override
    public final void onTouch(int action, int x, int y) {
        if (action == 64) {
            inputHandled = false;
        }
        if (this.popup != null) {
            if (this.popup.onTouch(action, x, y)) {
                this.popup.close();
                this.popup = null;
                if (this.popupQueue.size() > 0) {
                    showPopup((Popup) this.popupQueue.take(0));
                }
            }
            inputHandled = true;
            return;
        }
        if (onHudClick(action, x, y)) {
            inputHandled = true;
            return;
        }
        if (this.cardOpen) {
            this.cardView.handleInput(action, x, y);
            return;
        }
        switch (this.openPanel) {
            case 1:
                this.menu.onTouch(action, x, y);
                return;
            case 2:
                this.shop.onTouch(action, x, y);
                return;
            case 3:
                this.friends.handleClick(action, x, y);
                return;
            case 4:
                this.messageView.handleEvent(action, x, y);
                return;
            default:
                break;
        }
        if (inputHandled) {
            return;
        }
        DragRegion cam = this.cameraRegion;
        if (action == 64) {
            this.dragging = false;
            this.touchX = x;
            this.touchY = y;
        } else if (action == 67) {
            if (!this.dragging && Math.abs(x - this.touchX) + Math.abs(y - this.touchY) > 10) {
                this.dragging = true;
                this.cameraQueue.clear();
                Storyline.onEvent(9005);
            }
            if (this.dragging) {
                cam.velocity[0] = this.touchX - x;
                cam.velocity[1] = this.touchY - y;
                cam.center[0] += cam.velocity[0];
                cam.center[1] += cam.velocity[1];
                this.touchX = x;
                this.touchY = y;
            }
        } else if (action == 65) {
            if (this.dragging) {
                this.dragging = false;
                return;
            }
            onRoomTap(x, y);
        }
    }

    /**
     * The front-most usable item under the point is used; the pet itself opens its card; the floor
     * is walked to.
     */
    private void onRoomTap(int x, int y) {
        GameItem hit = null;
        for (GameItem item = this.roomSet.lastUnit; item != null && hit == null; item = item.previous) {
            if (GameItem.isActive(item) && (item.getType() == 0 || item.isUsable())) {
                item.computeBounds(this.itemBounds, camera);
                if (x >= this.itemBounds[0] && x < this.itemBounds[0] + this.itemBounds[2] && y >= this.itemBounds[1] && y < this.itemBounds[1] + this.itemBounds[3]) {
                    hit = item;
                }
            }
        }
        if (hit != null && hit.getType() == 0) {
            openCard();
            return;
        }
        if (hit != null) {
            this.pet.goTo(hit.getPosition().xComponent, hit.getPosition().yComponent, hit);
        } else {
            this.pet.goTo(camera.toWorldX(x), camera.toWorldY(y), null);
        }
        // The camera follows the pet while it walks out of view.
        this.cameraQueue.clear();
        this.cameraRegion.firstTouch = true;
        this.cameraQueue.add(new NetworkMessage(101, 4000));
    }

    /**
     * Back key (49 with key 8 or code 13): close the popup or the open panel, else leave; the last
     * pop ends the game.
     */
    @Override
    public final void onPointer(int action, int key, int code) {
        if (action != 49 || (key != 8 && code != 13)) {
            return;
        }
        if (this.popup != null) {
            return;
        }
        if (this.cardOpen) {
            clearCardOpen();
        } else if (this.openPanel == 4) {
            setMessageViewOpen(false);
        } else if (this.openPanel != 0) {
            closePanels();
        } else {
            saveAll();
            this.renderer.closeScreen();
        }
    }

    /**
     * 96/97: the input dialog's result, for the message view. 19: the app pauses, so everything
     * is saved.
     */
    @Override
    public final void onKey(int event) {
        if (event == 96 || event == 97) {
            if (this.openPanel == 4) {
                this.messageView.onKeyPressed(event);
            }
        } else if (event == 19) {
            saveAll();
        }
    }

    // ------------------------------------------------------------------ panels

    private void closePanels() {
        this.openPanel = 0;
        this.cardOpen = false;
    }

    private void openPanel(int panel) {
        this.cardOpen = false;
        this.openPanel = panel;
        inputHandled = true;
    }

    private void openCard() {
        closePanels();
        this.cardView.setup(this.pet, null, false);
        this.cardOpen = true;
        inputHandled = true;
    }

    public final void setMenuOpen(boolean open) {
        if (open) {
            this.menu.reset();
            openPanel(1);
        } else {
            closePanels();
        }
    }

    public final void openShop() {
        this.shop.setTab(0);
        openPanel(2);
        Storyline.onEvent(9004);
    }

    public final void openCurrencyShop(int tab) {
        this.shop.setTab(tab);
        openPanel(2);
    }

    public final void setShopOpen(boolean open) {
        if (open) {
            openPanel(2);
        } else {
            closePanels();
        }
    }

    public final void setFriendsPanelOpen(boolean open) {
        if (open) {
            this.friends.refresh();
            openPanel(3);
        } else {
            closePanels();
        }
    }

    public final void setMessageViewOpen(boolean open) {
        if (open) {
            this.messageView.updateSendButton();
            openPanel(4);
        } else {
            setFriendsPanelOpen(true);
        }
    }

    /**
     * The message view for one pet, opened from the friends panel.
     */
    public final void openMessageView(PetData target) {
        this.messageView.setRecipient(target);
        setMessageViewOpen(true);
    }

    public final void setPanelOpen(boolean open) {
        setMenuOpen(open);
    }

    public final void clearCardOpen() {
        this.cardOpen = false;
    }

    /**
     * Help is the first story slide.
     */
    public final void openHelp() {
        closePanels();
        showStory(1, -1);
    }

    public final void applySoundOptions() {
        SoundManager.setSoundOptions(this.account.isSoundOn(), this.account.isMusicOn());
    }

    public final void showLogin(boolean facebook) {
        saveAll();
        ((HotelLoginScreen) this.renderer.getScreen(10)).setFacebookLinked(facebook);
        this.renderer.setScreen(10);
    }

    // ------------------------------------------------------------------ popups

    private void showPopup(Popup next) {
        if (this.popup != null) {
            this.popupQueue.add(next);
            return;
        }
        this.popup = next;
        next.preload();
        inputHandled = true;
    }

    public final void showMessageDialog(String title, String message) {
        showPopup(new Popup(title, message));
    }

    /**
     * Not enough gold: the shop's own purchase tab offers more.
     */
    public final void showPurchasePrompt() {
        openCurrencyShop(3);
    }

    /**
     * Not enough coins: the same tab, where coins are sold as well.
     */
    public final void showGiftPrompt() {
        openCurrencyShop(3);
    }

    /**
     * The server refused the token: the friends panel opens on its connect page.
     */
    public final void showLogoutPrompt() {
        this.menu.reset();
        setFriendsPanelOpen(true);
    }

    /**
     * A hotel account was connected: the friends panel opens on its friends tab.
     */
    public final void showAccountLink() {
        this.friends.selectFriendsTab();
        setFriendsPanelOpen(true);
        saveAccountState();
    }

    /**
     * Story slide popup for slot (1-based); mode -1 is the level story.
     */
    public final void showStory(int slot, int mode) {
        showPopup(new Popup(slot, mode, this.renderer));
    }

    public final void onStatLevelUp(int stat, int level, int rewardId, Pet source, int amount) {
        showPopup(new Popup(stat, level, rewardId, this, amount));
        this.dirty = true;
    }

    /**
     * The overall level went up: its reward item is placed by the pet.
     */
    public final void onLevelUp(int level, int rewardId) {
        this.dirty = true;
    }

    public final void onLevelReached(int level) {
        showStory(level, -1);
    }

    public final void onMaxLevelReached() {
        showPopup(new Popup(this));
    }

    public final void refreshStats() {
        this.dirty = true;
    }

    // ------------------------------------------------------------------ rooms and items

    /**
     * An item of this type: a new one while the room holds fewer than its maximum, else the one
     * there. A new item starts at its type's place in the room.
     */
    public final GameItem getOrCreateRoomItem(int type) {
        GameItem item = this.roomSet.findByType(type);
        if (item == null || this.roomSet.countType(type) < GameItem.getMaxCount(type)) {
            item = this.roomSet.createUnit(type, resourceIds, this.walls.physics, camera);
        }
        return item;
    }

    /**
     * The camera glides to the point (world units) once no panel is in the way, and rests there.
     */
    public final void lookAt(float x, float y) {
        moveCameraTo(x, y);
    }

    public final void moveCameraTo(float x, float y) {
        this.cameraQueue.clear();
        this.cameraQueue.add(new NetworkMessage(104, -1));
        NetworkMessage move = new NetworkMessage(102, 3000);
        move.target = new float[] { Viewport.pixelXFromWorld(x), Viewport.pixelYFromWorld(y) };
        this.cameraQueue.add(move);
        this.cameraQueue.add(new NetworkMessage(103, 1000));
    }

    /** An item was granted: the room is saved. */
    public final void saveItems() {
        this.roomSet.saveUnits();
    }

    /** An item is about to be granted: the pet stops what it was doing. */
    public final void interruptPet() {
        this.pet.planQueue.interrupt();
    }

    /** A granted item closes the open panel so that the camera can show it. */
    public final void requestClose() {
        closePanels();
    }

    public final void requestRefresh() {
        this.dirty = true;
        this.friends.refresh();
    }

    public final void startMinigame(int screen, GameItem item, int level) {
        int cost = item.getLevel();
        if (screen == 7) {
            CodeBreakScreen.level = level;
            CodeBreakScreen.scoreOffset = cost;
        } else if (screen == 8) {
            BoardScreen.mode = level;
            BoardScreen.unlockCost = cost;
        } else {
            DefenseGame.levelIndex = level;
            DefenseGame.scoreOffset = cost;
        }
        AnalyticsTracker.trackLevelStart(screen, level);
        this.renderer.pushScreen(screen);
    }

    /**
     * A minigame's result: kinds 1-3 (Memory) train intelligence, 4-6 (Drum) artistic, 7-9
     * (Collect) agility. The gains fly to the HUD as sparks.
     */
    public final void showMinigameResult(int kind, int score, int percent) {
        int stat = kind <= 3 ? 1 : (kind <= 6 ? 0 : 2);
        int pct = MathUtil.clamp(percent, 0, 100);
        int xp = this.pet.getMinigameGain(kind, 0) + (this.pet.getMinigameGain(kind, 1) - this.pet.getMinigameGain(kind, 0)) * pct / 100;
        int coins = this.pet.getMinigameGain(kind, 2) + (this.pet.getMinigameGain(kind, 3) - this.pet.getMinigameGain(kind, 2)) * pct / 100;
        this.pet.playAnimation(stat, kind, percent, false);
        AnalyticsTracker.trackLevelResults(score > 0 ? 1 : 0, score, xp, coins);
        saveEnergyState();
    }

    public final void loadPetSprites(int colorIndex) {
        SpriteCache.init();
        for (int i = 0; i < SpriteCache.count(); i++) {
            SpriteCache.loadSprite(i, colorIndex + 12);
        }
    }

    public final void unloadPetSprites(int colorIndex) {
        for (int i = 0; i < SpriteCache.count(); i++) {
            SpriteCache.unloadSprite(i, colorIndex + 12);
        }
    }

    // ------------------------------------------------------------------ saves

    public final void saveAccountState() {
        StateStorage.writeState(2, this.account.serialize());
    }

    public final void saveEnergyState() {
        StateStorage.writeState(0, this.pet.getAnimator());
        saveAccountState();
    }

    private void saveAll() {
        saveEnergyState();
        this.roomSet.saveUnits();
        this.dirty = false;
        this.lastSave = GameState.frameTime;
    }

    // ------------------------------------------------------------------ state for the others

    public final DailyRewardState getAccountState() {
        return this.account;
    }

    public final DailyRewardState getStats() {
        return this.account;
    }

    public final RoomScreen getSettings() {
        return this;
    }

    /** Whether the device draws at double density. */
    public final boolean isDoubleDensity() {
        return GameState.scale == 2;
    }

    public final Pet getCurrencyState() {
        return this.pet;
    }

    public final Pet getPet() {
        return this.pet;
    }

    public final FriendsPanel getFriendsPanel() {
        return this.friends;
    }

    public final FriendMessageView getMessageView() {
        return this.messageView;
    }

    public final EventQueue getWindowManager() {
        return this.windowManager;
    }

    public final SparkEffect getOverlay() {
        return this.sparks;
    }

    public final UnitManager getRoomSet() {
        return this.roomSet;
    }

    public final UnitManager getObjects() {
        return this.roomSet;
    }

    public final ScreenHost getHost() {
        return this.renderer;
    }

    public final PetSessionManager getSession() {
        return PetSessionManager.getInstance();
    }

    public final boolean isBusy() {
        return this.openPanel != 0 || this.cardOpen || this.popup != null;
    }

    /** The room is in front (no panel or popup), so the pet may speak. */
    public final boolean isActive() {
        return !isBusy();
    }

    public final boolean isIdleTimeout() {
        return !isBusy();
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final void setLowEnergy(boolean lowEnergy) {
        this.lowEnergy = lowEnergy;
    }

    public final int randomTextId(int base, int count) {
        return base + SystemUtils.randomInt(count);
    }

    public final void setPromoVisible(boolean visible) {
        this.promoVisible = visible;
    }

    public final void onVisitsLoaded(ObjectList visits) {
        if (visits.size() > 0) {
            this.messageBadge = true;
        }
    }

    public final void onMessagesLoaded(long maxMessageId) {
        if (maxMessageId > this.account.getLastSeenMessageId()) {
            this.messageBadge = true;
        }
    }

    public final void clearMessageBadge() {
        this.messageBadge = false;
    }

    public final String getItemName(int stat) {
        return this.pet.getAnimationName(stat);
    }

    public final int getPetColor() {
        return this.pet.getColorIndex();
    }
}

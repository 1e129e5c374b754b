package unnamed;

import midano.system.Graphics;
import midano.system.ResourceManager;
import midano.system.SystemUtils;
import midano.system.purchase.AppPurchase;

public final class PetItemScreen {
	private int itemCost;
	private int pendingIndex;
	private ScrollingLabel[] menuItems; 	/* Window id's of the items */
	private int pageIndex;
	private ObjectList itemList;
	private String[] itemNames; 				/* String to display below the item */
	private boolean dragging; 				/* Is there a drag of the items on screen? */
	private int dragStartY;					/* Y-coordinate where the drag starts */
	private int dragY;						/* Current y-coordinate of the finger that drags */
	private boolean awaitingPurchase;
	private boolean loading = false;
	private boolean wasPurchasing = false;
	private float animPhase = 0;
	private int animTick = 0;
	private RoomScreen host;
	private DailyRewardState wallet;
	private int tab;
	private EventQueue effects;
	private Panel pageScroll;		/* Full screen window */
	private Panel tabLayout;		/* Window containing the tab buttons */
	private Panel gridLayout;		/* Window containing the items to buy */
	private ScrollingLabel[] tabButtons;
	private ScrollingLabel feedTab; 		/* Feeding tab button window */
	private ScrollingLabel playTab; 		/* Play tab button window */
	private ScrollingLabel groomTab; 		/* Groom tab button window */
	private ScrollingLabel shopTab; 		/* Shop tab button window */
	private int[] tabPages;
	private Sprite cursor;
	private boolean scrolling;		/* Is the screen being dragged? */
	private GameItem pendingItem;
	private boolean canBuy;
	
	/**
	 * Returns the pixel offset of the current drag relative to the page position, and 0 when not
	 * scrolling. A downward drag is capped at pageIndex + 1 cells so the list cannot pass its
	 * first cell. An upward drag is capped at the cells beyond pageIndex + 2. Example with a cell
	 * width of 100 (step 104), 8 items and pageIndex 2: the downward cap is 3 * 104 = 312 and the
	 * upward cap is (8 - 4) * 104 = 416.
	 */
	private int getScrollOffset(){
		int isizeD;
		if(!this.scrolling){
			isizeD = 0;
		}else{
			//create variable d thats sets the vertical difference between the start of de drag
			// and the actual end.
			int d = this.dragY - this.dragStartY;

			//set variable size to the width of the cell widget
			int size = Graphics.getBitmapWidth(775);
			
			// If d > 0, then the screen scrolls down
			if(d > 0){
				//limit the offset to pageIndex+1 cells
				int sizeD = (pageIndex + 1) * (size + 4);
				//If d is not higher than that limit, the offset is d (otherwise it is the limit)
				isizeD = d <= sizeD ? d : sizeD;
			// Else the screen scrolls up
			}else{
				isizeD = d;
			}
			//Limit scrolling up to the cells that are left after the current page
			if(isizeD < 0){
				// If two or fewer cells follow the page, sizeD stays 0, so any upward offset is
				// clamped to 0.
				int sizeD = 0;
				if(itemList.size() > pageIndex + 2)
					sizeD = (itemList.size() - (pageIndex + 2))*(size + 4);

				if(isizeD < -sizeD)
					isizeD = -sizeD;
			}
		}
		
		return isizeD;
	}
	
	/**
	 * The selected tab gets the blend pair (769, 769) and the others (770, 771); the last tab uses
	 * its own ids. The drag is also ended so the new list starts at rest.
	 */
	private void refreshTabs() {
		int i = 0;
		
		while (i < tabButtons.length) {
			ScrollingLabel btn = tabButtons[i];
			
			if (i == tab) {
                btn.setImages(i == tabButtons.length - 1
                        ? 772 : 769,
                        i == tabButtons.length - 1
                        ? 772 : 769);
            } else {
                btn.setImages(i == tabButtons.length - 1
                        ? 773
                        : 770,
                        i == tabButtons.length - 1
                        ? 774
                        : 771);
            }
			
			++i;
		} // End of tab button drawing loop
		
		this.dragging = false;
		this.scrolling = false;
	}
	
	/**
	 * Rebuilds itemList, menuItems and gridLayout for the current tab. Cell i gets id i + 170, and
	 * onTouch maps a hit back with item - 170, so list order and id order must stay in step.
	 */
	private void loadItems() {
		itemList = new ObjectList();
		
		// Fill the list with the items of the selected tab
		switch (tab) {
		case 0: /* 'Feed' tab */
			itemList.add(new GameItem(93, (UnitManager) null));
			itemList.add(new GameItem(33, (UnitManager) null));
			itemList.add(new GameItem(19, (UnitManager) null));
			itemList.add(new GameItem(25, (UnitManager) null));
			itemList.add(new GameItem(35, (UnitManager) null));
			itemList.add(new GameItem(20, (UnitManager) null));
			itemList.add(new GameItem(27, (UnitManager) null));
			itemList.add(new GameItem(28, (UnitManager) null));
			itemList.add(new GameItem(36, (UnitManager) null));
			itemList.add(new GameItem(26, (UnitManager) null));
			itemList.add(new GameItem(21, (UnitManager) null));
			itemList.add(new GameItem(32, (UnitManager) null));
			itemList.add(new GameItem(23, (UnitManager) null));
			itemList.add(new GameItem(22, (UnitManager) null));
			itemList.add(new GameItem(34, (UnitManager) null));
			itemList.add(new GameItem(24, (UnitManager) null));
			itemList.add(new GameItem(37, (UnitManager) null));
			itemList.add(new GameItem(30, (UnitManager) null));
			break;
		case 1: /* 'Play' tab */
			itemList.add(new GameItem(61, (UnitManager) null));
			itemList.add(new GameItem(62, (UnitManager) null));
			itemList.add(new GameItem(58, (UnitManager) null));
			itemList.add(new GameItem(59, (UnitManager) null));
			itemList.add(new GameItem(60, (UnitManager) null));
			break;
		case 2: /* 'Groom' tab */
			itemList.add(new GameItem(2, (UnitManager) null));
			itemList.add(new GameItem(4, (UnitManager) null));
			itemList.add(new GameItem(6, (UnitManager) null));
			itemList.add(new GameItem(10, (UnitManager) null));
			itemList.add(new GameItem(12, (UnitManager) null));
			itemList.add(new GameItem(14, (UnitManager) null));
			itemList.add(new GameItem(16, (UnitManager) null));
			itemList.add(new GameItem(18, (UnitManager) null));
			break;
		case 3: /* 'Shop' tab */
			itemList.add(new GameItem(48, (UnitManager) null));
			itemList.add(new GameItem(49, (UnitManager) null));
			itemList.add(new GameItem(50, (UnitManager) null));
			itemList.add(new GameItem(51, (UnitManager) null));
			itemList.add(new GameItem(53, (UnitManager) null));
			itemList.add(new GameItem(54, (UnitManager) null));
			itemList.add(new GameItem(55, (UnitManager) null));
			break;
		default:
			break;
		}
		
		// Load the name of the item below the item. 
		this.loadItemNames();
		
		// Reset the "pages"
		this.pageScroll.release();
		this.pageScroll.add(tabLayout, 0, 0, 64 , ScreenLayout.panelRightEdge());
		
		// Create the menu array that contains the items to choose from.
		// and load the layout
		this.gridLayout = new Panel();
		this.menuItems = new ScrollingLabel[itemList.size()];
		
		for (int i = 0; i < itemList.size(); i++) {
			// The id i + 170 is the only link from a hitTest result back to an itemList index.
			this.menuItems[i] = new ScrollingLabel(i + 170);
			this.menuItems[i].setImages(775,
                    776);
			this.menuItems[i].setOverlayColor(0);
			this.menuItems[i].setScale(5);
			this.gridLayout.add(this.menuItems[i], 0, 0, 0, 0);
		}
		
		this.gridLayout.setSize(Graphics.getScreenWidth() - 64,
                Graphics.getScreenHeight() - ScreenLayout.panelRightEdge());
		this.pageScroll.add(this.gridLayout, 0, 0, 64 , ScreenLayout.panelRightEdge());
		this.pageScroll.setSize(
                Graphics.getScreenWidth() - 64,
                Graphics.getScreenHeight() - ScreenLayout.panelRightEdge());
		// Restores the page last stored for this tab; tabPages is written whenever paging happens
		// in update.
		this.pageIndex = tabPages[tab];	
	}
	
	/*
	* Load the name of the buyable items from the PurchaseManager
	*/
	private void loadItemNames() {
		
		// An entry stays null when its item is not isEnabled or has no price yet; draw treats a
		// null entry as not buyable. PurchaseManager is indexed by list position within the tab.
		this.itemNames = new String[itemList.size()];
		
		for(int i=0; i < itemList.size(); i++){
			if(((GameItem) itemList.get(i)).isEnabled())
				this.itemNames[i] = PurchaseManager.getPrice(i);
		}
	}
	
	private boolean isShopTab() {
		return this.loading && this.tab == 3;
	}
	
	public final void clearEffects() {
		this.effects.tasks.clear();
	}
	
	/**
	 * Does nothing when the tab is already selected, which keeps its scroll position and effects.
	 * refreshTabs resets the drag before loadItems restores pageIndex from tabPages.
	 */
	public final void setTab(int tab) {
		if (this.tab != tab) {
			this.clearEffects();
			this.tab = tab;
			this.refreshTabs();
			this.loadItems();
			PurchaseManager.refresh();
			// Re-checked on every tab change because the network type or billing support may have
			// changed.
			this.canBuy = SystemUtils.getConnectionType()
                    == 3
                    && AppPurchase.isBillingSupported();
		}
	}
	
	/**
	 * All input is ignored while awaitingPurchase is set. The host HUD gets the touch first. Hit
	 * ids are 150 for back, 151 to 154 for the tabs, and 170 and up for the list cells.
	 */
	public final void onTouch(int action, int y, int x) {

		/* If no purchase is being valued do this */
		if (!this.awaitingPurchase) {
			/* Mark the input as handled for the game screen. */
			RoomScreen.flagInputHandled();

			/* if still moving or if action = 67 => when the screen is being pressed.
			 * Then save the current y-coordinate
			 */
			if ((action == 67) && this.dragging) {
				this.dragY = y;
			}

			// A drag starts only when the press hits no widget (hitTest returns 0).
			if ((action == 67) && !this.dragging
					&& (this.pageScroll.hitTest(action, y, x) == 0)) {
				this.dragging = true;

				this.scrolling = true;
				this.dragStartY = y;
				this.dragY = y;
			}

			if ((action == 65) && this.dragging) {
				this.dragging = false;
			}
			
			// Let the host handle the touch first.
			if (!this.host.onHudClick(action, y, x)) {

				int item = this.pageScroll.hitTest(action, y, x);
				
				if (item != 0) {
					if( item != 1){
						SoundManager.startSound(11);
					}

					/* If the user clicks on the back button then */
					if (item == 150) {
						this.host.setShopOpen(false);
						SoundManager.startSound(9);
					}

					if (item == 151)
						setTab(0);
					
					if (item == 152)
						setTab(1);
					
					if (item == 153)
						setTab(2); 
					
					if (item == 154)
						setTab(3);
				
					/* See whether the user clicks on a menu item  
					 * and not on the drag of the screen.
					 */
					if (item >= 170 && y >= 69 && y < 470 && !this.scrolling) {

						/* Get access to the selected item */
						GameItem selected = (GameItem) this.itemList.get(item - 170);
						// A non-purchase item costs getWidth gold when that is positive,
						// otherwise getHeight coins.
						boolean paidWithCoins = selected.getWidth() > 0;

						DailyRewardState state = this.wallet;
						boolean sufficient = true;
						int goal;
						
						/* Is the item bought with real money? */
						if (selected.isEnabled()) {
							// Snapshot of the owned count; update treats a later count above this
							// value as a completed purchase.
							this.itemCost = PurchaseManager.getOwnedCount(item - 170);
							String reason = PurchaseManager.checkPurchase(item - 170);
							
							// A null reason lets the purchase start, and update finishes it.
							// sufficient is false on both paths, so nothing is granted here.
							if (reason == null) {
								this.pendingIndex = item - 170;
								this.awaitingPurchase = true;
								this.pendingItem = selected;
								sufficient = false;
							} else {
								this.host.showMessageDialog(
                                        ResourceManager.getText(357), reason);
								sufficient = false;
							}	
						} else if (paidWithCoins) {
							goal = selected.getWidth();
							// When the wallet is short this returns early, which skips
							// saveAccountState below.
							if (state.getGold() < goal) {
                                host.showPurchasePrompt();
                                return;
                            }

							// The cost is deducted before the item is granted below.
							state.setGold(state.getGold() - goal);
						} else {
							goal = selected.getHeight();
							if (state.getCoins() < goal) {
                                host.showGiftPrompt();
                                return;
                            }

							state.setCoins(state.getCoins() - goal);
						}

						// If the player can buy an item anyway
						if (sufficient) {
							int type = selected.getType();
							int kind = GameItem.getKind(type);
							int currencyType = GameItem.getPrice(type);
							int sellValue = GameItem.getSellValue(type);

							if ((sellValue > 0) && (currencyType != 4)) {
								this.host.getOverlay().queueChange(
										this.host.getCurrencyState(), 0, sellValue,
										currencyType);
							}

							// Kinds 10 and 11 add the getSlot amount to the coins or to the
							// gold. Any other kind places or reuses a room item.
							if (kind == 10) {
								int slot = GameItem.getSlot(type);
								state.setCoins(slot + state.getCoins());
								SoundManager.startSound(4);
								host.saveEnergyState();
							} else if (kind == 11) {
								int slot = GameItem.getSlot(type);
								state.setGold(slot + state.getGold());
								host.saveEnergyState();
							} else {
								GameItem roomItem = this.host.getOrCreateRoomItem(type);
								roomItem.startTimer();
								this.host.lookAt(
                                        roomItem.getPosition().xComponent, roomItem.getPosition().yComponent);
								this.host.saveItems();
							}

							int outImage = GameItem.getBaseId(selected.getType());
							
							// Same image remap as in draw; the two must be kept in step.
							if (outImage == 696)
								outImage = 695;
							
							if (outImage == 692)
								outImage = 691;

							AnalyticsTracker.trackPurchase(this.tab,
                                    GameItem.itemName(type));
							this.effects.scheduleTask(
                                    new FlyingLabel(
                                    outImage,
                                    LocalizedFormat.formatWithString(171,
                                    GameItem.itemName(selected.getType())),
                                    Graphics.getScreenWidth() / 2,
                                    Graphics.getScreenHeight() * 3 / 4,
                                    Graphics.getScreenWidth() / 2,
									Graphics.getScreenHeight() * 1 / 10));
						}

						// Runs for every cell click that gets this far, including a purchase start
						// and the error dialog.
						this.host.saveAccountState();
					} // End of check for buying items
				} else if (action == 64) {
					// Action 64 inside the list area starts the scrolling state even though no
					// widget was hit.
					int rightSide = Graphics.getScreenWidth() - 64;

					// Is the user is clicking between buttons
					if ((y > 64)
                            && (y < 64 + rightSide)
                            && (x > ScreenLayout.panelRightEdge())
                            && (x < ScreenLayout.panelRightEdge() + 160)){

						this.dragStartY = y;
						this.dragY = y;
						this.scrolling = true;
						this.dragging = true;
					}
				}
			}
		}
	}
	
	/**
	 * Per-frame work: reload prices once unlocked, settle a pending purchase, lay out cells,
	 * advance the animation, then page the list during and after a drag.
	 */
	public final void update() { 
		/* Get the height of the cell dimensions
		 * and the amount of pixels between the item menu cells
		 */
		int cellDimensionsHeight = Graphics.getBitmapWidth(775) + 4;

		/* Check if the purchase manager is no longer locked
		 *  If so, reload the names of the items in the menu.
		 */
		if (this.loading) {
			if (!PurchaseManager.isLocked()) {
				this.loading = false;
				this.loadItemNames();
			}
		}

		/* Refresh the purchase manager when it becomes ready.
		 * When a pending purchase is finished, give the item to the user
		 * or show an error message if it failed.
		 */
		boolean wasIdle = !this.awaitingPurchase && PurchaseManager.isPurchaseReady();

		// Refreshes only on the frame the idle state begins, not on every idle frame.
		// wasPurchasing holds the previous frame's wasIdle.
		if (wasIdle && !this.wasPurchasing)
			PurchaseManager.refresh();

		this.wasPurchasing = wasIdle;

		// Settles a pending purchase on the first frame isPurchased is false. awaitingPurchase
		// clears on that frame whatever the outcome. Completion is recognised only by the owned
		// count rising above itemCost.
		if (this.awaitingPurchase && !PurchaseManager.isPurchased()) {
			if (PurchaseManager.hasFailed()) {
				PurchaseManager.expireCache();
				this.host.showMessageDialog(ResourceManager.getText(357),
                        ResourceManager.getText(360));
			} else if (PurchaseManager.getOwnedCount(this.pendingIndex)
                    > this.itemCost) {

				// Give the purchased item to the user.
				switch (this.pendingItem.getType()) {
				// Types 48 to 51 grant gold; any other type shows a message containing its
				// type number.
				case 48:
				case 49:
				case 50:
				case 51:
					this.wallet.setGold(this.wallet.getGold()
                            + GameItem.getSlot(this.pendingItem.getType()));
					SoundManager.startSound(5);
					this.host.saveAccountState();
					AnalyticsTracker.trackPurchase(this.tab, "IAP - "
                            + GameItem.itemName(this.pendingItem.getType()));
					break;
				default:
					this.host.showMessageDialog(
                            ResourceManager.getText(366),
                            LocalizedFormat.formatWithString(367, ""
                            + (this.pendingItem.getType())));
				}
			}

			this.awaitingPurchase = false;
		}

		this.effects.update();
		
		// Get variables for the actual number of item menu cells and 
		// where the y-coordinate that the screen has to be scrolled to
		int size = Graphics.getBitmapWidth(775) 
				+ 4;
		
		// Position of the first cell. Example: page 2, step 104, offset -30 gives 2 * -104 - 30 =
		// -238.
		int j = this.pageIndex * -size
                + this.getScrollOffset();
		
		// Place the item cells at the scrolled position
		for (int t = 0; t < this.menuItems.length; t++) {
			this.menuItems[t].reposition(this.gridLayout.bounds,	0,
                    j + 47, 55);
			j += size;
		}

		// Show the items whose count in the room is below their maximum.
		for (int t = 0; t < this.itemList.size(); t++) {
			GameItem item = (GameItem) this.itemList.get(t);
			// true while the room holds fewer of this type than getMaxCount, so the cell stays
			// visible.
			boolean visible = this.host.getRoomSet().getCount(
                    item.getType()) < GameItem.getMaxCount(item.getType());
			this.menuItems[t].setVisible(visible);
		}
		
		if (this.awaitingPurchase || this.isShopTab())
        {
            // animPhase steps by 0.2 and wraps after passing 7; draw adds its integer part to 644
            // to pick an animation frame.
            animTick += 20;
            animPhase += 0.2F;
            if (animPhase > 7)
                animPhase = 0;
        } else {
            animTick = 0;
        }
		
		// If the user is dragging
		if (this.dragging && this.scrolling) {

			// If the drag is beyond a thrshold for scrolling (pageIndex < size - 3)
			if ((this.getScrollOffset() <= -cellDimensionsHeight) && (this.pageIndex < this.itemList.size() - 3)){
				this.dragStartY -= cellDimensionsHeight;
				this.pageIndex++;
				this.tabPages[tab] = this.pageIndex;
			}
			
			// If the drag is beyond a thrshold for scrolling (pageIndex > 0)
			if ((this.getScrollOffset() >= cellDimensionsHeight) && (this.pageIndex > 0)) {
				this.dragStartY += cellDimensionsHeight;
				this.pageIndex--;
				this.tabPages[tab] = this.pageIndex;
			}
		}
			
		// If the user let go of the drag (and still dragging)
		if (!this.dragging && this.scrolling) {

			// Get the number of pixels when the points were pressed
			int yEndPos = this.getScrollOffset();

			// Snap to the next or previous page, or move the offset
			// back towards the half-cell boundary ((cellDimensionsHeight / 2))
			if (yEndPos <= -cellDimensionsHeight) {
				this.pageIndex++;
				this.tabPages[tab] = this.pageIndex;
				this.scrolling = false;
			} else if ((yEndPos < (-cellDimensionsHeight / 2))) {
				this.dragY -= 4;
			} else if ((yEndPos >= (-cellDimensionsHeight / 2)) && (yEndPos < 0)) {
				this.dragY += 4;

				// Stops once a step carries the offset past 0, so it never oscillates around the
				// boundary.
				if (this.getScrollOffset() > 0)
					this.scrolling = false;
			} else if (yEndPos == 0) {
				this.scrolling = false;
			} else if (yEndPos > 0 && yEndPos <= cellDimensionsHeight / 2) {
				this.dragY -= 4;
				
				if (this.getScrollOffset() < 0)
					this.scrolling = false;
			} else if (yEndPos > cellDimensionsHeight / 2 && yEndPos < cellDimensionsHeight) {
				this.dragY += 4;
			} else if (yEndPos >= cellDimensionsHeight) {
						this.pageIndex--;
						this.tabPages[tab] = this.pageIndex;
						this.scrolling = false;
			}
		}
	}
	
	public final void setPageIndex(int index) {
		this.pageIndex = index;
	}
	
	/**
	 * Draws the list clipped to the band starting at 69 and 401 wide, the same band onTouch
	 * accepts cell taps in.
	 */
	public final void draw() {
		// Draw background
		ScreenLayout.drawDecorated(632, 64, ScreenLayout.panelRightEdge());

		Graphics.drawPixel(790, 72, ScreenLayout.panelRightEdge() + 143);
		Graphics.drawPixel(764, 64 - Graphics.getBitmapWidth(764) + 2,
                ScreenLayout.panelRightEdge() + 35);

		Graphics.setClip(69, 0, 401, Graphics.getScreenHeight());

		int cellWidth = Graphics.getBitmapWidth(775); // size of a menu cell
		int cellHeight = Graphics.getBitmapHeight(775); // height of menu cell
		int yPos = this.pageIndex * -(cellWidth + 4) + this.getScrollOffset();

		this.pageScroll.draw(0, 0);

		// Draw the items in the menu
		for (int i = 0; i < this.itemList.size(); i++) {
			String str = "";
			GameItem item = (GameItem) this.itemList.get(i);
			DailyRewardState state = this.wallet;
			boolean enabled = true;
			
			// If the item is not bought with real money then 
			// check if the user has enough money to buy this item.
			if (!item.isEnabled()) {
				// Same wallet test onTouch applies before deducting, so a greyed cell cannot be
				// bought.
				enabled = (item.getWidth() > 0) 
						? state.getGold() >= item.getWidth()
						: state.getCoins() >= item.getHeight();
			}
			
			/*###################################
			 * ###### CAN THE ITEM BE BOUGHT?########
			 * ###################################
			 */
			if (item.isEnabled()) {
				// Purchase items also need a loaded price, no pending purchase, isShopTab false
				// and canBuy.
				enabled = (this.itemNames[i] != null) & enabled;

				enabled = (!this.awaitingPurchase && !this.isShopTab())
                        & enabled & this.canBuy;
			}

			boolean canAddMore = this.host.getRoomSet().getCount(
                    item.getType()) < GameItem.getMaxCount(item.getType());
			
			int id = GameItem.getBaseId(item.getType());

			if (id == 696)
				id = 695;
			
			if (id == 692)
				id = 691;

			int iWidth = Graphics.getBitmapWidth(id);
			int iHeight = Graphics.getBitmapHeight(id);
			
			Graphics.setClip(
                    69,
                    ScreenLayout.panelRightEdge() + 55 + 4,
                    401,
                    Graphics.getBitmapHeight(775) - 8);
			
			// If the item can be purchased
			if (item.isEnabled()) {
				// Without canBuy a lock icon replaces the item image; while isShopTab is true an
				// animation frame replaces it.
				if (!this.canBuy) {
					int lockWidth = Graphics.getBitmapWidth(951);
					int lockHeight = Graphics.getBitmapHeight(951);
					Graphics.drawPixel(951, yPos + 111 + cellWidth / 2 - lockWidth / 2,
                            ScreenLayout.panelRightEdge() + 55 + cellHeight / 2
                            - lockHeight / 2);
				} else if (this.isShopTab()) {
					int frame = (int) this.animPhase + 644;
					Graphics.drawPixel(frame, yPos + 111 + cellWidth / 2 - Graphics.getBitmapWidth(frame) / 2,
                            ScreenLayout.panelRightEdge() + 55 + cellHeight / 2 - Graphics.getBitmapHeight(frame) / 2);
				} else {
					Graphics.drawPixel(id, yPos + 111 + cellWidth / 2 - iWidth / 2, ScreenLayout.panelRightEdge() + 55
                            + cellHeight / 2 - iHeight / 2);
				}
			} else {
				Graphics.drawPixel(id, yPos + 111 + cellWidth / 2 - iWidth / 2,
                        ScreenLayout.panelRightEdge() + 55 + cellHeight / 2 - iHeight / 2);
			} // End of item drawing when item can be bought with real money
			
			// Reset the clip to the list area.
			Graphics.setClip(
                    69,
                    0,
                    401,
                    Graphics.getScreenHeight());

			Graphics.drawPixel(778, yPos + 111 + 2,
                    ScreenLayout.panelRightEdge() + 55 + 2);
			
			// The overlay is drawn for purchase items while isShopTab is true, or once the room
			// holds the maximum count.
			if ((item.isEnabled() && this.isShopTab()) || !canAddMore) {
                Graphics.drawPixel(777, yPos + 111,
                        ScreenLayout.panelRightEdge() + 55);
            }
			
			// Draw the label indicating the purchase possibilities
			if (canAddMore) {
				// Grey out the interior of the label
				if (!enabled)
					Graphics.setOpaqueColor(0xAAAAAA);

				Graphics.drawPixel(779, yPos + 111 + Graphics.getBitmapWidth(775) / 2
						- Graphics.getBitmapWidth(779) / 2,	ScreenLayout.panelRightEdge() + 55
                        + Graphics.getBitmapHeight(775) - 15);

				str = ResourceManager.getText(165);
				Graphics.setArgbColor(0xFF000000);
				Graphics.drawTextLine(3, str,
						yPos + 111 + Graphics.getBitmapWidth(775) / 2 - Graphics.measureText(3, str) / 2,
						ScreenLayout.panelRightEdge() + 55 + Graphics.getBitmapHeight(775) - 13);
				Graphics.setArgbColor(0xFFFFFFFF);
			} // End of label drawing

			// Get the local name of the item and the description.
			String szItemInfo = "";
			// Descriptions use the same list-position index as the prices.
			if (item.isEnabled()) // if the item is bought with real money
				szItemInfo = PurchaseManager.getDescription(i);
			else
				szItemInfo = GameItem.itemName(item.getType());
			
			// Replaced with an empty string so measureText and drawTextLine always get a string.
			if (szItemInfo == null)
				szItemInfo = "";

			Graphics.drawTextLine(
                    1,
                    szItemInfo,
                    yPos + 111 + cellWidth / 2 - Graphics.measureText(1,szItemInfo) / 2,
                    ScreenLayout.panelRightEdge() + 55 - Graphics.getFontBaseline(1));

			// Draw the information about the price of an item underneath
			int outImage = 0;
			if (item.isEnabled()) {
				if (this.itemNames[i] != null) {
					str = this.itemNames[i];
				} else {
					str = "";
				}
			} else {
				if (item.getWidth() > 0) {
					str = "" + item.getWidth();
					outImage = 643;
				} else {
					str = "" + item.getHeight();
					outImage = 642;
				}
			}

			/*
			 * ###################################
			 * ###### ITEM MAX AMOUNT DRAWING ########
			 * ###################################
			 */

			if (!canAddMore) {
				// Grey out the interior of the label
				Graphics.setOpaqueColor(0x444444);
				Graphics.drawPixel(779, yPos + 111 + Graphics.getBitmapWidth(775) / 2
                        - Graphics.getBitmapWidth(779) / 2,	ScreenLayout.panelRightEdge() + 55
                        + Graphics.getBitmapHeight(775) - 15);

				Graphics.setOpaqueColor(0xFFFFFF);
				String maxText = ResourceManager.getText(166);
				Graphics.setArgbColor(0xFF000000);
				Graphics.drawTextLine(3, maxText,
						yPos + 111 + Graphics.getBitmapWidth(775) / 2 - Graphics.measureText(3, maxText) / 2,
                        ScreenLayout.panelRightEdge() + 55 + Graphics.getBitmapHeight(775) - 13);

				Graphics.setArgbColor(0xFFFFFFFF);
			}
			
			// If there is a currency icon, draw it in front of the price.
			if (outImage != 0) {
				Graphics.drawPixel(outImage, yPos + 111 + 4, ScreenLayout.panelRightEdge()+ 55 + 1);

				if (!enabled)
					Graphics.setOpaqueColor(0xDD0000);

				Graphics.drawTextLine(1, str, yPos + 111 + 30, ScreenLayout.panelRightEdge() + 55 + 10);
			}
			else{
				if (!enabled)
					Graphics.setOpaqueColor(0xDD0000);

				Graphics.drawTextLine(1, str, yPos + 111 + 5, ScreenLayout.panelRightEdge() + 55 + 10);
			} // End of item information and price tag loading

			Graphics.setOpaqueColor(0xFFFFFF);
			
			// Draw the formated descriptions under the selected item
			if (!this.scrolling) {
				// Only the cell after pageIndex gets a description, and only while not scrolling.
				if (i == this.pageIndex + 1) {
					TextLayout currDesc = new TextLayout();
					MarkupParser parser = new MarkupParser();

					currDesc.setScale(1);

					String desc;
					boolean buyable = true;
					
					if (item.isEnabled() && !this.canBuy)
						buyable = false;

					if (buyable)
						desc = GameItem.itemDescription(item.getType());
					else
						desc = ResourceManager.getText(482);

					// Purchase items always show text 575, overriding the choice made above.
					if (item.isEnabled())
						desc = ResourceManager.getText(575);

					parser.parse(currDesc, desc);
					currDesc.layout(370, false);

					currDesc.appendSpan(89, ScreenLayout.panelRightEdge() + 168);
				}
			}

			yPos += cellWidth + 4; // Add a cell width to the yPos
		}

		// Reset the clip
		Graphics.setClip(0, 0, Graphics.getScreenWidth(), Graphics.getScreenHeight());
		
		this.effects.draw(0);

		// When waiting for the purchase to complete.
		if (this.awaitingPurchase) {
			Graphics.clearScreen(0x80000000);
			Graphics.setArgbColor(0xFFFFFFFF);
			ScreenLayout.drawDecorated(
                    942,
                    (Graphics.getScreenWidth() - ScreenLayout.widthOf(942)) / 2,
                    (Graphics.getScreenHeight() - ScreenLayout.heightOf(942)) / 2);

			ClipStack.drawFooter(ResourceManager.getText(355));

			String loading = ResourceManager.getText(356);
			int loadX = Graphics.getScreenWidth() / 2
					- Graphics.measureText(3, loading + "...") / 2;
			int loadY = Graphics.getScreenHeight() / 2 + 50;

			// Draw the loading animation and the loading label with its dots under it.
			int frame = (int) this.animPhase + 644;
			int centerX = Graphics.getScreenWidth() / 2;
			int centerY = Graphics.getScreenHeight() / 2;
			Graphics.drawPixel(frame, centerX - Graphics.getBitmapWidth(frame) / 2, centerY - Graphics.getBitmapHeight(frame) / 2);
			// The dot count cycles 0 to 3 (% 4), advancing once every 512 units of elapsedTime (>>
			// 9).
			Graphics.drawTextLine(3, loading + "...".substring(0, (
                    int) ((SystemUtils.getTicks() >> 9) % ("...".length() + 1))),
			loadX, loadY);
		}
	}
	
	/**
	 * Leaves host, lists and panels null; only the host constructor builds a usable screen.
	 */
	public PetItemScreen() {
		
	}

	public PetItemScreen(RoomScreen host){
		 
		this.awaitingPurchase = false;
	 
		this.host = host;
	 
		this.wallet = host.getAccountState();
		this.tab = 0; 
		this.effects = new EventQueue();
		this.pageScroll = new Panel();
		
		this.tabLayout = new Panel();

		this.gridLayout = new Panel();
		this.tabButtons = new ScrollingLabel[4];
		
		/*###################################
		 * ###### SETTING UP THE NAV MENU ########
		 * ###################################
		 */
		this.feedTab = new ScrollingLabel(151);
		this.feedTab.setText(1, ResourceManager.getText(167));
		this.tabLayout.add(this.feedTab, 0, 0, 7, 0);
		this.tabButtons[0] = this.feedTab;
		
		this.playTab = new ScrollingLabel(152);
		this.playTab.setText(1, ResourceManager.getText(168));
		this.tabLayout.add(this.playTab, 0, 0, 94, 0);
		this.tabButtons[1] = this.playTab;
		
		this.groomTab = new ScrollingLabel(153);
		this.groomTab.setText(1, ResourceManager.getText(169));
		this.tabLayout.add(this.groomTab, 0, 0, 181, 0);
		this.tabButtons[2] = this.groomTab;
		
		this.shopTab = new ScrollingLabel(154);
		this.tabLayout.add(this.shopTab, 0, 0, 268, 0);
		this.tabButtons[3] = this.shopTab;
		
		// Set the top offset of the text label
		for (int i = 0; i < this.tabButtons.length; i++) {
			this.tabButtons[i].setScale(ScreenLayout.topBarOffset());
		}

		this.tabPages = new int[4];
		
		// Sets all the given pages to zero. Note that the last tab will
		// directly start on page 1.
		for (int i = 0; i < this.tabPages.length; i++) {
			this.tabPages[i] = 0;
		}
		
		this.tabPages[this.tabPages.length - 1] = 1;
		
		// ###################################
		// ###### LOAD THE ACTUAL TABS ########
		// ###################################
		this.refreshTabs();
		// loadItems reads tabPages and pageScroll, so both must exist before this call.
		this.loadItems();
		
		// ###################################
		// ###### LOAD THE BACK BUTTON ########
		// ###################################
		this.cursor = new Sprite(150);
		this.cursor.setImages(637,
                638);

		this.tabLayout.add(this.cursor, 0x10000, 0, -10, 5);

		// ###################################
		// ###### SET SCREEN DIMENSIONS ########
		// ###################################
		this.tabLayout.setSize(Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() - 64,
                Graphics.getScreenHeight() - ScreenLayout.panelRightEdge());
		this.pageScroll.setSize(Graphics.getScreenWidth() - ScreenLayout.rightPanelWidth() - 64,
                Graphics.getScreenHeight() - ScreenLayout.panelRightEdge());
		this.scrolling = false;
		PurchaseManager.init();

		// Makes update reload the prices once PurchaseManager is no longer locked.
		this.loading = true;
		this.pendingItem = null;

		this.canBuy = (SystemUtils.getConnectionType() == 3
                && AppPurchase.isBillingSupported());
	}
}

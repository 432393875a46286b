import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

	private static final int[][] frameIndices;
	private static final int[] counters;
	private static final int[] codeTable;
	private static final int[] levelOffsets;
	private static final int itemCount2;
	public static final int[] flags;
	private static short[][] animFrames;
	private static final int[] animFrames2;
	public static final int[] keyStates;
	private static MIDlet midlet;
	public static Graphics graphics;
	private static boolean paused;
	private static String demoUrl;
	private static boolean demoType;
	private static boolean paused2;
	public static Image logoImage;
	private static Image backImage;
	private static Image arrowImage;
	private static Image cursorImage3;
	public static Image boardImage;
	public static Image activeIcon;
	private static Image bufferImage;
	private static Image hudImage;
	private static Image borderImage;
	private static Image actionImage;
	public static byte[] saveData;
	private static int saveFlags;
	private static short lastKeyCode;
	private static byte difficulty;
	private static String statusText;
	private static int[] animTimes;
	public static String[] strings;
	public static BitmapFont audioEngine;
	private static BitmapFont bannerSprite;
	public static final byte[] byteMapA;
	private static byte[] byteMapC;
	public static int frameRate;
	private static int currentLevel2;
	private static int levelCount;
	private static byte[] buffer;
	private static boolean easyMode;
	private static boolean firstTurn;
	private static boolean fastMode;
	public static int loadingStep;
	private static int entryCount3;
	private static short[] activeRow;
	private static int labelX;
	private static int selectedIndex;
	private static int keysCollected;
	private static String titleText;
	public static int gameType;
	private static int animationPhase;
	private static int itemCount;
	public static int[][] boardLayout;
	private static int firstVisible;
	private static int lastVisible;
	private static int highlightColor;
	private static int activeMenu;
	public static int pairCount2;
	public static byte[] byteBuffer1;
	public static byte[] byteBuffer2;
	private static int[] curveLeft;
	private static int[] curveRight;
	private static int pendingAction;
	private static int bottomY;
	private static int animIndex;
	private static int delayCounter;
	private static int lastKey;
	private static int labelWidth;
	public static int exitRequested;
	public static int itemTextId;
	public static int nextState;
	public static int cursorEnabled;
	public static Slot[] slots;
	private static int activeScreen;

	private static final void handleInputGrid() {
		dispatchSoftKeys();
		if ((keyStates[4] & 0x40) != 0) {
			setScreenState(-1);
		} else if ((keyStates[4] & 0x1010) != 0) {
			if (activeMenu == -1) {
				activeMenu = selectedIndex;
				highlightColor = 8960972;
			} else {
				if (activeMenu != selectedIndex) {
					// This XOR is true when both indices sit on the same side of 11 (both below,
					// or both 11 and above), and that case is a plain swap. A cross-side pick
					// falls through to the pairing rules, with highlight always the slot below 11.
					if ((activeMenu < 11) ^ (selectedIndex >= 11)) {
						swapSlots(activeMenu, selectedIndex);
					} else {
						Slot highlight;
						Slot selected;
						if (activeMenu < 11) {
							highlight = slots[activeMenu];
							selected = slots[selectedIndex];
						} else {
							highlight = slots[selectedIndex];
							selected = slots[activeMenu];
						}
						if (selected.linkState == 2) {
							return;
						}
						if (highlight.locked || selected.locked) {
							return;
						}
						if (GameState.pairing == null) {
							swapSlots(activeMenu, selectedIndex);
						} else if (highlight.partner != null) {
							if (selected.partner == highlight) {
								highlight.linkState = 0;
								highlight.partner = null;
								selected.linkState = 0;
								selected.partner = null;
								pairCount2--;
							} else {
								// Returning here and in the other rejected cases leaves activeMenu
								// set, so the first pick stays highlighted and the player can
								// choose another target.
								return;
							}
						} else if (selected.partner == null && pairCount2 < 3) {
							highlight.linkState = 2;
							highlight.partner = selected;
							selected.linkState = 1;
							selected.partner = highlight;
							pairCount2++;
						} else {
							return;
						}
					}
				}
				activeMenu = -1;
				highlightColor = 14483473;
			}
		} else {
			updateScroll();
		}
		if (activeScreen != 0) {
			drawGradientBackground(0, 6715272);
			drawLabeledPanel(47, animIndex);
		}
		drawSlots(true);
		drawActionButtons();
	}

	private static final void initLevel() {
		int index;
		int level;
		// boardLayout[0][2] packs several fields: bit 12 flags the unnumbered first row, bits 8-11
		// hold its number, bits 6-7 its variant, bits 2-5 the level and bits 0-1 the mode. For
		// example, 0x1000|(3<<8)|(2<<6) gives level 3, selection 0 and variant 2.
		if (((index = boardLayout[0][2]) & 0x1000) != 0) {
			level = index >> 8 & 15;
			selectedIndex = 0;
		} else {
			level = index >> 2 & 15;
			selectedIndex = level + 1;
		}
		// Five shorts per row: text id (-1 for a numbered row), number, variant count, variant, x offset
		activeRow = new short[5 * 11];
		activeRow[0] = 91;
		activeRow[1] = (short)(index >> 8 & 15);
		activeRow[2] = 1;
		activeRow[3] = (short)(index >> 6 & 3);
		activeRow[4] = 0;
		for (int i = 0; i < 10; i++) {
			int offset = 5 * (i + 1);
			activeRow[offset] = -1;
			activeRow[offset + 1] = (short)i;
			activeRow[offset + 2] = byteBuffer2[i];
			if (selectedIndex == i + 1) {
				activeRow[offset + 3] = (short)(index & 3);
			} else {
				activeRow[offset + 3] = 0;
			}
			activeRow[offset + 4] = 0;
		}
		// There are three visible rows, with the selection kept in the last one where possible.
		// For example, selectedIndex 7 gives rows 5 to 7.
		firstVisible = MathUtil.max(0, selectedIndex - 2);
		lastVisible = firstVisible + 3;
		animTimes = new int[7];
		animTimes[0] = level + 106;
		animTimes[1] = 66;
		animTimes[2] = 74;
		animTimes[3] = 20;
		animTimes[4] = measureTextWidth(strings[animTimes[0]]);
		animTimes[5] = 74;
		animTimes[6] = 37;
		delayCounter = 45;
		cursorEnabled = -1;
		nextState = 1;
	}

	private static final void updateMenuList() {
		int offset = 5 * selectedIndex;
		dispatchSoftKeys();
		if (pendingAction == 1) {
			setScreenState(-1);
		} else if (((keyStates[4] & 0x201) != 0 && selectedIndex > 0) || ((keyStates[4] & 0x8002) != 0 && selectedIndex < 10)) {
			GameController.playSound(1, false);
			if (selectedIndex != 0) {
				// Leaving a numbered row resets its shown variant to 0. Row 0 keeps its variant
				// because that is stored in bits 6-7.
				activeRow[offset + 3] = 0;
			}
			if ((keyStates[4] & 0x8002) != 0) {
				selectedIndex++;
				// The window scrolls only once the cursor reaches one past the last visible row,
				// and never past the 11 rows.
				if (lastVisible < 11 && selectedIndex == lastVisible) {
					firstVisible++;
					lastVisible = firstVisible + 3;
				}
			} else {
				selectedIndex--;
				if (firstVisible > 0 && selectedIndex < firstVisible) {
					firstVisible--;
					lastVisible = firstVisible + 3;
				}
			}
			offset = 5 * selectedIndex;
			short level = activeRow[offset + 1];
			// The mask 0xfc0 keeps only bits 6-11 (the first row's number and variant). It clears
			// the row flag, level and mode before the new selection writes its own bits.
			boardLayout[0][2] &= 0xfc0;
			if (selectedIndex == 0) {
				boardLayout[0][2] |= 0x1000;
			} else {
				boardLayout[0][2] |= level << 2;
			}
			curveLeft = buildCurveTable(0);
			animTimes[0] = level + 106;
			animTimes[2] = 74;
			animTimes[4] = measureTextWidth(strings[animTimes[0]]);
			delayCounter = 45;
		} else if ((keyStates[4] & 0x280c) != 0 && activeRow[offset + 2] > 1) {
			int mode = activeRow[offset + 3];
			// Stepping back from 0 wraps to the last variant, and stepping forward wraps through
			// the modulo. With 3 variants, 0 goes back to 2 and 2 goes on to 0. Only rows with
			// more than one variant respond.
			if ((keyStates[4] & 0x804) != 0) {
				if (mode > 0) {
					mode--;
				} else {
					mode = activeRow[offset + 2] - 1;
				}
			} else {
				mode++;
				mode %= activeRow[offset + 2];
			}
			boardLayout[0][2] = boardLayout[0][2] & ~3 | mode;
			curveLeft = buildCurveTable(0);
			activeRow[offset + 3] = (short)mode;
		} else {
			scrollList(0);
		}
		// Panels are redrawn only when a bit other than bit 0 is set. The list rows below are
		// redrawn every frame because they animate.
		if ((activeScreen & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawLabeledPanel(46, animIndex);
			drawHeaderBar(12, 10, 16);
			drawStatCell(0, 14, 4, false, false);
			drawStatCell(1, 14, 8, false, false);
			graphics.setColor(13421772);
			graphics.fillRect(0, 28, 128, 35);
			drawSeparator(28, 63, (byte)0);
			drawInsetPanel(65, 73, 60, 39);
		}

		int y = 75;
		for (int i = firstVisible; i < lastVisible; i++) {
			int rowStart = 5 * i;
			int xOffset = activeRow[rowStart + 4];
			int state;
			// A row with zero variants is drawn in state 2 and never slides.
			if (activeRow[rowStart + 2] == 0) {
				state = 2;
			} else if (i == selectedIndex) {
				if (xOffset < 0) {
					// The selected row eases in by 150/256 of its remaining distance each frame.
					// For example, -40 becomes -40 + (40*150>>8) = -17. Unselected rows slide back
					// 3 px per frame.
					xOffset += (0 - xOffset) * 150 >> 8;
				}
				state = 1;
			} else {
				if (xOffset > 0) {
					xOffset -= 3;
				}
				state = 0;
			}
			drawButtonFrame(state, 0, y, 52, xOffset, false);
			String label;
			if (activeRow[rowStart] != -1) {
				label = strings[activeRow[rowStart]];
			} else {
				// A numbered row's label is the three bytes at 3*number in byteBuffer1 joined by
				// dashes, such as "1-2-3".
				int idx = 3 * activeRow[rowStart + 1];
				label = new StringBuffer().append(String.valueOf(byteBuffer1[idx])).append('-').append(String.valueOf(byteBuffer1[idx + 1])).append('-').append(String.valueOf(byteBuffer1[idx + 2])).toString();
			}
			if (activeRow[rowStart + 2] > 1) {
				// The variant shows as a letter from 'A', so variant 2 appends " C".
				char letter = (char)(65 + activeRow[rowStart + 3]);
				label = new StringBuffer().append(label).append(' ').toString();
				label = new StringBuffer().append(label).append(letter).toString();
				drawSelector(i, xOffset + 2, xOffset + 42, y + 3);
			}
			drawStringAligned(label, 26 + xOffset, y + 6, 3);
			activeRow[rowStart + 4] = (short)xOffset;
			y += 12;
		}
		if (activeScreen != 0) {
			drawStatGraph(curveLeft, 34, 45, 0, false);
			drawStatGraph(curveRight, 94, 45, 0, true);
			drawScrollArrows(11, 58, 67, 115, 1);
		}
		graphics.setColor(2236962);
		graphics.fillRect(65, 73, 60, 39);
		drawListCursor(0);
		drawActionButtons();
	}

	private static final void updateLevelSelect() {
		dispatchSoftKeys();
		updateCursor(true);
		if ((activeScreen & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawLabeledPanel(105, bottomY);
		}
		drawItemList((String[])null);
		drawActionButtons();
	}

	private static final void setupResultScreen() {
		if (pendingAction == -1) {
			loadAll(true);
		}
		if (paused) {
			activeRow = animFrames[25];
		} else {
			activeRow = animFrames[24];
		}
		setItemLocked(52, paused && !demoType);
		setItemIndex(52, itemTextId);
		rebuildItemList(50);
		nextState = -1;
	}

	private static final void handleLinkScreen() {
		dispatchSoftKeys();
		// The URL is opened only when one is set, the pending action is 0 and the current row
		// entry is 0. Any error from platformRequest is ignored and the screen still moves to
		// state 63.
		if ((demoUrl == null) || pendingAction != 0 || activeRow[selectedIndex] != 0) {
			updateCursor(true);
		} else {
			try {
				midlet.platformRequest(demoUrl);
			} catch (Throwable e) {}
			setScreenState(63);
		}
		
		if ((activeScreen & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawLabeledPanel(exitRequested, bottomY);
			drawPanelTop();
			drawPanelBottom();
		}
		drawItemList((String[])null);
		drawActionButtons();
	}

	private static final void finishTransition() {
		if (pendingAction == -1) {
			if (gameType != 5 && (GameState.resultFlags & 2) == 0) {
				// The outer test already requires bit 1 to be clear, so this picks track 11 when
				// bit 0 is clear and track 12 when it is set.
				if ((GameState.resultFlags & 3) == 0) {
					GameController.playMusic(11);
				} else {
					GameController.playMusic(12);
				}
			}
			loadAll(true);
			cursorEnabled = 244;
			nextState = -1;
		} else {
			cursorEnabled = -1;
			nextState = 1;
		}
	}

	private static final void drawStatsScreen() {
		dispatchSoftKeys();
		if (pendingAction == 0) {
			setScreenState(49);
		} else if (pendingAction == 1) {
			setScreenState(-1);
		}
		if (activeScreen != 0) {
			drawGradientBackground(0, 6715272);
			drawLabeledPanel(231, bottomY);
			drawPanelTop();
			drawPanelBottom();
			drawDivider(37);
			int y = 40;
			// statTable holds six triples of value, value and string id. Since i steps by 3, (i &
			// 1) alternates the row shade.
			for (int i = 0; i < 18; i += 3) {
				int val1 = GameState.statTable[i];
				int val2 = GameState.statTable[i + 1];
				String suffix;
				if (i == 0) {
					// Only the first triple is shown as shares of 100, and two zero counts show
					// 50/50 instead of dividing by zero. For example, 3 and 1 give 75 % and 25 %.
					// The second value is derived by subtraction so the pair always sums to 100,
					// e.g. 1 and 2 give 33 and 67.
					if (val1 == 0 && val2 == 0) {
						val1 = val2 = 50;
					} else {
						val1 = val1 * 100 / (val1 + val2);
						val2 = 100 - val1;
					}
					suffix = " %";
				} else {
					suffix = "";
				}
				if ((i & 1) != 0) {
					graphics.setColor(7829367);
				} else {
					graphics.setColor(13421772);
				}
				graphics.fillRect(0, y, 128, 12);
				y += 6;
				
				drawStringAligned(strings[GameState.statTable[i + 2]], 64, y, 3);
				drawStringAligned(new StringBuffer().append(String.valueOf(val1)).append(suffix).toString(), 11, y, 3);
				drawStringAligned(new StringBuffer().append(String.valueOf(val2)).append(suffix).toString(), 117, y, 3);
				y += 6;
			}
			drawDivider(y);
		}
		drawActionButtons();
	}

	private static final void resetMenuScroll() {
		cursorEnabled = -1;
		nextState = 1;
		firstVisible = 0;
		lastVisible = 5;
	}

	private static final void drawItemListScreen() {
		dispatchSoftKeys();
		if (pendingAction == 1) {
			setScreenState(-1);
		} else {
			if (((keyStates[4] & 0x201) != 0 && firstVisible > 0)) {
				firstVisible--;
				lastVisible = firstVisible + 5;
			} else if (((keyStates[4] & 0x8002) != 0 && lastVisible < GameState.entryCounts[0] + GameState.entryCounts[1])) {
				firstVisible++;
				lastVisible = firstVisible + 5;
			}
			if (activeScreen != 0) {
				drawGradientBackground(0, 6715272);
				drawLabeledPanel(138, bottomY);
				drawPanelTop();
				drawPanelBottom();
				int index = firstVisible;
				if (GameState.players[index] != null) {
					drawDivider(38);
					int y = 41;
					while (true) {
						// playerData holds two bytes per entry: an unsigned count and a mode. A
						// count of 128 or more is shown as count-128 with " +", so 130 reads "2 '
						// +".
						int count = GameState.playerData[index << 1] & 255;
						byte mode = GameState.playerData[(index << 1) + 1];
						graphics.setColor(13421772);
						graphics.fillRect(0, y, 90, 12);
						graphics.setColor(7829367);
						graphics.fillRect(90, y, 38, 12);
						if (mode == 0) {
							graphics.drawImage(boardImage, 15, y + 2, Graphics.TOP | Graphics.LEFT);
						} else {
							graphics.drawImage(activeIcon, 15, y + 2, Graphics.TOP | Graphics.LEFT);
						}
						String label = GameState.players[index].name;
						if (mode != GameState.players[index].mode) {
							label = new StringBuffer().append(label).append(" ( ").append(strings[139]).append(" )").toString();
						}
						drawStringAligned(label, 40, y + 6, 6);
						if (count >= 128) {
							label = new StringBuffer().append(String.valueOf(count - 128)).append(" ' +").toString();
						} else {
							label = new StringBuffer().append(String.valueOf(count)).append(" '").toString();
						}
						drawStringAligned(label, 109, y + 6, 3);
						y += 12;
						graphics.setColor(2236962);
						graphics.fillRect(0, y, 128, 1);
						y++;
						index++;
						// Drawing stops at the array end, at the first empty entry, or after five
						// rows, whichever comes first.
						if (index >= GameState.players.length || GameState.players[index] == null || index >= firstVisible + 5) {
							drawDivider(y - 1);
							drawScrollArrows(GameState.entryCounts[0] + GameState.entryCounts[1], 124, 31, y - 1 + 3 + 2, 8);
							break;
						}
					}
				}
			}
			drawActionButtons();
		}
	}

	private static final void setupOptionsScreen() {
		if (pendingAction == -1) {
			loadAll(true);
		}
		if (paused) {
			activeRow = animFrames[26];
		} else {
			if (gameType == 1) {
				activeRow = animFrames[27];
				setItemLevel(61, 41);
			} else if (gameType == 5) {
				activeRow = animFrames[28];
				setItemLevel(61, 11);
			} else {
				activeRow = animFrames[26];
				if (gameType > 5) {
					// activeRow refers to the same array as animFrames[26], so this write changes
					// the stored table. The paused branch then sees whichever value was written
					// last.
					activeRow[0] = 67;
					if (gameType == 7) {
						setItemIndex(67, 86);
					} else {
						setItemIndex(67, 218);
					}
					// The choice depends on whether any level remains after currentLevel2.
					if (currentLevel2 < levelCount - 1) {
						setItemLevel(67, 36);
					} else {
						setItemLevel(67, 52);
					}
				} else {
					activeRow[0] = 60;
					setItemLevel(60, 6);
				}
			}
		}
		rebuildItemList(50);
		cursorEnabled = 244;
		nextState = -1;
	}

	private static final void handleUrlScreen() {
		dispatchSoftKeys();
		if ((demoUrl == null) || pendingAction != 0 || activeRow[selectedIndex] != 0) {
			updateCursor(true);
		} else {
			try {
				midlet.platformRequest(demoUrl);
			} catch (Throwable e) {}
			setScreenState(63);
		}
		if ((activeScreen & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawLabeledPanel(233, bottomY);
			drawPanelTop();
			drawPanelBottom();
		}
		drawItemList((String[])null);
		drawActionButtons();
	}

	private static final void showHelpScreen() {
		GameController.playMusic(13);
		cursorEnabled = 244;
		nextState = -1;
		itemCount = 0;
		setMessage(strings[lastKey], 2);
		prepareDialog(true);
		resetDialog();
	}

	private static final void drawDialogScreen() {
		dispatchSoftKeys();
		if (pendingAction == 0) {
			// Each confirm advances one step. It first ends the loading display, then shows the
			// status page if there is one, and only then leaves. Setting pendingAction to -1
			// consumes the press so one press does one step.
			if (loadingStep > 0) {
				loadingStep = 0;
				pendingAction = -1;
			} else if (statusText == null || itemCount != 0) {
				setScreenState(-1);
			} else {
				itemCount++;
				pendingAction = -1;
			}
		}
		if (activeScreen != 0) {
			drawGradientBackground(0, 6715272);
		}
		drawOverlay(0, 80, 6);
		if (actionImage != null) {
			graphics.drawImage(actionImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (loadingStep > 0) {
			// The banner font is swapped in only for this call and restored afterwards, so later
			// text keeps the default font.
			setFont(bannerSprite, byteMapC);
			loadLevelImages(80, false);
			setFont(audioEngine, byteMapA);
		} else if (itemCount == 0) {
			String message;
			if (fastMode) {
				if (firstTurn) {
					message = strings[70];
				} else {
					message = strings[71];
				}
			} else {
				message = new StringBuffer().append(strings[72]).append('|').append(strings[lastKey]).toString();
			}
			drawWrappedText(message, '|', 64, 80, 3, -1);
		} else if (statusText != null) {
			setFont(bannerSprite, byteMapC);
			drawStringAligned(strings[3], 64, 74, 33);
			setFont(audioEngine, byteMapA);
			drawWrappedText(statusText, '|', 64, 77, 17, -1);
		}
		drawActionButtons();
	}

	private static final void closeDialog() {
		resetDialog();
		GameController.playMusic(13);
		cursorEnabled = 244;
		nextState = -1;
		itemCount = 0;
	}

	private static final void drawEndScreen() {
		dispatchSoftKeys();
		if (pendingAction == 0) {
			setScreenState(-1);
		}
		if (activeScreen != 0) {
			drawGradientBackground(0, 6715272);
			drawOverlay(0, 80, 6);
			setFont(bannerSprite, byteMapC);
			drawStringAligned(strings[3], 64, 74, 33);
			setFont(audioEngine, byteMapA);
			drawWrappedText(statusText, '|', 64, 77, 17, -1);
		}
		drawActionButtons();
	}

	private static final void setupPlayScreen() {
		if (gameType == 7) {
			lastKey = 86;
		} else {
			lastKey = 218;
		}
		if (gameType == 8 && (!firstTurn || buffer[0] != 0)) {
			activeRow = animFrames[37];
			setItemIndex(65, 219);
			setItemLevel(65, 34);
		} else {
			activeRow = animFrames[36];
			if (gameType == 7) {
				if (!easyMode) {
					setItemLevel(65, 33);
				} else {
					setItemLevel(65, 35);
				}
				setItemIndex(65, 83);
			} else {
				setItemIndex(65, 219);
				setItemLevel(65, 34);
			}
		}
		rebuildItemList(56);
		nextState = -1;
	}

	private static final void updateSettingsScreen() {
		dispatchSoftKeys();
		updateCursor(true);
		if ((activeScreen & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawLabeledPanel(lastKey, bottomY);
		}
		drawItemList((String[])null);
		drawActionButtons();
	}

	private static final void initLabelScreen() {
		activeRow = animFrames[14];
		labelWidth = measureTextWidth(strings[333]) + 8;
		rebuildItemList(-1);
		// Half of the padded title width is added so the bar drawn at labelX - labelWidth - 5
		// stays clear of the list.
		labelX += (labelWidth + 8) >> 1;
		nextState = 1;
		animationPhase = gameType;
	}

	private static final void updateLabelScreen() {
		dispatchSoftKeys();
		updateCursor(true);
		if ((activeScreen & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawLabeledPanel(309, bottomY);
			drawTitledBar(strings[333], labelX - labelWidth - 5);
		}
		drawItemList((String[])null);
		drawActionButtons();
	}

	private static final void drawSplash() {
		if (activeScreen != 0) {
			drawGradientBackground(0, 6715272);
			drawOverlay(0, 80, 6);
			drawStringAligned(strings[88], 64, 80, 3);
		}
		// The screen stays for delayCounter + 1 frames, since it leaves only when the counter is
		// already 0.
		if (delayCounter != 0) {
			delayCounter--;
		} else {
			setScreenState(-1);
		}
	}

	private static final void setupGameMenu() {
		activeRow = animFrames[45];
		rebuildItemList(56);
		nextState = 1;
	}

	private static final void updateAboutScreen() {
		dispatchSoftKeys();
		updateCursor(true);
		if ((activeScreen & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawLabeledPanel(229, bottomY);
			drawInfoPanel();
		}
		drawItemList((String[])null);
		drawActionButtons();
	}

	private static final void resetSubMenu() {
		cursorEnabled = -1;
		nextState = 1;
		itemCount = 0;
		loadPreview();
	}

	private static final void updateGridSelect() {
		dispatchSoftKeys();
		if (pendingAction == 1) {
			setScreenState(-1);
		} else {
			if ((keyStates[4] & 0x280c) != 0) {
				if ((keyStates[4] & 0x2008) != 0) {
					// The entry index cycles through 0..7 in both directions. Returning right
					// after loadPreview skips drawing for that frame.
					if (++itemCount == 8) {
						itemCount = 0;
					}
				} else if (--itemCount < 0) {
					itemCount = 7;
				}
				loadPreview();
				return;
			} else if (activeScreen != 0) {
				drawGradientBackground(0, 6715272);
				drawLabeledPanel(119, bottomY);
				drawButtonFrame(1, 0, 14, 124, 0, false);
				drawStringAligned(strings[animFrames2[itemCount]], 64, 20, 3);
				drawSelector(selectedIndex, 7, 113, 17);
				drawOverlay(64, 27, 17);
				graphics.drawImage(actionImage, 64, 65, Graphics.HCENTER | Graphics.VCENTER);
				graphics.setColor(13421772);
				graphics.fillRect(0, 107, 128, 6);
				drawSeparator(107, 113, (byte)0);
				int x = 29;
				for (int i = 0; i < 8; i++) {
					int color;
					if (itemCount == i) {
						graphics.setColor(10031377);
						color = 15636753;
					} else if ((lastKeyCode & (1 << i)) != 0) {
						graphics.setColor(4500189);
						color = 30651;
					} else {
						graphics.setColor(8952200);
						color = 7829367;
					}
					graphics.drawRect(x, 107, 5, 5);
					graphics.setColor(color);
					graphics.fillRect(x + 1, 108, 4, 4);
					x += 9;
				}
			}
			drawActionButtons();
		}
	}

	private static final void setupRecordScreen() {
		activeRow = animFrames[13];
		setItemLevel(11, 58);
		labelWidth = measureTextWidth(strings[269]) + 8;
		rebuildItemList(64 + labelWidth);
		nextState = 1;
	}

	private static final void updateRecordScreen() {
		dispatchSoftKeys();
		updateCursor(true);
		if ((activeScreen & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawLabeledPanel(101, bottomY);
			drawTitledBar(strings[269], labelX - labelWidth - 5);
		}
		drawItemList((String[])null);
		drawActionButtons();
	}

	private static final void startGame() {
		lastKeyCode = 0;
		saveFlags = 0;
		// A stored value of 3 in flags[1] is reset to 0 before the settings blocks are saved.
		if (flags[1] == 3) {
			flags[1] = 0;
		}
		setItemLevel(13, 3);
		setItemLocked(77, true);
		setItemLocked(81, true);
		difficulty = 0;
		// Both settings blocks are written before clearRecords runs.
		saveRecord("fgc", buildSettingsBlock(true), 25);
		saveRecord("fkc", buildSettingsBlock(false), 25);
		clearRecords(true);
		delayCounter = 27;
		popState();
	}

	private static final void drawWaitScreen() {
		if (activeScreen != 0) {
			drawGradientBackground(0, 6715272);
			drawOverlay(0, 80, 6);
			drawWrappedText(strings[87], '|', 64, 80, 3, -1);
		}
		if (delayCounter != 0) {
			delayCounter--;
		} else {
			setScreenState(-1);
		}
	}

	private static final void setupSaveMenu() {
		activeRow = animFrames[0];
		rebuildItemList(56);
		int selected = flags[11];
		selectedIndex = keysCollected = selected;
		// When the stored selection lies beyond the window, the window is moved so that the
		// selection is its last row. For example, 6 gives rows 3 to 6.
		if (selectedIndex >= lastVisible) {
			firstVisible = selectedIndex - 4 + 1;
			lastVisible = selectedIndex + 1;
		}
		nextState = 1;
	}

	private static final void updateHelpScreen() {
		dispatchSoftKeys();
		updateCursor(true);
		if ((activeScreen & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawLabeledPanel(207, bottomY);
			drawInfoPanel();
		}
		drawItemList((String[])null);
		drawActionButtons();
	}

	private static final void setupDetailScreen() {
		activeRow = animFrames[38];
		if (difficulty == 1) {
			setItemLevel(38, 26);
		} else {
			setItemLevel(38, 38);
		}
		rebuildItemList(56);
		// codeTable entries from index 12 are pairs whose first value is a string id. Only the
		// first entryCount3 rows have one.
		if (selectedIndex < entryCount3) {
			labelWidth = measureTextWidth(titleText = strings[codeTable[12 + (selectedIndex << 1)]]) + 8;
		}
		nextState = 1;
	}

	private static final void updateDetailScreen() {
		dispatchSoftKeys();
		updateCursor(true);
		// On a move, the title is re-measured and bit 32 is set in activeScreen. That makes the
		// full redraw below run this frame.
		if (((keyStates[4] & 0x8203) != 0) && selectedIndex < entryCount3) {
			labelWidth = measureTextWidth(titleText = strings[codeTable[12 + (selectedIndex << 1)]]) + 8;
			activeScreen |= 32;
		}
		if ((activeScreen & ~1) != 0) {
			drawGradientBackground(0, 6715272);
			drawLabeledPanel(8, bottomY);
			drawInfoPanel();
		}
		drawItemList((String[])null);
		drawActionButtons();
	}
}

/**
 * Simulates a pet that acts by itself: five stats drain or refill at per-stat rates, item levels
 * ramp toward new values, and chosen modes pick poses and animations. tick runs every frame. It
 * advances the timers, adds each stat's rate through addStat, runs the targeting state machine in
 * updateState and steerToTarget, and then lets the base actor animate. super.state and
 * super.savedState act as a two-level state stack: setCurrentActor and handleEvent push onto it,
 * and actionDelay expiry or advanceAnimation pops it. Values use 12-bit fixed point, so 409600 is
 * 100 and 4096 is 1.
 */
public final class PetAi extends Actor {
	public int streak;
	public boolean paid;
	public int pendingAction;
	public boolean spawned;
	public boolean needsRefresh;
	public int targetEnergy;
	public int pendingMode;
	public int stateTimer;
	public boolean pauseActive;
	public boolean pendingDrop;
	public boolean hasQueued;
	public int cooldown;
	public int actionId;
	public int mode;
	public int starCount;
	public int targetIndex;
	public int lastIndex;
	public boolean needsReset;
	public int targetX;
	public int targetY;
	public boolean locked;
	public int spareValue;
	public boolean isSpecial;
	public int idleRolls;
	public boolean wantsWalk;
	public boolean wantsIdle;
	public boolean wantsSleep;
	public int eatTimer;
	public int sleepTimer;
	public int lastAction;
	/**
	 * Each stat is kept in 0..409600 by addStat; setStat and direct writes skip that clamp until
	 * the next addStat call.
	 */
	public int[] stats = new int[5];
	/**
	 * When a nonzero cap is reached (stats[0] <= statCaps[0]), tick restores the default rate for
	 * stat 0 and clears the cap; tryInteract reads caps 1 and 3.
	 */
	public int[] statCaps = new int[5];
	/**
	 * tick adds (rate * delta) >> 10 each frame. For example, -352 over a 1000 ms frame gives
	 * -352000 >> 10 = -344.
	 */
	public int[] statRates = new int[5];
	/**
	 * Indexed by item/action id; adjustItemLevel clamps these to 0..409600, and 409600 counts as
	 * maxed.
	 */
	public int[] itemLevels = new int[27];
	/**
	 * Derived from the sum of all stats by recomputeBalance; a negative value arms the alarm
	 * countdown in tick.
	 */
	public int balance;
	public int actionDelay;
	public int currentAction;
	public int rampTime;
	/**
	 * rampFrom is -1 while no ramp is running; otherwise it is the level currently shown, moving
	 * toward rampTo.
	 */
	public int rampFrom;
	public int rampTo;
	public int alarmTimer;
	public int alarmCount;
	public int targetTimer;
	public boolean boosted;
	public Pet held;
	public boolean needsCare;
	public World game;
	public boolean spareFlag;
	public Pet current;
	public int wakeTimer;
	public int cooldownTimer;
	public int pauseTimer;
	private Bubble bubble;
	private Actor headSprite;
	private Actor tailSprite;
	public boolean movingX;
	public boolean movingY;
	public int currentPose;
	public int queuedPose;

	public PetAi(World world) {
		super(99311);
		super.gridWidth = 1;
		super.gridHeight = 2;
		this.game = world;
		super.state = 0;
		this.current = null;
		this.alarmCount = 0;
		this.wakeTimer = 0;
		this.targetTimer = 0;
		this.boosted = false;
		// -1 means no need is targeted; setTargetIndex accepts any index while it is -1.
		this.targetIndex = -1;
		this.targetX = -1;
		this.targetY = -1;
		this.lastIndex = -1;
		this.needsReset = false;
		this.rampFrom = -1;
		this.currentAction = -1;
		this.actionId = -1;
		this.mode = 9;
		this.streak = 0;
		this.lastAction = -1;
		this.queuedPose = -1;
		this.stateTimer = 0;
		this.pendingMode = -1;
		this.eatTimer = 0;
		this.sleepTimer = 0;
		// The first idle call to setMode(0) uses up this roll and keeps the default pose.
		this.idleRolls = 1;
	}

	public final void setState(int action) {
		Actor actor = this.game.getItem(2);
		actor.attention = 409600;
		actor.highlighted = false;
		actor.heightOffset = -8192;
		PetsApp app = (PetsApp) BaseMidlet.instance;
		needsCare = false;
		this.alarmCount = 0;
		// -1 only clears the indicator, and only once the cooldown has run out.
		if (action == -1) {
			if (this.cooldown <= 0) {
				super.indicator = 0;
				if (current == this.game.getItem(2)) {
					current.highlighted = false;
				}
			}
			return;
		}
		// Targets 5 and 6 are cleared first so that the action's own target can be set afterwards.
		if (this.targetIndex == 5 || this.targetIndex == 6) {
			setTargetIndex(-1);
		}
		int i2;
		int level;
		switch (action) {
		case 0:
		case 2:
		case 4:
			super.setState(action);
			return;

		case 1:
			// Case 1 raises stat 2 by 20 and steps the current item level up with change 1 before
			// clearing currentAction.
			addStat(2, 81920);
			adjustItemLevel(currentAction, 1, 0, 1);
			cooldown = 0;
			setMode(11);
			lastAction = currentAction;
			currentAction = -1;
			super.setState(action);
			return;

		case 3:
			// Case 3 lowers stat 2 by 20 and uses change 3, which adjustItemLevel usually treats
			// as a decrease.
			addStat(2, -81920);
			setMode(11);
			adjustItemLevel(currentAction, 0, 0, 3);
			cooldown = 0;
			lastAction = currentAction;
			currentAction = -1;
			super.setState(action);
			return;

		default:
			// Care is needed only when one of the first four stats is under its threshold and the
			// overall balance is also negative.
			for (i2 = 0; i2 < 4; i2++) {
				if (stats[i2] < GameTables.statThresholds[i2])
					needsCare = true;
			}
			if (balance >= 0)
				needsCare = false;
			if (!needsCare) {
				addStat(2, 40960);
				level = itemLevels[action];
				// An item that is already maxed is not recorded as the current action.
				if (level < 409600)
					currentAction = action;
				actionId = GameTables.itemInfo[action][2];
				// A pose id from itemInfo column 2 defers the animation to tick, which starts mode
				// 12 after 350 ms. Without a pose, score is added and the cooldown starts at once.
				if (actionId != -1) {
					isSpecial = action == 20;
					pendingDrop = true;
				} else {
					app.addScore(40960);
					cooldown = 30000;
				}
				// tick and playPose compare targetEnergy against 409600 to treat an action on a
				// maxed item as instant.
				targetEnergy = level;
			} else {
				setTargetIndex(6);
				app.showTip(2);
				cooldownTimer = 2000;
				currentAction = action;
				app.addCareScore(40960);
			}
			if (mode != 12)
				setMode(11);
			return;
		}
	}

	private void recomputeBalance() {
		if (this.game == null)
			return;
		int total = 0;
		int sum = 0;
		// total is a constant 5 * 409600 = 2048000, so half of it is the midpoint of the stat sum.
		for (int i = 0; i < 5; i++) {
			total += 409600;
			sum += stats[i];
		}

		// For example, with all stats at 409600 the sum is 2048000: (2048000 - 1024000) / 12288 =
		// 83, and 83 << 12 = 339968. With all stats at zero the result is -83 << 12, because the
		// division truncates toward zero.
		balance = (sum - (total >> 1)) / 12288 << 12;
		// The alarm is armed only if it is not already counting and fewer than three alarms have
		// fired since setState last reset alarmCount.
		if (balance < 0 && alarmTimer == 0 && alarmCount < 3)
			alarmTimer = 15000;
	}

	public final void setDefaultRate(int index) {
		PetsApp petsapp = (PetsApp) BaseMidlet.instance;
		// Out-of-range indices leave the rates untouched.
		if (index < 0 || index >= 5)
			return;
		if (index == 1) {
			statRates[index] = -153;
			return;
		}
		if (index == 3) {
			statRates[index] = -153;
			return;
		}
		if (index == 2) {
			statRates[index] = -352;
			return;
		}
		if (index == 0) {
			statRates[index] = -54;
			return;
		}
		if (index == 4) {
			// Stat 4 drains only in game mode 1; in other modes its rate is zero.
			if (petsapp.getGameMode() == 1)
				statRates[index] = -409;
			else
				statRates[index] = 0;
			return;
		}
	}

	public final void resetRates() {
		for (int i = 0; i < 5; i++)
			setDefaultRate(i);

	}

	private boolean isItemReady(int item) {
		if (item != 5) {
			// itemList ends at the first entry whose first column is not above -1. Items missing
			// from the list fall through and count as ready.
			for (int i = 0; GameTables.itemList[i][0] > -1; i++) {
				if (GameTables.itemList[i][0] == item) {
					// an item is usable once the item listed before it is maxed out
					if (itemLevels[GameTables.itemList[i - 1][0]] >= 409600)
						return true;
					return false;
				}
			}
		}

		return true;
	}

	public final void setTargetIndex(int index) {
		// A new index wins if nothing is targeted, if the target is being cleared, or if its
		// needPriority value is lower than the current one's. Setting the same index again does
		// nothing.
		if (targetIndex == -1 || index == -1
				|| (targetIndex > -1 && GameTables.needPriority[index] < GameTables.needPriority[targetIndex]))
			if (index != targetIndex) {
				targetIndex = index;
				// Targeting need 0 drops a current actor of kind 5.
				if (targetIndex == 0
						&& current != null
						&& current.kind == 5)
					setCurrentActor(1, 0, null);
			}
	}

	public final void shortenCooldown() {
		// Leaving 1 lets the next tick expire the cooldown, so the indicator is also cleared on
		// that path.
		if (cooldown > 0)
			cooldown = 1;
	}

	public final void setTarget(int x, int y) {
		targetX = x;
		targetY = y;
	}

	private void playPose(int pose) {
		// Pose columns used here: 0 is the animation id, 1 the flip flag, 5 the pose group.
		int animationId = GameTables.poses[pose][0];
		boolean flag = GameTables.poses[pose][1] != 0;
		int fromGroup = GameTables.poses[animation][5];
		int toGroup = GameTables.poses[pose][5];
		int nextPose = pose;
		if (fromGroup != toGroup) {
			// switching pose groups may need a transition pose first
			nextPose = GameTables.poseTransitions[toGroup][fromGroup];
			// Without a usable transition, the requested pose plays directly; otherwise the
			// transition plays first and queuedPose holds the requested pose for advanceAnimation.
			if (nextPose == -1
					|| nextPose == pose
					|| nextPose == animation) {
				nextPose = pose;
				animationId = GameTables.poses[pose][0];
				queuedPose = -1;
			} else {
				animationId = GameTables.poses[nextPose][0];
				queuedPose = pose;
			}
		} else
			queuedPose = -1;
		// The animation restarts only when its id or flip changes, so asking again for the running
		// pose keeps it going.
		if (animation != animationId || flipped != flag) {
			// Poses 26 and 27 on animations 20 and 21 play once; every other change loops.
			if (nextPose == 26 && animationId == 20 || nextPose == 27
					&& animationId == 21)
				looping = false;
			else
				looping = true;
			setAnimation(animationId, -1, flag);
			// Only when the final pose of a mode 12 action on a maxed item plays does the
			// animation length become the wait before the state pops. Animation 16 doubles it, and
			// the special item adds 2000 ms.
			if (queuedPose == -1
					&& mode == 12
					&& targetEnergy >= 409600) {
				actionDelay = animationDuration();
				if (animationId == 16) {
					actionDelay <<= 1;
					if (isSpecial)
						actionDelay += 2000;
				}
				// Short delays are scaled past one second. For example, 300 becomes 300 * (1000 /
				// 300 + 1) = 300 * 4 = 1200.
				if (actionDelay < 1000)
					actionDelay *= (1000 / actionDelay) + 1;
			}
		}
		// While a transition runs, currentPose holds the transition pose, not the requested one.
		currentPose = nextPose;
	}

	public final void setStat(int index, int value) {
		stats[index] = value;
	}

	public final void setStatRate(int index, int rate) {
		this.statRates[index] = rate;
	}

	public final void setItemLevel(int index, int level) {
		itemLevels[index] = level;
	}

	private void adjustItemLevel(int index, int level,
			int item, int change) {
		// boost first holds the raw effect amount and then the new level after the direction is
		// applied.
		int boost = 0;
		int penalty = 0;
		int maxCap = 0;
		int minCap = 0;
		boolean increase = true;
		PetsApp app = (PetsApp) BaseMidlet.instance;
		int currentLevel = itemLevels[index];
		int boostRate = GameTables.itemEffects[item][level];
		int bonusType;
		// itemInfo column 4 picks the direction. Type 0 with change 1, or type 1 with change 3,
		// lowers the level; with no type, only change 3 lowers it. Item 22 in game mode 1 reverses
		// both cases.
		if ((bonusType = GameTables.itemInfo[index][4]) > -1) {
			if ((bonusType == 0 && change == 1)
					|| (bonusType == 1 && change == 3)) {
				if (index != 22 || app.getGameMode() != 1)
					increase = false;
			} else if (index == 22 && app.getGameMode() == 1)
				increase = false;
		} else if (change == 3)
			increase = false;
		boost = boostRate;
		if (increase)
			boost = currentLevel + boost;
		else
			boost = currentLevel - boost;
		// The level is clamped to 0..409600. The maxed events fire only when the level was below
		// the maximum before, so they cannot fire twice.
		if (boost >= 409600) {
			boost = 409600;
			if (409600 > currentLevel) {
				if (index == 22) {
					app.raiseEvent(-2147483584);
					app.unlockAchievement(0x20001);
				} else if (index != 13) {
					app.onItemMaxed(index);
					for (int slot = 0; GameTables.itemList[slot][0] > -1; slot++) {
						if (GameTables.itemList[slot][0] == index) {
							// The achievement flag is one bit per list slot; for example, slot 2
							// gives 4.
							app.unlockAchievement(0
									| (1 << slot));
							break;
						}
					}

				} else {
					app.raiseEvent(-2147483632);
					app.unlockAchievement(0x20008);
				}
			}
		} else if (boost < 0)
			boost = 0;
		if (boost != currentLevel) {
			// The negative time marks a new ramp. tick flips it to 2500 on the next frame without
			// stepping, and then eases rampFrom to rampTo over 2500 ms.
			rampTime = -2500;
			rampFrom = currentLevel;
			rampTo = boost;
		}
		Actor actor = this.game.getItem(2);
		if (current != actor)
			actor.attention = 409600;
		setItemLevel(index, boost);
	}

	private void placeSprites() {
		if (headSprite != null) {
			// Anchors are frame pixels. Subtracting the origin and shifting by 12 turns them into
			// world offsets; a flipped frame mirrors the x origin as frameWidth - originX. The
			// sprites keep their own z.
			getAnchor(2, point);
			if (flipped)
				headSprite.setPosition(posX + ((point[0] - (frameWidth() - originX()))
						<< 12), posY + ((point[1] - originY())
						<< 12),
						headSprite.posZ);
			else
				headSprite.setPosition(posX + ((point[0] - originX())
						<< 12), posY + ((point[1] - originY())
						<< 12),
						headSprite.posZ);
		}
		if (tailSprite != null) {
			getAnchor(4, point);
			if (flipped)
				tailSprite.setPosition(posX + ((point[0] - (frameWidth() - originX()))
						<< 12), posY + ((point[1] - originY())
						<< 12),
						tailSprite.posZ);
			else
				tailSprite.setPosition(posX + ((point[0] - originX())
						<< 12), posY + ((point[1] - originY())
						<< 12),
						tailSprite.posZ);
		}
	}

	/** Adjusts a stat by the given amount, clamps it and triggers the resulting events. */
	public final void addStat(int index, int amount) {
		PetsApp app = (PetsApp) BaseMidlet.instance;
		// An out-of-range index skips the stat change, but the balance is still recomputed.
		if (index >= 0 && index < 5) {
			// The old value is kept so that each threshold event fires only on a downward
			// crossing. For example, a drop from 110000 to 102000 crosses 102400 once.
			int value = stats[index];
			stats[index] += amount;
			if (stats[index] <= 0)
				stats[index] = 0;
			if (stats[index] >= 409600)
				stats[index] = 409600;
			// A flagged stat that recovers above 25 stops being the pending low stat.
			if (stats[index] > 102400 && lastIndex == index)
				lastIndex = -1;
			if (stats[index] <= 204800 && value > 204800) {
				app.raiseEvent(262144);
				app.raiseEvent(-2139095040);
			}
			// Unlike the crossing checks, this runs on every call while stat 0 is at or below half
			// in game mode 1.
			if (index == 0 && app.getGameMode() == 1
					&& stats[index] <= 204800) {
				needsReset = true;
				Pet pet = this.game.getItem(1);
				pet.attention = 409600;
			}
			// Crossing 25 or 10 fires once per call, even when one step passes both.
			if ((stats[index] <= 102400 && value > 102400)
					|| (stats[index] <= 40960 && value > 40960)) {
				Pet pet;
				switch (index) {
				case 2:
				case 3:
					if (index == 2)
						app.raiseEvent(4194304);
					else if (index == 3)
						app.raiseEvent(1048576);
					pet = this.game.getItem(2);
					pet.attention = 409600;
					lastIndex = index;
					break;

				case 0:
					// Item 22's level decides the outcome for stat 0. A maxed item flags the stat;
					// a zero item sets needsReset; a partial level rolls a chance.
					int itemLevel = itemLevels[22];
					setDefaultRate(0);
					if (app.getGameMode() != 1)
						app.raiseEvent(67108864);
					if (itemLevel >= 409600
							&& app.getGameMode() != 1) {
						pet = this.game.getItem(2);
						pet.attention = 409600;
						lastIndex = index;
					} else if (itemLevel != 0
							&& app.getGameMode() != 1) {
						if (itemLevel > 0
								&& app.getGameMode() != 1) {
							boolean hasRoom = false;
							// The roll is 0..99 in the same fixed-point scale. With item level
							// 204800 and the stat at or below 10, roll <= 102400 needs r <= 25, a
							// 26% chance; at 25 it needs r <= 50, a 51% chance.
							int roll = (BaseMidlet.nextRandom() & 0x7fffffff) % 100
									<< 12;
							if (stats[index] <= 40960
									&& roll <= itemLevel >> 1)
								hasRoom = true;
							else if (stats[index] <= 102400
									&& roll <= itemLevel)
								hasRoom = true;
							if (hasRoom) {
								lastIndex = index;
								pet = this.game.getItem(2);
								pet.attention = 409600;
							} else {
								needsReset = true;
								pet = this.game.getItem(1);
								pet.attention = 409600;
							}
						}
					} else {
						needsReset = true;
						pet = this.game.getItem(1);
						pet.attention = 409600;
					}
					break;

				case 1:
					app.raiseEvent(16777216);
					Sprite sprite = this.game.getItem(4);
					if (null != sprite && !sprite.visible) {
						Pet pet1 = this.game.getItem(2);
						pet1.attention = 409600;
					}
					lastIndex = index;
					break;

				case 4:
					app.raiseEvent(134217728);
					break;

				default:
					break;
				}
			}
			// Reaching zero from a positive value fires once per stat, after the threshold events.
			if (stats[index] <= 0 && value > 0) {
				Pet pet1;
				switch (index) {
				case 0:
					needsReset = true;
					pet1 = this.game.getItem(1);
					pet1.attention = 409600;
					break;

				case 3:
					app.raiseEvent(2097152);
					pet1 = this.game.getItem(2);
					pet1.attention = 409600;
					break;

				case 1:
					app.raiseEvent(33554432);
					break;

				case 2:
					pet1 = this.game.getItem(2);
					pet1.attention = 409600;
					break;

				case 4:
					app.raiseEvent(268435456);
					break;

				default:
					break;
				}
			}
		}
		// This also runs for every per-frame rate call from tick, so balance is always current.
		recomputeBalance();
	}

	public final boolean loadFromStore(int i) {
		PetsApp app = (PetsApp) BaseMidlet.instance;
		boolean flag = super.loadFromStore(i);
		if (flag) {
			super.state = 0;
			this.current = null;
			this.starCount = app.getStarCount();
			// Only rates 1..4 are reset, so any stat 0 rate is left as it was.
			for (int stat = 0; stat < 5; stat++)
				this.stats[stat] = app.getStat(stat);

			for (int stat = 1; stat < 5; stat++)
				setDefaultRate(stat);

			this.statCaps[0] = app.getStatCap();
			// A nonzero stored cap below stat 0 makes stat 0 drain fast until tick sees it reach
			// the cap.
			if (this.statCaps[0] != 0
					&& this.statCaps[0] < this.stats[0])
				this.setStatRate(0, -12288);
			attention = 0;
			heightOffset = 12288;
		}
		return flag;
	}

	public final void setStatMax(int index, int value) {
		if (value > 409600)
			value = 409600;
		else if (value < 0)
			value = 0;
		this.statCaps[index] = value;
	}

	private void updateState() {
		Pet pet;
		// State 0 looks for a target, 1 interacts, 3 walks, and 2 waits for actionDelay; state 4
		// is set by setCurrentActor action 3 and onActorHit checks it.
		switch (super.state) {
		case 0:
			if (this.current == null) {
				pet = this.game.findTarget();
				if (pet != null) {
					setCurrentActor(0, 0, pet);
					return;
				}
			}
			break;

		case 1:
			int bestScore = 0;
			pet = this.game.findTarget();
			if (pet != null && pet != current)
				bestScore = pet.scoreFor(this);
			boolean flag;
			if (current != null)
				flag = !tryInteract(this.current)
						| (this.current.scoreFor(this) == 0
								|| this.current.scoreFor(this) < bestScore);
			else
				flag = true;
			if (flag)
				setCurrentActor(1, 0, null);
			break;

		case 3:
			// On entering the walk state, the first frame only switches to mode 6; steering starts
			// on a later frame.
			if (mode != 6) {
				setMode(6);
				return;
			}
			// Pose column 2 says whether the current pose allows movement. Until it does, the pet
			// waits.
			if (isPoseAllowed()) {
				if (this.game != null
						&& (pet = this.game.findTarget()) != null
						&& pet != current
						&& current != null
						&& (current.scoreFor(this) <= 0
						|| current.scoreFor(this) < pet.scoreFor(this))) {
					setCurrentActor(1, 0, null);
					return;
				}
				// Saving state 1 means onActorHit's pop, on arrival, leads into the interaction
				// state.
				setSavedState(1);
				settled = false;
				steerToTarget();
				return;
			}
			break;

		case 2:
			if (!settled) {
				settled = true;
				return;
			}
			break;

		default:
			break;
		}
	}

	private final void steerToTarget() {
		if (current != null) {
			int offsetX = 0;
			int offsetY = 0;
			// The x gap is closed before the y gap. Each move goes at speed 28672 with poses 5/24
			// for horizontal and 4/25 for vertical; the moving flags block reissuing a move on an
			// axis.
			if (current.left > right && !movingX) {
				moveBy(current.left - right, 0, 0, 28672);
				playPose(5);
			} else if (left > current.right && !movingX) {
				moveBy(current.right - left, 0, 0, 28672);
				playPose(24);
			} else if (bottom < current.top && !movingY) {
				moveBy(0, current.top - bottom, 0, 28672);
				playPose(4);
			} else if (top > current.bottom && !movingY) {
				moveBy(0, current.bottom - top, 0, 28672);
				playPose(25);
			} else if (bottom >= current.top
					|| top <= current.bottom) {
				movingX = false;
				movingY = false;
			}
		}
	}

	public final boolean setCurrentActor(int action, int arg,
			Actor actor) {
		boolean flag = false;
		switch (action) {
		case 0:
			// Action 0 first releases any old target through action 1, and then waits for the new
			// target's useDuration in state 2 with state 3 saved, so the walk starts when the
			// delay expires.
			actionDelay = 0;
			if (current != null)
				setCurrentActor(1, arg, null);
			current = (Pet) actor;
			if (current != null) {
				current.sendEvent(401);
				actionDelay = current.useDuration;
			}
			if (mode == 0)
				setMode(9);
			setSubState(2);
			setSavedState(3);
			flag = true;
			break;

		case 1:
			// Action 1 drops the target: an attached actor is released, others get event 402, and
			// the pet returns to state 0 through state 2.
			setSubState(2);
			actionDelay = 0;
			if (current != null) {
				if (current.attached) {
					current.release();
					if (current == this.game.getItem(2)) {
						super.indicator = 0;
						current.highlighted = false;
						setTargetIndex(-1);
					}
				} else
					current.sendEvent(402);
			}
			current = null;
			setSavedState(0);
			flag = true;
			break;

		case 2:
			setCurrentActor(3, 0, null);
			playPose(0);
			flag = true;
			break;

		case 3:
			// Action 3 stops and enters state 4 with the old state saved; it is the only case that
			// returns false.
			stopMoving();
			setSavedState(super.state);
			setSubState(4);
			setMode(9);
			break;

		default:
			break;
		}
		return flag;
	}


	public final boolean canStartAction(int actionIndex) {
		// Gated by the item's readiness and the cooldown; action 2 also needs item 2 to be the
		// current target.
		if (!isItemReady(actionIndex))
			return false;
		if (cooldown > 0)
			return false;
		if (actionIndex == 2) {
			if (current == game.getItem(2))
				return true;
			return false;
		}
		return super.canStartAction(actionIndex);
	}

	private boolean tryInteract(Pet pet) {
		PetsApp app = (PetsApp) BaseMidlet.instance;
		boolean canInteract = true;
		int petKind = pet.kind;
		// Returning true keeps the current target, and false makes updateState drop it. A busy pet
		// is kept without any checks.
		if (pet.busyTime > 0)
			return true;
		movingX = false;
		movingY = false;
		Actor actor;
		Pet pet1;
		switch (petKind) {
		case 5:
			// Kind 5 needs a cap on stat 3; once the stat reaches it, the pet stops and chooses a
			// new mode.
			if (this.statCaps[3] > 0) {
				if (this.stats[3] >= this.statCaps[3]) {
					canInteract = false;
					chooseMode();
				}
				return canInteract;
			}
			return false;

		case 1:
			Pet pet2 = this.game.getItem(0);
			if (this.game.isAvailable(pet) && pet2 != null
					&& pet2.visible
					&& !pet2.isDepleted()
					&& this.game.isOccupied(pet2)
					&& held != null
					&& held == pet2) {
				pet1 = this.game.getItem(2);
				pet1.attention = 405504;
				setCurrentActor(2, 0, null);
				return canInteract;
			}
			if (cooldownTimer == 0) {
				this.game.useItem(pet);
				break;
			}
			return canInteract;

		case 4:
			if (this.stats[1] >= this.statCaps[1]) {
				// The stored count goes up by one on each call that finds stat 1 full. For
				// example, a stored 1 becomes 2, grants the level reward, and stores 0.
				int feedCount = app.getFeedCount();
				if (++feedCount >= 2) {
					int level = app.getLevel();
					int rewardItem = GameTables.levelRewards[level][1];
					app.showScreen(224);
					app.setRewardItem(rewardItem);
					app.prepareReward();
					app.unlockItem(rewardItem);
					app.saveGame();
					feedCount = 0;
				}

				app.setFeedCount(feedCount);
				setDefaultRate(0);
				setMode(9);
				break;
			}
			return canInteract;

		case 12:
			// Kinds 12 and 9 are used up once: they raise stat 2, start a 30000 ms cooldown as
			// action 13, and then return false.
			actor = this.game.getItem(12);
			actor.visible = false;
			addStat(2, 81920);
			currentAction = 13;
			cooldown = 30000;
			pet1 = this.game.getItem(1);
			pet1.attention = 409600;
			app.saveProgress();
			break;

		case 9:
			pet.setAnimation(pet.animation + 1, 0, false);
			pet.attention = 0;
			addStat(2, 81920);
			currentAction = 13;
			cooldown = 30000;
			pet1 = this.game.getItem(1);
			pet1.attention = 409600;
			app.saveProgress();
			break;

		case 0:
		case 3:
		case 10:
		case 11:
			// Kinds 0, 3, 10 and 11 are picked up through event 402 when visible, and kind 0 only
			// if unoccupied. Otherwise they are pushed one step below item 1's attention and
			// dropped.
			if (this.held != null && this.held == pet) {
				Actor front = this.game.getItem(1);
				if (front != null) {
					pet.attention = front.attention
							- 4096;
					pet.highlighted = false;
				}
				return false;
			}
			if ((pet.kind == 0
					&& !this.game.isOccupied(pet) && pet.visible)
					|| (pet.kind == 3 && pet.visible)
					|| (pet.kind == 10 && pet.visible)
					|| (pet.kind == 11 && pet.visible)) {
				handleEvent(pet, 402);
				pet.setSubState(2);
				// Picking up kind 10 starts a 5000 ms countdown, after which tick makes the pet
				// eat it.
				if (petKind == 10 && this.eatTimer <= 0)
					this.eatTimer = 5000;
				return canInteract;
			}
			Actor front = this.game.getItem(1);
			if (front != null) {
				pet.attention = front.attention
						- 4096;
				pet.highlighted = false;
			}
			return false;

		case 2:
			actor = this.game.getItem(2);
			if (actor.heightOffset != -8192
					|| actor.heightOffset != -8192) {
				actor.highlighted = false;
				actor.heightOffset = -8192;
			}
			if (held != null) {
				held.setSubState(0);
				handleEvent(null, 403);
				return canInteract;
			}
			// Kind 2 drops whatever is held, or else enters mode 7 while an action is pending.
			if (pendingAction != 0 && mode != 7)
				setMode(7);
			return canInteract;

		case 8:
			// Kind 8 is kept until cooldownTimer runs out, and then dropped.
			if (cooldownTimer == 0)
				break;
			return canInteract;

		default:
			break;
		}
		canInteract = false;
		return canInteract;
	}

	public final void setMode(int mode) {
		int poseIndex = -1;
		switch (mode) {
		case 0: {
			// The roll is made non-negative; its low 3 bits pick the idle choice and bits 16-17
			// pick the rest length.
			int roll = BaseMidlet.nextRandom() & 0x7fffffff;
			int readyItems = 0;
			int choice = 0;
			boolean defaultPose = false;
			for (int i = 0; GameTables.itemList[i][0] > -1; i++) {
				if (itemLevels[GameTables.itemList[i][0]] >= 409600)
					readyItems++;
			}

			// While idleRolls is positive, each call spends one roll on the default pose; holding
			// something also forces the default.
			if (idleRolls > 0)
				idleRolls--;
			else if (held == null)
				choice = roll & 7;
			// Choice 4 plays a maxed item's pose, so it falls back to default when no listed item
			// is maxed.
			if (readyItems == 0 && choice == 4)
				choice = 0;
			switch (choice) {
			case 7:
				// Choice 7 picks a new mode only when balance is at least 75; otherwise it falls
				// through to the default.
				if (this.balance >= 307200) {
					chooseMode();
					return;
				}
				// falls through to the default pose
			case 0:
			case 5:
			case 6:
				poseIndex = GameTables.poses[currentPose][4];
				defaultPose = true;
				break;

			case 1:
				poseIndex = 10;
				break;

			case 2:
				poseIndex = 17;
				break;

			case 3:
				poseIndex = 12;
				break;

			case 4: {
				// The slot is roll % readyItems, an index among the first readyItems entries of
				// itemList.
				int slot = roll % readyItems;
				int itemIndex = GameTables.itemList[slot][0];
				poseIndex = GameTables.itemInfo[itemIndex][2];
				if (itemIndex == 20)
					isSpecial = true;
				break;
			}

			default:
				break;
			}
			setSavedState(super.state);
			setSubState(2);
			if (idleRolls <= 0 && !defaultPose)
				idleRolls = 2 + (roll >> 16 & 3);
			// The raw random value is not masked, so the remainder is -1999..1999 and the delay is
			// 1001..4999 ms.
			actionDelay = 3000 + (BaseMidlet.nextRandom() % 2000);
			break;
		}

		case 1:
			poseIndex = 6;
			break;

		case 2:
		case 3:
			// Modes 2 and 3 return before storing, so they leave both mode and pose unchanged.
			return;

		case 4:
			poseIndex = 3;
			break;

		case 5:
			poseIndex = 14;
			break;

		case 7:
			poseIndex = 7;
			break;

		case 8:
			poseIndex = 8;
			break;

		case 9:
			// Mode 9 holds pose 0 while attached to a kind 2 target; otherwise it uses the current
			// pose's rest pose from column 4.
			if (current != null
					&& current.kind == 2
					&& current.attached)
				poseIndex = 0;
			else
				poseIndex = GameTables.poses[currentPose][4];
			break;

		case 10:
			poseIndex = 15;
			break;

		case 12:
			poseIndex = actionId;
			break;

		case 13:
			poseIndex = 13;
			break;

		case 14:
			poseIndex = 19;
			break;

		case 15:
			poseIndex = 9;
			break;

		default:
			break;
		}
		// A pose plays only when it differs from the current one; the mode is stored either way.
		if (poseIndex > -1 && currentPose != poseIndex) {
			if (poseIndex == 6) {
				PetsApp app = (PetsApp) BaseMidlet.instance;
				app.showTip(0);
			}
			playPose(poseIndex);
		}
		this.mode = mode;
	}

	private final void applyModeEffect() {
		switch (mode) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 5:
			return;

		case 6:
			// In walk mode, a pose flagged in column 3 shows tip 1, once only because of the shown
			// check.
			if (GameTables.poses[currentPose][3] != 0) {
				PetsApp petsapp = (PetsApp) BaseMidlet.instance;
				if (!petsapp.isTipShown(1))
					petsapp.showTip(1);
			}
			break;

		default:
			break;
		}
	}

	public final void chooseMode() {
		// Chances: 30% mode 1, 30% mode 1 then walk, 20% mode 13, 10% mode 1 then idle, 10% mode
		// 13 then sleep; advanceAnimation reads the flags.
		int idx = (BaseMidlet.nextRandom() & 0x7fffffff) % 100;
		if (idx < 30)
			setMode(1);
		else if (idx >= 30 && idx < 60) {
			setMode(1);
			wantsWalk = true;
		} else if (idx >= 60 && idx < 80)
			setMode(13);
		else if (idx >= 80 && idx < 90) {
			setMode(1);
			wantsIdle = true;
		} else if (idx >= 90) {
			setMode(13);
			wantsSleep = true;
		}
	}

	private final boolean rollStarChance() {
		int roll = (BaseMidlet.nextRandom() & 0x7fffffff) % 100;
		roll <<= 12;
		int stars = starCount;
		// Without paid, one star is discounted. One remaining star gives roll <= 81920, which is r
		// <= 20, a 21% chance. Two or more use the full starCount: for example, 3 gives 245760,
		// which is r <= 60, 61%.
		if (!paid)
			stars--;
		int chance;
		if (stars == 1)
			chance = 81920;
		else if (stars >= 2)
			chance = 81920 * starCount;
		else
			return false;
		if (roll <= chance)
			return true;
		return false;
	}

	private final void updateBubble() {
		// Anchor 4 is needed, so frames with fewer than 5 anchors leave the bubble where it was.
		if (anchorCount() >= 5) {
			int pose = GameTables.poses[currentPose][4];
			int index = 0;
			boolean flip = false;
			boolean visible = true;
			getAnchor(4, point);
			int bx = super.screenX - (originX() << 12);
			int by = super.screenY - (originY() << 12);
			bubble.setScreenPosition(bx + (point[0] << 12), by + (point[1] << 12));
			int[] position = game.toScreen(right, top);
			// The depth is one unit past the pet's top-right screen point, so the bubble draws in
			// front of it.
			bubble.setDepth(position[1] + 4096);
			switch (pose) {
			case 0:
				index = 0;
				break;
			// Poses 22 and 23 fall through to 1 and 2 with the bubble flipped.
			case 22:
				flip = true;
			case 1:
				index = 1;
				break;
			case 23:
				flip = true;
			case 2:
				if (bubble.frameId == 60)
					visible = false;
				else
					index = 2;
				break;
			default:
				break;
			}
			bubble.setAnimation(index, 0, flip);
			bubble.visible = visible;
		}
	}

	public final void initialize() {
		// Both tables end at their first negative id; action 2600 is then added, and canPerform
		// gates it on locked.
		for (int i = 0; GameTables.actions[i][0] >= 0; i++)
			registerAction(GameTables.actions[i][0], GameTables.actions[i][1]);

		for (int i = 0; GameTables.itemList[i][0] >= 0; i++)
			registerItem(GameTables.itemList[i][0], GameTables.itemList[i][1]);

		registerAction(2600, 0);
		super.visible = true;
	}

	public final boolean canPerform(int index) {
		switch (index) {
		case 0:
			return true;

		case 1:
			if (cooldown > 0) {
				// Action 1 is allowed during a cooldown when the current item has no bonus type,
				// or is item 22 in game mode 1, matching the increase cases in adjustItemLevel.
				if (0 <= currentAction && currentAction < 27 && GameTables.itemInfo[currentAction][4] < 0)
					return true;
				switch (currentAction) {
				case 22: {
					PetsApp app;
					if ((app = (PetsApp) BaseMidlet.instance).getGameMode() == 1)
						return true;
					break;
				}
				default:
					break;
				}
			}
			return false;

		case 3:
			// Action 3 is allowed during a cooldown only for bonus-typed items 13, or 22 outside
			// game mode 1.
			if (cooldown > 0 && 0 <= currentAction && currentAction < 27
					&& GameTables.itemInfo[currentAction][4] >= 0) {
				switch (currentAction) {
				case 13:
					return true;
				case 22: {
					PetsApp app;
					if ((app = (PetsApp) BaseMidlet.instance).getGameMode() != 1)
						return true;
					break;
				}
				default:
					break;
				}
			}
			return false;

		case 4:
			return false;

		case 2600:
			return locked;

		default:
			if (this.current == this.game.getItem(2))
				return true;
			return false;
		}
	}

	public final void nudgeInside(int[] bounds) {
		int[] rect = new int[4];
		int dx = 0;
		int dy = 0;
		rect[0] = left;
		rect[1] = top;
		rect[2] = right;
		rect[3] = bottom;
		// bounds is left, top, right, bottom. An edge crossed on one side moves the pet inside
		// with a margin of 4096; a box wider than both edges is not moved. For example, left =
		// bounds[0] - 8192 gives dx = 12288.
		if (rect[0] <= bounds[0]
				&& rect[2] < bounds[2]
				|| rect[0] > bounds[0]
				&& rect[2] >= bounds[2])
			if (rect[0] <= bounds[0])
				dx = (bounds[0] - rect[0]) + 4096;
			else
				dx = (bounds[2] - rect[2]) - 4096;
		if (rect[1] <= bounds[1]
				&& rect[3] < bounds[3]
				|| rect[1] > bounds[1]
				&& rect[3] >= bounds[3])
			if (rect[1] <= bounds[1])
				dy = (bounds[1] - rect[1]) + 4096;
			else
				dy = (bounds[3] - rect[3]) - 4096;
		setPosition(posX + dx, posY + dy, posZ);
	}

	public final void onEnter() {
		super.onEnter();
		Actor actor = game.getItem(2);
		// If item 2 is not the target, it gets attention and needsRefresh, so reaching it later
		// restores the indicator.
		if (current != actor) {
			actor.attention = 405504;
			needsRefresh = true;
			targetTimer = 0;
		} else {
			super.indicator = super.indicatorDefault;
			targetTimer = 0;
		}
		// A resting idle pose falls back to mode 9 when entering.
		if (mode == 0
				&& (currentPose == 0
				|| currentPose == 1
				|| currentPose == 22
				|| currentPose == 2 || currentPose == 23))
			setMode(9);
	}

	public final void onRevive() {
		PetsApp app = (PetsApp) BaseMidlet.instance;
		resetRates();
		setStatMax(0, 0);
		Sprite sprite;
		if (this.game != null
				&& (sprite = this.game.getItem(7)) != null) {
			if (sprite.visible)
				sprite.visible = false;
			this.game.removeItem(23);
			addStat(0, 409600);
			this.spawned = false;
		}
		if (itemLevels[22] < 409600) {
			currentAction = 22;
			cooldown = 30000;
		}
		setMode(10);
		needsReset = false;
		// The unclamped write is clamped by the next addStat call, which tick makes even when the
		// rate is zero.
		stats[4] -= 122880;
		setTarget(4, 1);
		app.saveProgress();
	}

	public final void setSubState(int subState) {
		// Values outside 0..4 are ignored.
		if (subState >= 0 && subState < 5)
			super.state = subState;
	}

	private void setSavedState(int savedState) {
		if (savedState >= 0 && savedState < 5)
			super.savedState = savedState;
	}

	private void popSubState() {
		// Pops the saved state and resets the saved slot to 0.
		setSubState(super.savedState);
		setSavedState(0);
	}

	public final void tick(int delta) {
		PetsApp app = (PetsApp) BaseMidlet.instance;
		if (this.game == null) {
			super.tick(delta);
		} else {
			// Stat 3 below 80 sends the pet to item 5 while a placed item is visible.
			if (stats[3] < 327680 && mode != 8) {
				Actor actor = this.game.getItem(5);
				Sprite sprite = this.game.placedItem;
				if (actor != null && sprite != null
						&& sprite.visible
						&& current != actor) {
					setCurrentActor(0, 0, actor);
					actor.attention = 409600;
				}
			}
			// pendingDrop and hasQueued share stateTimer with pauseActive, and wait 350 ms before
			// acting.
			if (pendingDrop || hasQueued) {
				stateTimer += delta;
				if (stateTimer > 350) {
					stateTimer = 0;
					if (pendingDrop) {
						setMode(12);
						// An action on a maxed item ends at once and then waits 2000 ms.
						if (targetEnergy >= 409600) {
							actionId = -1;
							cooldown = 0;
							setCurrentActor(1, 0, null);
							actionDelay = 2000;
						}
						pendingDrop = false;
					} else if (hasQueued) {
						setMode(pendingMode);
						hasQueued = false;
					}
				}
			}
			if (pauseActive) {
				stateTimer += delta;
				// pauseActive is set by advanceAnimation after an action pose; 2000 ms later the
				// 30000 ms cooldown starts.
				if (stateTimer > 2000) {
					stateTimer = 0;
					pauseActive = false;
					cooldown = 30000;
					if (current != null)
						current.highlighted = true;
					setSavedState(super.state);
					setSubState(2);
				}
			}
			if (balance < 0 && alarmTimer > 0
					&& alarmCount < 3) {
				alarmTimer -= delta;
				if (alarmTimer <= 0) {
					alarmTimer = 0;
					setMode(1);
					if (balance < -204800)
						app.showTip(5);
					else
						app.showTip(13);
					alarmCount++;
				}
			}
			if (eatTimer > 0) {
				eatTimer -= delta;
				Pet pet = this.game.getItem(10);
				if (eatTimer <= 0) {
					eatTimer = 0;
					setMode(4);
					setCurrentActor(0, 0, pet);
					if (pet != null)
						pet.setPosition(posX, posY, posZ);
				} else if (pet != null
						&& !pet.visible)
					eatTimer = 0;
			}
			Pet pet = this.game.getItem(4);
			if (pet != null && pet.visible
					&& stats[1] >= 0
					&& stats[1] < 102400
					&& pet.visible) {
				Pet focus = this.game.getItem(2);
				if (current != focus)
					pet.attention = 409600;
			}
			if (boosted) {
				// boosted pins stat 1's rate and cap every frame, overriding setDefaultRate.
				setStatRate(1, 40960);
				setStatMax(1, 409600);
			}
			if (wakeTimer > 0) {
				wakeTimer -= delta;
				if (wakeTimer <= 0) {
					wakeTimer = 0;
					needsReset = true;
					Pet alert = this.game.getItem(1);
					alert.attention = 409600;
				}
			}
			if (cooldown > 0) {
				cooldown -= delta;
				if (cooldown <= 0) {
					cooldown = 0;
					super.indicator = 0;
				} else if (currentAction != 22) {
					Actor actor = this.game.getItem(2);
					actor.attention = 409600;
					actor.highlighted = false;
				}
			}
			if (pendingAction != 0) {
				Actor actor = this.game.getItem(2);
				actor.attention = 409600;
				actor.highlighted = false;
			}
			// ease the displayed item level towards its new value
			if (rampTime != 0) {
				// For example, from 0 to 409600 with 2500 ms left and delta 50, the step is 409600
				// * 50 / 2500 = 8192. The next step divides the remaining gap by the remaining
				// time, so the ramp stays linear, and the last frame snaps to rampTo.
				if (rampTime < 0)
					rampTime = -rampTime;
				else if (rampTime <= delta) {
					rampFrom = rampTo;
					rampTime = 0;
				} else {
					int difference = rampTo - rampFrom;
					int scaled = difference * delta;
					int step = scaled / rampTime;
					rampFrom += step;
					rampTime -= delta;
				}
			} else if (rampFrom != -1)
				rampFrom = -1;
			// A flagged low stat pulls attention to item 2 unless item 3 or item 0 is visible, or
			// the target is kind 2.
			if (lastIndex > -1
					&& (current == null
							|| (current != null && current.kind != 2))) {
				boolean bubbleDrop = true;
				Sprite sprite;
				if ((sprite = this.game.getItem(3)) != null
						&& sprite.visible)
					bubbleDrop = false;
				Sprite sprite1;
				if ((sprite1 = this.game.getItem(0)) != null
						&& sprite1.visible)
					bubbleDrop = false;
				if (bubbleDrop) {
					Pet focus = this.game.getItem(2);
					focus.attention = 409600;
				}
			}
			// Targeting runs after the timers and before the stat update, so a switch seen this
			// frame uses last frame's stats.
			updateState();
			applyModeEffect();
			placeSprites();
			if (targetIndex >= 0) {
				targetTimer += delta;
				// A need target expires after 5000 ms; if item 2 is the target, the interaction is
				// ended.
				if (targetTimer >= 5000) {
					setTargetIndex(-1);
					if (current == this.game.getItem(2)) {
						current.highlighted = false;
						endInteraction();
					}
					targetTimer = 0;
				}
			}
			for (int stat = 0; stat < 5; stat++) {
				// Stat 0 at or below 25 switches to a fast drain of -6144, which is -300 per 50 ms
				// frame, and sets the target (0, 0) once until onRevive clears spawned.
				if (stat == 0 && stats[stat] <= 102400) {
					setStatRate(0, -6144);
					if (!this.spawned) {
						this.spawned = true;
						setTarget(0, 0);
					}
				}
				addStat(stat,
						(statRates[stat] * delta)
								>> 10);
			}
			if (stats[0] <= statCaps[0]) {
				setDefaultRate(0);
				setStatMax(0, 0);
			}
			if (current != null)
				attention = current.attention;
			// The delay counts only in state 2; a zero delay fires on the next frame and pops the
			// saved state through event 401.
			if (actionDelay >= 0 && super.state == 2) {
				actionDelay -= delta;
				if (actionDelay <= 0) {
					handleEvent(null, 401);
					actionDelay = 0;
				}
			}
			if (cooldownTimer > 0) {
				cooldownTimer -= delta;
				if (cooldownTimer < 0)
					cooldownTimer = 0;
			}
			if (pauseTimer > 0) {
				pauseTimer -= delta;
				if (pauseTimer <= 0) {
					pauseTimer = 0;
					if (isSpecial) {
						looping = false;
						setAnimation(animation, -1, flipped);
					}
				}
			}
			if (held != null && held.kind == 11) {
				// Holding kind 11 shows tip 15 after 3000 to 6000 ms; the timer is then re-rolled
				// on the following frame, so the tip repeats.
				if (sleepTimer == 0) {
					int roll = BaseMidlet.nextRandom();
					roll &= 2147483647;
					roll %= 4;
					sleepTimer = 6000 - 1000 * roll;
				} else if (sleepTimer > 0) {
					sleepTimer -= delta;
					if (sleepTimer <= 0) {
						sleepTimer = 0;
						app.showTip(15);
					}
				}
			}
			// The held item and bubble are placed after the base tick, so they use the new frame's
			// anchors.
			super.tick(delta);
			if (held != null)
				syncBubble();
			if (bubble != null)
				updateBubble();
		}
	}

	public final void handleEvent(Sprite sprite, int event) {
		switch (event) {
		case 401:
			// Event 401 means actionDelay ran out. Returning to state 3 heads for the target at
			// speed 24576, with state 1 saved for arrival.
			popSubState();
			switch (super.state) {
			case 0:
				if (mode == 12 || mode == 0)
					setMode(9);
				break;
			case 3:
				Pet pet;
				if (this.current == null
						&& (pet = this.game.findTarget()) != null)
					setCurrentActor(0, 0, pet);
				if (current != null) {
					current.highlighted = false;
					moveBy(current.posX - posX,
							current.posY - posY, 0,
							24576);
				}
				setSavedState(1);
				return;
			default:
				break;
			}
			return;

		case 402:
			// When unlocked, picking up a new sprite drops the one already held and retargets item
			// 2. held is set even when locked.
			if (!locked) {
				if (this.held != null
						&& this.held != sprite) {
					handleEvent(null, 403);
					Actor actor = this.game.getItem(2);
					setCurrentActor(0, 0, actor);
					actor.attention = 409600;
				}
				if (this.game != null)
					this.game.bringToFront(this);
				setSavedState(super.state);
				setSubState(2);
			}
			held = (Pet) sprite;
			// setMode(2) returns without changing anything.
			setMode(2);
			return;

		case 403:
			if (held != null) {
				held.carried = false;
				held.release();
				setMode(3);
				Actor actor = this.game.getItem(1);
				// Dropping kind 0 retargets item 1 and clears its attention; any other kind sits
				// one step above item 1.
				if (held.kind != 0) {
					held.attention = actor.attention + 4096;
					held.highlighted = false;
					Actor focus;
					(focus = this.game.getItem(2)).highlighted = false;
					focus.attention = 409600;
				} else {
					setCurrentActor(0, 0, actor);
					actor.attention = 409600;
					held.attention = 0;
				}
				held.setPosition(held.posX, held.posY, 0);
				held = null;
				cooldownTimer = 0;
				pauseTimer = 0;
				Pet pet;
				// If item 0 is visible, it is brought to the front and the saved state is left as
				// it was.
				if ((pet = this.game.getItem(0)) != null
						&& pet.visible) {
					this.game.bringToFront(pet);
					return;
				}
				setSavedState(0);
				return;
			}
			break;

		case 404:
			setMode(10);
			setSavedState(super.state);
			setSubState(2);
			return;

		case 405:
			if (held != null) {
				held.carried = false;
				held.release();
				// The unmasked remainders let the throw go in any direction, up to one unit on
				// each axis.
				int offsetX = BaseMidlet.nextRandom() % 4096;
				int offsetY = BaseMidlet.nextRandom() % 4096;
				World.scatter(held, offsetX, offsetY,
						0, 1024);
				held.attention = 409600;
				held = null;
			}
			if (super.state == 2) {
				popSubState();
				return;
			}
			break;

		case 407:
			// A new bubble replaces and hides the old one; a null sprite just removes it.
			if (bubble != null) {
				bubble.visible = false;
				bubble = null;
			}
			if (sprite != null)
				bubble = (Bubble) sprite;
			break;

		default:
			break;
		}
	}

	public final boolean advanceAnimation() {
		PetsApp app = (PetsApp) BaseMidlet.instance;
		// done is the base result; the method returns false whenever looping changed during the
		// call, so callers see the animation as unfinished.
		boolean done = super.advanceAnimation();
		boolean wasLooping = looping;
		// Ends a mode 12 action pose once. Pose 16 waits until it has stopped looping.
		if (mode == 12 && actionId != -1
				&& (currentPose != 16 || (currentPose == 16 && !looping))) {
			app.addScore(40960);
			if (this.currentAction != -1) {
				this.pauseActive = true;
				app.raiseEvent(2048);
			}
			if (currentPose == 16)
				this.queuedPose = 0;
			actionId = -1;
		}
		// Animation 3 is eating: it consumes the visible food, raises stat 2 and sets the target
		// (2, 2).
		if (animation == 3) {
			held = null;
			Sprite sprite;
			if (((sprite = this.game
					.getItem(10)) != null)
					&& sprite.visible) {
				this.game.consumeFood();
				setMode(9);
				addStat(2, 81920);
				setTarget(2, 2);
			}
		}
		if (animation == 15)
			setMode(9);
		if (animation == 13) {
			setMode(9);
			Pet pet;
			if (held != null
					&& (pet = this.game.getItem(0)) != null
					&& held == pet) {
				Actor actor = this.game.getItem(2);
				setCurrentActor(0, 0, actor);
				actor.attention = 409600;
				if (held == null)
					held = this.game.getItem(0);
			}
			if (wantsSleep) {
				wantsSleep = false;
				setMode(1);
			}
		}
		if (animation == 16) {
			// Animation 16 loops first. A special item pauses for 2000 ms and then stops looping
			// in tick; the next end queues pose 0 with a 1 ms delay.
			if (looping) {
				if (isSpecial) {
					if (pauseTimer <= 0)
						pauseTimer = 2000;
					return false;
				}
				looping = false;
			} else {
				isSpecial = false;
				done = false;
				this.queuedPose = 0;
				this.actionDelay = 1;
			}
		}
		// A pose queued by a transition plays next; otherwise poses 6, 9 and 12 return to pose 0,
		// and modes 1 and 15 run the follow-ups chosen by chooseMode.
		if (this.queuedPose != -1)
			this.playPose(this.queuedPose);
		else {
			if (currentPose == 7)
				done = false;
			else if (currentPose == 6 || currentPose == 9
					|| currentPose == 12)
				this.playPose(0);
			if (mode == 1 || mode == 15) {
				if (wantsWalk) {
					wantsWalk = false;
					setMode(1);
				} else if (wantsIdle) {
					wantsIdle = false;
					setMode(13);
				} else
					setMode(9);
			}
		}
		// In state 2 with the delay spent, the pet pops to its saved state, or resets fully to
		// state 0 when there is no target.
		if (super.state == 2 && actionDelay <= 0) {
			if (current != null) {
				attention = current.attention;
				popSubState();
				if (super.state == 3)
					setSavedState(1);
			} else {
				setSubState(0);
				setSavedState(0);
			}
		}
		if (wasLooping != looping)
			return false;
		return done;
	}

	public final void onActorHit(Actor hit) {
		Actor actor = hit;
		// Hits on a free item 0 while stopped build a streak; every fifth hit adds a star up to 5,
		// and the fifth star is taken back if its achievement cannot be unlocked.
		if (!game.isOccupied(hit)
				&& hit == game.getItem(0)
				&& super.state == 4) {
			PetsApp app = (PetsApp) BaseMidlet.instance;
			if (animation != 13 && held == null) {
				streak++;
				if (streak >= 5) {
					streak = 0;
					if (starCount < 5) {
						starCount++;
						if (starCount == 5)
							if (app.canUnlockAchievement(196609))
								app.unlockAchievement(196609);
							else
								starCount--;
					}
				}
				setMode(13);
				// A successful star roll picks the item up.
				if (rollStarChance()) {
					handleEvent(hit, 402);
					applyModeEffect();
					app.raiseEvent(-2147483616);
					hit.setSubState(2);
				}
			}
		}
		// Arriving at the target pops the walk state. For kind 2, a pending refresh restores the
		// indicator, or else the flagged low stat becomes the target.
		if (super.state == 3 && current != null && actor == current) {
			popSubState();
			current.onReached();
			if (current.kind == 2) {
				if (needsRefresh) {
					super.indicator = super.indicatorDefault;
					current.highlighted = true;
				} else if (lastIndex >= 0) {
					setTargetIndex(lastIndex);
					lastIndex = -1;
				}
				needsRefresh = false;
				int roll = BaseMidlet.nextRandom();
				roll &= 2147483647;
				if (cooldownTimer == 0) {
					if (needsCare) {
						resetCooldown();
						attention = 409600;
					} else if ((roll & 0x1f) == 0
							&& super.savedState != 3
							&& mode != 9)
						setMode(9);
				}
			}
			if (mode == 6)
				setMode(9);
			stopMoving();
		}
	}

	public final void endInteraction() {
		// Resets both state slots, clears item 2's attention, drops the target, forgets a hidden
		// held item and rests in mode 9.
		setSubState(0);
		setSavedState(0);
		Pet focus = game.getItem(2);
		focus.attention = 0;
		if (current != null)
			setCurrentActor(1, 0, null);
		if (held != null && !held.visible)
			held = null;
		setMode(9);
	}

	private final void syncBubble() {
		if (held != null
				&& anchorCount() >= 4) {
			// The vertical gap between anchors 2 and 3 becomes the held item's height; anchor 2 is
			// converted by toWorld into its x/y offset.
			getAnchor(3, point);
			int baseY = point[1];
			getAnchor(2, point);
			int lift = point[1] - baseY;
			int liftZ = lift << 12;
			int[] is = game.toWorld(
					((point[0] - originX())
							<< 12),
					(point[1]
							- originY())
					<< 12);
			held.setPosition(posX + is[0], posY
					+ is[1], posZ
					+ liftZ);
		}
	}

	public final boolean findLowStat() {
		for (int i = 0; i < 4; i++) {
			// Sets targetIndex directly to the first low stat, without the priority check in
			// setTargetIndex.
			if (stats[i] < GameTables.statThresholds[i]) {
				targetIndex = i;
				return true;
			}
		}
		return false;
	}

	public final boolean isOutside(int[] bbox) {
		// Uses the same one-edge test as nudgeInside on either axis; a carried pet always gives
		// false.
		if (!carried) {
			if (left <= bbox[0] && right < bbox[2])
				return true;
			if (left > bbox[0] && right >= bbox[2])
				return true;
			if (top <= bbox[1] && bottom < bbox[3])
				return true;
			if (top > bbox[1] && bottom >= bbox[3])
				return true;
		}
		return false;
	}

	public final boolean isInside(int[] bbox) {
		int[] rect = new int[4];
		// Only the horizontal span is tested, in screen space; true means exactly one side edge of
		// bbox is crossed.
		rect[0] = game.toScreen(left, top)[0];
		rect[2] = game.toScreen(right, bottom)[0];
		if (!carried) {
			if (rect[0] <= bbox[0] && rect[2] < bbox[2])
				return true;
			if (rect[0] > bbox[0] && rect[2] >= bbox[2])
				return true;
		}
		return false;
	}

	public final void clampIntoRect(int[] bbox) {
		int[] rect = new int[4];
		int shiftX = 0;
		rect[0] = game.toScreen(left, top)[0];
		rect[2] = game.toScreen(right, bottom)[0];
		if (rect[0] <= bbox[0] && rect[2] < bbox[2]
				|| rect[0] > bbox[0] && rect[2] >= bbox[2]) {
			int screenShift;
			if (rect[0] <= bbox[0])
				screenShift = (bbox[0] - rect[0]) + 4096;
			else
				screenShift = (bbox[2] - rect[2]) - 4096;
			int[] is2;
			// The screen shift is converted back into a world x offset.
			shiftX = (is2 = game.toWorld(screenShift, 0))[0];
		}
		setPosition(posX + shiftX, posY, posZ);
		// Marks the axis being corrected as moving, so steerToTarget does not issue a conflicting
		// move on that axis.
		if (currentPose == 24 || currentPose == 5) {
			movingX = true;
			movingY = false;
		} else {
			movingY = true;
			movingX = false;
		}
	}

	private void resetCooldown() {
		super.indicator = super.indicatorDefault;
		// Restarts the full 30000 ms cooldown and clears the need target.
		cooldown = 30000;
		setTargetIndex(-1);
	}

	private boolean isPoseAllowed() {
		if (GameTables.poses[currentPose][2] != 0)
			return true;
		return false;
	}

	public final void resetToIdle() {
		PetsApp app;
		(app = (PetsApp) BaseMidlet.instance).addCareScore(20480);
		setTargetIndex(5);
		queuedPose = -1;
		if (hasQueued) {
			hasQueued = false;
			stateTimer = 0;
			pendingMode = -1;
		}
		setMode(15);
	}
}

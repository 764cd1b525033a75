// the data PetAi reads; rows end with a -1 row where PetAi loops
public final class GameTables
{
	// {actionId, textId}: 0 come, 1 praise, 3 scold, 2 stroke (at the hand)
	public static final int[][] actions = { { 0, 300 }, { 1, 301 }, { 3, 302 }, { 2, 303 }, { -1, -1 } };

	// {item, textId}: the tricks, each open once the one before it is learned
	public static final int[][] itemList = { { 5, 305 }, { 6, 306 }, { 7, 307 }, { 20, 308 }, { -1, -1 } };

	// by item: [2] trick pose or -1, [4] bonus type (-1 praise trains, 0 scold trains)
	public static final int[][] itemInfo = new int[27][5];

	// [0] = {scold step, praise step}
	public static final int[][] itemEffects = { { 40960, 102400 } };

	// {level, reward item}: the room item given at each reward
	public static final int[][] levelRewards = { { 0, 3 }, { 1, 9 }, { 2, 11 }, { 3, 12 }, { 4, 8 } };

	// by need (5 and 6: the hand called by the player, a need of care)
	public static final int[] needPriority = { 0, 2, 3, 4, 6, 1, 5 };

	// below these the pet needs care (needs 0 to 3)
	public static final int[] statThresholds = { 163840, 163840, 122880, 122880 };

	// {animation, flipped, may walk, tip 1, rest pose, group}; group 0 standing, 1 sitting, 2 lying
	public static final int[][] poses =
	{
		{ 0, 0, 1, 0, 0, 0 },	// 0 stand
		{ 1, 0, 1, 0, 1, 1 },	// 1 sit
		{ 2, 0, 1, 0, 2, 2 },	// 2 lie
		{ 3, 0, 0, 0, 0, 0 },	// 3 eat
		{ 4, 0, 1, 1, 0, 0 },	// 4 walk down
		{ 5, 0, 1, 1, 0, 0 },	// 5 walk right
		{ 6, 0, 1, 0, 0, 0 },	// 6 whine
		{ 7, 0, 0, 0, 0, 0 },	// 7 beg at the hand
		{ 8, 0, 0, 0, 0, 0 },	// 8 drink
		{ 9, 0, 1, 0, 0, 0 },	// 9 wag
		{ 10, 0, 1, 0, 0, 0 },	// 10 scratch
		{ 11, 0, 0, 0, 0, 0 },	// 11 sit up (trick)
		{ 12, 0, 1, 0, 0, 0 },	// 12 look around
		{ 13, 0, 0, 0, 0, 0 },	// 13 hop
		{ 14, 0, 0, 0, 2, 2 },	// 14 sleep
		{ 15, 0, 0, 0, 0, 0 },	// 15 revive
		{ 16, 0, 0, 0, 0, 0 },	// 16 roll over (trick)
		{ 17, 0, 1, 0, 0, 0 },	// 17 yawn
		{ 18, 0, 0, 0, 0, 0 },	// 18 give paw (trick)
		{ 19, 0, 0, 0, 0, 0 },	// 19 shake
		{ 20, 0, 0, 0, 1, 1 },	// 20 sit down
		{ 21, 0, 0, 0, 2, 2 },	// 21 lie down
		{ 1, 1, 1, 0, 22, 1 },	// 22 sit, flipped
		{ 2, 1, 1, 0, 23, 2 },	// 23 lie, flipped
		{ 5, 1, 1, 1, 0, 0 },	// 24 walk left
		{ 25, 0, 1, 1, 0, 0 },	// 25 walk up
		{ 20, 0, 0, 0, 1, 1 },	// 26 sit down before sitting
		{ 21, 0, 0, 0, 2, 2 },	// 27 lie down before lying
	};

	// [to group][from group]: the pose played first, -1 = none
	public static final int[][] poseTransitions = { { -1, -1, -1 }, { 26, -1, -1 }, { 27, 27, -1 } };

	static
	{
		for(int i = 0; i < 27; i++)
		{
			itemInfo[i][2] = -1;
			itemInfo[i][4] = -1;
		}

		itemInfo[5][2] = 11;
		itemInfo[6][2] = 18;
		itemInfo[7][2] = 16;
		itemInfo[20][2] = 16;
		itemInfo[13][4] = 0;
		itemInfo[22][4] = 0;
	}
}

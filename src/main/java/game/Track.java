/*
 * Holds fixed geometry and race-progress tables for six tracks and turns one track's tables into
 * collision segments that a car's moves are tested against. The constructor picks the track's
 * vertex list and builds one Buffer per segmentTable row, each edge holding its midpoint, unit
 * normal, wall type and optional linked segment. It then binds the path links and waypoints.
 * resolveMove starts from the segment in the car's jumpSeg and finds the edges the new position
 * has crossed; it then stops the car on the nearest wall, follows a link into a neighbouring
 * segment, or marks a fall. Crossing the edge named by the car's current path link advances its
 * waypoint, rank and lap, and records lap splits.
 */
package game;

final public class Track
{
	
	private static void doNothing()
	{
	}
	

	/**
	 * Display names, indexed by the same track number as every per-track table below.
	 */
	static final String[] trackNames = {
		"Zone-8",
		"Angles",
		"Pool",
		"icefall",
		"Bounce",
		"Horizon",
	};
	/**
	 * One flag per track, in trackNames order.
	 */
	static final boolean[] trackLocked =
	{
		false,true,false,true,true,true
	};
	/**
	 * Starts with the same values as trackLocked but, unlike it, is not final.
	 */
	static boolean[] trackOpen = 
	{
		false, true, false, true, true, true
	};
	/**
	 * Best lap split per track; 0 means no time recorded yet, and bounceOffSegment replaces the
	 * entry when the player's car records a lower split.
	 */
	static long[] bestTimes =
	{
		0,0,0,0,0,0
	};
	static long[] bestLapTimes =
	{
		0,0,0,0,0,0
	};
	
	/**
	 * Selects the row of every per-track table; set once by the constructor.
	 */
	public int trackIndex = 0;
	/**
	 * Rows of {x, y, flag, value} taken from waypointTable; the field holds a reference to that
	 * table row, not a copy.
	 */
	public float[][] waypoints;
	public int waypointCount = 0;
	
	/**
	 * Rows from pathTable: {segment index, edge index} naming the gate edge a car must cross next,
	 * optionally followed by {next waypoint, checkpoint} for a branch.
	 */
	public int[][] pathLinks;
	public int pathLinkCount = 0;
	
	/**
	 * One Buffer per segmentTable row: indices holds the polygon's vertex indices, size holds the
	 * Buffer's own index in this array, and weights[j] is {midX, midY, normalX, normalY, wall
	 * type[, linked segment]} for the edge from indices[j] to the next index.
	 */
	private Buffer[] walls; //Walls: used for collision detection
	private float[][] vertices; //Vertices: reference array for managing road positions
	
	/**
	 * Wall types stored in segmentTable edges and read from weights[4]. NORMAL and OFF_TRACK stop
	 * a grounded car, and any crossed JUMP edge calls jump(). A grounded car meeting a FALL, JUMP
	 * or LAP_MARK edge that has a link is passed into the linked segment; an unlinked FALL edge
	 * drops it.
	 */
	private static final int WALL_NORMAL = -1;
	private static final int WALL_FALL = -2;
	private static final int WALL_JUMP = -3;
	private static final int WALL_OFF_TRACK = -4;
	private static final int WALL_LAP_MARK = -5;
	
	public static final int MODE_PLAY = 0;
	public static final int MODE_ATTACK = 1;
	
	/**
	 * resolveMove returns only RESULT_HIT_WALL or RESULT_CLEAR.
	 */
	public static final int RESULT_SHORTCUT = -2;
	public static final int RESULT_HIT_WALL = -3;
	public static final int RESULT_CLEAR = -4;
	
	/**
	 * Lap count per track; bounceOffSegment holds currentLap at this value and records splits only
	 * for laps below it.
	 */
	public static final int[] lapLimit = {3,3,3,3,3,3};
	/**
	 * Overwritten by the constructor with waypoints.length / 3; a rank above it makes
	 * bounceOffSegment call setDifficulty(true).
	 */
	public int checkpointCount = 1;
	
	/**
	 * Corner vertices per track as {x, y}; segmentTable and trackScript refer to them by index.
	 */
	public static final float[][][] wallPolygons =
	{
			{// Zone-8 ***********************************************************************************************
				{-565, 565},
				{25, 565},
				{25, 25},
				{565, 25},
				{565, -565},
				{-25, -565},
				{-25, -25},
				{-565, -25},
				{-515, 515},
				{-25, 515},
				{-25, 25},
				{-515, 25},
				{25, -25},
				{515, -25},
				{515, -515},
				{25, -515}
		},
		{//Angles *****************************************************************************************************
				{-565, 565},
				{-215, 565},
				{-215, 385},
				{35, 385},
				{35, 565},
				{385, 565},
				{385, -145 },
				{85, -145},
				{85, -325},
				{-95, -325},
				{-95, -505},
				{-275, -505},
				{-275, -685},
				{-565, -685},
				{-515, 515},
				{-265, 515},
				{-265, 335},
				{85, 335},
				{85, 515},
				{335, 515},
				{335, -95},
				{35, -95},
				{35, -275},
				{-145, -275},
				{-145, -455},
				{-325, -455},
				{-325, -635},
				{-515, -635},
				{-565, -60},
				{-515, -60},
		},
		{//Pool ******************************************************************************************************
				{35, 565},
				{385, 565},
				{385, -385},
				{-265, -385},
				{-265, -85},
				{-565, -85},
				{-565, 265},
				{ 35, 265},
				{85, 515},
				{335, 515},
				{335, -335},
				{-215, -335},
				{-215, -35},
				{-515, -35},
				{-515, 215},
				{ 85, 215},
				{335, 90},
				{385, 90},
		},
		{//Ice_Fall ***************************************************************************************************
				{-270, 570},
				{90, 570},
				{90, 270},
				{690, 270},
				{690, -450},
				{-570, -450},
				{-570, -90},
				{-270, -90},
				{-210, 510},
				{30, 510},
				{30, 210},
				{630, 210},
				{630, -390},
				{-510, -390},
				{-510, -150},
				{-210, -150},
				{60, -390},
				{60, -450},
		},
		{ //Bounce ****************************************************************************************************
				{-565, 565},
				{-215, 565},
				{-215, 265},
				{445, 265},
				{445, -445},
				{-215, -445},
				{-215, -745},
				{-565, -745},
				{-565, -395},
				{-265, -395},
				{-265, 215},
				{-565, 215},
				{-515, 515},
				{-265, 515},
				{-265, 265},
				{-515, 265},
				{-215, 215},
				{395, 215},
				{395, -395},
				{-215, -395},
				{-515, -445},
				{-265, -445},
				{-265, -695},
				{-515, -695},
		},
		{ //Horizon *****************************************************************************************************
				{-265, 565},
				{85, 565},
				{85, 215},
				{-215, 215},
				{-215, 85},
				{625, 85},
				{625, -265},
				{25, -265},
				{25, -445},
				{-385, -445},
				{-385, -265},
				{-565, -265},
				{-565, 265},
				{-265, 265},
				{-215, 515},
				{35, 515},
				{35, 265},
				{-215, 265},
				{-515, 215},
				{-265, 215},
				{-265, 35},
				{575, 35},
				{575, -215},
				{-25, -215},
				{-25, -395},
				{-335, -395},
				{-335, -215},
				{-515, -215},
				{205, 85},
				{205, 35},
		},
	};
	/**
	 * Five {x, y} slots per track, in trackNames order.
	 */
	public static final float[][][] startPositions = 
	{
			{ // Zone-8 ***********************************************************************************************
				{-10,-40},
				{10,-60},
				{-10,-80},
				{10,-100},
				{-10,-120}
			},
			{ //Angles *****************************************************************************************************
				{-550,-70},
				{-530,-90},
				{-550,-110},
				{-530,-130},
				{-550,-150}
			},
			{ //Pool ******************************************************************************************************
				{350,80},
				{370,60},
				{350,40},
				{370,20},
				{350,0}
			},
			{ //Ice_Fall ***************************************************************************************************
				{70,-430},
				{90,-410},
				{110,-430},
				{130,-410},
				{150,-430}
			},
			{ //Bounce :  ****************************************************************************************************
				{-205,230},
				{-185,250},
				{-165,230},
				{-145,250},
				{-125,230}
			},
			{ //Horizon  *****************************************************************************************************
				{215,50},
				{235,70},
				{255,50},
				{275,70},
				{295,50}
			},
	};
	/**
	 * One start heading per track, in trackNames order.
	 */
	public static final float[] startAngles =
	{
			90,90,90,180,180,180
	};
	/**
	 * Per track, one entry per gate in driving order. {segment, edge} picks an edge in walls, and
	 * getNodePosition returns its midpoint. A four-value entry such as Zone-8's {6,2,1,1} also
	 * makes a grounded car that crosses it jump to waypoint 1 and set checkPoint to 1.
	 */
	public static final int[][][] pathTable =
	{
			{
					{5,2},
					{1,0},
					{0,0},
					{8,0},
					{6,2,1,1},
					{2,2},
					{3,2},
					{4,2}
			},
			{
					{13,2},
					{14,2},
					{0,2},
					{1,2},
					{2,2},
					{3,2},
					{4,2},
					{5,2},
					{6,2},
					{7,2},
					{8,2},
					{9,2},
					{10,2},
					{11,2},
					{12,2}
			},
			{
					{2,0},
					{1,0},
					{0,0},
					{8,0},
					{7,0},
					{6,0},
					{5,0},
					{4,0},
					{3,0}
			},
			{
					{4,2},
					{5,2},
					{6,2},
					{7,2},
					{8,2},
					{0,2},
					{1,2},
					{2,2},
					{3,2}
			},
			{
					{5,0},
					{2,2},
					{3,2},
					{0,2},
					{4,3,1,1},
					{8,0},
					{11,2},
					{12,2},
					{13,2},
					{9,2,6,12},
					{7,0},
					{6,0}
			},
			{
					{7,0},
					{6,0},
					{5,0},
					{3,2},
					{0,2},
					{1,2},
					{4,0,3,4},
					{15,0},
					{14,0},
					{13,0},
					{12,0},
					{11,0},
					{10,0},
					{9,0},
					{8,0}
			}
	};

	/**
	 * Per track, one row per segment, each holding four edges as {first vertex index, wall type}
	 * or {first vertex index, wall type, linked segment}. Edge j runs from its vertex to the next
	 * edge's vertex, and the last edge wraps back to the first. Example: Zone-8 row 0 uses
	 * vertices 8, 0, 1, 9, and its edges 8→0 and 1→9 are LAP_MARK edges linking to segments 8 and
	 * 1.
	 */
	public static final int[][][][] segmentTable =
	{
			{ // Zone-8 ***********************************************************************************************
				{{8,-5,8},{0,-1},{1,-5,1},{9,-1}}, //0
				{{9,-5,0},{1,-1},{2,-5,6},{10,-1}},//1
				{{12,-4,6},{2,-1},{3,-5,3},{13,-1}},//2
				{{13,-5,2},{3,-1},{4,-5,4},{14,-1}},//3
				{{14,-5,3},{4,-1},{5,-5,5},{15,-1}},//4
				{{15,-5,4},{5,-1},{6,-5,6},{12,-1}},//5
				{{6,-4,7},{10,-5,1},{2,-4,2},{12,-5,5}},//6
				{{10,-3,6},{6,-1},{7,-5,8},{11,-1}},//7
				{{11,-5,7},{7,-1},{0,-5,0},{8,-1}},//8
		},
		{//Angles *****************************************************************************************************
				{{14,-5,14},{0,-1},{1,-5,1},{15,-1}},//0
				{{15,-5,0},{1,-1},{2,-5,2},{16,-1}},//1
				{{16,-5,1},{2,-1},{3,-5,3},{17,-1}},//2
				{{17,-5,2},{3,-1},{4,-5,4},{18,-1}},//3
				{{18,-5,3},{4,-1},{5,-5,5},{19,-1}},//4
				{{19,-5,4},{5,-1},{6,-5,6},{20,-1}},//5
				{{20,-5,5},{6,-1},{7,-5,7},{21,-1}},//6
				{{21,-5,6},{7,-1},{8,-5,8},{22,-1}},//7
				{{22,-5,7},{8,-1},{9,-5,9},{23,-1}},//8
				{{23,-5,8},{9,-1},{10,-5,10},{24,-1}},//9
				{{24,-5,9},{10,-1},{11,-5,11},{25,-1}},//10
				{{25,-5,10},{11,-1},{12,-5,12},{26,-1}},//11
				{{26,-5,11},{12,-1},{13,-5,13},{27,-1}},//12
				{{27,-5,12},{13,-1},{28,-5,14},{29,-1}},//13
				{{29,-5,13},{28,-1},{0,-5,0},{14,-1}},//14
		},
		{//Pool ******************************************************************************************************
				{{8,-5,8},{0,-1},{1,-5,1},{9,-1}},//0
				{{9,-5,0},{1,-1},{17,-5,2},{16,-1}},//1
				{{16,-5,1},{17,-1},{2,-5,3},{10,-1}},//2
				{{10,-5,2},{2,-1},{3,-5,4},{11,-1}},//3
				{{11,-5,3},{3,-1},{4,-5,5},{12,-1}},//4
				{{12,-5,4},{4,-1},{5,-5,6},{13,-1}},//5
				{{13,-5,5},{5,-1},{6,-5,7},{14,-1}},//6
				{{14,-5,6},{6,-1},{7,-5,8},{15,-1}},//7
				{{15,-5,7},{7,-1},{0,-5,0},{8,-1}},//8
		},
		{//Ice_Fall ***************************************************************************************************
				{{8,-5,8},{0,-2},{1,-5,1},{9,-2}},//0
				{{9,-5,0},{1,-2},{2,-5,2},{10,-2}},//1
				{{10,-5,1},{2,-2},{3,-5,3},{11,-2}},//2
				{{11,-5,2},{3,-2},{4,-5,4},{12,-2}},//3
				{{12,-5,3},{4,-2},{17,-5,5},{16,-2}},//4
				{{16,-5,4},{17,-2},{5,-5,6},{13,-2}},//5
				{{13,-5,5},{5,-2},{6,-5,7},{14,-2}},//6
				{{14,-5,6},{6,-2},{7,-5,8},{15,-2}},//7
				{{15,-5,7},{7,-2},{0,-5,0},{8,-2}},//8
		},
		{ //Bounce :  ****************************************************************************************************
				{{12,-5,3},{0,-1},{1,-5,1},{13,-1}},//0
				{{13,-5,0},{1,-1},{2,-3,4},{14,-1}},//1
				{{14,-5,4},{10,-1},{11,-5,3},{15,-1}},//2
				{{15,-5,2},{11,-1},{0,-5,0},{12,-1}},//3
				{{10,-5,2},{14,-4,1},{2,-5,5},{16,-4,8}},//4
				{{16,-5,4},{2,-1},{3,-5,6},{17,-1}},//5
				{{17,-5,5},{3,-1},{4,-5,7},{18,-1}},//6
				{{18,-5,6},{4,-1},{5,-4,9},{19,-1}},//7
				{{19,-5,9},{9,-1},{10,-4,4},{16,-1}},//8
				{{21,-4,10},{9,-5,8},{19,-4,7},{5,-5,11}},//9
				{{20,-5,13},{8,-1},{9,-3,9},{21,-1}},//10
				{{21,-5,9},{5,-1},{6,-5,12},{22,-1}},//11
				{{22,-5,11},{6,-1},{7,-5,13},{23,-1}},//12
				{{23,-5,12},{7,-1},{8,-5,10},{20,-1}},//13
		}, { //Horizon  *****************************************************************************************************
				{{14,-5,3},{0,-1},{1,-5,1},{15,-1}},//0
				{{15,-5,0},{1,-1},{2,-5,2},{16,-1}},//1
				{{16,-5,1},{2,-1},{3,-3,4},{17,-1}},//2
				{{17,-5,4},{13,-1},{0,-5,0},{14,-1}},//3
				{{19,-4,15},{13,-5,3},{17,-4,2},{3,-5,5}},//4
				{{19,-5,4},{3,-1},{4,-5,6},{20,-1}},//5
				{{20,-5,5},{4,-1},{28,-5,7},{29,-1}},//6
				{{29,-5,6},{28,-1},{5,-5,8},{21,-1}},//7
				{{21,-5,7},{5,-1},{6,-5,9},{22,-1}},//8
				{{22,-5,8},{6,-1},{7,-5,10},{23,-1}},//9
				{{23,-5,9},{7,-1},{8,-5,11},{24,-1}},//10
				{{24,-5,10},{8,-1},{9,-5,12},{25,-1}},//11
				{{25,-5,11},{9,-1},{10,-5,13},{26,-1}},//12
				{{26,-5,12},{10,-1},{11,-5,14},{27,-1}},//13
				{{27,-5,13},{11,-1},{12,-5,15},{18,-1}},//14
				{{18,-5,14},{12,-1},{13,-4,4},{19,-1}},//15
		}
	};

	//Creation Parameters
	private float carRadius = 25;
	/**
	 * Half-width of the square that isNearPathPoint tests; carRadius above plays the same role for
	 * isNearWaypoint.
	 */
	private float nearRadius = 50;
	
	
	// ************************* Game Types *********************************************** //
	public static final int DEFAULT_LAPS = 2;
	public static final int DEFAULT_PLAYERS = 3;
	
	static final int MAX_CARS = 10;
	
	static int selectedTrack;
	
	/**
	 * Offsets and spans that printTrackScript adds to a corner vertex; only that method reads
	 * them.
	 */
	static int outerOffset = 100;
	static int innerOffset = 50;
	static int outerOffsetB = 40;
	static int innerOffsetB = 25;
	static int spanOuter = 100;
	static int spanInner = 50;
	static int cornerSpread = 5;
	static int spanFar = 35;
	static int spanNear = 20;
	/**
	 * Row kinds and corner variants used in trackScript; they are compared against the float
	 * values stored there.
	 */
	static int KIND_START = 0;
	static int KIND_CORNER = 1;
	static int KIND_DIRECTION = 2;
	static int CORNER_VARIANT_A = 3;
	static int CORNER_VARIANT_B = 4;
	static int CORNER_VARIANT_C = 5;
	static int CORNER_VARIANT_D = 6;
	static int CORNER_VARIANT_E = 7;
	
	/**
	 * Per track, rows of {KIND_START, x, y} or {kind, direction 0..3, vertex index, variant},
	 * which printTrackScript expands into waypoint rows.
	 */
	private static final float[][][] trackScript =
	{
			{ // Zone-8 ***********************************************************************************************
				{KIND_START,0,0},
				{KIND_CORNER,0,9,CORNER_VARIANT_B},
				{KIND_CORNER,1,8,CORNER_VARIANT_B},
				{KIND_CORNER,2,11,CORNER_VARIANT_B},
				{KIND_START,60,0},
				{KIND_DIRECTION,0,13,CORNER_VARIANT_B},
				{KIND_DIRECTION,3,14,CORNER_VARIANT_B},
				{KIND_DIRECTION,2,15,CORNER_VARIANT_B},
		},
		{//Angles *****************************************************************************************************
				{KIND_START,-540,-60},
				{KIND_DIRECTION,1,14,CORNER_VARIANT_B},
				{KIND_DIRECTION,0,15,CORNER_VARIANT_A},
				{KIND_CORNER,2,2,CORNER_VARIANT_E},
				{KIND_CORNER,3,3,CORNER_VARIANT_C},
				{KIND_DIRECTION,1,18,CORNER_VARIANT_E},
				{KIND_DIRECTION,0,19,CORNER_VARIANT_B},
				{KIND_DIRECTION,3,20,CORNER_VARIANT_C},
				{KIND_CORNER,1,7,CORNER_VARIANT_C},
				{KIND_DIRECTION,3,22,CORNER_VARIANT_D},
				{KIND_CORNER,1,9,CORNER_VARIANT_D},
				{KIND_DIRECTION,3,24,CORNER_VARIANT_D},
				{KIND_CORNER,1,11,CORNER_VARIANT_D},
				{KIND_DIRECTION,3,26,CORNER_VARIANT_E},
				{KIND_DIRECTION,2,27,CORNER_VARIANT_A},
		},
		{//Pool ******************************************************************************************************
				{KIND_START,360,90},
				{KIND_CORNER,0,9,CORNER_VARIANT_B},
				{KIND_CORNER,1,8,CORNER_VARIANT_C},
				{KIND_DIRECTION,3,7,CORNER_VARIANT_B},
				{KIND_CORNER,1,14,CORNER_VARIANT_B},
				{KIND_CORNER,2,13,CORNER_VARIANT_C},
				{KIND_DIRECTION,0,4,CORNER_VARIANT_C},
				{KIND_CORNER,2,11,CORNER_VARIANT_B},
				{KIND_CORNER,3,10,CORNER_VARIANT_B},
		},
		{//Ice_Fall ***************************************************************************************************
				{KIND_START,60,-420},
				{KIND_DIRECTION,2,13,CORNER_VARIANT_B},
				{KIND_DIRECTION,1,14,CORNER_VARIANT_C},
				{KIND_CORNER,3,7,CORNER_VARIANT_B},
				{KIND_DIRECTION,1,8,CORNER_VARIANT_B},
				{KIND_DIRECTION,0,9,CORNER_VARIANT_C},
				{KIND_CORNER,2,2,CORNER_VARIANT_B},
				{KIND_DIRECTION,0,11,CORNER_VARIANT_B},
				{KIND_DIRECTION,3,12,CORNER_VARIANT_B},
		},
		{ //Bounce :  ****************************************************************************************************
				{KIND_START,-215,240},
				{KIND_DIRECTION,2,15,CORNER_VARIANT_B},
				{KIND_DIRECTION,1,12,CORNER_VARIANT_B},
				{KIND_DIRECTION,0,13,CORNER_VARIANT_B},
				{KIND_START,-240,185},
				{KIND_START,-240,-395},
				{KIND_DIRECTION,3,22,CORNER_VARIANT_B},
				{KIND_DIRECTION,2,23,CORNER_VARIANT_B},
				{KIND_DIRECTION,1,20,CORNER_VARIANT_B},
				{KIND_START,-185,-420},
				{KIND_CORNER,3,18,CORNER_VARIANT_B},		
				{KIND_CORNER,0,17,CORNER_VARIANT_B},
		},
		{ //Horizon  *****************************************************************************************************
				{KIND_START,205,60},
				{KIND_DIRECTION,2,4,CORNER_VARIANT_B},
				{KIND_DIRECTION,1,14,CORNER_VARIANT_B},
				{KIND_DIRECTION,0,15,CORNER_VARIANT_B},
				{KIND_DIRECTION,3,16,CORNER_VARIANT_B},
				{KIND_START,-295,240},
				{KIND_CORNER,1,18,CORNER_VARIANT_B},
				{KIND_CORNER,2,27,CORNER_VARIANT_C},
				{KIND_DIRECTION,0,10,CORNER_VARIANT_D},
				{KIND_CORNER,2,25,CORNER_VARIANT_E},
				{KIND_CORNER,3,24,CORNER_VARIANT_C},
				{KIND_DIRECTION,1,7,CORNER_VARIANT_E},
				{KIND_CORNER,3,22,CORNER_VARIANT_B},
				{KIND_CORNER,0,21,CORNER_VARIANT_B},
		}
	};

	/**
	 * Per track, rows of {x, y, flag, value}; the constructor derives checkpointCount from the row
	 * count, so Zone-8's 20 rows give 20 / 3 = 6.
	 */
	public static final float[][][] waypointTable = 
		{
			{// Zone-8
				{0	   , 0	,0,-1},
				{15    , 415	,1,10},
				{-20    ,	520	,1,10},
				{-125   ,	550	,0,-1},
				{-415  ,	555	,1,10},
				{-520   ,	520	,1,10},
				{-550 , 415	,0,-1},
				{-555  ,	125	,1,10},
				{-520 , 20	,1,10},
				{-415 ,-10	,0,-1},
				{60	   , 0	,0,-1},
				{415   , 15	,1,10},
				{520  ,-20	,1,10},
				{550 ,-125	,0,-1},
				{555 ,-415	,1,10},
				{520 ,-520	,1,10},
				{415 ,-550	,0,-1},
				{125   ,-555	,1,10},
				{20 ,-520	,1,10},
				{-10  ,-415	,0,-1},
			},
			{//Angles
				{-540	,-60	,0,-1},
				{-555	,415	,1,10},
				{-520	,520	,1,10},
				{-415	,550	,0,-1},
				{-315	,555	,1,10},
				{-260	,520	,1,10},
				{-245	,465	,0,-1},
				{-240	,435	,1,10},
				{-220	,380	,1,10},
				{-115	,350	,0,-1},
				{-65	,345	,1,10},
				{40		,380	,1,10},
				{55		,435	,0,-1},
				{60		,465	,1,10},
				{80		,520	,1,10},
				{185	,550	,0,-1},
				{235	,555	,1,10},
				{340	,520	,1,10},
				{370	,415	,0,-1},
				{375	,5		,1,10},
				{340	,-100	,1,10},
				{285	,-115	,0,-1},
				{185	,-105	,1,10},
				{80		,-140	,1,10},
				{65		,-195	,0,-1},
				{60		,-225	,1,10},
				{40		,-280	,1,10},
				{-15	,-295	,0,-1},
				{-45	,-300	,1,10},
				{-100	,-320	,1,10},
				{-115	,-375	,0,-1},
				{-120	,-405	,1,10},
				{-140	,-460	,1,10},
				{-195	,-475	,0,-1},
				{-225	,-480	,1,10},
				{-280	,-500	,1,10},
				{-295	,-555	,0,-1},
				{-300	,-585	,1,10},
				{-320	,-640	,1,10},
				{-425	,-670	,0,-1},
				{-465	,-675	,1,10},
				{-520	,-640	,1,10},
				{-535	,-585	,0,-1},
			},
			{//Pool
				{360,90,0,-1},
				{375,415,1,10},
				{340,520,1,10},
				{235,550,0,-1},
				{185,555,1,10},
				{80,520,1,10},
				{65,465,0,-1},
				{75,365,1,10},
				{40,260,1,10},
				{-65,230,0,-1},
				{-415,255,1,10},
				{-520,220,1,10},
				{-550,115,0,-1},
				{-555,65,1,10},
				{-520,-40,1,10},
				{-465,-55,0,-1},
				{-365,-45,1,10},
				{-260,-80,1,10},
				{-245,-135,0,-1},
				{-255,-235,1,10},
				{-220,-340,1,10},
				{-115,-370,0,-1},
				{235,-375,1,10},
				{340,-340,1,10},
				{370,-235,0,-1},
			},
			{ //Ice_Fall			
				{60,-420,0,-1},
				{-410,-430,1,10},
				{-515,-395,1,10},
				{-545,-290,0,-1},
				{-550,-250,1,10},
				{-515,-145,1,10},
				{-460,-130,0,-1},
				{-370,-130,1,10},
				{-265,-95,1,10},
				{-235,10,0,-1},
				{-250,410,1,10},
				{-215,515,1,10},
				{-110,545,0,-1},
				{-70,550,1,10},
				{35,515,1,10},
				{50,460,0,-1},
				{50,370,1,10},
				{85,265,1,10},
				{190,235,0,-1},
				{530,250,1,10},
				{635,215,1,10},
				{665,110,0,-1},
				{670,-290,1,10},
				{635,-395,1,10},
				{530,-425,0,-1},
			},
			{ //Bounce			
				{-215,240,0,-1},
				{-415,225,1,10},
				{-520,260,1,10},
				{-550,365,0,-1},
				{-555,415,1,10},
				{-520,520,1,10},
				{-415,550,0,-1},
				{-365,555,1,10},
				{-260,520,1,10},
				{-230,415,0,-1},
				{-240,185,0,-1},
				{-240,-395,0,-1},
				{-225,-595,1,10},
				{-260,-700,1,10},
				{-365,-730,0,-1},
				{-415,-735,1,10},
				{-520,-700,1,10},
				{-550,-595,0,-1},
				{-555,-545,1,10},
				{-520,-440,1,10},
				{-415,-410,0,-1},
				{-185,-420,0,-1},
				{295,-435,1,10},
				{400,-400,1,10},
				{430,-295,0,-1},
				{435,115,1,10},
				{400,220,1,10},
				{295,250,0,-1},
			},
			{ //Horizon			
				{205,60,0,-1},
				{-115,45,1,10},
				{-220,80,1,10},
				{-250,185,0,-1},
				{-255,415,1,10},
				{-220,520,1,10},
				{-115,550,0,-1},
				{-65,555,1,10},
				{40,520,1,10},
				{70,415,0,-1},
				{75,365,1,10},
				{40,260,1,10},
				{-65,230,0,-1},
				{-295,240,0,-1},
				{-415,255,1,10},
				{-520,220,1,10},
				{-550,115,0,-1},
				{-555,-115,1,10},
				{-520,-220,1,10},
				{-465,-235,0,-1},
				{-435,-240,1,10},
				{-380,-260,1,10},
				{-365,-315,0,-1},
				{-360,-345,1,10},
				{-340,-400,1,10},
				{-235,-430,0,-1},
				{-125,-435,1,10},
				{-20,-400,1,10},
				{-5,-345,0,-1},
				{0,-315,1,10},
				{20,-260,1,10},
				{125,-230,0,-1},
				{475,-255,1,10},
				{580,-220,1,10},
				{610,-115,0,-1},
				{615,-65,1,10},
				{580,40,1,10},
				{475,70,0,-1},
			},
		};
	

	
	//Debug helper: prints waypoint entries generated from the track script
	private static void printTrackScript(int track)
	{
		// Prints rows only and stores nothing. Each corner row prints three points around the
		// vertex trackScript names: an approach point, a point cornerSpread off the vertex and an
		// exit point. Example, Zone-8 row {KIND_CORNER, 0, 9, B}: vertex 9 is (-25, 515) and
		// variant B keeps the defaults 100/40/100/35. Direction 0 then prints (15, 415), (-20,
		// 520) and (-125, 550), the coordinates of rows 1 to 3 of Zone-8's waypointTable.
		System.out.println("gen track: " + track);
		
		int[] center;
		int innerSpan;
		int innerOffsetTemp;

		int outerSpan;
		int outerOffsetTemp;
		
		System.out.println("\n\nBy Function");
		for(int i = 0;i<trackScript[track].length;i++)
		{
			// Start rows print their own coordinates, with no corner math.
			if(trackScript[track][i][0] == KIND_START)
			{
				System.out.println("{" + trackScript[track][i][1] + "," + trackScript[track][i][2] + ",DIRECTION,-1},");
				
			}
			else if(trackScript[track][i][0] == KIND_CORNER)
			{
				// Defaults, used by variant B and by any variant not matched below.
				outerOffsetTemp = outerOffset;
				outerSpan = spanOuter;
				innerOffsetTemp = outerOffsetB;
				innerSpan = spanFar;
				
				// A, C and D narrow the spans to 50 and 20. A and D also cut the outer offset to
				// 50, D and E cut the inner offset to 25, and E keeps the wide spans.
				if(trackScript[track][i][3] == CORNER_VARIANT_A)
				{
					outerOffsetTemp = innerOffset;
					outerSpan = spanInner;
					innerSpan = spanNear;
				}
				else if(trackScript[track][i][3] == CORNER_VARIANT_C)
				{
					outerSpan = spanInner;
					innerSpan = spanNear;
				}
				else if(trackScript[track][i][3] == CORNER_VARIANT_D)
				{
					outerSpan = spanInner;
					innerSpan = spanNear;
					outerOffsetTemp = innerOffset;
					innerOffsetTemp = innerOffsetB;
				}
				else if(trackScript[track][i][3] == CORNER_VARIANT_E)
				{
					innerOffsetTemp = innerOffsetB;
					outerOffsetTemp = innerOffset;
				}
				
				// The corner is anchored on the wallPolygons vertex named by the row's third
				// value, truncated to int.
				center = new int[]{(int)wallPolygons[track][(int)trackScript[track][i][2]][0],(int)wallPolygons[track][(int)trackScript[track][i][2]][1]};

				
				// Directions 0 to 2 pick sign patterns; any other value, including 3, takes the
				// final else.
				if(trackScript[track][i][1] == 0f)
				{
					System.out.println("{" + (center[0]+innerOffsetTemp) + "," + (center[1]-outerOffsetTemp) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]+cornerSpread) + "," + (center[1]+cornerSpread) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]-outerSpan) + "," + (center[1]+innerSpan) + ",DIRECTION,-1},");
				}
				else if(trackScript[track][i][1] == 1f)
				{
					System.out.println("{" + (center[0]+outerOffsetTemp) + "," + (center[1]+innerOffsetTemp) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]-cornerSpread) + "," + (center[1]+cornerSpread) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]-innerSpan) + "," + (center[1]-outerSpan) + ",DIRECTION,-1},");
				}
				else if(trackScript[track][i][1] == 2f)
				{
					System.out.println("{" + (center[0]-innerOffsetTemp) + "," + (center[1]+outerOffsetTemp) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]-cornerSpread) + "," + (center[1]-cornerSpread) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]+outerSpan) + "," + (center[1]-innerSpan) + ",DIRECTION,-1},");
				}
				else 
				{
					System.out.println("{" + (center[0]-outerOffsetTemp) + "," + (center[1]-innerOffsetTemp) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]+cornerSpread) + "," + (center[1]-cornerSpread) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]+innerSpan) + "," + (center[1]+outerSpan) + ",DIRECTION,-1},");
				}
			}
			else
			{
				// Every kind other than START and CORNER lands here, with the same variant offsets
				// but mirrored sign patterns for each direction.
				outerOffsetTemp = outerOffset;
				outerSpan = spanOuter;
				innerOffsetTemp = outerOffsetB;
				innerSpan = spanFar;
				
				if(trackScript[track][i][3] == CORNER_VARIANT_A)
				{
					outerOffsetTemp = innerOffset;
					outerSpan = spanInner;
					innerSpan = spanNear;
				}
				else if(trackScript[track][i][3] == CORNER_VARIANT_C)
				{
					outerSpan = spanInner;
					innerSpan = spanNear;
				}
				else if(trackScript[track][i][3] == CORNER_VARIANT_D)
				{
					outerSpan = spanInner;
					innerSpan = spanNear;
					outerOffsetTemp = innerOffset;
					innerOffsetTemp = innerOffsetB;
				}
				else if(trackScript[track][i][3] == CORNER_VARIANT_E)
				{
					innerOffsetTemp = innerOffsetB;
					outerOffsetTemp = innerOffset;
				}
				
				center = new int[]{(int)wallPolygons[track][(int)trackScript[track][i][2]][0],(int)wallPolygons[track][(int)trackScript[track][i][2]][1]};
	
				if(trackScript[track][i][1] == 0f)
				{
					System.out.println("{" + (center[0]-outerOffsetTemp) + "," + (center[1]+innerOffsetTemp) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]+cornerSpread) + "," + (center[1]+cornerSpread) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]+innerSpan) + "," + (center[1]-outerSpan) + ",DIRECTION,-1},");
				}
				else if(trackScript[track][i][1] == 1f)
				{
					System.out.println("{" + (center[0]-innerOffsetTemp) + "," + (center[1]-outerOffsetTemp) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]-cornerSpread) + "," + (center[1]+cornerSpread) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]+outerSpan) + "," + (center[1]+innerSpan) + ",DIRECTION,-1},");
				}
				else if(trackScript[track][i][1] == 2f)
				{
					System.out.println("{" + (center[0]+outerOffsetTemp) + "," + (center[1]-innerOffsetTemp) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]-cornerSpread) + "," + (center[1]-cornerSpread) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]-innerSpan) + "," + (center[1]+outerSpan) + ",DIRECTION,-1},");
				}
				else 
				{
					System.out.println("{" + (center[0]+innerOffsetTemp) + "," + (center[1]+outerOffsetTemp) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]+cornerSpread) + "," + (center[1]-cornerSpread) + ",CORNER,CORNER_SPEED},");
					System.out.println("{" + (center[0]-outerSpan) + "," + (center[1]-innerSpan) + ",DIRECTION,-1},");
				}
			}
			
		}
	}
	
	public Track(int trackIndex)
	{
		this.trackIndex = trackIndex;
		// Order matters: buildSegments reads vertices, so loadVertices must come first, and
		// checkpointCount divides the waypoint row count, so loadWaypoints must precede it.
		loadVertices();
		buildSegments();
		loadPathLinks();
		loadWaypoints();
		this.checkpointCount = this.waypoints.length/3;
	}
	
	private void loadPathLinks()
	{
		// pathLinkCount is the wrap point used when stepping currentWaypoint backward in
		// bounceOffSegment.
		this.pathLinks = pathTable[this.trackIndex];
		this.pathLinkCount = this.pathLinks.length;
	}
		
	private void loadWaypoints()
	{
		this.waypoints = waypointTable[this.trackIndex];
		
		this.waypointCount = this.waypoints.length;
	}
	
	/**
	 * Square test with half-width carRadius around waypoint row pathIndex; only its first two
	 * values are read.
	 */
	public final boolean isNearWaypoint(float[] p, int pathIndex)
	{
		return isWithin(p,this.waypoints[pathIndex],this.carRadius);
	}
	
	/**
	 * Square test with half-width nearRadius around the midpoint of the gate edge for path link
	 * pathIndex.
	 */
	public final boolean isNearPathPoint(float[] p, int pathIndex)
	{
		return isWithin(p,getNodePosition(pathIndex),this.nearRadius);
	}
	
	/**
	 * Compares each axis separately, so the accepted region is a square rather than a circle, and
	 * a difference exactly equal to precision still counts. Example: (0,0) against (25,-10) with
	 * precision 25 returns true.
	 */
	private static boolean isWithin(float[] point, float[] other, float precision)
	{
		if(Math.abs(other[0]-point[0]) > precision)
		{
			return false;
		}
		if(Math.abs(other[1]-point[1]) > precision)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns a new two-element array holding the stored midpoint of the gate edge, so walls must
	 * already be built. Example, Zone-8 link {5,2}: segment 5's edge 2 runs from vertex 6
	 * (-25,-25) to vertex 12 (25,-25), giving (0,-25).
	 */
	public final float[] getNodePosition(int pathIndex)
	{
		return new float[]
				{
					this.walls[this.pathLinks[pathIndex][0]].weights[this.pathLinks[pathIndex][1]][0],
					this.walls[this.pathLinks[pathIndex][0]].weights[this.pathLinks[pathIndex][1]][1],
				};
	}
	
	private void loadVertices()
	{
		// Reference to the static vertex list; segment building and the collision math index into
		// it.
		this.vertices = this.wallPolygons[this.trackIndex];
	}

	//Construct the segment list using the data in segmentTable
	private void buildSegments()
	{
		// size holds each segment's own index, which bounceOffSegment copies into the car's
		// jumpSeg.
		walls = new Buffer[this.segmentTable[this.trackIndex].length];
		for(int i = 0;i<this.segmentTable[this.trackIndex].length;i++)
		{
			int j;
			int vertexIndex;
			walls[i] = new Buffer(this);
			walls[i].indices = new int[this.segmentTable[this.trackIndex][i].length];
			walls[i].weights = new float[this.segmentTable[this.trackIndex][i].length][];
			walls[i].size = i;
			// First pass collects every edge's start vertex so the second pass can look up the
			// following vertex.
			for(j = 0;j<this.segmentTable[this.trackIndex][i].length;j++)
			{
				walls[i].indices[j] = this.segmentTable[this.trackIndex][i][j][0];
			}
			for(j = 0;j<this.segmentTable[this.trackIndex][i].length;j++)
			{
				int nextIndex;
				vertexIndex = j+1;
				// The last edge closes the polygon back to indices[0].
				nextIndex = vertexIndex >= walls[i].indices.length ? 0:vertexIndex;
					  
				float[] diff = {this.vertices[walls[i].indices[nextIndex]][0] - this.vertices[walls[i].indices[j]][0],this.vertices[walls[i].indices[nextIndex]][1] - this.vertices[walls[i].indices[j]][1]};
				// Unit direction of the edge; stored below as (dy, -dx), it becomes the edge
				// normal. For Zone-8 segment 0, edge 8→0 runs from (-515,515) to (-565,565), so
				// the normal is about (0.71, 0.71), pointing into the segment.
				FastTrig.normalize2(diff);
				float[] midPoint = {
						(this.vertices[walls[i].indices[nextIndex]][0] + this.vertices[walls[i].indices[j]][0])/2,
						(this.vertices[walls[i].indices[nextIndex]][1] + this.vertices[walls[i].indices[j]][1])/2
						};
					  
				// Two-value edges get a five-value entry. Three-value edges also keep the linked
				// segment at weights[j][5], which bounceOffSegment detects by length > 5.
				if(this.segmentTable[this.trackIndex][i][j].length < 3)
				{
					walls[i].weights[j] = new float[]
							{
								midPoint[0],
								midPoint[1],
								diff[1],-diff[0],
								this.segmentTable[this.trackIndex][i][j][1],
							};
				}
				else
				{
					walls[i].weights[j] = new float[]
							{
								midPoint[0],
								midPoint[1],
								diff[1],-diff[0],
								this.segmentTable[this.trackIndex][i][j][1],
								this.segmentTable[this.trackIndex][i][j][2]
							};
				}
			}
		}
	}

	//Return true if point lies inside the polygon constructed using the indices of segment
	private boolean containsPoint(float[] point, Buffer segment)
	{
		// Even-odd ray cast: each edge that straddles the point's y and lies to its right flips
		// inPoly, so an odd count means inside. The half-open y test rejects horizontal edges
		// before the division, so it never divides by zero.
		int j;
		boolean inPoly;
		int length = segment.indices.length;
		float px = point[0];
		float py = point[1];
		int i;
		inPoly = false;
		// j trails i by one, so each pass tests the edge from vertex j to vertex i, starting with
		// the closing edge.
		j = length-1;
		for(i = 0;i<length;i++)
		{
			if(
					(
							(
									this.vertices[segment.indices[i]][1] <= py && py < this.vertices[segment.indices[j]][1]
							)
							||
							(
									this.vertices[segment.indices[j]][1] <= py && py < this.vertices[segment.indices[i]][1]
							)
					)
					&& px < (this.vertices[segment.indices[j]][0] - this.vertices[segment.indices[i]][0]) * (py - this.vertices[segment.indices[i]][1]) /
							(this.vertices[segment.indices[j]][1] - this.vertices[segment.indices[i]][1]) + this.vertices[segment.indices[i]][0]
					)
			{
				inPoly = !inPoly;
			}
			j = i;
		}
		return inPoly;
	}
	
	private static void resetRacerFlags(Car racer)
	{
		racer.speedRate = racer.speedRate;
	}
	


	/**
	 * Returns the first segment whose polygon contains the point, or -1 if none does.
	 */
	public final int findSegment(float[] point)
	{
		int i;
		for(i = 0;i<this.walls.length;i++)
		{
			if(this.containsPoint(point,this.walls[i]))
			{
				return i;
			}
		}
		return -1;
	}

	//Return true if point lies inside any segment of the track
	private boolean isOnTrack(float[] point)
	{
		int i;
		for(i = 0;i<this.walls.length;i++)
		{
			if(this.containsPoint(point,this.walls[i]))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests the move from car.vecPos to position against the segment in car.jumpSeg, which
	 * bounceOffSegment keeps updated, so the car must already hold a valid segment index.
	 */
	public final int resolveMove(Car car, float[] position)
	{
		if(this.handleSegment(car,position,this.walls[car.jumpSeg]))
		{
			return RESULT_HIT_WALL;
		}
		return RESULT_CLEAR;
	}
			
	/**
	 * Scratch state for one move. handleSegment fills the gate and motion-line fields;
	 * bounceOffSegment and its recursive calls read them and set noContact.
	 */
	int pathSegment;
	int pathNode;
	int pathNext;
	float lineA;
	float lineB;
	float lineC;
	boolean noContact = false;
	boolean active;
	
	private boolean handleSegment(Car racer, float[] position, Buffer segment)
	{
		boolean touched = false;
		
		// The gate is the edge named by the car's current path link; the branch target is read
		// only for grounded cars on links with more than two values.
		this.pathSegment = this.pathLinks[racer.currentWaypoint][0];
		this.pathNode = this.pathLinks[racer.currentWaypoint][1];
		this.pathNext = -1;
		if(racer.isGrounded() && this.pathLinks[racer.currentWaypoint].length > 2)
		{
			this.pathNext = this.pathLinks[racer.currentWaypoint][2];
		}
		
		// Coefficients of the line through the old position vecPos and the new position, in the
		// form lineA*x + lineB*y + lineC = 0; bounceOffSegment intersects it with crossed edges.
		this.lineA = position[1] - racer.vecPos[1];
		this.lineB = racer.vecPos[0] - position[0];
		this.lineC = (position[0] * racer.vecPos[1] - racer.vecPos[0] * position[1]);
		
		this.noContact = false;
		touched = this.bounceOffSegment(racer,position,segment);
		
		// alive turns true after a move that crosses no edge. On the first crossing move, goalPos
		// keeps the position the car had before that move.
		if(this.noContact)
		{
			racer.alive = true;
		}
		else
		{
			if(racer.alive)
			{
				racer.alive = false;
				racer.goalPos[0] = racer.vecPos[0];
				racer.goalPos[1] = racer.vecPos[1];
			}
		}
		return touched;
	}
	
	private boolean bounceOffSegment(Car racer, float[] position, Buffer segment)
	{
		int i;
		int l;
		int endIndex;
		
		boolean touched = false;
		int[] indices = new int[segment.weights.length];
		int count = 0;
		
		// Records the segment being tested, so after a recursive call into a linked segment the
		// car's jumpSeg points at that segment for the next move.
		racer.jumpSeg = segment.size;
		
		for(i = 0;i<segment.weights.length;i++)
		{
			float[] diff = {position[0] - segment.weights[i][0],position[1] - segment.weights[i][1]};
			// A non-positive dot product with the edge normal means the new position lies on or
			// beyond the edge line, so the edge counts as crossed. Only the infinite line is
			// tested; the nearest crossing is chosen below.
			if(FastTrig.dot2(new float[]{segment.weights[i][2],segment.weights[i][3]},diff) <= 0)
			{
				indices[count] = i;
				count++;          
				// Every crossed jump edge calls jump(), even if another edge then stops the car.
				if(segment.weights[i][4] == WALL_JUMP)
				{
					racer.jump();
				}
				// Crossing the current gate edge advances the car's progress.
				if(segment.size == this.pathSegment && i == this.pathNode)
				{
					int nextTrackIndex; 
					if(this.pathNext != -1)
					{
						// Branch: rank drops by the distance jumped back, and checkPoint must be
						// read before currentWaypoint is replaced. Example, Zone-8 link 4
						// {6,2,1,1}: currentWaypoint 4 becomes 1, rank falls by 3 and checkPoint
						// becomes 1.
						racer.rank -= racer.currentWaypoint - this.pathNext;
						racer.checkPoint = this.pathLinks[racer.currentWaypoint][3];
						racer.currentWaypoint = this.pathNext;
						racer.nearestWaypoint = this.pathNext;
						nextTrackIndex = racer.currentWaypoint-1;
						if(nextTrackIndex < 0)
						{
							nextTrackIndex = this.pathLinkCount-1;
						}
					}
					else
					{
						// Normal gate: step to the next link, wrapping to 0 at the pathLinkCount
						// of BallManager.stageData.
						racer.currentWaypoint++;
						racer.rank++;
						if(racer.rank > this.checkpointCount)
						{
							racer.setDifficulty(true);
						}
						if(racer.currentWaypoint >= BallManager.stageData.pathLinkCount)
						{
							racer.currentWaypoint = 0;
						}
						nextTrackIndex = racer.currentWaypoint-1;
						if(nextTrackIndex < 0)
						{
							nextTrackIndex = this.pathLinkCount-1;
						}
						// nextTrackIndex is 0 only when the gate just crossed was link 0, so a lap
						// is counted here.
						if(nextTrackIndex == 0)
						{
							racer.currentLap++;
							if(racer.currentLap < lapLimit[this.trackIndex])
							{
								// Split for the finished lap: total playtime minus all earlier
								// splits. Example: playtime 95000 with times[0] 48000 gives
								// times[1] 47000.
								int segmentIndex = racer.currentLap-1;
								if(segmentIndex >= 0)
								{
									if(segmentIndex > 0)
									{
										racer.times[segmentIndex] = racer.playtime;
										for(int k = 0;k<segmentIndex;k++)
										{
											racer.times[segmentIndex] -= racer.times[k];
										}
									}
									else
									{
										racer.times[segmentIndex] = racer.playtime;
									}
									// Only the player's car extends the game timer. It sets
									// bestTimes only while not finished, and only when no record
									// exists or its split is lower.
									if(racer.id == BallManager.playerBall.id)
									{
										((GameMenu)ScreenManager.screens[2]).extendTimer();
										if(!racer.finished && (bestTimes[BallManager.stageData.trackIndex] == 0 || racer.times[segmentIndex] < bestTimes[BallManager.stageData.trackIndex]))
										{
											bestTimes[BallManager.stageData.trackIndex] = racer.times[segmentIndex];
										}
										
									}							
								}
							}
							else
							{
								// At or past the limit, the lap count is held at lapLimit and no
								// split is recorded.
								racer.currentLap = lapLimit[this.trackIndex];
							}
						}
					}
					// startPos gets the gate before the new currentWaypoint (wrapping to the last
					// link) and targetPos gets the new waypoint's gate.
					racer.startPos = this.getNodePosition(nextTrackIndex);
					racer.targetPos = this.getNodePosition(racer.currentWaypoint);
				}
			}
		}
		// No crossed edge means the move stays inside this segment; handleSegment reads noContact
		// afterwards.
		if(count == 0)
		{
			this.noContact = true;
		}
		else
		{
			float minDist = Float.MAX_VALUE;
			int bestIndex = indices[0];
			float[] bestPoint = new float[2];
			boolean needAdjustment = false;
			for(l = 0;l<count;l++)
			{
				i = indices[l];
				int j;
				endIndex = i+1;
				j = endIndex>=segment.weights.length?0:endIndex;
				// Edge line through vertices i and j, in the same a*x + b*y + c = 0 form as the
				// motion line.
				float yDiff = (this.vertices[segment.indices[j]][1] - this.vertices[segment.indices[i]][1]);
				float xDiff = (this.vertices[segment.indices[i]][0] - this.vertices[segment.indices[j]][0]);
				float c = this.vertices[segment.indices[j]][0] * this.vertices[segment.indices[i]][1] - this.vertices[segment.indices[i]][0] * this.vertices[segment.indices[j]][1];
				// Cramer's rule on the two line equations; a zero determinant means the move is
				// parallel to this edge, so it is skipped.
				float det = this.lineA*xDiff - yDiff*this.lineB;
				if(det == 0)
				{
					continue;
				}
				float[] intersect = new float[]{((this.lineB * c) - xDiff * this.lineC)/det,(yDiff*this.lineC - this.lineA*c)/det};
				float[] diff = {intersect[0] - racer.vecPos[0],intersect[1] - racer.vecPos[1]};
				// Squared distance from the old position is enough for picking the closest
				// intersection.
				float dist = FastTrig.dot2(diff,diff);
				if(dist < minDist)
				{
					minDist = dist;
					bestPoint[0] = intersect[0];
					bestPoint[1] = intersect[1];
					bestIndex = i;
					needAdjustment = true;
				}
			}
	
			// Grounded cars stop on normal or off-track walls. For other types, a linked segment
			// is tested in turn and its result returned; an unlinked fall edge sets zPos just
			// below zero.
			if(racer.isGrounded())
			{
				if(segment.weights[bestIndex][4] == WALL_NORMAL || segment.weights[bestIndex][4] == WALL_OFF_TRACK)
				{
					float[] normal = new float[]{segment.weights[bestIndex][2],segment.weights[bestIndex][3]};
					// With the normal stored as (dy, -dx), (-ny, nx) equals the edge's unit
					// direction from vertex i to vertex j.
					racer.collisionNormal = new float[]{-normal[1],normal[0]};
		
					// needAdjustment stays false only if every crossed edge was parallel to the
					// move; the position is then left unchanged, but touched is still set.
					if(needAdjustment)
					{
						racer.vecPos[0] = bestPoint[0];
						racer.vecPos[1] = bestPoint[1];
					}
					touched = true;
				}
				else
				{
					if(segment.weights[bestIndex].length > 5)
					{
						touched = this.bounceOffSegment(racer, position, this.walls[(int)segment.weights[bestIndex][5]]);
					}
					else
					{
						if(segment.weights[bestIndex][4] == WALL_FALL)
						{
							racer.zPos = -.01f;
						}
					}
				}
			}
			else if(!racer.isAirborne())
			{
				// A car that is neither grounded nor airborne only follows the link. The recursive
				// result is ignored, so this branch never reports a wall hit.
				if(segment.weights[bestIndex].length > 5)
				{
					this.bounceOffSegment(racer, position, this.walls[(int)segment.weights[bestIndex][5]]);
				}				
			}
		}
		return touched;
	}
}

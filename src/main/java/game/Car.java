package game;

import java.util.Random;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * A car on the track: position, speed, heading, jumps, wall bounces,
 * the AI steering towards checkpoints and the model and camera updates.
 *
 * <p>Used both for the player's car and for the rivals; only the
 * player's car moves the chase camera.
 */

 final class Car {
    // ================================================================
    //  Movement tuning table  [carIndex]
    // ================================================================
    /** Top speed for each car, scaled by 0.1 when applied. */
    static final float[] TOP_SPEEDS = {13f, 15f, 14f, 13f, 14f, 15f, 17f, 21f, 15f, 17f};

    /** Limits of the turn input; the last entry is used. */
    static final float[] ACCEL_RATES = {3.0f, 3.3f, 3.6f};

    /** Grip towards the heading; the last entry is used. */
    static final float[] FRICTIONS = {0.08f, 0.15f, 0.25f};

    // ================================================================
    //  Other per-car parameters
    // ================================================================
    /** Handling table, never filled here. */
    static int[] HANDLING;

    /** Car weight, scaled by 10 into {@link #weight}. */
    static final int[] WEIGHTS = {10, 7, 13, 13, 16, 13, 16, 16, 19, 19};

    /** Turn rate per car, divided by 5 into {@link #turnRate}. */
    static final int[] SCALES = {8, 7, 9, 8, 11, 8, 7, 9, 8, 11};

    /** Minimum driving speed per car, scaled by 0.1 when applied. */
    static final float[] SCALES_SIZE = {3.7f, 3.5f, 3.5f, 3.5f, 3.3f, 5.0f, 3.9f, 3.7f, 3.9f, 3.7f};

    // ================================================================
    //  Car names and unlock state
    // ================================================================
    static final String[] CAR_NAMES =
    {
        "Twister", "Rabbit", "GearX", "Neon", "BigJet",
        "Twister ex", "Rabbit ex", "GearX ex", "Neon ex", "BigJet ex"
    };

    /** Initial state flags per car. */
    static final boolean[] UNLOCKED = {false, false, true, true, true, true, true, true, true, true};

    /** Runtime state flags per car. */
    static boolean[] AVAILABLE = {false, false, true, true, true, true, true, true, true, true};

    static
    {
        // tables that are built and dropped
        int[] handlingTable = {1, 0, 0, 2, 1, 2, 1, 1, 2, 2};
        new Random();
        float[] upTable = {0f, 0f, 1f};
    }

    // ================================================================
    //  Player car selection
    // ================================================================
 	/** Index of the player's car. */
    static int playerCarIndex = 0;

    int currentWaypoint, rank, checkPoint, nearestWaypoint;

    // path start and first path node
    float[] startPos = new float[2];
    float[] targetPos = new float[2];
    float direction;

    // ---- Record-keeping ----
    int currentLap = -1;
    long[] times = null;
    long startupTime = 0l;
    long playtime = 0l;

    // ---- Movement ----
    int racePosition  = 0;
    int overallRank   = 0;  // tournament standing
    int score         = 0;  // tournament points
    boolean finished  = false;
    int finishRace    = 0;
    int m_finishTime  = 0;

    static final float BASE_RADIUS = 10f;
    static final float SMOOTHING = 4f;
    static final float TURN_RATE = 10f;
    static final float MAX_DRIFT = 5f;
    static final float MAX_BRAKE = 10f;

    // 2D kinematics
    float[] vecPos   = new float[2];
    float[] vecSpeed = new float[2];
    float[] vecForce = new float[2];
    float[] vecHeading = new float[2];  // heading direction (cos, sin of angle)
    float[] goalPos  = {0f, 0f};
    float[] collisionNormal = new float[2];  // wall normal set by the track on a hit
    float[] hitDir;

    // ---- Jump ----
    int jumpSeg = -1;               // track segment the car is on
    float vecZ = 0f, zPos = 0f, zOffset = 0f;  // vertical speed, height, model height offset

    // ---- Acceleration, turning ----
    float speedMax;         // top speed
    float speedMin;         // minimum driving speed
    float speedTemp;        // speedMax / FRICTION
    float speedRate;        // thrust added along the heading
    float currentSpeed;
    float accelRange;       // thrust multiplier
    float angle = 0f;
    float angularVel = 0f;
    float steerInput;       // turn input, limited by maxButtonHold
    boolean isMovePad;
    boolean brakeRequested = false;     // brake requested this frame
    boolean throttleRequested = false;  // throttle requested this frame
    boolean isSteering = false;         // turn input given this frame
    float angleDrift = 0f;
    float saveSpeedMax;
    float flipTimer = 0f;
    float saveAngle;
    float turnRate = 10f;
    int weight = 80;
    float maxButtonHold = 5f;
    float alertSpeed = 10f;

    // ================================================================
    //  Scene graph
    // ================================================================
    Node base;    // car root: position and heading
    Node node;    // car body: tilt and wobble

    int id;

    int respawnFrames = 0;    // respawn blink frame counter
    static final int RESPAWN_FRAMES = 0x0f;             // length of the respawn blink
    int ainhCount;
    boolean alive = true;

    final static float FRICTION = 0.08f;
    final static float DRAG = 0.08f;
    float speedAdjust = 0.5f;
	final static float GRIP = 0.5f;
    final static float FALL_LIMIT = -200.0f;      // height below which the car respawns
    final static float GRAVITY = 2f;
    final static float STEER_STEP = 0.1f;

    static float NEAR_DIST = 15f;
    static float MID_DIST = 25f;
    static float FAR_DIST = 40f;
    static float OFF_DIST = 90f;
    static float cameraZoom;
    static float BRAKE_STEP = 0.24f;

    static Random random;

    int updateCount = 0;

    float[] cameraPos = {0f, 0f, 10f};

    static float[] upAxis;

    Car(int id)
    {
        this.id = id;
    	base = Scene3D.racerNodes[this.id];
        node = Scene3D.rootNodes[this.id];
        
       zOffset = Scene3D.trackYOffsets[this.id];
          
        applyStats();
    }

    /**
     * Scale the speed values of a rival car by a difficulty factor.
     * Without the flag the factor comes from racePosition, with it from the game mode.
     */
      public final void setDifficulty(boolean tournament)
    {
        if (id != BallManager.playerBall.id) // only rival cars
        {
            float difficultyFactor = 1.0f;

            if (!tournament)
            {
                // racePosition 0 gives 1.4, 4 gives 1.0 and 5 gives 0.9.
                difficultyFactor = 1.0f + (4 - racePosition) * 0.1f;
            }
            else
            {
                if (GameMenu.mode == 0)
                {
                    // by tournament index
                    if      (GameMenu.tournamentIndex == 0) difficultyFactor = 0.9f;
                    else if (GameMenu.tournamentIndex == 1) difficultyFactor = 0.95f;
                }
                else
                {
                    // by unlocked tracks
                    if      (GameMenu.unlockedTracks[1]) difficultyFactor = 0.9f;
                    else if (GameMenu.unlockedTracks[2]) difficultyFactor = 0.95f;
                }
            }

            // speedTemp keeps its applyStats value, so the thrust formula in update scales with
            // the new speedMax.
            speedMax = TOP_SPEEDS[id] * 0.1f * difficultyFactor;
            accelRange = 1f + SCALES_SIZE[id] * 0.1f * difficultyFactor;
            speedMin = SCALES_SIZE[id] * 0.1f * difficultyFactor;

            maxButtonHold = 4f;
            speedAdjust = 0.1f;
        }
    }

    private void applyStats()
    {
       if (id == playerCarIndex)
        {
        }

        speedMax = TOP_SPEEDS[id] * 0.1f;
        accelRange = 1f + SCALES_SIZE[id] * 0.1f;
        speedMin = SCALES_SIZE[id] * 0.1f;

        // Player and rivals start with 3.6 and 0.25; setDifficulty lowers rivals to 4 and 0.1.
        maxButtonHold = ACCEL_RATES[0x02];
        speedAdjust = FRICTIONS[2];

        // Car 4: turnRate 11 / 5 = 2.2, weight 160.
        turnRate = SCALES[id] / 5f;
        weight = WEIGHTS[id] * 10;

        // speedTemp is the speed at which 8% friction per frame cancels a thrust of speedMax. Car
        // 0: 1.3 / 0.08 = 16.25.
        speedTemp = speedMax / FRICTION;

        // Needs BallManager.stageData and the Track tables for the current track to be loaded.
        reset();
    }

    public final void reset()
    {

        currentWaypoint = 0;
        checkPoint = 0;
        nearestWaypoint = 0;
        rank = 0;

        initPositions();

        times = new long[Track.lapLimit[BallManager.stageData.trackIndex]];
        startupTime = 0l;
        currentLap = -1;
        playtime = 0l;
        finished = false;

        // Every car starts from the first start position of the track.
        angle = Track.startAngles[BallManager.stageData.trackIndex];
        vecHeading[0] = FastTrig.cosDeg(angle);
        vecHeading[1] = FastTrig.sinDeg(angle);
        vecPos[0] = Track.startPositions[BallManager.stageData.trackIndex][0][0];
        vecPos[1] = Track.startPositions[BallManager.stageData.trackIndex][0][1];
        flipTimer = 0f;

        vecSpeed[0] = 0f;
        vecSpeed[1] = 0f;
        speedRate = 0f;

        throttleRequested 	= false;
        isSteering 	= false;
        zPos = 0f;
        vecZ = 0f;
        angularVel = 0f;
        steerInput = 0f;
        collisionNormal = null;
        jumpSeg = BallManager.stageData.findSegment(vecPos);


        alertSpeed = 10f;
        if( GameMenu.mode == 0)
        {
            if(GameMenu.tournamentIndex == 0)
                alertSpeed = 7f;
            else if(GameMenu.tournamentIndex == 1)
                alertSpeed = 8.5f;
        }
        else
        {
            if(GameMenu.unlockedTracks[1])
                alertSpeed = 7f;
            else if(GameMenu.unlockedTracks[2])
                alertSpeed = 8.5f;
        }
    }

    /**
     * Degrees from the +x axis in [-180, 180], with the sign taken from y: (0,-2) gives -90. pos
     * must not be zero length.
     */
    private static float headingOf(float[] pos) {
        float cosine = pos[0] / FastTrig.length2(pos);
        float angle = (float) Math.toDegrees(FastTrig.arccos(cosine));
        if (pos[1] < 0) angle = -angle;
        return angle;
    }

    /**
     * Places the car at startPos facing targetPos, with all motion cleared.
     */
    private void aimAtTarget() {
        float[] pos = {targetPos[0] - startPos[0], targetPos[1] - startPos[1]};
        angle = headingOf(pos);
        vecHeading[0] = FastTrig.cosDeg(angle);
        vecHeading[1] = FastTrig.sinDeg(angle);
        vecPos[0] = startPos[0];
        vecPos[1] = startPos[1];
        flipTimer = 0f;
        vecSpeed[0] = 0f;
        vecSpeed[1] = 0f;
        speedRate = 0f;
        throttleRequested = false;
        isSteering = false;
        zPos = 0f;
        vecZ = 0f;
        angularVel = 0f;
        steerInput = 0f;
        collisionNormal = null;
        jumpSeg = BallManager.stageData.findSegment(vecPos);
    }

    /**
     * Places the car on the line from startPos towards targetPos at the distance of goalPos; if
     * that is past targetPos, only 0.1 along it.
     */
    private void steerTowardGoal() {
        float[] direction = {goalPos[0] - startPos[0], goalPos[1] - startPos[1]};
        float[] desired = {targetPos[0] - startPos[0], targetPos[1] - startPos[1]};
        float desiredLength = FastTrig.length2(desired);
        float distance = FastTrig.length2(direction);
        flipTimer = 0f;
        if (distance > desiredLength) distance = STEER_STEP;
        FastTrig.normalize2(desired);
        desired[0] *= distance;
        desired[1] *= distance;
        vecPos[0] = startPos[0] + desired[0];
        vecPos[1] = startPos[1] + desired[1];
        angle = headingOf(desired);
        vecHeading[0] = FastTrig.cosDeg(angle);
        vecHeading[1] = FastTrig.sinDeg(angle);
        vecSpeed[0] = 0f;
        vecSpeed[1] = 0f;
        zPos = 0f;
        vecZ = 0f;
        speedRate = 0f;
        throttleRequested = false;
        isSteering = false;
        angularVel = 0f;
        steerInput = 0f;
        collisionNormal = null;
        jumpSeg = BallManager.stageData.findSegment(vecPos);
    }

    

    public final void throttle()
    {
        throttleRequested = true;
    }

  

    private void markCrashed()
    {
        speedRate = -2;
     }

    /**
     * Steer one way - raises the turn input up to maxButtonHold.
     */
    public final void steerLeft(float fval)
    {
        isSteering 	 = true;
        steerInput += fval;
        if (steerInput > maxButtonHold) steerInput = maxButtonHold;
    }

    /**
     * Brake; when nearly stopped the car backs up.
     */
    public final void brake()
    {
        brakeRequested = true;
    }

    public final void steerLeftOnce() { steerLeft(1f); }

    /**
     * Steer the other way - lowers the turn input down to -maxButtonHold.
     */
    public final void steerRight(float fval)
    {
        isSteering 	 = true;
        steerInput -= fval;
        if (steerInput < -maxButtonHold) steerInput = -maxButtonHold;
    }

    public final void steerRightOnce() { steerRight(1f); }

    /**
     * AI step: advance the checkpoint and steer towards it.
     */
    public final void advanceCheckpoint()
    {

        if (BallManager.stageData.isNearWaypoint(vecPos, checkPoint))
            checkPoint++;

        // The wrap runs before the index is used, so checkPoint is always a valid waypoint.
        if (checkPoint >= BallManager.stageData.waypointCount) checkPoint = 0;

        int nPrevCP = checkPoint - 1;

        if (nPrevCP < 0) nPrevCP = BallManager.stageData.waypointCount - 1;

        float[] vecPosPI2CP = {0f, 0f};
        vecPosPI2CP[0] = BallManager.stageData.waypoints[checkPoint][0] - vecPos[0];
        vecPosPI2CP[1] = BallManager.stageData.waypoints[checkPoint][1] - vecPos[1];

        float angDiff = 0f;
        float distPI2CP = 0f;

        // the larger the angle to the checkpoint, the harder the turn;
        // far beyond it the thrust is cut
                angDiff = FastTrig.angleBetween2D(vecHeading, vecPosPI2CP);
                // angDiff is signed: under 15 degrees the heading is set directly, 15–25 steers by
                // 0.24, 25–40 steers fully, 40–90 steers without throttle, and 90 or more also
                // sets speedRate to -2.
                if (angDiff < 0f)
                {
                    distPI2CP = -angDiff;

                    if (distPI2CP < NEAR_DIST)
                    {
                        // small angle: turn straight onto the checkpoint
                        angle -= distPI2CP;
                        throttle();
                    }
                    else if (distPI2CP < MID_DIST)
                    {
                        steerRight(BRAKE_STEP);
                        throttle();
                    }
                    else if (distPI2CP < FAR_DIST)
                    {
                        steerRight(1f);
                        throttle();
                    }
                    else if (distPI2CP < OFF_DIST)
                    {
                        steerRight(1f);

                    }
                    else
                    {
                        steerRight(1f);
                        markCrashed();
                    }
                }
                else
                {
                    if (angDiff < NEAR_DIST)
                    {
                        // small angle: turn straight onto the checkpoint
                        angle += angDiff;
                        throttle();
                    }
                    else if (angDiff < MID_DIST)
                    {
                        steerLeft(BRAKE_STEP);
                        throttle();
                    }
                    else if (angDiff < FAR_DIST)
                    {
                        steerLeft(1f);
                        throttle();
                    }
                    else if (angDiff < OFF_DIST)
                    {
                        steerLeft(1f);
                    }
                    else
                    {
                        steerLeft(1f);
                        markCrashed();
                    }
                }

                // detect a corner
        if((BallManager.stageData.waypoints[nPrevCP][3] != -1) && currentSpeed > alertSpeed)
        {
            this.brake();
        }

    }

     

    private void initPositions()
    {

        currentWaypoint = 0;
        startPos = BallManager.stageData.getNodePosition(BallManager.stageData.pathLinkCount - 1);
        targetPos = BallManager.stageData.getNodePosition(currentWaypoint);
    }



   /**
    * Start the respawn sequence: the car blinks and is placed back on the path.
    */
   private void startRespawn() { respawnFrames = RESPAWN_FRAMES; }

   /**
    * Is the respawn sequence running?
    */
   public final boolean isRespawning() { return respawnFrames > 0; }


    public final boolean isGrounded()
    {
        return zPos == 0;
    }

    public final boolean isAirborne()
    {
        return zPos < 0;
    }

    /**
     * update() - called once per frame.
     * Runs the physics: friction, throttle, brake, grip, jumps, wall collision and turning.
     */
    public final void update()
    {
        updateCount++;

        // ===== BOUNDARY CHECK =====
        if (zPos < FALL_LIMIT)
        {
            startRespawn();
        }

        // ===== RESPAWN ANIMATION =====
        if (respawnFrames > 0)
        {
            // The post-decrement compares the old value, so the car is put back on the path only
            // on the first blink frame; the count then runs 14 down to 0.
            if (respawnFrames-- == RESPAWN_FRAMES)
            {
                steerTowardGoal();
            }
            updateModel();
            // After the decrement, even counts show the car, so the blink ends on 0 with the car
            // visible.
            base.setRenderingEnable(respawnFrames % 2 == 0);
            if (respawnFrames < 0) respawnFrames = 0;
            // Physics is skipped for the whole blink, so the car neither moves nor turns until the
            // count reaches 0.
            return;
        }

        // ===== NORMAL PHYSICS =====

        // --- FRICTION ---
        if (isGrounded())
        {
        }

        vecSpeed[0] -= vecSpeed[0] * FRICTION;
        vecSpeed[1] -= vecSpeed[1] * FRICTION;

        // -- THROTTLE & BRAKE --

        if (brakeRequested)
        {
            // currentSpeed is the previous frame's value, computed after the wall check.
            if (currentSpeed > 1)
            {
                // slow down and start the drift wobble
                vecSpeed[0] -= vecSpeed[0] * 0.1f;
                vecSpeed[1] -= vecSpeed[1] * 0.1f;
                angleDrift = MAX_BRAKE;
            }
            else
            {
                // nearly stopped: move backward
                vecSpeed[0] = vecHeading[0] * -0.5f;
                vecSpeed[1] = vecHeading[1] * -0.5f;
            }

        }
        else if (throttleRequested)
        {
            // thrust grows with the current speed, kept between speedMin and speedMax
            speedRate = speedMax * accelRange * currentSpeed / speedTemp;
            if (speedRate < speedMin) speedRate = speedMin;
            if (speedRate >= speedMax) speedRate = speedMax;

            vecSpeed[0] += vecHeading[0] * speedRate;
            vecSpeed[1] += vecHeading[1] * speedRate;

        }

        // Requests last one frame; callers must send throttle or brake every frame they want it.
        brakeRequested = false;
        throttleRequested = false;


        // --- DRIFT ANGLE DECAY ---
        if (angleDrift > 0)
        {
            // Brake sets 10, so the drift tilt runs from 9 down to 0 over the following frames.
            if (angleDrift-- <= 0) angleDrift = 0;
        }

        // --- GRIP: pull the speed towards the heading ---

        float fDot = FastTrig.dot2(vecSpeed, vecHeading);
      // Blends the speed with its part along the heading. With speedAdjust 0.25, a purely sideways
      // slide (fDot 0) loses 25% per frame, and speed along the heading is kept.
      vecSpeed[0] = vecSpeed[0] * (1f - speedAdjust) +
                   vecHeading[0]*fDot*speedAdjust;
      vecSpeed[1] = vecSpeed[1] * (1f - speedAdjust) +
                   vecHeading[1]*fDot*speedAdjust;

        // --- APPLY VECTOR FORCE ---
        vecSpeed[0] += vecForce[0];
        vecSpeed[1] += vecForce[1];

        // --- COMPUTE NEW POSITION ---
        float[] nextPos = new float[2];
        nextPos[0] = vecPos[0] + vecSpeed[0];
        nextPos[1] = vecPos[1] + vecSpeed[1];

        // ===== VERTICAL PHYSICS =====

        if (isGrounded())
        {
            zPos = 0;
            vecZ = 0;
        }
        else
        {
            // === AIRBORNE STATE ===
            vecZ -= GRAVITY;

            float oldZPos = zPos;

            zPos += vecZ;

            if ((oldZPos > 0) && (zPos <= 0))// falling through the ground level
            {
                int segment = BallManager.stageData.findSegment(nextPos);
                if (segment != -1)
                {
                    // landed on the track
                    vecZ = 0;
                    zPos = 0;

					jumpSeg = segment;

                    // Landing sets 4 and the decay below runs in the same frame, so updateModel
                    // sees 3, 2, 1: three frames of ±10 degree wobble.
                    flipTimer = 4.0f;
                }
                else
                {
                    // off the track: keep falling
                    if (zPos == 0) zPos = -0.01f;
                }
            }
        }

        // ===== FLIP/BUMP TIMER =====
        if (flipTimer > 0)
        {
            if (flipTimer-- <= 0) flipTimer = 0;
        }

        // ===== WALL COLLISION CHECK =====
        int rc = BallManager.stageData.resolveMove(this, nextPos);

          if(rc == Track.RESULT_HIT_WALL)
        {
            // reflect the speed on the wall normal, halve it and push it away a bit
            float wallDot = FastTrig.dot2(vecSpeed, collisionNormal);
            
            for(int index = 0; index < 0x02; index++)
            {
                // The part along the normal keeps its sign, the part across it flips, then all is
                // halved. v=(4,2), n=(1,0): (4,-2), then (2,-1), then (2.2,-1.2) after the push.
                vecSpeed[index] = 0.5f * (2 *wallDot*collisionNormal[index] - vecSpeed[index]);
                
                if(vecSpeed[index] < 0)
                {
                    vecSpeed[index] -= 0.2f;
                }
                else
                {
                    vecSpeed[index] += 0.2f;
                }
            }
        }

        // drop tiny speed values
        for(int index = 0; index < 2; index++)
        {
            if(vecSpeed[index] != 0 && Math.abs( vecSpeed[index]) < 0.0001f)
                vecSpeed[index] = 0f;
        }

        // calculate speed
        currentSpeed = FastTrig.length2(vecSpeed);

        // The move uses the speed after the wall bounce; nextPos only feeds the track queries.
        vecPos[0] += vecSpeed[0];
        vecPos[1] += vecSpeed[1];

        // ===== TURNING =====
        // angular velocity follows the turn input
        angularVel += steerInput - angularVel * (1f / maxButtonHold);

        angle += angularVel;

        // Keeps angle inside (-360, 360) as long as one frame turns less than 360 degrees.
        if(angle > 360f) angle -= 360f;
        if(angle < -360f) angle += 360f;

         vecHeading[0] = FastTrig.cosDeg(angle);
        vecHeading[1] = FastTrig.sinDeg(angle);

        // ===== VISUAL UPDATE =====
        updateModel();

        // ===== TURN INPUT DECAY =====
        if( !isSteering)
        {
            	// Without input the turn input drops to 20% each frame, and it is cleared below
            	// 0.0001.
            	steerInput *= 0.2f;
        }
        isSteering = false;
        if (steerInput != 0 && Math.abs( steerInput) < 0.0001f)
        {
            steerInput = 0f;
        }

        // --- RESET VECTOR FORCE ---
        vecForce[0] = vecForce[1] = 0;
    }

    
    /**
     * Jump - launch the car upward with its current speed, at most 10.
     */
    public final void jump()
    {
        vecZ 	= currentSpeed;
          if( vecZ > 10f )
            vecZ = 10f;
        // zPos must start above 0: with zPos at 0 the car counts as grounded and the vertical step
        // would clear vecZ. At the cap of 10 the height runs 18, 24, 28, 30, 30, 28 … 10, 0, so
        // the car lands on the tenth frame.
        zPos 	= vecZ;
    }

    public final void resetCamera()
    {
        // Starts 300 behind and 200 above the car; updateCamera then pulls it in.
        cameraPos[0] = vecPos[0] - CAM_DISTANCE*vecHeading[0] ;
        cameraPos[1] =  vecPos[1] - CAM_DISTANCE*vecHeading[1] ;
        cameraPos[2] =  zPos + CAM_ZOOM ;
    }

    
    public final int getTurnSide()
    {

    // Previous node with wrap: count 10 and node 0 give 9.
    int mod = (nearestWaypoint + BallManager.stageData.pathLinkCount - 1) % BallManager.stageData.pathLinkCount;
                    float rG[] =  BallManager.stageData.getNodePosition(nearestWaypoint);
                    float rM[] =  BallManager.stageData.getNodePosition(mod);

    float vecField[] = {rG[0] - rM[0], rG[1] - rM[1]};
    float vecEnemyToField1[] = {rG[0] - vecPos[0], rG[1] - vecPos[1]};
    float distTemp5 = 0;
    float angleToNode;

    // past the current node: measure against the previous one
    if( FastTrig.dot2( vecEnemyToField1, vecEnemyToField1 ) > FastTrig.dot2( vecField, vecField ) )
    {
        float vecEnemyToField2[] = {rM[0] - vecPos[0], rM[1] - vecPos[1]};
        angleToNode = FastTrig.angleBetween2D( vecHeading, vecEnemyToField2 );

    }
    else
    {
        float vecEnemyToField3[] = {rG[0] - vecPos[0], rG[1] - vecPos[1]};
        angleToNode = FastTrig.angleBetween2D( vecHeading, vecEnemyToField3 );
    }

    distTemp5 =  Math.abs(angleToNode);
    // Under 110 degrees gives 0, 110–140 gives 1 or 2 by the sign, and 140 or more gives 3.
    if( distTemp5 < 110 )
    {
        return 0;
    }
    else if( distTemp5 < 140){
        if( angleToNode > 0){
            return 1;
        }else{
            return 2;
        }
    }
    else{
        return 3;
    }
}

    // track the nearest path node, forward or backward
    public final void advanceSegment()
    {
        int pos = BallManager.stageData.pathLinkCount;
        if (BallManager.stageData.isNearPathPoint(vecPos, nearestWaypoint))
        {
            nearestWaypoint = (nearestWaypoint + 1) % pos;
        }
        else if (BallManager.stageData.isNearPathPoint(vecPos, (nearestWaypoint + pos - 2) % pos))
        {
            nearestWaypoint = (nearestWaypoint + pos - 1) % pos;
        }
    }  

    /** Place the node at the eye point, looking at the center point. */
    private static void placeNode(Node node, float eyeX, float eyeY, float eyeZ,
                                  float centerX, float centerY, float centerZ,
                                  float upX, float upY, float upZ)
    {
        // Forward direction: center - eye
        float[] fwd = new float[3];
        fwd[0] = centerX - eyeX; fwd[1] = centerY - eyeY; fwd[2] = centerZ - eyeZ;
        FastTrig.normalize3(fwd);

        // Right axis: fwd × up
        float[] right = new float[3];
        float[] trueUp = new float[3];
        // up must not be parallel to the view direction, otherwise right is zero.
        FastTrig.cross(fwd[0], fwd[1], fwd[2], upX, upY, upZ, right);

        // True up: right × fwd
        FastTrig.cross(right[0], right[1], right[2], fwd[0], fwd[1], fwd[2], trueUp);

        // 4x4 rotation with right, up and -forward as columns
        float[] mat = new float[16];
        // Transform.set reads row-major, so indices 0, 4, 8 form the first column.
        mat[0] = right[0];  mat[4] = right[1];  mat[8] = right[2];  mat[12] = 0;
        mat[1] = trueUp[0]; mat[5] = trueUp[1]; mat[9] = trueUp[2]; mat[13] = 0;
        mat[2] = -fwd[0];   mat[6] = -fwd[1];   mat[10] = -fwd[2]; mat[14] = 0;
        mat[3] = 0;         mat[7] = 0;         mat[11] = 0;         mat[15] = 1;

        // M3G composes translation, orientation, scale and the matrix, so the orientation is reset
        // to keep the rotation only in the matrix.
        node.setOrientation(0, 0, 0, 1);
        Transform t = new Transform();
        t.set(mat);
        node.setTransform(t);
        node.setTranslation(eyeX, eyeY, eyeZ);
    }

    private void updateModel()
    {
        // Failures in the model and camera update are logged, not passed to the caller.
        try
        {
        // preRotate accumulates, so both orientations are reset each frame before the tilt, wobble
        // and heading are applied again.
        base.setOrientation(0, 0, 0, 1.0f);
        node.setOrientation(0,0,0, 1.0f);
        float tiltAngle = 20f;
        // Full turn input gives a 20 degree roll.
        float tiltRatio = steerInput / maxButtonHold;
        node.preRotate(tiltAngle * tiltRatio, -1f, 0f, 1f);

        if( isGrounded() )
        {
         // wobble after landing, else the brake drift
         if( flipTimer > 0 ){
                    if( flipTimer % 2 == 0)
                    node.preRotate(10, 1,0,0 );
                    else
                    node.preRotate(-10, 1,0,0 );
            }
            else{

                node.preRotate(angleDrift,0,1,0 );
            }
        }
        else
        {
            if (zPos > 0)
            {
                node.preRotate(-zPos, 0f, 1f, 0f);
            }
        }

        base.setTranslation(vecPos[0], vecPos[1], zOffset + zPos );
        base.preRotate(angle, 0, 0, 1.0f);//turning

              if (id != playerCarIndex)
            return;

        if (finished) {
            updateCamera(1);
        } else {

            if (GameMenu.state != 10) {
                updateCamera(0);
                return;
            }

            updateCamera(2);
        }
     
        }
        catch (Exception ex)
        {
           ScreenManager.logDebug(3,"update exp: "+ex);
        }

        catch (Error err)
        {
            ScreenManager.logDebug(3,"update err: "+err);
        }
    }


    private static final float CAM_DISTANCE = 300;

    private static final float CAM_ZOOM = 200;

   private void updateCamera(int navChoose)
    {
        // camera target
        float[] cameraTarget = {0,0,0};
        float lerp;

        if ( navChoose == 0)/*MOVING*/
        {
            // follow, keeping the camera close to the target
            float speedSmooth = 0.6f;
            float maxDistance = 5.0f;

                cameraTarget[0] = vecPos[0] - 10f * vecHeading[0];
                cameraTarget[1] = vecPos[1] - 10f * vecHeading[1];
                cameraTarget[2] = zPos + 10f;

            float[] diff0 = {
                       cameraTarget[0] - cameraPos[0],
                       cameraTarget[1] - cameraPos[1],
                       cameraTarget[2] - cameraPos[2]};

               for(int index = 0; index < 3; index++)
               {
                  if(diff0[index] != 0 && Math.abs( diff0[index]) < 0.0001f)
                    diff0[index] = 0f;
               }

            float dist = (float)Math.sqrt( FastTrig.dot3(diff0, diff0));

            if(dist > maxDistance)
            {
                for(int index = 0; index < 3; index++)
                {
                    // When farther than maxDistance, the camera jumps to 2 units (5 * 0.4) short
                    // of the target on the same line; otherwise it closes 60% of the gap. dist is
                    // above 5 here, so there is no division by zero.
                    cameraPos[index] = cameraTarget[index] - diff0[index] * (maxDistance * (1f - speedSmooth)) / dist;
                }
            }
            else
            {
                for(int index = 0; index < 3; index++)
                {
                    cameraPos[index] += diff0[index]*speedSmooth;
                }
            }

            placeNode(Scene3D.camera,
                cameraPos[0], cameraPos[1], cameraPos[2],
                vecPos[0], vecPos[1], zPos + 6f, 0, 0, 1);
        }
        else if (navChoose == 1)/*SIDE VIEW*/
        {
            cameraTarget[0] = vecPos[0] + 20f;
            cameraTarget[1] = vecPos[1] + 20f;
            cameraTarget[2] = zPos + 15f;

            float[] diff0 = {
                       cameraTarget[0] - cameraPos[0],
                       cameraTarget[1] - cameraPos[1],
                       cameraTarget[2] - cameraPos[2]};

               for(int index = 0; index < 3; index++)
               {
                  if(diff0[index] != 0 && Math.abs( diff0[index]) < 0.0001f)
                    diff0[index] = 0f;
               }

            lerp = 0.3f;
            for(int index = 0; index < 3; index++)
            {
                cameraPos[index] += diff0[index]*lerp;
            }

            placeNode(Scene3D.camera,
                cameraPos[0], cameraPos[1], cameraPos[2],
                vecPos[0], vecPos[1], zPos + 4f, 0, 0, 1);
        }
        else/*SLOW FOLLOW*/
        {
            lerp = 0.1f;
            cameraTarget[0] = vecPos[0] - 10f * vecHeading[0];
            cameraTarget[1] = vecPos[1] - 10f * vecHeading[1];
            cameraTarget[2] = zPos + 10f;

            float[] diff0 = {
                       cameraTarget[0] - cameraPos[0],
                       cameraTarget[1] - cameraPos[1],
                       cameraTarget[2] - cameraPos[2]};

               for(int index = 0; index < 3; index++)
               {
                  if(diff0[index] != 0 && Math.abs( diff0[index]) < 0.0001f)
                    diff0[index] = 0f;
               }

            for(int index = 0; index < 3; index++)
            {
                cameraPos[index] += diff0[index]*lerp;
            }

            placeNode(Scene3D.camera,
                cameraPos[0], cameraPos[1], cameraPos[2],
                vecPos[0], vecPos[1], zPos + 6f, 0, 0, 1);
        }
    }

}

/*
 * Holds the cars of one race as static state and drives them every frame. loadStage builds the
 * roster, places each car on the start grid and creates the Track, and it must run before any
 * other method here, since they all read balls and stageData. Each frame, update resolves
 * collisions between pairs of cars and advances every car. In phase 0 it then re-ranks race
 * positions, stamps elapsed time and checks for finishers; in any other phase it calls updateBalls
 * instead. applyEffects turns the input counters into steering, braking and throttle on the
 * player's car.
 */
package game;

import java.util.Random;

final class BallManager {
   static final int BALL_COUNT = 20;
   static final int SLOT_LIMIT = 2;
   /**
    * Set to balls[0] by loadStage modes 0 and 1, while mode 2 keeps the previous car; it is
    * compared by id to single out the player in scoring, records and the movement choice.
    */
   static Car playerBall;
   static Car[] balls = null;
   static int tickCount;
   static int pendingCount;
   static Track stageData;

   /**
    * Mode 0 starts a fresh race with a new roster and a random grid. Mode 1 builds a fixed
    * five-car field on track 0 with every car already finished. Any other mode keeps the existing
    * roster, resets each car and sets the grid from the last standings.
    */
   public static void loadStage(int mode) {
      int[] pool;
      if (mode == 0) {
         stageData = new Track(GameMenu.trackId);
         if (GameMenu.mode == 2) {
            // In GameMenu mode 2 the player races alone, so no opponents are drawn.
            balls = new Car[1];
            balls[0] = new Car(Car.playerCarIndex);
            playerBall = balls[0];
         } else {
            balls = new Car[5];
            balls[0] = new Car(Car.playerCarIndex);
            playerBall = balls[0];
            if (GameMenu.mode == 1) {
               // Opponents come from a shuffled list of all ten car indices, and the player's own
               // index is passed over so no car appears twice.
               pool = new int[10];

               for(int i = 0; i < 10; ++i) {
                  pool[i] = i;
               }

               FastTrig.shuffle(pool);
               int idx = 0;

               // fill the remaining slots, skipping the player's own car
               for(int slot = 1; slot < balls.length; ++idx) {
                  // Decrementing slot cancels the ++slot below, so the slot stays open while idx
                  // still moves on. With pool {3, 7, 1, ...} and player 7, slot 1 gets car 3,
                  // index 7 is passed over, and slot 2 gets car 1.
                  if (pool[idx] == Car.playerCarIndex) {
                     --slot;
                  } else {
                     balls[slot] = new Car(pool[idx]);
                  }

                  ++slot;
               }
            } else {
               // Tournament fields draw from two tiers of five cars. Four opponents come from five
               // candidates and at most one is passed over, so idx stays within 0 to 4.
               int[] poolA = new int[]{0, 1, 2, 3, 4};
               int[] poolB = new int[]{5, 6, 7, 8, 9};
               FastTrig.shuffle(poolA);
               FastTrig.shuffle(poolB);
               int idx;
               if (GameMenu.tournamentIndex == 0) {
                  idx = 0;

                  for(int i = 1; i < balls.length; ++idx) {
                     if (poolA[idx] == Car.playerCarIndex) {
                        --i;
                     } else {
                        balls[i] = new Car(poolA[idx]);
                     }

                     ++i;
                  }
               } else if (GameMenu.tournamentIndex == 1) {
                  // Slots 1 and 2 come from the first tier and slots 3 and 4 from the second, with
                  // one idx shared by both pools. With no skip, the second tier is read at
                  // poolB[2] and poolB[3].
                  idx = 0;

                  for(int i = 1; i < balls.length; ++idx) {
                     if (i < 3) {
                        if (poolA[idx] == Car.playerCarIndex) {
                           --i;
                        } else {
                           balls[i] = new Car(poolA[idx]);
                        }
                     } else if (poolB[idx] == Car.playerCarIndex) {
                        --i;
                     } else {
                        balls[i] = new Car(poolB[idx]);
                     }

                     ++i;
                  }
               } else {
                  idx = 0;

                  for(int i = 1; i < balls.length; ++idx) {
                     if (poolB[idx] == Car.playerCarIndex) {
                        --i;
                     } else {
                        balls[i] = new Car(poolB[idx]);
                     }

                     ++i;
                  }
               }
            }
         }

         // Gives each car a grid position and moves it to that start point before the first
         // update.
         shuffleSlots();

         for(int i = 0; i < balls.length; ++i) {
            balls[i].setDifficulty(false);
         }

         for(int i = 0; i < balls.length; ++i) {
            balls[i].update();
         }
      } else if (mode == 1) {
         stageData = new Track(0);
         Car.playerCarIndex = 0;
         balls = new Car[5];

         for(int i = 0; i < 5; ++i) {
            balls[i] = new Car(i);
            // Marking every car finished makes markFinished, recordStartTime and reorderSlots pass
            // over them.
            balls[i].finished = true;
         }

         playerBall = balls[0];
         shuffleSlots();
      } else {
         stageData = new Track(GameMenu.trackId);

         for(int i = 0; i < balls.length; ++i) {
            balls[i].reset();
            // overallRank from the previous standings becomes the grid slot, so the standings
            // leader starts at slot 0.
            balls[i].racePosition = balls[i].overallRank;
            balls[i].vecPos[0] = Track.startPositions[stageData.trackIndex][balls[i].racePosition][0];
            balls[i].vecPos[1] = Track.startPositions[stageData.trackIndex][balls[i].racePosition][1];
            balls[i].setDifficulty(false);
         }
      }

      // Requests a collection once the previous Track and roster are no longer referenced.
      System.gc();
   }

   /**
    * While GameMenu.state is 1, the player's car advances with advanceSegment and every other car
    * with advanceCheckpoint. In any other state, all cars use advanceCheckpoint.
    */
   public static void updateBalls() {
      for(int i = 0; i < balls.length; ++i) {
         if (GameMenu.state == 1 && balls[i].id == playerBall.id) {
            balls[i].advanceSegment();
         } else {
            balls[i].advanceCheckpoint();
         }
      }

   }

   public static void update(int phase) {
      for(int i = 0; i < balls.length; ++i) {
         // Starting the inner loop at i checks each unordered pair once, and the i != other test
         // drops the self pair. A car that is respawning takes part in no collision.
         for(int other = i; other < balls.length; ++other) {
            if (i != other && !balls[i].isRespawning() && !balls[other].isRespawning()) {
               resolveCollision(balls[i], balls[other]);
            }
         }
      }

      for(int i = 0; i < balls.length; ++i) {
         balls[i].update();
      }

      // Cycles the texture index through 0, 1 and 2 as slowCnt advances.
      Scene3D.setTexture2(MainCanvas.slowCnt % 3);
      if (phase == 0) {
         reorderSlots();
         recordStartTime();
         markFinished();
      } else {
         updateBalls();
      }

   }

   /**
    * Every car that has reached its track's lap limit is marked finished, and its last lap time
    * and total time are stored. When the finisher is the player, points are awarded in GameMenu
    * mode 0, GameMenu moves to state 6 and the method returns, so cars later in the array are
    * checked on a later call.
    */
   private static void markFinished() {
      for(int carId = 0; carId < balls.length; ++carId) {
         if (!balls[carId].finished && balls[carId].currentLap >= Track.lapLimit[stageData.trackIndex]) {
            balls[carId].finished = true;
            int finalLap;
            // finalLap indexes the last lap in times. That lap's time is the total playtime minus
            // all earlier laps: playtime 95000 with earlier laps of 30000 and 32000 leaves 33000.
            // With a single lap, the whole playtime is that lap.
            if ((finalLap = Track.lapLimit[stageData.trackIndex] - 1) >= 0) {
               if (finalLap > 0) {
                  balls[carId].times[finalLap] = balls[carId].playtime;

                  for(int lap = 0; lap < finalLap; ++lap) {
                     balls[carId].times[finalLap] -= balls[carId].times[lap];
                  }
               } else {
                  balls[carId].times[finalLap] = balls[carId].playtime;
               }

               // startupTime keeps the total race time.
               balls[carId].startupTime = balls[carId].playtime;
               if (balls[carId].id == playerBall.id) {
                  // Zero means no record is set yet, so the player's first finish sets both
                  // records. bestTimes receives the last lap's time and bestLapTimes receives the
                  // whole race time, as assigned here.
                  if (Track.bestTimes[stageData.trackIndex] == 0L || balls[carId].times[finalLap] < Track.bestTimes[stageData.trackIndex]) {
                     Track.bestTimes[stageData.trackIndex] = balls[carId].times[finalLap];
                  }

                  if (Track.bestLapTimes[stageData.trackIndex] == 0L || balls[carId].startupTime < Track.bestLapTimes[stageData.trackIndex]) {
                     Track.bestLapTimes[stageData.trackIndex] = balls[carId].startupTime;
                  }
               }
            }

            if (balls[carId].id == playerBall.id) {
               if (GameMenu.mode == 0) {
                  // Points by race position: 8 for first, then 4, 2, 1 and 0. racePosition must be
                  // 0 to 4 to index this table, as with the five cars of this mode.
                  int[] pointsTable = new int[]{8, 4, 2, 1, 0};

                  for(int i = 0; i < balls.length; ++i) {
                     balls[i].score += pointsTable[balls[i].racePosition];
                  }

                  int[] totals = new int[5];

                  for(int i = 0; i < 5; ++i) {
                     // Ranks restart from array order and totals copies each score before the
                     // sort.
                     balls[i].overallRank = i;
                     totals[i] = balls[i].score;
                  }

                  // order the standings by total points; on a tie the player ranks ahead
                  boolean swapped = true;
                  while(swapped) {
                  swapped = false;
                  for(int i = 0; i < balls.length; ++i) {
                     for(int other = 0; other < balls.length; ++other) {
                        if (other != i) {
                           int swap;
                           // Ranks swap whenever a higher total sits at a worse rank or a lower
                           // total at a better one. On equal totals the player is lifted above the
                           // other car. Passes repeat until one makes no swap: with totals 10 and
                           // 12 at ranks 0 and 1, the car on 12 takes rank 0.
                           if (!(totals[i] > totals[other] && balls[i].overallRank > balls[other].overallRank) && !(totals[i] < totals[other] && balls[i].overallRank < balls[other].overallRank)) {
                              if (totals[i] == totals[other] && balls[i].id == playerBall.id && balls[i].overallRank > balls[other].overallRank) {
                                 swap = balls[i].overallRank;
                                 balls[i].overallRank = balls[other].overallRank;
                                 balls[other].overallRank = swap;
                                 swapped = true;
                              }
                           } else {
                              swap = balls[i].overallRank;
                              balls[i].overallRank = balls[other].overallRank;
                              balls[other].overallRank = swap;
                              swapped = true;
                           }
                        }
                     }
                  }
                  }
               }

               ((GameMenu)ScreenManager.screens[2]).setState(6);
               return;
            }
         }
      }

   }

   /**
    * While GameMenu.state is 1, each unfinished car's playtime becomes the milliseconds since
    * GameMenu.elapsedTime. A finished car keeps the playtime it had on the frame it crossed the
    * line, and markFinished reads that value.
    */
   private static void recordStartTime() {
      long now = System.currentTimeMillis();

      for(int i = 0; i < balls.length; ++i) {
         if (GameMenu.state == 1 && !balls[i].finished) {
            balls[i].playtime = now - GameMenu.elapsedTime;
         }
      }

   }

   /**
    * Positions start equal to the array index, and then the first and last cars trade, so balls[0]
    * starts at the back. Each later pair (i, other) with i of at least 1 then trades positions on
    * a coin flip. With five cars the player starts at slot 4 and the others fill slots 0 to 3 in a
    * random order.
    */
   private static void shuffleSlots() {
      Random random = new Random();

      for(int idx = 0; idx < balls.length; ++idx) {
         balls[idx].racePosition = idx;
      }

      if (balls.length > 1) {
         balls[balls.length - 1].racePosition = balls[0].racePosition;
         balls[0].racePosition = balls.length - 1;

         for(int i = 1; i < balls.length; ++i) {
            for(int other = i; other < balls.length; ++other) {
               if (other != i && random.nextInt(2) == 0) {
                  int swap = balls[i].racePosition;
                  balls[i].racePosition = balls[other].racePosition;
                  balls[other].racePosition = swap;
               }
            }
         }
      }

      for(int i = 0; i < balls.length; ++i) {
         balls[i].vecPos[0] = Track.startPositions[stageData.trackIndex][balls[i].racePosition][0];
         balls[i].vecPos[1] = Track.startPositions[stageData.trackIndex][balls[i].racePosition][1];
      }

   }

   /**
    * Makes a single pass of pairwise swaps over unfinished cars; finished cars keep their
    * positions. A larger rank puts a car ahead. On equal rank, the car with the smaller distances
    * value goes ahead, where that value is dot2 of its offset to targetPos with itself. For
    * example, a car on rank 3 at position 2 trades with a car on rank 2 at position 1.
    */
   private static void reorderSlots() {
      float[] distances = new float[balls.length];

      for(int i = 0; i < balls.length; ++i) {
         float[] toTarget;
         distances[i] = FastTrig.dot2(toTarget = new float[]{balls[i].targetPos[0] - balls[i].vecPos[0], balls[i].targetPos[1] - balls[i].vecPos[1]}, toTarget);
      }

      for(int i = 0; i < balls.length; ++i) {
         if (!balls[i].finished) {
            for(int other = 0; other < balls.length; ++other) {
               if (i != other && !balls[other].finished) {
                  int swap;
                  if (balls[i].rank < balls[other].rank && balls[i].racePosition < balls[other].racePosition || balls[i].rank > balls[other].rank && balls[i].racePosition > balls[other].racePosition) {
                     swap = balls[i].racePosition;
                     balls[i].racePosition = balls[other].racePosition;
                     balls[other].racePosition = swap;
                  } else if (balls[i].rank == balls[other].rank) {
                     if (distances[i] > distances[other] && balls[i].racePosition < balls[other].racePosition || distances[i] < distances[other] && balls[i].racePosition > balls[other].racePosition) {
                        swap = balls[i].racePosition;
                        balls[i].racePosition = balls[other].racePosition;
                        balls[other].racePosition = swap;
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * input[2] and input[3] are held counts for left and right, and left wins when both are
    * positive. A count above 2 calls the Once variants, while a count of 1 or 2 steers by 0.5. The
    * car brakes while input[1] is positive and throttles on every other frame.
    */
   public static void applyEffects(int[] input) {
      if (input[2] > 0) {
         if (input[2] > 2) {
            playerBall.steerLeftOnce();
         } else {
            playerBall.steerLeft(0.5F);
         }
      } else if (input[3] > 0) {
         if (input[3] > 2) {
            playerBall.steerRightOnce();
         } else {
            playerBall.steerRight(0.5F);
         }
      }

      if (input[1] > 0) {
         playerBall.brake();
      } else {
         if (input[0] > 0) {
            ;
         }

         playerBall.throttle();
      }
   }

   /**
    * Treats cars as circles in the ground plane, and a pair more than 10 units apart in z never
    * collides. The x and y offsets and then the exact distance are compared with the sum of radii.
    * Only first is pushed, by half the overlap along the normal. Each axis then gets new speeds
    * from momentum and energy, applied as forces, and both cars get a steering kick.
    */
   private static void resolveCollision(Car first, Car second) {
      if (!(Math.abs(first.zPos - second.zPos) > 10.0F)) {
         float dx = first.vecPos[0] - second.vecPos[0];
         if (!(dx > first.BASE_RADIUS + second.BASE_RADIUS)) {
            float dy = first.vecPos[1] - second.vecPos[1];
            if (!(dy > first.BASE_RADIUS + second.BASE_RADIUS)) {
               float[] delta;
               if (!((float)Math.sqrt((delta = new float[]{dx, dy})[0] * delta[0] + delta[1] * delta[1]) > first.BASE_RADIUS + second.BASE_RADIUS)) {
                  float overlap = first.BASE_RADIUS + second.BASE_RADIUS - (float)Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1]);
                  // Coincident centres give no normal, so first is shifted diagonally by half the
                  // overlap on each axis and no impulse or kick is applied.
                  if ((float)Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1]) == 0.0F) {
                     first.vecPos[0] += overlap / 2.0F;
                     first.vecPos[1] += overlap / 2.0F;
                  } else {
                     float[] normal;
                     normal = new float[]{delta[0] / (float)Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1]), delta[1] / (float)Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1])};
                     first.vecPos[0] += normal[0] * overlap / 2.0F;
                     first.vecPos[1] += normal[1] * overlap / 2.0F;
                     float[] newVelocityA = new float[]{0.0F, 0.0F};
                     float[] newVelocityB = new float[]{0.0F, 0.0F};

                     // per axis, solve the momentum/energy quadratic for the velocities after impact
                     for(int axis = 0; axis < 2; ++axis) {
                        float momentum;
                        float coefA;
                        float coefB;
                        float disc;
                        // The unknown is second's new speed vB, and first's follows from momentum
                        // P. Substituting into twice the kinetic energy gives coefA·vB² + coefB·vB
                        // + c = 0, with coefA = m2(m1+m2)/m1, coefB = −2·P·m2/m1 and c = P²/m1 −
                        // (m1v1² + m2v2²). coefA first holds coefB's value for the square, then
                        // Java's left-to-right order reassigns it. A negative discriminant keeps
                        // both speeds.
                        if (((disc = (coefB = coefA = -2.0F * (momentum = first.weight * first.vecSpeed[axis] + second.weight * second.vecSpeed[axis]) * second.weight / first.weight) * coefA - 4.0F * (coefA = (float)((second.weight + first.weight) * second.weight) / first.weight) * (momentum * momentum / first.weight - (first.weight * first.vecSpeed[axis] * first.vecSpeed[axis] + second.weight * second.vecSpeed[axis] * second.vecSpeed[axis]))) < 0.0F)) {
                           newVelocityA[axis] = first.vecSpeed[axis];
                           newVelocityB[axis] = second.vecSpeed[axis];
                        } else {
                           float root = (-coefB + (float)Math.sqrt(disc)) / 2.0F / coefA;
                           float otherRoot = (-coefB - (float)Math.sqrt(disc)) / 2.0F / coefA;
                           // One root is second's old speed, which is the no-impact case. A root
                           // within 0.01 of it, found by scaling by 100 and truncating, is
                           // rejected for the other. For weights 1 and 1 with v1 = 2 and v2 = 0,
                           // the roots are 2 and 0, so vB = 2 and vA = 0 and the speeds swap.
                           if ((int)((root - second.vecSpeed[axis]) * 100.0F) == 0) {
                              newVelocityB[axis] = otherRoot;
                           } else {
                              newVelocityB[axis] = root;
                           }

                           newVelocityA[axis] = (momentum - second.weight * newVelocityB[axis]) / first.weight;
                        }
                     }

                     float bounce = 1.05F;
                     float spinForce = 200.0F;

                     for(int axis = 0; axis < 2; ++axis) {
                        // The force is the new speed times 1.05 minus the old speed, so the
                        // rebound is 5% stronger than the elastic result.
                        first.vecForce[axis] = newVelocityA[axis] * bounce - first.vecSpeed[axis];
                        second.vecForce[axis] = newVelocityB[axis] * bounce - second.vecSpeed[axis];
                     }

                     // Each side vector is the heading turned 90 degrees. The kick is 200 divided
                     // by weight, and its sign depends only on which side of the heading delta
                     // falls, because both outer branches choose alike. For the same side, first
                     // and second receive opposite signs.
                     float[] sideA = new float[]{-first.vecHeading[1], first.vecHeading[0]};
                     float[] sideB = new float[]{-second.vecHeading[1], second.vecHeading[0]};
                     float spinB = spinForce / second.weight;
                     if (second.vecHeading[0] * delta[0] + second.vecHeading[1] * delta[1] < 0.0F) {
                        if (sideB[0] * delta[0] + sideB[1] * delta[1] < 0.0F) {
                           second.steerInput += spinB;
                        } else {
                           second.steerInput -= spinB;
                        }
                     } else if (sideB[0] * delta[0] + sideB[1] * delta[1] < 0.0F) {
                        second.steerInput += spinB;
                     } else {
                        second.steerInput -= spinB;
                     }

                     float spinA = spinForce / first.weight;
                     if (first.vecHeading[0] * delta[0] + first.vecHeading[1] * delta[1] < 0.0F) {
                        if (sideA[0] * delta[0] + sideA[1] * delta[1] < 0.0F) {
                           first.steerInput -= spinA;
                        } else {
                           first.steerInput += spinA;
                        }
                     } else if (sideA[0] * delta[0] + sideA[1] * delta[1] < 0.0F) {
                        first.steerInput -= spinA;
                     } else {
                        first.steerInput += spinA;
                     }

                  }
               }
            }
         }
      }
   }
}

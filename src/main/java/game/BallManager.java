package game;

import java.util.Random;

final class BallManager {
   static final int BALL_COUNT = 20;
   static final int SLOT_LIMIT = 2;
   static Car playerBall;
   static Car[] balls = null;
   static int tickCount;
   static int pendingCount;
   static Track stageData;

   public static void loadStage(int mode) {
      int[] pool;
      if (mode == 0) {
         stageData = new Track(GameMenu.trackId);
         if (GameMenu.mode == 2) {
            balls = new Car[1];
            balls[0] = new Car(Car.playerCarIndex);
            playerBall = balls[0];
         } else {
            balls = new Car[5];
            balls[0] = new Car(Car.playerCarIndex);
            playerBall = balls[0];
            if (GameMenu.mode == 1) {
               pool = new int[10];

               for(int i = 0; i < 10; ++i) {
                  pool[i] = i;
               }

               FastTrig.shuffle(pool);
               int idx = 0;

               // fill the remaining slots, skipping the player's own car
               for(int slot = 1; slot < balls.length; ++idx) {
                  if (pool[idx] == Car.playerCarIndex) {
                     --slot;
                  } else {
                     balls[slot] = new Car(pool[idx]);
                  }

                  ++slot;
               }
            } else {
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
            balls[i].reversing = true;
         }

         playerBall = balls[0];
         shuffleSlots();
      } else {
         stageData = new Track(GameMenu.trackId);

         for(int i = 0; i < balls.length; ++i) {
            balls[i].reset();
            balls[i].shiftCount = balls[i].idleCounter;
            balls[i].position[0] = Track.startPositions[stageData.trackIndex][balls[i].shiftCount][0];
            balls[i].position[1] = Track.startPositions[stageData.trackIndex][balls[i].shiftCount][1];
            balls[i].setDifficulty(false);
         }
      }

      System.gc();
   }

   public static void updateBalls() {
      for(int i = 0; i < balls.length; ++i) {
         if (GameMenu.state == 1 && balls[i].carIndex == playerBall.carIndex) {
            balls[i].advanceSegment();
         } else {
            balls[i].advanceCheckpoint();
         }
      }

   }

   public static void update(int phase) {
      for(int i = 0; i < balls.length; ++i) {
         for(int other = i; other < balls.length; ++other) {
            if (i != other && !balls[i].isBoosting() && !balls[other].isBoosting()) {
               resolveCollision(balls[i], balls[other]);
            }
         }
      }

      for(int i = 0; i < balls.length; ++i) {
         balls[i].update();
      }

      Scene3D.setTexture2(MainCanvas.tickCounter % 3);
      if (phase == 0) {
         reorderSlots();
         recordStartTime();
         markFinished();
      } else {
         updateBalls();
      }

   }

   private static void markFinished() {
      for(int carId = 0; carId < balls.length; ++carId) {
         if (!balls[carId].reversing && balls[carId].lastSegment >= Track.lapLimit[stageData.trackIndex]) {
            balls[carId].reversing = true;
            int finalLap;
            if ((finalLap = Track.lapLimit[stageData.trackIndex] - 1) >= 0) {
               if (finalLap > 0) {
                  balls[carId].segmentTimes[finalLap] = balls[carId].lapStartTime;

                  for(int lap = 0; lap < finalLap; ++lap) {
                     balls[carId].segmentTimes[finalLap] -= balls[carId].segmentTimes[lap];
                  }
               } else {
                  balls[carId].segmentTimes[finalLap] = balls[carId].lapStartTime;
               }

               balls[carId].raceStartTime = balls[carId].lapStartTime;
               if (balls[carId].carIndex == playerBall.carIndex) {
                  if (Track.bestTimes[stageData.trackIndex] == 0L || balls[carId].segmentTimes[finalLap] < Track.bestTimes[stageData.trackIndex]) {
                     Track.bestTimes[stageData.trackIndex] = balls[carId].segmentTimes[finalLap];
                  }

                  if (Track.bestLapTimes[stageData.trackIndex] == 0L || balls[carId].raceStartTime < Track.bestLapTimes[stageData.trackIndex]) {
                     Track.bestLapTimes[stageData.trackIndex] = balls[carId].raceStartTime;
                  }
               }
            }

            if (balls[carId].carIndex == playerBall.carIndex) {
               if (GameMenu.mode == 0) {
                  int[] pointsTable = new int[]{8, 4, 2, 1, 0};

                  for(int i = 0; i < balls.length; ++i) {
                     balls[i].lapCount += pointsTable[balls[i].shiftCount];
                  }

                  int[] totals = new int[5];

                  for(int i = 0; i < 5; ++i) {
                     balls[i].idleCounter = i;
                     totals[i] = balls[i].lapCount;
                  }

                  // order the standings by total points; on a tie the player ranks ahead
                  for(int i = 0; i < balls.length; ++i) {
                     for(int other = 0; other < balls.length; ++other) {
                        if (other != i) {
                           int swap;
                           if (!(totals[i] > totals[other] && balls[i].idleCounter > balls[other].idleCounter) && !(totals[i] < totals[other] && balls[i].idleCounter < balls[other].idleCounter)) {
                              if (totals[i] == totals[other] && balls[i].carIndex == playerBall.carIndex && balls[i].idleCounter > balls[other].idleCounter) {
                                 swap = balls[i].idleCounter;
                                 balls[i].idleCounter = balls[other].idleCounter;
                                 balls[other].idleCounter = swap;
                              }
                           } else {
                              swap = balls[i].idleCounter;
                              balls[i].idleCounter = balls[other].idleCounter;
                              balls[other].idleCounter = swap;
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

   private static void recordStartTime() {
      long now = System.currentTimeMillis();

      for(int i = 0; i < balls.length; ++i) {
         if (GameMenu.state == 1 && !balls[i].reversing) {
            balls[i].lapStartTime = now - GameMenu.elapsedTime;
         }
      }

   }

   private static void shuffleSlots() {
      Random random = new Random();

      for(int idx = 0; idx < balls.length; ++idx) {
         balls[idx].shiftCount = idx;
      }

      if (balls.length > 1) {
         balls[balls.length - 1].shiftCount = balls[0].shiftCount;
         balls[0].shiftCount = balls.length - 1;

         for(int i = 1; i < balls.length; ++i) {
            for(int other = i; other < balls.length; ++other) {
               if (other != i && random.nextInt(2) == 0) {
                  int swap = balls[i].shiftCount;
                  balls[i].shiftCount = balls[other].shiftCount;
                  balls[other].shiftCount = swap;
               }
            }
         }
      }

      for(int i = 0; i < balls.length; ++i) {
         balls[i].position[0] = Track.startPositions[stageData.trackIndex][balls[i].shiftCount][0];
         balls[i].position[1] = Track.startPositions[stageData.trackIndex][balls[i].shiftCount][1];
      }

   }

   private static void reorderSlots() {
      float[] distances = new float[balls.length];

      for(int i = 0; i < balls.length; ++i) {
         float[] toTarget;
         distances[i] = FastTrig.dot2(toTarget = new float[]{balls[i].targetPos[0] - balls[i].position[0], balls[i].targetPos[1] - balls[i].position[1]}, toTarget);
      }

      for(int i = 0; i < balls.length; ++i) {
         if (!balls[i].reversing) {
            for(int other = 0; other < balls.length; ++other) {
               if (i != other && !balls[other].reversing) {
                  int swap;
                  if (balls[i].rank < balls[other].rank && balls[i].shiftCount < balls[other].shiftCount || balls[i].rank > balls[other].rank && balls[i].shiftCount > balls[other].shiftCount) {
                     swap = balls[i].shiftCount;
                     balls[i].shiftCount = balls[other].shiftCount;
                     balls[other].shiftCount = swap;
                  } else if (balls[i].rank == balls[other].rank) {
                     if (distances[i] > distances[other] && balls[i].shiftCount < balls[other].shiftCount || distances[i] < distances[other] && balls[i].shiftCount > balls[other].shiftCount) {
                        swap = balls[i].shiftCount;
                        balls[i].shiftCount = balls[other].shiftCount;
                        balls[other].shiftCount = swap;
                     }
                  }
               }
            }
         }
      }

   }

   public static void applyEffects(int[] input) {
      if (input[2] > 0) {
         if (input[2] > 2) {
            playerBall.accelerateOnce();
         } else {
            playerBall.accelerate(0.5F);
         }
      } else if (input[3] > 0) {
         if (input[3] > 2) {
            playerBall.decelerateOnce();
         } else {
            playerBall.decelerate(0.5F);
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

   private static void resolveCollision(Car first, Car second) {
      if (!(Math.abs(first.altitude - second.altitude) > 10.0F)) {
         float dx = first.position[0] - second.position[0];
         if (!(dx > first.turnRadius + second.turnRadius)) {
            float dy = first.position[1] - second.position[1];
            if (!(dy > first.turnRadius + second.turnRadius)) {
               float[] delta;
               if (!((float)Math.sqrt((delta = new float[]{dx, dy})[0] * delta[0] + delta[1] * delta[1]) > first.turnRadius + second.turnRadius)) {
                  float overlap = first.turnRadius + second.turnRadius - (float)Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1]);
                  if ((float)Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1]) == 0.0F) {
                     first.position[0] += overlap / 2.0F;
                     first.position[1] += overlap / 2.0F;
                  } else {
                     float[] normal;
                     normal = new float[]{delta[0] / (float)Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1]), delta[1] / (float)Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1])};
                     first.position[0] += normal[0] * overlap / 2.0F;
                     first.position[1] += normal[1] * overlap / 2.0F;
                     float[] newVelocityA = new float[]{0.0F, 0.0F};
                     float[] newVelocityB = new float[]{0.0F, 0.0F};

                     // per axis, solve the momentum/energy quadratic for the velocities after impact
                     for(int axis = 0; axis < 2; ++axis) {
                        float momentum;
                        float coefA;
                        float coefB;
                        float disc;
                        if (((disc = (coefB = coefA = -2.0F * (momentum = first.durability * first.velocity[axis] + second.durability * second.velocity[axis]) * second.durability / first.durability) * coefA - 4.0F * (coefA = (float)((second.durability + first.durability) * second.durability) / first.durability) * (momentum * momentum / first.durability - (first.durability * first.velocity[axis] * first.velocity[axis] + second.durability * second.velocity[axis] * second.velocity[axis]))) < 0.0F)) {
                           newVelocityA[axis] = first.velocity[axis];
                           newVelocityB[axis] = second.velocity[axis];
                        } else {
                           float root = (-coefB + (float)Math.sqrt(disc)) / 2.0F / coefA;
                           float otherRoot = (-coefB - (float)Math.sqrt(disc)) / 2.0F / coefA;
                           if ((int)((root - second.velocity[axis]) * 100.0F) == 0) {
                              newVelocityB[axis] = otherRoot;
                           } else {
                              newVelocityB[axis] = root;
                           }

                           newVelocityA[axis] = (momentum - second.durability * newVelocityB[axis]) / first.durability;
                        }
                     }

                     float bounce = 1.05F;
                     float spinForce = 200.0F;

                     for(int axis = 0; axis < 2; ++axis) {
                        first.externalForce[axis] = newVelocityA[axis] * bounce - first.velocity[axis];
                        second.externalForce[axis] = newVelocityB[axis] * bounce - second.velocity[axis];
                     }

                     float[] sideA = new float[]{-first.forward[1], first.forward[0]};
                     float[] sideB = new float[]{-second.forward[1], second.forward[0]};
                     float spinB = spinForce / second.durability;
                     if (second.forward[0] * delta[0] + second.forward[1] * delta[1] < 0.0F) {
                        if (sideB[0] * delta[0] + sideB[1] * delta[1] < 0.0F) {
                           second.throttleInput += spinB;
                        } else {
                           second.throttleInput -= spinB;
                        }
                     } else if (sideB[0] * delta[0] + sideB[1] * delta[1] < 0.0F) {
                        second.throttleInput += spinB;
                     } else {
                        second.throttleInput -= spinB;
                     }

                     float spinA = spinForce / first.durability;
                     if (first.forward[0] * delta[0] + first.forward[1] * delta[1] < 0.0F) {
                        if (sideA[0] * delta[0] + sideA[1] * delta[1] < 0.0F) {
                           first.throttleInput -= spinA;
                        } else {
                           first.throttleInput += spinA;
                        }
                     } else if (sideA[0] * delta[0] + sideA[1] * delta[1] < 0.0F) {
                        first.throttleInput -= spinA;
                     } else {
                        first.throttleInput += spinA;
                     }

                  }
               }
            }
         }
      }
   }
}

/*
 * Simulates and draws one level of a circular play field that can spin, with bodies that fall,
 * collide, group up and are removed, and decides when the level is won, lost or timed out. The
 * canvas calls update once per frame, and update runs moveBodies, then fifteen passes of
 * resolveCollisions, then checkLevelState, which reads the contact matrix that the last pass
 * fills. Level data is read by loadLevelList, loadLevel and parseLevel into static arrays with
 * matching counts, and paint and other classes read those arrays. Every method first compares one
 * slot of CheckTable.values with a check field and, when they differ, does nothing or returns
 * false or null.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class GameWorld {
    /**
     * Used for sound and screen drawing, and passed to the bodies, gates, doors, pockets and traps
     * that parseLevel builds.
     */
    public GameCanvas canvas;
    /**
     * Set by every layout method and cleared by paint only once GameCanvas.animating turns false,
     * so sprite animation keeps running until the sprites reach their targets.
     */
    public static boolean needsRedraw = true;
    /**
     * Header field 6 of the level. checkLevelState uses type counts to decide the result when it
     * is 0, and gates when it is 1.
     */
    public static int mode = 0;
    /**
     * The constructor sets the camera to the screen centre, and every draw call gets it, so world
     * (0,0) is drawn there.
     */
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static long fieldRadius = 0L;
    /**
     * The absolute turn applied to fixtures from their origins while spinning. parseLevel resets
     * it to 0, and nothing in this class advances it.
     */
    public static int angle = 0;
    /**
     * The per-frame turn applied to body positions. Zero means no spin, and moveBodies then takes
     * its falling branch.
     */
    public static int spinSpeed = 0;
    public static int spinStartSpeed = 1;
    public static int spinAcceleration = 2;
    public static int maxSpeed = 10;
    public static int spinStepTime = 250;
    /**
     * In 1/1024 units. parseLevel shifts header field 2 left by 10, so 5 becomes 5120.
     */
    public static long fallSpeed = 0L;
    /**
     * Packed as red*65536 + green*256 + blue by parseLevel.
     */
    public static int levelColor = 16777215;
    public static final int[] palette = new int[]{11806762, 11656995, 37879, 16374054, 14965251, 12246770, 8421504, 11357425, 4614524, 0};
    /**
     * Holds at most 16 bodies, and bodyCount live ones sit at the front. contactMatrix and visited
     * are sized to match, and traps spawn only while bodyCount is below 16.
     */
    public static Unit[] bodies = new Unit[16];
    public static int bodyCount = 0;
    /**
     * Indexed by body type. At the END record parseLevel copies the counts into expectedCounts,
     * and removeDeadBodies lowers typeCounts as bodies go.
     */
    public static int[] typeCounts = new int[15];
    public static int[] expectedCounts = new int[15];
    /**
     * Runs from 0 to 14 inside update. Its parity decides whether walls or posts are handled in a
     * pass, and pass 14 also records contacts and captures.
     */
    public int subStep = 0;
    /**
     * Symmetric, with a 1 on the diagonal for each live body. Only the values written in the final
     * pass survive to checkLevelState.
     */
    public static int[][] contactMatrix = new int[16][16];
    /**
     * Group size for body types 0 to 3, filled by mergeGroups through markGroup.
     */
    public static int[] groupSizes = new int[15];
    /**
     * moveBodies clears it at the start of each frame, and markGroup sets it so no body is counted
     * twice.
     */
    public static boolean[] visited = new boolean[16];
    public static boolean anyTriggered = false;
    /**
     * Scratch value: first a squared centre distance, then overwritten with the overlap depth when
     * the pair overlaps.
     */
    public long distance = 0L;
    /**
     * A wall's slot index is also its index into each body's collisions array, because parseLevel
     * passes wallCount to the Collider constructor.
     */
    public static Collider[] walls = new Collider[32];
    public static int wallCount = 0;
    public static CircleSprite[] posts = new CircleSprite[16];
    public static int postCount = 0;
    public static TrackedObject[] gates = new TrackedObject[4];
    public static int gateCount = 0;
    public static Door[] doors = new Door[4];
    public static int doorCount = 0;
    public static Pocket[] pockets = new Pocket[4];
    public static int pocketCount = 0;
    public static Trap[] traps = new Trap[4];
    public static int trapCount = 0;
    /**
     * Scratch for the endpoint pushes in resolveCollisions, like endDistance, normal and
     * pushDirection below.
     */
    public long startDistance = 0L;
    public long endDistance = 0L;
    public long[] normal = new long[]{0L, 0L};
    public long[] pushDirection = new long[]{0L, 0L};
    /**
     * Holds the raw level list text after loadLevelList, then the level title that parseLevel
     * builds.
     */
    public String levelText = "";
    /**
     * Reused by readResource, which clears it before each read.
     */
    public StringBuffer textBuffer = new StringBuffer(16);
    /**
     * Counts painted frames in states 16 and 24 only.
     */
    public static long frameCounter = 1L;
    // Values each method compares against CheckTable.values before doing any work
    public static int check8 = 58351;
    public static int check9 = 24952;
    public static int check10 = 59499;
    public static int check11 = 56674;
    public static int check12 = 39702;
    public static int check13 = 58351;

    /**
     * The world origin is drawn at the screen centre. fieldRadius of 112640 is 110 units at 1/1024
     * scale.
     */
    public GameWorld(GameCanvas canvas) {
        // Puts 5120 into fallSpeed, which is 5 units at 1/1024 scale, until parseLevel sets the
        // level's own value.
        this.canvas = canvas;
        spinSpeed = 0;
        fieldRadius = 112640L;
        fallSpeed = 5120L;
        cameraX = GameCanvas.screenWidth >> 1;
        cameraY = GameCanvas.screenHeight >> 1;
        // Sends sprites 3 to 5 to their off-screen start targets.
        this.layoutStartPositions();
    }

    /**
     * The order matters: movement first, then fifteen separation passes, and checkLevelState last
     * because it reads the contacts recorded in pass 14.
     */
    public final void update() {
        if (CheckTable.values[11] != check11) {
            return;
        }
        // Also clears visited for every live body, so mergeGroups starts each frame with no body
        // marked.
        moveBodies();
        // Fifteen small corrections give steadier stacking than one large push.
        for (this.subStep = 0; this.subStep < 15; this.subStep++) {
            this.resolveCollisions();
        }
        this.checkLevelState();
    }

    /**
     * Targets sprite 3 just past the left edge, sprite 5 just past the right edge of the 240-wide
     * screen, and sprite 4 below the 320-high screen by its own height, so all three slide out.
     */
    public static void layoutStartPositions() {
        if (CheckTable.values[8] != check8) {
            return;
        }
        needsRedraw = true;
        GameCanvas.targetPosX[3] = -GameRenderer.imageWidths[11];
        GameCanvas.targetPosY[3] = 150;
        GameCanvas.targetPosX[4] = 120;
        GameCanvas.targetPosY[4] = 320 + GameCanvas.sizeH[4];
        GameCanvas.targetPosX[5] = 240 + GameRenderer.imageWidths[11];
        GameCanvas.targetPosY[5] = 150;
    }

    /**
     * Places sprites 3, 4 and 5 side by side on row 150 at x 50, 120 and 190.
     */
    public final void layoutSideLanes() {
        if (CheckTable.values[10] != check10) {
            return;
        }
        needsRedraw = true;
        GameCanvas.targetPosX[3] = 50;
        GameCanvas.targetPosY[3] = 150;
        GameCanvas.targetPosX[4] = 120;
        GameCanvas.targetPosY[4] = 150;
        GameCanvas.targetPosX[5] = 190;
        GameCanvas.targetPosY[5] = 150;
    }

    /**
     * Starts panel 7 just above the screen and panel 8 at the bottom edge, and targets them as one
     * stack centred vertically. With heights 100 and 60, panel 7 goes to y 80 and panel 8 to y
     * 180.
     */
    private static void closePanels() {
        if (CheckTable.values[9] != check9) {
            return;
        }
        needsRedraw = true;
        GameCanvas.posY[7] = -GameCanvas.sizeH[7];
        GameCanvas.targetPosY[7] = (320 - GameCanvas.sizeH[7] - GameCanvas.sizeH[8]) / 2;
        GameCanvas.posY[8] = 320;
        GameCanvas.targetPosY[8] = GameCanvas.targetPosY[7] + GameCanvas.sizeH[7];
    }

    /**
     * Sends both panels below the screen while keeping panel 8 under panel 7.
     */
    public final void startLevel() {
        if (CheckTable.values[13] != check13) {
            return;
        }
        needsRedraw = true;
        GameCanvas.targetPosY[7] = 320;
        GameCanvas.targetPosY[8] = 320 + GameCanvas.sizeH[7];
    }

    /**
     * Slides sprites 4 and 6 out to either side and brings in the centred panel stack, in the same
     * way closePanels does.
     */
    public static void layoutLevelIntro() {
        if (CheckTable.values[12] != check12) {
            return;
        }
        needsRedraw = true;
        GameCanvas.targetPosX[4] = -GameRenderer.imageWidths[11];
        GameCanvas.targetPosY[4] = 150;
        GameCanvas.targetPosX[6] = 240 + GameRenderer.imageWidths[11];
        GameCanvas.targetPosY[6] = 150;
        GameCanvas.posY[7] = -GameCanvas.sizeH[7];
        GameCanvas.targetPosY[7] = (320 - GameCanvas.sizeH[7] - GameCanvas.sizeH[8]) / 2;
        GameCanvas.posY[8] = 320;
        GameCanvas.targetPosY[8] = GameCanvas.targetPosY[7] + GameCanvas.sizeH[7];
    }

    /**
     * With no spin the bodies drift by fallSpeed times direction, shifted down by 10 bits. A
     * direction of 1024 moves a body by the full fall speed. While spinning, bodies move by a
     * quarter of the fall speed, type 8 bodies stay in place, the level is turned to angle and
     * the bodies are turned by this frame's spinSpeed.
     */
    private static void moveBodies() {
        if (CheckTable.values[10] != check10) {
            return;
        }
        // Zero spin means the plain falling step. Any other value fixes the level's pose and turns
        // the bodies.
        if (spinSpeed == 0) {
            for (int bodyIndex = 0; bodyIndex < bodyCount; bodyIndex++) {
                visited[bodyIndex] = false;
                // Only states 0 and 1 fall. State 2, which parseLevel gives to fixed bodies, stays
                // put. With fallSpeed 5120 and direction 512, y drops by 2560.
                if (bodies[bodyIndex].state == 0 || bodies[bodyIndex].state == 1) {
                    bodies[bodyIndex].position[1] = bodies[bodyIndex].position[1] - (fallSpeed * bodies[bodyIndex].direction >> 10);
                }
            }
        } else {
            for (int bodyIndex = 0; bodyIndex < bodyCount; bodyIndex++) {
                visited[bodyIndex] = false;
                // While spinning, type 8 bodies do not fall. The others drop by fallSpeed/4
                // whatever their direction, which is 1280 for a fallSpeed of 5120.
                if (bodies[bodyIndex].type != 8 && (bodies[bodyIndex].state == 0 || bodies[bodyIndex].state == 1)) {
                    bodies[bodyIndex].position[1] = bodies[bodyIndex].position[1] - fallSpeed / 4L;
                }
            }
            // Fixtures are rebuilt from their stored origins at the absolute angle, so rounding
            // does not build up over frames.
            for (int gateIndex = 0; gateIndex < gateCount; gateIndex++) {
                gates[gateIndex].update(angle);
            }
            for (int wallIndex = 0; wallIndex < wallCount; wallIndex++) {
                walls[wallIndex].update(angle);
            }
            for (int postIndex = 0; postIndex < postCount; postIndex++) {
                posts[postIndex].position = FixedMath.rotate(posts[postIndex].origin[0], posts[postIndex].origin[1], angle);
            }
            for (int trapIndex = 0; trapIndex < trapCount; trapIndex++) {
                traps[trapIndex].update(angle);
            }
            for (int pocketIndex = 0; pocketIndex < pocketCount; pocketIndex++) {
                pockets[pocketIndex].position = FixedMath.rotate(pockets[pocketIndex].origin[0], pockets[pocketIndex].origin[1], angle);
            }
            // Bodies, in contrast, are turned a little each frame from where they are now. State 2
            // is included, so fixed bodies still ride the rotation.
            for (int bodyIndex = 0; bodyIndex < bodyCount; bodyIndex++) {
                if (bodies[bodyIndex].state == 0 || bodies[bodyIndex].state == 1 || bodies[bodyIndex].state == 2) {
                    bodies[bodyIndex].position = FixedMath.rotate(bodies[bodyIndex].position[0], bodies[bodyIndex].position[1], spinSpeed);
                }
            }
        }
        // Runs in both branches, so effects animate whether or not the field spins.
        Effects.update();
    }

    private void resolveCollisions() {
        if (CheckTable.values[12] != check12) {
            return;
        }
        // A removed body (state -2) is skipped here but can still be the other body of a pair.
        for (int bodyAIndex = 0; bodyAIndex < bodyCount; bodyAIndex++) {
            if (bodies[bodyAIndex].state != -2) {
                contactMatrix[bodyAIndex][bodyAIndex] = 1;
                for (int bodyBIndex = 0; bodyBIndex < bodyCount; bodyBIndex++) {
                    if (bodyAIndex != bodyBIndex) {
                        // Each pair comes up twice in a pass, and the later visit clears both
                        // cells before deciding again. That keeps the matrix symmetric.
                        contactMatrix[bodyAIndex][bodyBIndex] = 0;
                        contactMatrix[bodyBIndex][bodyAIndex] = 0;
                        // A cheap bounding-box test comes before the squared distance and the
                        // sqrt.
                        if (overlapsBody(bodies[bodyAIndex], bodies[bodyBIndex])) {
                            this.distance = FixedMath.distanceSq(bodies[bodyAIndex].position[0], bodies[bodyAIndex].position[1], bodies[bodyBIndex].position[0], bodies[bodyBIndex].position[1]);
                            if (this.distance < FixedMath.square(bodies[bodyAIndex].radius + bodies[bodyBIndex].radius)) {
                                // Overlap depth. With radii 10240 and 10240 and centres 15360
                                // apart, the depth is 20480 - 15360 = 5120.
                                this.distance = bodies[bodyAIndex].radius + bodies[bodyBIndex].radius - FixedMath.sqrt(this.distance);
                                // The unit normal points from A to B, so a negative move sends A
                                // back along it.
                                this.normal = FixedMath.normalize(bodies[bodyBIndex].position[0] - bodies[bodyAIndex].position[0], bodies[bodyBIndex].position[1] - bodies[bodyAIndex].position[1]);
                                // A state 2 body never moves. The other body takes the full depth.
                                // Two free bodies each take half.
                                if (bodies[bodyAIndex].state == 2) {
                                    bodies[bodyBIndex].move(this.normal[0], this.normal[1], this.distance);
                                } else if (bodies[bodyBIndex].state == 2) {
                                    bodies[bodyAIndex].move(this.normal[0], this.normal[1], -this.distance);
                                } else {
                                    bodies[bodyAIndex].move(this.normal[0], this.normal[1], -this.distance / 2L);
                                    bodies[bodyBIndex].move(this.normal[0], this.normal[1], this.distance / 2L);
                                }
                            }
                            // Contacts are recorded only in the last pass, once positions have
                            // settled.
                            if (this.subStep == 14) {
                                switch(bodies[bodyAIndex].type) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                        // Types 0 to 3 link only to bodies of the same type, and
                                        // the margin of 3072 (3 units at 1/1024) lets bodies that
                                        // nearly touch count as touching.
                                        if (bodies[bodyAIndex].type == bodies[bodyBIndex].type && this.distance <= FixedMath.square(bodies[bodyAIndex].radius + bodies[bodyBIndex].radius + 3072L)) {
                                            contactMatrix[bodyAIndex][bodyBIndex] = 1;
                                            contactMatrix[bodyBIndex][bodyAIndex] = 1;
                                        }
                                        break;
                                    case 4:
                                    case 5:
                                        // Types 4 and 5 link only to each other, never to a body
                                        // of the same type. mergeMismatched relies on this.
                                        if (bodies[bodyAIndex].type != bodies[bodyBIndex].type && (bodies[bodyBIndex].type == 4 || bodies[bodyBIndex].type == 5) && this.distance <= FixedMath.square(bodies[bodyAIndex].radius + bodies[bodyBIndex].radius)) {
                                            contactMatrix[bodyAIndex][bodyBIndex] = 1;
                                            contactMatrix[bodyBIndex][bodyAIndex] = 1;
                                        }
                                        break;
                                    case 8:
                                        // A type 8 body is marked destroyed when it touches any
                                        // body that is not type 7 or type 8.
                                        if (bodies[bodyBIndex].type != 8 && bodies[bodyBIndex].type != 7 && this.distance <= FixedMath.square(bodies[bodyAIndex].radius + bodies[bodyBIndex].radius)) {
                                            bodies[bodyAIndex].markDestroyed(System.currentTimeMillis());
                                        }
                                }
                            }
                        }
                    }
                }
                // Keep the body inside the circular play field
                if (FixedMath.distanceSq(0L, 0L, bodies[bodyAIndex].position[0], bodies[bodyAIndex].position[1]) > FixedMath.square(fieldRadius - bodies[bodyAIndex].radius)) {
                    // Puts the body back on the circle of radius fieldRadius minus its own radius.
                    // With fieldRadius 112640 and radius 10240, the centre ends 102400 from the
                    // origin. The >>10 undoes the 1024 scale of the normal.
                    this.normal = FixedMath.normalize(bodies[bodyAIndex].position[0], bodies[bodyAIndex].position[1]);
                    bodies[bodyAIndex].setPosition(this.normal[0] * (fieldRadius - bodies[bodyAIndex].radius) >> 10, this.normal[1] * (fieldRadius - bodies[bodyAIndex].radius) >> 10);
                }
                // Walls are handled on odd passes and on pass 14, and posts on even passes, so
                // each gets eight of the fifteen passes.
                if (this.subStep == 14 || this.subStep % 2 == 1) {
                    // Fills collisions for this body, one flag per wall slot.
                    for (int wallIndex = 0; wallIndex < wallCount; wallIndex++) {
                        if (walls[wallIndex].active) {
                            bodies[bodyAIndex].checkCollision(walls[wallIndex]);
                        }
                    }
                    // This pass relies on checkCollision() having just filled collisions for this body.
                    // Flag 1 pushes the body off the wall's segment. Flags 2 and 3 push it away
                    // from the start and end points below.
                    for (int wallIndex = 0; wallIndex < wallCount; wallIndex++) {
                        if (walls[wallIndex].active && bodies[bodyAIndex].collisions[wallIndex] == 1) {
                            // Only a body closer to the segment than its radius is pushed out, and
                            // only by the missing distance, along the wall's normal on the body's
                            // side.
                            this.distance = FixedMath.lineDistanceSq(bodies[bodyAIndex], walls[wallIndex]);
                            if (this.distance < bodies[bodyAIndex].radiusSq) {
                                this.distance = FixedMath.sqrt(this.distance);
                                this.pushDirection = walls[wallIndex].normalToward(bodies[bodyAIndex].position[0], bodies[bodyAIndex].position[1]);
                                bodies[bodyAIndex].move(this.pushDirection[0], this.pushDirection[1], bodies[bodyAIndex].radius - this.distance);
                            }
                        }
                    }
                    // Endpoint pushes come after the segment pushes and move the body straight
                    // away from the start or end point by radius minus its distance to that point.
                    for (int wallIndex = 0; wallIndex < wallCount; wallIndex++) {
                        if (walls[wallIndex].active) {
                            if (bodies[bodyAIndex].collisions[wallIndex] == 2) {
                                this.startDistance = FixedMath.distanceSq(bodies[bodyAIndex].position[0], bodies[bodyAIndex].position[1], walls[wallIndex].start[0], walls[wallIndex].start[1]);
                                this.startDistance = FixedMath.sqrt(this.startDistance);
                                this.pushDirection = FixedMath.normalize(bodies[bodyAIndex].position[0] - walls[wallIndex].start[0], bodies[bodyAIndex].position[1] - walls[wallIndex].start[1]);
                                bodies[bodyAIndex].move(this.pushDirection[0], this.pushDirection[1], bodies[bodyAIndex].radius - this.startDistance);
                            } else if (bodies[bodyAIndex].collisions[wallIndex] == 3) {
                                this.endDistance = FixedMath.distanceSq(bodies[bodyAIndex].position[0], bodies[bodyAIndex].position[1], walls[wallIndex].end[0], walls[wallIndex].end[1]);
                                this.endDistance = FixedMath.sqrt(this.endDistance);
                                this.pushDirection = FixedMath.normalize(bodies[bodyAIndex].position[0] - walls[wallIndex].end[0], bodies[bodyAIndex].position[1] - walls[wallIndex].end[1]);
                                bodies[bodyAIndex].move(this.pushDirection[0], this.pushDirection[1], bodies[bodyAIndex].radius - this.endDistance);
                            }
                        }
                    }
                }
                if (this.subStep == 14 || this.subStep % 2 == 0) {
                    for (int postIndex = 0; postIndex < postCount; postIndex++) {
                        // Posts are solid circles. The body alone is pushed out by radius + post
                        // radius - centre distance, along the post's offsetFrom vector.
                        if (overlapsPost(bodies[bodyAIndex], posts[postIndex])) {
                            long postDistance = FixedMath.distanceSq(bodies[bodyAIndex].position[0], bodies[bodyAIndex].position[1], posts[postIndex].position[0], posts[postIndex].position[1]);
                            if (postDistance < FixedMath.square(bodies[bodyAIndex].radius + posts[postIndex].radius)) {
                                postDistance = FixedMath.sqrt(postDistance);
                                this.pushDirection = posts[postIndex].offsetFrom(bodies[bodyAIndex].position[0], bodies[bodyAIndex].position[1]);
                                bodies[bodyAIndex].move(this.pushDirection[0], this.pushDirection[1], bodies[bodyAIndex].radius + posts[postIndex].radius - postDistance);
                            }
                        }
                    }
                }
                // Pocket capture is tried only on the final substep and only for bodies not triggered.
                // The loop stops at the first pocket that both overlaps the body and accepts it,
                // so a body is captured at most once per frame.
                if (this.subStep == 14 && !bodies[bodyAIndex].triggered) {
                    // The loop has an empty body on purpose. The condition stops it at the first
                    // pocket where both the overlap and the capture succeed.
                    for (int pocketIndex = 0; pocketIndex < pocketCount && (!overlapsPocket(bodies[bodyAIndex], pockets[pocketIndex]) || !pockets[pocketIndex].capture(bodyAIndex)); pocketIndex++) {
                    }
                }
            }
        }
    }

    private void checkLevelState() {
        if (CheckTable.values[13] != check13) {
            return;
        }
        // Reset every frame. It becomes true when a group warning or a type 4/5 clash happens this
        // frame.
        anyTriggered = false;
        if (typeCounts[0] + typeCounts[1] + typeCounts[2] + typeCounts[3] != 0) {
            anyTriggered = this.mergeGroups();
        }
        if (typeCounts[4] + typeCounts[5] != 0) {
            // The || skips mergeMismatched in any frame where mergeGroups already triggered, so
            // the two kinds of reaction fall in different frames.
            anyTriggered = anyTriggered || this.mergeMismatched();
        }
        for (int trapIndex = 0; trapIndex < trapCount; trapIndex++) {
            // A trap spawns only while it has spawnsLeft of 0 or more and the bodies array has
            // room.
            if (bodyCount < 16 && traps[trapIndex].spawnsLeft >= 0) {
                traps[trapIndex].spawn();
            }
        }
        // Destroyed bodies stay in the array during any frame that triggered, and are removed on a
        // later quiet frame.
        if (!anyTriggered) {
            removeDeadBodies();
        }
        switch(mode) {
            case 0:
                // Mode 0 is won when either the level had no type 0 to 3 bodies or none remain,
                // and no type 4 or 5 bodies remain, and either no type 6 bodies remain or the
                // level had type 0 to 3 bodies.
                if (expectedCounts[0] == 0 && expectedCounts[1] == 0 && expectedCounts[2] == 0 && expectedCounts[3] == 0 || typeCounts[0] == 0 && typeCounts[1] == 0 && typeCounts[2] == 0 && typeCounts[3] == 0) {
                    if (typeCounts[4] == 0 && typeCounts[5] == 0 && (typeCounts[6] == 0 || expectedCounts[0] != 0 || expectedCounts[1] != 0 || expectedCounts[2] != 0 || expectedCounts[3] != 0)) {
                        GameCanvas.state = 17;
                        this.finishLevel();
                        if (GameCanvas.soundOn) {
                            this.canvas.sound.play(1, 1);
                        }
                    }
                } else if (typeCounts[0] != 0 && typeCounts[0] != expectedCounts[0] || typeCounts[1] != 0 && typeCounts[1] != expectedCounts[1] || typeCounts[2] != 0 && typeCounts[2] != expectedCounts[2] || typeCounts[3] != 0 && typeCounts[3] != expectedCounts[3]) {
                    GameCanvas.state = 18;
                    GameCanvas.spinningBackward = false;
                    GameCanvas.spinningForward = false;
                    GameCanvas.transition.stop();
                    closePanels();
                    if (GameCanvas.soundOn) {
                        this.canvas.sound.play(2, 1);
                    }
                }
                break;
            case 1:
                // Assumes a win. A gate that falls short can set the loss state 18 and stop the
                // loop, and a gate that is not yet caught sets state 16, or 24 in editor mode.
                GameCanvas.state = 17;
                for (int gateIndex = 0; gateIndex < gateCount; gateIndex++) {
                    // Thresholds are checked only in levels without traps, since traps can still
                    // add bodies.
                    if (trapCount == 0 && gates[gateIndex].threshold > typeCounts[gates[gateIndex].colorIndex]) {
                        GameCanvas.state = 18;
                        GameCanvas.spinningBackward = false;
                        GameCanvas.spinningForward = false;
                        GameCanvas.transition.stop();
                        closePanels();
                        if (GameCanvas.soundOn) {
                            this.canvas.sound.play(2, 1);
                        }
                        break;
                    }
                    if (!gates[gateIndex].isCaught(bodies, bodyCount)) {
                        GameCanvas.state = GameCanvas.editorMode ? 24 : 16;
                    }
                }
                if (GameCanvas.state == 17) {
                    this.finishLevel();
                    if (GameCanvas.soundOn) {
                        this.canvas.sound.play(1, 1);
                    }
                }
        }
        // Checked last, so a timeout sets state 19 even in a frame that just ended in a win or a
        // loss.
        if (GameCanvas.transition.elapsed() > GameCanvas.idleTimeout) {
            GameCanvas.state = 19;
            GameCanvas.transition.stop();
            closePanels();
            if (GameCanvas.soundOn) {
                this.canvas.sound.play(2, 1);
            }
        }
    }

    /**
     * The score is taken from the elapsed milliseconds. levelScore is max(0, 91000 - ms) / 100, so
     * 40000 ms gives 510 and anything at 91000 or above gives 0.
     */
    public final void finishLevel() {
        if (CheckTable.values[8] != check8) {
            return;
        }
        // The timer is stopped before it is read, so the stored time and the formatted text agree.
        GameCanvas.transition.stop();
        GameCanvas.levelTime = GameCanvas.transition.elapsed();
        GameCanvas.levelTimeText = GameCanvas.transition.format(4);
        closePanels();
        GameCanvas.levelScore = Math.max(0, 91000 - (int)GameCanvas.levelTime) / 100;
        // Stars by time: under 46 s gives 5, under 56 s 4, under 66 s 3, under 91 s 2, and
        // otherwise 1. At 50000 ms the level scores 410 with 4 stars.
        GameCanvas.levelStars = GameCanvas.levelTime < 46000L ? 5 : (GameCanvas.levelTime < 56000L ? 4 : (GameCanvas.levelTime < 66000L ? 3 : (GameCanvas.levelTime < 91000L ? 2 : 1)));
        // A result is stored when it beats the best, or ties it without being slower (every time
        // from 91 s on ties at 0), or when the level has none yet.
        if (GameCanvas.levelScore > GameCanvas.bestScores[GameCanvas.currentLevel] || GameCanvas.levelScore == GameCanvas.bestScores[GameCanvas.currentLevel]
                && (GameCanvas.bestStars[GameCanvas.currentLevel] == 0 || GameCanvas.levelTime <= GameCanvas.bestTimes[GameCanvas.currentLevel])) {
            GameCanvas.bestTimes[GameCanvas.currentLevel] = GameCanvas.levelTime;
            GameCanvas.bestScores[GameCanvas.currentLevel] = GameCanvas.levelScore;
            GameCanvas.bestStars[GameCanvas.currentLevel] = GameCanvas.levelStars;
            // Totals are summed again over all levels from the best arrays instead of being added
            // to.
            GameCanvas.totalScore = ArrayStats.sum(GameCanvas.bestScores);
            GameCanvas.totalStars = ArrayStats.sum(GameCanvas.bestStars);
            GameCanvas.saveScores();
        }
        GameCanvas.playedLevels = GameCanvas.countPlayedLevels();
        GameCanvas.perfectLevels = GameCanvas.countPerfectLevels();
        // Each of the 25 trophies not yet unlocked is tested again. A newly met one is enabled,
        // unlocked and flagged as pending at once.
        for (int trophyIndex = 0; trophyIndex < 25; trophyIndex++) {
            if (!GameCanvas.trophyUnlocked[trophyIndex] && GameCanvas.checkTrophy(trophyIndex)) {
                GameCanvas.trophyEnabled[trophyIndex] = true;
                GameCanvas.trophyUnlocked[trophyIndex] = true;
                GameCanvas.trophyPending[trophyIndex] = true;
            }
        }
        GameCanvas.unlockedTrophies = ArrayStats.countTrue(GameCanvas.trophyUnlocked);
        GameCanvas.trophyScore = GameCanvas.sumTrophyPoints();
        // Trophy state is saved after every finished level, even when the score was not a new
        // best.
        GameCanvas.saveTrophies();
    }

    /**
     * Tests the axis-aligned boxes around the body and the post. Touching edges count as overlap,
     * because the comparisons use >= and <=.
     */
    private static boolean overlapsPost(Unit unit, CircleSprite post) {
        if (CheckTable.values[9] != check9) {
            return false;
        }
        return unit.position[0] + unit.radius >= post.position[0] - post.radius && unit.position[0] - unit.radius <= post.position[0] + post.radius && unit.position[1] + unit.radius >= post.position[1] - post.radius && unit.position[1] - unit.radius <= post.position[1] + post.radius;
    }

    /**
     * The same box test between two bodies, used to skip the exact distance work for pairs far
     * apart.
     */
    private static boolean overlapsBody(Unit unit, Unit other) {
        if (CheckTable.values[12] != check12) {
            return false;
        }
        return unit.position[0] + unit.radius >= other.position[0] - other.radius && unit.position[0] - unit.radius <= other.position[0] + other.radius && unit.position[1] + unit.radius >= other.position[1] - other.radius && unit.position[1] - unit.radius <= other.position[1] + other.radius;
    }

    /**
     * The same box test against a pocket, tried before pocket capture.
     */
    private static boolean overlapsPocket(Unit unit, Pocket pocket) {
        if (CheckTable.values[11] != check11) {
            return false;
        }
        return unit.position[0] + unit.radius >= pocket.position[0] - pocket.radius && unit.position[0] - unit.radius <= pocket.position[0] + pocket.radius && unit.position[1] + unit.radius >= pocket.position[1] - pocket.radius && unit.position[1] - unit.radius <= pocket.position[1] + pocket.radius;
    }

    private boolean mergeMismatched() {
        if (CheckTable.values[11] != check11) {
            return false;
        }
        // One timestamp serves every body destroyed in this call.
        long updateTime = System.currentTimeMillis();
        boolean triggered = false;
        // Each pair is looked at once, with the first index lower, and only when the first body is
        // a live type 4 or 5 body.
        for (int firstIndex = 0; firstIndex < bodyCount; ++firstIndex) {
            if (bodies[firstIndex].state != -2 && bodies[firstIndex].state != -1 && (bodies[firstIndex].type == 4 || bodies[firstIndex].type == 5)) {
                for (int secondIndex = firstIndex + 1; secondIndex < bodyCount; ++secondIndex) {
                    // The contact rule already limits links to type 4 and type 5 pairs, so the
                    // type test here only excludes same-type pairs.
                    if (contactMatrix[firstIndex][secondIndex] == 1 && bodies[firstIndex].type != bodies[secondIndex].type) {
                        triggered = true;
                        // The lower variant is destroyed; equal variants destroy each other
                        if (bodies[firstIndex].variant <= bodies[secondIndex].variant) {
                            if (bodies[firstIndex].variant < bodies[secondIndex].variant) {
                                bodies[firstIndex].markDestroyed(updateTime);
                            } else {
                                bodies[firstIndex].markDestroyed(updateTime);
                                bodies[secondIndex].markDestroyed(updateTime);
                            }
                        } else {
                            bodies[secondIndex].markDestroyed(updateTime);
                        }
                    }
                }
            }
        }
        if (GameCanvas.soundOn && triggered) {
            Sound.playEffect(3, 1);
        }

        return triggered;
    }

    private boolean mergeGroups() {
        if (CheckTable.values[12] != check12) {
            return false;
        }
        long updateTime = System.currentTimeMillis();
        boolean triggered = false;
        // Each of types 0 to 3 starts at one, the group's first body.
        groupSizes[0] = 1;
        groupSizes[1] = 1;
        groupSizes[2] = 1;
        groupSizes[3] = 1;
        // The walk starts from body 0 before the loop, so body 0 is already visited when the loop
        // reaches it.
        this.markGroup(0);
        int bodyIndex;
        for (bodyIndex = 0; bodyIndex < bodyCount; ++bodyIndex) {
            // Each unvisited live body of type 0 to 3 starts a new group. Its type's size is reset
            // first, so the size kept is that of the type's last group walked.
            if (bodies[bodyIndex].state != -2 && bodies[bodyIndex].state != -1 && bodies[bodyIndex].type <= 3 && !visited[bodyIndex]) {
                groupSizes[bodies[bodyIndex].type] = 1;
                this.markGroup(bodyIndex);
            }
        }
        for (bodyIndex = 0; bodyIndex < bodyCount; bodyIndex++) {
            if (bodies[bodyIndex].state != -2 && bodies[bodyIndex].type <= 3) {
                boolean warning;
                // A body is warned only when its group holds every body of that type that the
                // level started with, and the group has more than one body.
                if (groupSizes[bodies[bodyIndex].type] > 1 && groupSizes[bodies[bodyIndex].type] == expectedCounts[bodies[bodyIndex].type]) {
                    warning = true;
                } else {
                    warning = false;
                }
                // setWarning is called for every body, so warnings are also cleared. triggered is
                // true if any call reports a trigger.
                triggered = bodies[bodyIndex].setWarning(warning, updateTime) || triggered;
            }
        }
        if (GameCanvas.soundOn && triggered) {
            Sound.playEffect(2, 1);
        }
        return triggered;
    }

    // Depth-first walk over touching bodies, counting the group size per type
    private void markGroup(int startIndex) {
        if (CheckTable.values[10] != check10) {
            return;
        }
        // Marked before the scan, so links back to this body or around a loop do not revisit it.
        // The recursion is at most as deep as the body count.
        visited[startIndex] = true;
        for (int otherIndex = 0; otherIndex < bodyCount; ++otherIndex) {
            if (bodies[otherIndex].type <= 3 && otherIndex != startIndex && !visited[otherIndex] && contactMatrix[otherIndex][startIndex] == 1) {
                // Each newly reached neighbour adds one to its group's size. Neighbours share the
                // start body's type through the contact rule.
                ++groupSizes[bodies[startIndex].type];
                this.markGroup(otherIndex);
            }
        }
    }

    public static void resetSmallBodies() {
        if (CheckTable.values[9] != check9) {
            return;
        }
        for (int bodyIndex = 0; bodyIndex < bodyCount; ++bodyIndex) {
            // Only types 0, 1 and 2 are reset. Type 3 bodies keep state 1.
            if (bodies[bodyIndex].type < 3 && bodies[bodyIndex].state == 1) {
                bodies[bodyIndex].state = 0;
            }
        }
    }

    private static void removeDeadBodies() {
        if (CheckTable.values[9] != check9) {
            return;
        }
        // Walks from the end, so shifting later bodies down never skips a body that is still to be
        // checked.
        for (int killIndex = bodyCount - 1; killIndex >= 0; --killIndex) {
            if (bodies[killIndex].state == -2) {
                typeCounts[bodies[killIndex].type]--;
                // Pocket capture flags move along with the bodies, so pocket flags keep matching
                // body indexes. For example, A, dead B, C becomes A, C with a count of 2.
                for (int shiftIndex = killIndex; shiftIndex < bodyCount - 1; ++shiftIndex) {
                    bodies[shiftIndex] = bodies[shiftIndex + 1];
                    for (int pocketIndex = 0; pocketIndex < pocketCount; ++pocketIndex) {
                        pockets[pocketIndex].captured[shiftIndex] = pockets[pocketIndex].captured[shiftIndex + 1];
                    }
                }
                --bodyCount;
                // Each removed body adds one to trophy counters 13 to 16.
                ++GameCanvas.trophyProgress[13];
                ++GameCanvas.trophyProgress[14];
                ++GameCanvas.trophyProgress[15];
                ++GameCanvas.trophyProgress[16];
            }
        }
    }

    public final void paint(Graphics graphics) {
        if (CheckTable.values[10] != check10) {
            return;
        }
        // The clip is reset and the screen cleared to black, because an earlier frame may have
        // left a narrower clip in place.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.canvas.screens.drawTransition(graphics);
        switch(GameCanvas.state) {
            case 9:
            case 17:
                paintWorld(graphics);
                this.canvas.screens.drawTimer(graphics);
                // Soft-key labels sit on the bottom row: left-anchored at x 0, or right-anchored
                // at x 240 with TOP|RIGHT.
                TextUtil.drawOutlinedString(graphics, "\u7ee7\u7eed", 0, 320 - GameTexts.fontHeight, 16777215, 0, 0);
                break;
            case 15:
                paintWorld(graphics);
                TextUtil.drawOutlinedString(graphics, "\u5f00\u59cb", 0, 320 - GameTexts.fontHeight, 16777215, 0, 0);
                TextUtil.drawOutlinedString(graphics, "\u8fd4\u56de", 240, 320 - GameTexts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.RIGHT);
                break;
            case 16:
                paintWorld(graphics);
                this.canvas.screens.drawTimer(graphics);
                TextUtil.drawOutlinedString(graphics, "\u63d0\u793a", 0, 320 - GameTexts.fontHeight, 16777215, 0, 0);
                TextUtil.drawOutlinedString(graphics, "\u83dc\u5355", 240, 320 - GameTexts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.RIGHT);
                ++frameCounter;
                break;
            case 24:
                paintWorld(graphics);
                this.canvas.screens.drawTimer(graphics);
                ++frameCounter;
                break;
            case 18:
            case 19:
                paintWorld(graphics);
                this.canvas.screens.drawTimer(graphics);
                TextUtil.drawOutlinedString(graphics, "\u91cd\u65b0\u5f00\u59cb", 0, 320 - GameTexts.fontHeight, 16777215, 0, 0);
                TextUtil.drawOutlinedString(graphics, "\u9000\u51fa", 240, 320 - GameTexts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.RIGHT);
                break;
            case 20:
                paintWorld(graphics);
                GameRenderer.drawTiledBackground(graphics, 0, 0, 240, 320);
                GameCanvas.menu.paint(graphics);
                TextUtil.drawOutlinedString(graphics, "\u9009\u5b9a", 0, 320 - GameTexts.fontHeight, 16777215, 0, 0);
                TextUtil.drawOutlinedString(graphics, "\u8fd4\u56de", 240, 320 - GameTexts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.RIGHT);
                break;
            case 21:
                paintWorld(graphics);
                GameRenderer.drawTiledBackground(graphics, 0, 0, 240, 320);
                {
                    // Draws the text list that GameTexts wrapped, one row per font height, inside
                    // the clipped box from y 98, starting at the canvas's topLine.
                    int lineX = 2 * GameTexts.cjkCharWidth;
                    graphics.setClip(8, 98, 224, GameRenderer.ssfResources[0].height + 8);
                    int lineY = 101;
                    ItemWheel.itemTotal = GameTexts.wrappedLines.size();
                    // With font height 16, (320 - 128) / 16 gives 12 visible rows.
                    ItemWheel.visibleRows = (320 - 8 * GameTexts.fontHeight) / GameTexts.fontHeight;
                    // When the remaining lines fit, only those lines are drawn. This keeps row +
                    // topLine below itemTotal.
                    if (ItemWheel.itemTotal - this.canvas.topLine <= ItemWheel.visibleRows) {
                        // With 30 lines and topLine 25, only 5 rows are drawn.
                        ItemWheel.visibleRows = ItemWheel.itemTotal - this.canvas.topLine;
                    }
                    for (int row = 0; row < ItemWheel.visibleRows; ++row) {
                        String line = GameTexts.wrappedLines.elementAt(row + this.canvas.topLine).toString();
                        TextUtil.drawOutlinedString(graphics, line, lineX, lineY, 16777215, -1, 0);
                        lineY += GameTexts.fontHeight;
                    }
                    TextUtil.drawScrollBar(graphics, 240 - 2 * GameTexts.cjkCharWidth + GameTexts.cjkCharWidth / 2, 101, GameTexts.cjkCharWidth, 320 - 8 * GameTexts.fontHeight, ItemWheel.itemTotal, ItemWheel.visibleRows, this.canvas.topLine, 0);
                    GameRenderer.drawImageAnchored(graphics, 8, 120, 5, Graphics.TOP | Graphics.HCENTER);
                    TextUtil.drawOutlinedString(graphics, "\u8fd4\u56de", 240, 320 - GameTexts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.RIGHT);
                }
                break;
            case 22:
                paintWorld(graphics);
                this.canvas.screens.drawTimer(graphics);
                TextUtil.drawOutlinedString(graphics, "\u7ee7\u7eed", 0, 320 - GameTexts.fontHeight, 16777215, 0, 0);
                break;
            default:
                break;
        }
        // Effects are drawn over the world in every state, including states with no world.
        Effects.paint(graphics, GameRenderer.lqaResources[3]);
        if (needsRedraw) {
            // Moves the sprites toward their targets, then draws the state's overlay screen.
            GameCanvas.animateSprites(2, 3);
            this.canvas.screens.drawStateScreen(graphics);
            if (!GameCanvas.animating) {
                needsRedraw = false;
            }
        }
    }

    private static void paintWorld(Graphics graphics) {
        if (CheckTable.values[12] != check12) {
            return;
        }
        // Draw order gives the layering: pockets under bodies, then gates, walls and posts, then
        // traps, doors and pocket covers on top.
        for (int index = 0; index < pocketCount; ++index) {
            pockets[index].draw(graphics, cameraX, cameraY);
        }
        for (int index = 0; index < bodyCount; ++index) {
            bodies[index].paint(graphics, cameraX, cameraY);
        }
        for (int index = 0; index < gateCount; ++index) {
            gates[index].draw(graphics, cameraX, cameraY);
        }
        for (int index = 0; index < wallCount; ++index) {
            // A wall that is not active is still drawn while it flashes, in style 1. An active
            // wall that is not flashing uses style 0.
            if (walls[index].active || walls[index].flashing) {
                if (walls[index].flashing) {
                    walls[index].draw(graphics, cameraX, cameraY, 1);
                } else {
                    walls[index].draw(graphics, cameraX, cameraY, 0);
                }
            }
        }
        for (int index = 0; index < postCount; ++index) {
            posts[index].draw(graphics, cameraX, cameraY);
        }
        // The clip is restored to the full 240x320 screen before the upper layers are drawn.
        graphics.setClip(0, 0, 240, 320);
        for (int index = 0; index < trapCount; ++index) {
            traps[index].draw(graphics, cameraX, cameraY);
        }
        for (int index = 0; index < doorCount; ++index) {
            doors[index].draw(graphics, cameraX, cameraY);
        }
        for (int index = 0; index < pocketCount; ++index) {
            pockets[index].drawCover(graphics, cameraX, cameraY);
        }
        // Frames 0 and 1 of resource 5 are drawn last, timed by the clock.
        GameRenderer.lqaResources[5].draw(graphics, 0, System.currentTimeMillis(), cameraX, cameraY, true);
        GameRenderer.lqaResources[5].draw(graphics, 1, System.currentTimeMillis(), cameraX, cameraY, true);
    }

    public static void loadLevelTable() {
        if (CheckTable.values[10] != check10) {
            return;
        }
        // Field 1 of each level's header gives its background image and field 8 its icon. Titles
        // and subtitles are taken in pairs starting at text 110.
        for (int level = 0; level < 50; ++level) {
            // Only the header line of each of the 50 level texts is used here.
            String[] lines = split(GameCanvas.levelTexts[level], '\n');
            String[] header = split(lines[0], ',');
            GameCanvas.levelImages[level] = Integer.parseInt(header[1]);
            GameCanvas.levelIcons[level] = Integer.parseInt(header[8]);
            GameCanvas.titles[level] = GameRenderer.texts[110 + 2 * level];
            GameCanvas.subtitles[level] = GameRenderer.texts[110 + 2 * level + 1];
        }
        // Levels 0 to 8 have a goal of 0. The goals then rise in runs: 9 to 39 by 3, 43 to 51 by
        // 4, 56 to 81 by 5, 87 to 117 by 6, and 124 to 222 by 7 for levels 35 to 49.
        for (int level = 0; level < 9; ++level) {
            GameCanvas.levelGoals[level] = 0;
        }
        for (int level = 9; level < 20; ++level) {
            GameCanvas.levelGoals[level] = 9 + 3 * (level - 9);
        }
        for (int level = 20; level < 23; ++level) {
            GameCanvas.levelGoals[level] = 43 + 4 * (level - 20);
        }
        for (int level = 23; level < 29; ++level) {
            GameCanvas.levelGoals[level] = 56 + 5 * (level - 23);
        }
        for (int level = 29; level < 35; ++level) {
            GameCanvas.levelGoals[level] = 87 + 6 * (level - 29);
        }
        for (int level = 35; level < 50; ++level) {
            GameCanvas.levelGoals[level] = 124 + 7 * (level - 35);
        }
    }

    public final boolean loadLevel(String path) {
        if (CheckTable.values[11] != check11) {
            return false;
        }
        // readResource returns an empty string when the stream fails, and that goes to parseLevel
        // as it is.
        String content = this.readResource(path);
        return this.parseLevel(content);
    }

    public final String[] loadLevelList() {
        if (CheckTable.values[12] != check12) {
            return null;
        }
        String path = "/levels.bin";
        // Each byte becomes one char of the string. The levels are separated by '|' and each one
        // is passed through mapLevelChars.
        this.levelText = new String(ResourceUtil.readResourceBytes(path));
        String[] levels = split(this.levelText, '|');
        for (int index = 0; index < levels.length; ++index) {
            levels[index] = mapLevelChars(levels[index]);
        }

        return levels;
    }

    private String readResource(String path) {
        if (CheckTable.values[9] != check9) {
            return null;
        }
        this.textBuffer.setLength(0);
        int read = 0;
        DataInputStream stream = ResourceUtil.openResourceStream(path);
        try {
            // Reads one byte at a time and appends it as a char from 0 to 255, so there is no
            // charset decoding.
            while ((read = stream.read()) != -1) {
                this.textBuffer.append((char)read);
            }
            stream.close();
        } catch (Exception exception) {
            // Reports the failure on the console and returns an empty string instead of throwing.
            System.out.println(new StringBuffer().append("Can't open ").append(path).append(" file").toString());
            return "";
        }
        return this.textBuffer.toString();
    }

    public final boolean parseLevel(String content) {
        if (CheckTable.values[12] != check12) {
            return false;
        }
        // The title is text 28 followed by the 1-based level number.
        this.levelText = new StringBuffer().append(GameRenderer.texts[28]).append(" ").append(GameCanvas.currentLevel + 1).toString();
        String[] lines = split(content, '\n');
        angle = 0;
        spinSpeed = 0;
        // A spin key held when the last level ended is released outside play, where releases are
        // not read.
        GameCanvas.spinningBackward = false;
        GameCanvas.spinningForward = false;
        // Counts are reset, and the arrays are left as they are. New records overwrite slots from
        // 0, and anything past the counts is ignored.
        bodyCount = 0;
        wallCount = 0;
        postCount = 0;
        gateCount = 0;
        doorCount = 0;
        pocketCount = 0;
        trapCount = 0;
        for (int index = 0; index < typeCounts.length; ++index) {
            typeCounts[index] = 0;
        }
        // Header fields are used as follows. Field 1 is the background image and field 2 is the
        // fall speed in whole units. Fields 3, 4 and 5 are red, green and blue from 0 to 255,
        // and field 6 is the mode.
        String[] header = split(lines[0], ',');
        GameCanvas.targetImage = Integer.parseInt(header[1]);
        fallSpeed = Integer.parseInt(header[2]) << 10;
        // For example, 255, 128, 0 packs to 16711680 + 32768 + 0 = 16744448.
        levelColor = 65536 * Integer.parseInt(header[3]) + 256 * Integer.parseInt(header[4]) + Integer.parseInt(header[5]);
        mode = Integer.parseInt(header[6]);
        for (int lineIndex = 1; lineIndex < lines.length; ++lineIndex) {
            // END ends parsing. expectedCounts takes whatever typeCounts holds at that point, and
            // only this path returns true.
            if (lines[lineIndex].startsWith("END")) {
                for (int index = 0; index < typeCounts.length; ++index) {
                    expectedCounts[index] = typeCounts[index];
                }

                return true;
            }
            // Each record is a tag in field 0 followed by comma-separated integer fields. A line
            // with an unknown tag is skipped.
            String[] fields = split(lines[lineIndex], ',');
            if (fields[0].equals("BA")) {
                bodies[bodyCount] = new Unit(this.canvas, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), fields[5].charAt(0), Integer.parseInt(fields[7]));
                // A type 7 body with field 6 set to 1 is fixed (state 2). It is turned by spin but
                // never falls or gets pushed.
                if (Integer.parseInt(fields[1]) == 7 && Integer.parseInt(fields[6]) == 1) {
                    bodies[bodyCount].state = 2;
                }
                ++bodyCount;
                continue;
            }
            if (fields[0].equals("WA")) {
                // The wall's slot index goes in first, which ties the wall to its entry in each
                // body's collisions array.
                walls[wallCount] = new Collider(wallCount, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]));
                ++wallCount;
                continue;
            }
            if (fields[0].equals("CW")) {
                posts[postCount] = new CircleSprite(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
                ++postCount;
                continue;
            }
            if (fields[0].equals("CO")) {
                // The gate takes fields 6 and 7 ahead of fields 1 to 5.
                gates[gateCount] = new TrackedObject(this.canvas, Integer.parseInt(fields[6]), Integer.parseInt(fields[7]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), Integer.parseInt(fields[5]));
                ++gateCount;
                continue;
            }
            if (fields[0].equals("DO")) {
                doors[doorCount] = new Door(this.canvas, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), fields[5].charAt(0), false);
                // A door whose field 6 is 1 starts open.
                if (Integer.parseInt(fields[6]) == 1) {
                    doors[doorCount].open();
                }
                ++doorCount;
                continue;
            }
            if (fields[0].equals("HO")) {
                pockets[pocketCount] = new Pocket(this.canvas, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
                ++pocketCount;
                continue;
            }
            if (fields[0].equals("TH")) {
                traps[trapCount] = new Trap(this.canvas, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Long.parseLong(fields[4]), fields[5], Integer.parseInt(fields[6]));
                ++trapCount;
            }
        }
		// Reached when the text runs out without an END line.
		return false;
    }

    private static String[] split(String text, char separator) {
        if (CheckTable.values[13] != check13) {
            return null;
        }
        String[] parts = null;
        int separatorCount = 0;
        int start = 0;
        // Counts the separators first, so the array is sized exactly. n separators give n + 1
        // parts.
        for (int index = 0; index < text.length(); ++index) {
            if (text.charAt(index) == separator) {
                ++separatorCount;
            }
        }
        parts = new String[separatorCount + 1];
        for (int part = 0; part < separatorCount; ++part) {
            int end = text.indexOf(String.valueOf(separator), start);
            parts[part] = text.substring(start, end);
            start = end + 1;
        }
        // The last part is whatever follows the last separator. Empty parts are kept, so "a,,b"
        // gives three parts and "" gives one empty part.
        parts[separatorCount] = text.substring(start);
        return parts;
    }

    // Substitutes each character found in the source alphabet with the one at the same place in the target alphabet
    private static String mapLevelChars(String text) {
        if (CheckTable.values[12] != check12) {
            return null;
        }
        // The two alphabets have the same length, so a position found in the source always exists
        // in the target.
        String[] sourceAlphabets = new String[]{"MURCIELAGOS.0123456789"};
        String[] targetAlphabets = new String[]{"0123456789,BAWCODHTEND"};
        StringBuffer result = new StringBuffer(text.length());
        for (int index = 0; index < text.length(); ++index) {
            char current = text.charAt(index);
            int position;
            // Each array holds one alphabet, so index % length is always 0. A character that is
            // not in the source alphabet is copied unchanged.
            if ((position = sourceAlphabets[index % sourceAlphabets.length].indexOf(current)) == -1) {
                result.append(current);
            } else {
                result.append(targetAlphabets[index % targetAlphabets.length].charAt(position));
            }
        }

        return result.toString();
    }
}

/*
 * Models one circular body of a level: its position is kept in the 1024 fixed-point scale, its
 * radius comes from the variant and its flash colour from the type, and each constructed unit
 * bumps GameWorld.typeCounts for its type. A state number drives its life: 0 idle, 1 warning, 2
 * toggled, 3 blasting, -1 dying and -2 finished. activate(), setWarning() and markDestroyed()
 * change the state from outside, and the private draw methods advance it by elapsed time on each
 * paint(). checkCollision() tests the body against a Collider and stores the outcome per collider
 * index.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class Unit {
    public GameCanvas canvas;
    public int state = 0;
    public int type;
    public int variant;
    /**
     * 8192 (8.0) for variant 0 and 12288 (12.0) for variant 1; any other variant leaves it 0.
     */
    public long radius;
    /**
     * Kept beside radius so collision checks compare squared distances without taking a root.
     */
    public long radiusSq;
    /**
     * In the 1024 scale; drawing subtracts the y value from offsetY, so larger y is higher on
     * screen.
     */
    public long[] position = new long[2];
    public long[] lastPosition = new long[2];
    public long direction;
    public int color = 0xFFFFFF;
    /**
     * One slot per Collider.index, so indexes must stay below 32; 0 means no contact, 1 contact
     * along the segment, 2 at its start and 3 at its end.
     */
    public int[] collisions = new int[32];
    public boolean marked = false;
    public char symbol;
    public boolean triggered = false;
    /**
     * Starts the 2000 ms window in which a second activate() acts on a unit of type 7 or 9.
     */
    public long triggerTime;
    public long deathTime;
    public long distance;
    public long blastTime;
    public boolean firstDeathFrame = true;
    public long warnTime;
    public long distanceEnd;
    public long distanceStart;
    public Unit(GameCanvas canvas,
                int type,
                int variant,
                int x, int y, char symbol, int extra) {
        this.canvas = canvas;
        this.type = type;
        ++GameWorld.typeCounts[this.type];
        // Whole-unit coordinates are shifted into the 1024 scale, and lastPosition starts equal to
        // position.
        this.position[0] = this.lastPosition[0] = (long)x << 10;
        this.position[1] = this.lastPosition[1] = (long)y << 10;
        this.variant = variant;
        switch(this.variant) {
            case 0:
                this.radius = 8192L;
                break;
            case 1:
                this.radius = 12288L;
                break;
            default:
                break;
        }

        // For variant 0 this is 65536 (64.0).
        this.radiusSq = FixedMath.square(this.radius);

        switch(this.type) {
            case 8:
                // Type 8 starts with direction -1.0 and every other type with 1.0.
                this.direction = -1024L;
                break;
            default:
                this.direction = 1024L;
        }

        switch(this.type) {
            case 0:
                this.color = 16711680;
                break;
            case 1:
                this.color = 65280;
                break;
            case 2:
                this.color = 2463203;
                break;
            case 3:
                this.color = 16776960;
                break;
            default:
                break;
        }

        this.state = 0;
        this.symbol = symbol;
    }

    public final void activate() {
        switch(this.type) {
            case 7:
                // A type 7 unit needs two presses: the first only arms it, and a second press
                // before the draw code clears triggered after 2000 ms flips it between idle 0 and
                // toggled 2.
                if (this.triggered && (this.state == 0 || this.state == 2)) {
                    if (this.state == 2) {
                        this.state = 0;
                    } else {
                        this.state = 2;
                    }
                } else {
                    this.triggered = true;
                    this.triggerTime = System.currentTimeMillis();
                }

                // The sound plays on both presses when sound is on.
                if (GameCanvas.soundOn) {
                    Sound.playEffect(5, 1);
                    return;
                }
                break;
            case 9:
                // A type 9 unit also arms on its first press; a second press while it is still
                // armed and idle starts the blast.
                if (this.triggered && this.state == 0) {
                    this.state = 3;
                    this.blastTime = System.currentTimeMillis();

                    // 范围内的其他单位被摧毁
                    for (int index = 0; index < GameWorld.bodyCount; ++index) {
                        this.distance = FixedMath.distanceSq(this.position[0], this.position[1],
                                GameWorld.bodies[index].position[0], GameWorld.bodies[index].position[1]);
                        // 921600 is 900.0 in the squared 1024 scale, so bodies closer than 30
                        // units are destroyed; a zero distance skips this unit itself if it is
                        // among GameWorld.bodies.
                        if (this.distance != 0L && this.distance < 921600L) {
                            GameWorld.bodies[index].markDestroyed(this.blastTime);
                        }
                    }

                    return;
                }

                this.triggered = true;
                this.triggerTime = System.currentTimeMillis();
                break;
            default:
                break;
        }

    }

    public final void setPosition(long x, long y) {
        this.position[0] = x;
        this.position[1] = y;
    }

    public final void move(long dx, long dy, long speed) {
        // dx, dy and speed are all 1024-scaled, so one shift brings each product back to scale.
        this.position[0] += dx * speed >> 10;
        this.position[1] += dy * speed >> 10;
    }

    public final void markDestroyed(long time) {
        // Only a live unit is changed, so the first death time is kept and a finished unit is not
        // revived.
        if (this.state != -1 && this.state != -2) {
            this.state = -1;
            this.deathTime = time;
        }

    }

    public final boolean setWarning(boolean warning, long time) {
        // Returns true only when the unit is already dying; every other call ends in state 0 or 1
        // and returns false.
        if (this.state == -1) {
            return true;
        } else {
            if (warning) {
                // warnTime is set only on entering the warning state, so repeated warnings do not
                // restart the 1800 ms countdown in drawWarning().
                if (this.state != 1) {
                    this.warnTime = time;
                }

                this.state = 1;
            } else {
                // Clearing the warning also sends a toggled or blasting unit back to idle.
                this.state = 0;
                this.warnTime = 0L;
            }

            return this.state == -1;
        }
    }

    public final int checkCollision(Collider collider) {
        // The slot is cleared first, so a unit that no longer touches this collider reads 0.
        this.collisions[collider.index] = 0;
        // Cheap rejection: the circle's bounding square must overlap the segment's bounding box on
        // both axes.
        if (this.position[0] - this.radius < Math.max(collider.start[0], collider.end[0])
                && this.position[0] + this.radius > Math.min(collider.start[0], collider.end[0])) {
            if (this.position[1] - this.radius < Math.max(collider.start[1], collider.end[1])
                    && this.position[1] + this.radius > Math.min(collider.start[1], collider.end[1])) {
                long[] point = new long[]{0L, 0L};

                // When the perpendicular foot lies within the segment, distance to the line
                // decides: a radius 8.0 unit 5.0 above a horizontal segment gets 25600 (25.0)
                // against 65536 (64.0) and scores 1.
                if (FixedMath.projectsOntoSegmentOut(this.position[0], this.position[1], collider.start[0], collider.start[1], collider.end[0], collider.end[1], point)) {
                    this.distance = FixedMath.lineDistanceSq(this, collider);
                    if (this.distance < this.radiusSq) {
                        this.collisions[collider.index] = 1;
                    }
                } else {
                    // Beyond the ends, contact counts at one end only when the unit is within its
                    // radius of that end and at least the segment's squared length from the other
                    // end.
                    this.distanceStart = FixedMath.distanceSq(this.position[0], this.position[1], collider.start[0], collider.start[1]);
                    this.distanceEnd = FixedMath.distanceSq(this.position[0], this.position[1], collider.end[0], collider.end[1]);
                    if (this.distanceStart < this.radiusSq && this.distanceEnd >= collider.lengthSq) {
                        this.collisions[collider.index] = 2;
                    } else if (this.distanceEnd < this.radiusSq && this.distanceStart >= collider.lengthSq) {
                        this.collisions[collider.index] = 3;
                    }
                }
            }
        }

        return this.collisions[collider.index];
    }

    public final void paint(Graphics graphics, int offsetX, int offsetY) {
        // State -2 and any unknown state draw nothing.
        switch(this.state) {
            case 0:
                this.drawIdle(graphics, offsetX, offsetY);
                break;
            case 1:
                this.drawWarning(graphics, offsetX, offsetY);
                break;
            case 2:
                this.drawToggled(graphics, offsetX, offsetY);
                break;
            case 3:
                this.drawBlast(graphics, offsetX, offsetY);
                break;
            case -1:
                this.drawDying(graphics, offsetX, offsetY);
                break;
            default:
                break;
        }

        // Copied after drawing, so lastPosition holds the position as of the latest paint.
        this.lastPosition[0] = this.position[0];
        this.lastPosition[1] = this.position[1];
    }

    private void drawIdle(Graphics graphics, int offsetX, int offsetY) {
        switch(this.type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Frames for types 0 to 6 are chosen by type plus 10 per variant.
                GameRenderer.lqaResources[6].draw(graphics, this.type + 10 * this.variant, System.currentTimeMillis(),
                        offsetX + FixedMath.toInt(this.position[0]), offsetY - FixedMath.toInt(this.position[1]), true);
                return;
            case 7:
                // Within 2000 ms of triggerTime a filled disc marks the armed unit; after that
                // triggered is cleared, which closes the window for a second activate().
                if (GameCanvas.frameTime - this.triggerTime < 2000L) {
                    graphics.setColor(16711680);
                    graphics.setClip(offsetX + FixedMath.toInt(this.position[0]) - 18,
                            offsetY - FixedMath.toInt(this.position[1]) - 18, 36, 36);
                    graphics.fillArc(offsetX + FixedMath.toInt(this.position[0]) - 12 - 4 * this.variant,
                            offsetY - FixedMath.toInt(this.position[1]) - 12 - 4 * this.variant,
                            24 + 7 * this.variant, 24 + 7 * this.variant, 0, 360);
                } else {
                    this.triggered = false;
                }

                GameRenderer.lqaResources[6].draw(graphics, 7 + 10 * this.variant, System.currentTimeMillis(),
                        offsetX + FixedMath.toInt(this.position[0]), offsetY - FixedMath.toInt(this.position[1]), true);
                return;
            case 8:
                // The clip is widened back to the full 240 by 320 area, since flash drawing in
                // this class narrows the clip and does not restore it.
                graphics.setClip(0, 0, 240, 320);
                if (this.variant == 0) {
                    GameRenderer.drawImageAnchored(graphics, 13, offsetX + FixedMath.toInt(this.position[0]),
                            offsetY - FixedMath.toInt(this.position[1]), Graphics.HCENTER | Graphics.VCENTER);
                    return;
                }
                GameRenderer.drawImageAnchored(graphics, 14, offsetX + FixedMath.toInt(this.position[0]),
                        offsetY - FixedMath.toInt(this.position[1]), Graphics.HCENTER | Graphics.VCENTER);
                return;
            case 9:
                if (GameCanvas.frameTime - this.triggerTime < 2000L) {
                    graphics.setColor(16711680);
                    graphics.setClip(offsetX + FixedMath.toInt(this.position[0]) - 14,
                            offsetY - FixedMath.toInt(this.position[1]) - 14, 28, 28);
                    graphics.fillArc(offsetX + FixedMath.toInt(this.position[0]) - 12,
                            offsetY - FixedMath.toInt(this.position[1]) - 12, 24, 24, 0, 360);
                } else {
                    this.triggered = false;
                }

                GameRenderer.lqaResources[6].draw(graphics, 9, System.currentTimeMillis(),
                        offsetX + FixedMath.toInt(this.position[0]), offsetY - FixedMath.toInt(this.position[1]), true);
                break;
            default:
                break;
        }

    }

    private void drawWarning(Graphics graphics, int offsetX, int offsetY) {
        this.drawIdle(graphics, offsetX, offsetY);
        // 隔帧闪烁
        if (GameCanvas.frameCounter % 2 == 0) {
            // The disc spans the body's full radius in its type colour; radius 8.0 gives a
            // 16-pixel clip and disc.
            graphics.setColor(this.color);
            graphics.setClip(offsetX + FixedMath.toInt(this.position[0] - this.radius),
                    offsetY - FixedMath.toInt(this.position[1] + this.radius),
                    FixedMath.toInt(this.radius << 1),
                    FixedMath.toInt(this.radius << 1));
            graphics.fillArc(offsetX + FixedMath.toInt(this.position[0] - this.radius),
                    offsetY - FixedMath.toInt(this.position[1] + this.radius),
                    FixedMath.toInt(this.radius << 1),
                    FixedMath.toInt(this.radius << 1), 0, 360);
        }

        // A warning that lasts over 1800 ms kills the unit here, without going through markDestroyed().
        if (System.currentTimeMillis() - this.warnTime > 1800L) {
            this.state = -1;
            this.deathTime = System.currentTimeMillis();
        }

    }

    private void drawToggled(Graphics graphics, int offsetX, int offsetY) {
        // Same armed flash as type 7 in drawIdle(), but drawn with frame 8 plus 10 per variant.
        if (GameCanvas.frameTime - this.triggerTime < 2000L) {
            graphics.setColor(16711680);
            graphics.setClip(offsetX + FixedMath.toInt(this.position[0]) - 18,
                    offsetY - FixedMath.toInt(this.position[1]) - 18, 36, 36);
            graphics.fillArc(offsetX + FixedMath.toInt(this.position[0]) - 12 - 4 * this.variant,
                    offsetY - FixedMath.toInt(this.position[1]) - 12 - 4 * this.variant,
                    24 + 7 * this.variant, 24 + 7 * this.variant, 0, 360);
        } else {
            this.triggered = false;
        }

        GameRenderer.lqaResources[6].draw(graphics, 8 + 10 * this.variant, System.currentTimeMillis(),
                offsetX + FixedMath.toInt(this.position[0]), offsetY - FixedMath.toInt(this.position[1]), true);
    }

    private void drawBlast(Graphics graphics, int offsetX, int offsetY) {
        // The blast animation is timed from blastTime, and the effect sound is requested on every
        // paint while in this state.
        GameRenderer.lqaResources[8].draw(graphics, 0, System.currentTimeMillis() - this.blastTime,
                offsetX + FixedMath.toInt(this.position[0]), offsetY - FixedMath.toInt(this.position[1]), true);
        if (GameCanvas.soundOn) {
            Sound.playEffect(0, 1);
        }

        // After 490 ms the unit is finished and paint() draws nothing more for it.
        if (System.currentTimeMillis() - this.blastTime > 490L) {
            this.state = -2;
        }

    }

    private void drawDying(Graphics graphics, int offsetX, int offsetY) {
        GameRenderer.lqaResources[7].draw(graphics, this.variant, System.currentTimeMillis() - this.deathTime,
                offsetX + FixedMath.toInt(this.position[0]), offsetY - FixedMath.toInt(this.position[1]), false);
        // The flag makes the vibration, particles and sound below happen on the first dying frame
        // only; nothing in this class sets it back.
        if (this.firstDeathFrame) {
            this.firstDeathFrame = !this.firstDeathFrame;
            switch(this.type) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // Types 0 to 3 vibrate for 200 ms when enabled and burst into particles; types
                    // 4 and 5 explode with a sound instead.
                    if (GameCanvas.vibrateOn) {
                        Display.getDisplay(this.canvas.midlet).vibrate(200);
                    }

                    Effects.spawn(offsetX + FixedMath.toInt(this.position[0]),
                            offsetY - FixedMath.toInt(this.position[1]),
                            30, 150, 5, 10, 6, 1, 1850, 8, this.type, true);
                    break;
                case 4:
                case 5:
                    Effects.spawnExplosion(offsetX + FixedMath.toInt(this.position[0]),
                            offsetY - FixedMath.toInt(this.position[1]), 700, 4, 4);
                    if (GameCanvas.soundOn) {
                        Sound.playEffect(4, 1);
                    }
                    break;
                default:
                    break;
            }
        }

        // After 690 ms of the death animation the unit becomes finished.
        if (System.currentTimeMillis() - this.deathTime > 690L) {
            this.state = -2;
        }

    }
}

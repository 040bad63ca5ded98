/*
 * Runs a fixed pool of 40 projectiles. spawn turns a template row into flags, velocity and damage,
 * allocate claims the lowest free slot, and updateAll advances every live one each tick. A live
 * projectile writes -127 plus its pool index into map layer 3 at its pixel, clearing it when it
 * moves or is freed. In flight it first tests hits against players, enemies or guards as its flag
 * bits allow, then moves. On a hit, leaving the world or blocked terrain it calls expire, which
 * frees the slot or switches to the hit action. A projectile whose height changes lands, bounces
 * once, then expires or waits out a timer.
 */
import javax.microedition.lcdui.Graphics;

public class Projectile {

    /**
     * Per-projectile slots: 0 is the pool index, or -1 when free. 1 is the phase: 0 flying, 1
     * playing the hit action. 2 holds flag bits and 3 the animation asset. 4 is the current
     * action; 5 is the action to switch to on expiry, where -1 frees the slot instead. 6 and 7 are
     * map x and y, and 8 is height. 9 to 11 are x, y and height velocity. 12 is the hit reaction,
     * 14 the damage, and 16 the seconds to linger after the second landing (-1 expires at once).
     */
    public int[] data = new int[17];
    private String name;
    private GameObject owner;
    /**
     * Countdown in ticks, or -1 when not counting; render shows it whenever it is 0 or more.
     */
    private int timer;
    private int isGrenade;
    private boolean bounced;
    /**
     * Animation cursor advanced by the asset each tick; both entries at zero is read as the hit
     * action having finished.
     */
    public short[] frameTimes = new short[2];

    /**
     * spawn sets this from the template, and spawnTimed copies it into data[12]. A direct
     * spawnTimed call therefore uses whatever reaction the last spawn left here.
     */
    public static int hitReaction = 0;
    // {飞行动作, 命中动作 (-1 直接消失), vx, vy, vz, 落地后停留秒数, 伤害, 受击反应}; 动作在 Game.projectileSpriteId 的条目里
    public static final byte[][] templates = new byte[][]{
            {0, -1, 2, 0, 0, -1, 10, 0},
            {0, 1, 3, 0, 0, -1, 20, 1}
    };

    /**
     * nextFreeIndex is kept at the lowest free slot: allocate scans upward past it and destroy
     * lowers it; 40 means the pool is full.
     */
    public static Projectile[] pool = new Projectile[40];
    private static int nextFreeIndex = 0;
    public static int activeCount = 0;

    public int flightTime, posX, posY, hitCount;

    static {
        // Every slot starts free, marked by data[0] of -1.
        for (int i = 0; i < 40; i++) {
            pool[i] = new Projectile();
            pool[i].data[0] = -1;
        }
    }

    public static void destroyAll() {
        for (int i = 0; i < 40; i++) {
            if (pool[i].data[0] >= 0) {
                pool[i].destroy();
            }
        }
    }

    public static Projectile spawn(final String name, final int index, final boolean isFacingLeft, final int posX,
                                   final int posY, final int posZ, final GameObject owner) {
        // Flags: 1 ignores terrain, 4 hits players, 8 hits enemies, 16 hits guards, 0x20 mirrored
        int flags = 0;
        // 21 is 1|4|16, 25 is 1|8|16 and 29 is 1|4|8|16. An Enemy's shot skips enemies, a
        // Player2's shot skips players, and any other owner's shot can hit all three groups.
        if (owner instanceof Enemy) {
            flags = 21;
        } else if (owner instanceof Player2) {
            flags = 25;
        } else {
            flags = 29;
        }
        Projectile.hitReaction = Projectile.templates[index][7];
        // Facing left adds the 0x20 mirror bit and negates the template's x speed. Template
        // entries 5 and 6 become the linger time and the damage.
        return spawnTimed(name, isFacingLeft ? (flags | 0x20) : flags, Game.projectileSpriteId,
                Projectile.templates[index][0], Projectile.templates[index][1],
                posX, posY, posZ,
                isFacingLeft ? -Projectile.templates[index][2] : Projectile.templates[index][2],
                Projectile.templates[index][3], Projectile.templates[index][4], Projectile.templates[index][5], owner,
                Projectile.templates[index][6]);
    }

    public static Projectile spawnTimed(final String name, final int flags, final int assetId, final int animIndex,
                                        final int numPlays, final int posX, final int posY, final int posZ,
                                        final int velX, final int velY, final int velZ, final int lifeInSeconds,
                                        final GameObject owner, final int damageValue) {
        final Projectile p = allocate(name, flags, assetId, animIndex, numPlays, posX, posY, posZ, velX, velY, velZ,
                lifeInSeconds, owner);
        if (p != null) {
            p.data[14] = damageValue;
            p.data[15] = 1;
            p.data[12] = Projectile.hitReaction; // 受击反应跟着这颗子弹
            p.bounced = false;
            // An exact match with "grenade" lets move keep applying gravity while the height is
            // above zero, even with zero height speed.
            p.isGrenade = name.equals("grenade") ? 1 : 0;
        }
        return p;
    }

    public static Projectile allocate(final String name, final int flags, final int assetId, final int animIndex,
                                      final int numPlays, final int posX, final int posY, final int posZ,
                                      final int velX, final int velY, final int velZ, final int lifeInSeconds,
                                      final GameObject owner) {
        // A full pool, or a flag-2 projectile starting where map layer 1 holds a value above -1,
        // returns null and changes nothing.
        if (Projectile.nextFreeIndex == 40) {
            return null;
        }
        if ((flags & 2) == 2) {
            if (Game.map.getLayerAtPixel((byte) 1, posX, posY) > -1) {
                return null;
            }
        }
        final Projectile proj = Projectile.pool[Projectile.nextFreeIndex];
        proj.name = name;
        proj.data[0] = Projectile.nextFreeIndex;
        proj.data[1] = 0;
        proj.data[2] = flags;
        proj.data[3] = assetId;
        proj.data[4] = animIndex;
        proj.data[5] = numPlays;
        proj.data[6] = posX;
        proj.data[7] = posY;
        proj.setPhysics(posZ, velX, velY, velZ);
        proj.data[16] = lifeInSeconds;
        proj.hitCount = 0;
        proj.frameTimes[0] = proj.frameTimes[1] = 0;
        proj.owner = owner;
        proj.timer = -1;
        // Mark the projectile's cell on the map with its pool index
        Game.map.setLayerAtPixel((byte) 3, proj.data[6], proj.data[7],
                (byte) (-127 + proj.data[0]));
        // Scans upward from the next slot for the first free one. If none is free, nextFreeIndex
        // ends at 40 and the next allocate fails.
        Projectile.nextFreeIndex++;
        for (int n = Projectile.nextFreeIndex; n < 40; ++n) {
            if (Projectile.pool[n].data[0] < 0) {
                Projectile.nextFreeIndex = n;
                break;
            }
            Projectile.nextFreeIndex++;
        }
        Projectile.activeCount++;
        return proj;
    }

    /**
     * With data[5] of -1 the slot is freed at once. Otherwise the projectile enters phase 1 and
     * plays action data[5], and updateAll keeps testing hits until the cursor is back at zero.
     */
    public void expire() {
        if (this.data[5] == -1) {
            this.destroy();
        } else {
            this.data[4] = this.data[5];
            this.data[1] = 1;
        }
    }

    private void destroy() {
        // Freeing a slot below nextFreeIndex makes it the next one handed out, which keeps
        // nextFreeIndex at the lowest free slot.
        if (this.data[0] < Projectile.nextFreeIndex) {
            Projectile.nextFreeIndex = this.data[0];
            if (this.data[0] < 0) {
                System.out.println("destroy(): error!");
            }
        }
        this.data[0] = -1;
        this.name = null;
        this.owner = null;
        Projectile.activeCount--;
        // Clears the layer-3 mark at the last stored position.
        Game.map.setLayerAtPixel((byte) 3, this.data[6], this.data[7], (byte) 0);
    }

    private boolean isStill() {
        return this.frameTimes[0] == 0 && this.frameTimes[1] == 0;
    }

    private void updateAnimation() {
        Game.animations[this.data[3]].advanceCursor((short) this.data[4], this.frameTimes);
    }

    public void render(final Graphics graphics, final int posX, final int posY) {
        final int x = posX;
        // Height is drawn as an upward shift of the sprite.
        final int y = posY - this.data[8];
        Game.animations[this.data[3]].drawFrame(graphics, this.data[4], this.frameTimes[0], x, y, (this.data[2] & 0x20) == 32);
        if (this.timer >= 0) {
            graphics.setColor(16711680);
            // The tick countdown is converted back to whole seconds with the same 70 factor used
            // when it was set. It is drawn 10 pixels above the sprite with anchor 33,
            // BOTTOM|HCENTER.
            graphics.drawString(String.valueOf(this.timer * 70 / 1000), x, y - 10,
                    33);
        }
    }

    private void setPhysics(final int posZ, final int velX, final int velY, final int velZ) {
        this.data[8] = posZ;
        this.data[9] = velX;
        this.data[10] = velY;
        this.data[11] = velZ;
        // Resetting flightTime restarts the height formula in move from this launch.
        this.flightTime = 0;
    }

    /**
     * Returns true on landing. Only posX and posY receive the new position; updateAll copies them
     * into data[6] and data[7] after its bounds and terrain tests.
     */
    private boolean move() {
        this.posX = this.data[6];
        this.posY = this.data[7];
        ++this.flightTime;
        if (this.data[9] != 0) {
            this.posX += this.data[9];
        }
        if (this.data[10] != 0) {
            this.posY += this.data[10];
        }
        if (this.data[11] != 0
                || (this.data[8] > 0 && this.isGrenade > 0)) {
            // Height changes by vz*t - 4t², where t is ticks since launch and >> 1 halves -8t².
            // After a bounce from height 30 with vz 3: t=1 gives 29, t=2 gives 19, and t=3 gives
            // -8, which counts as landing.
            this.data[8] += this.data[11] * this.flightTime + (-8 * this.flightTime * this.flightTime >> 1);
            // Landing is also declared one step early when adding the same increment again would
            // reach zero or below; all physics values are then zeroed.
            if (this.data[8] <= 0 || this.data[8] + (this.data[11] * this.flightTime + (-8 * this.flightTime * this.flightTime >> 1)) <= 0) {
                this.setPhysics(0, 0, 0, 0);
                return true;
            }
        }
        return false;
    }

    public static void updateAll() {
        int i = 0;
        // Walks from the top slot down; freeing a slot inside the loop only lowers nextFreeIndex.
        for (i = 39; i >= 0; --i) {
            if (Projectile.pool[i].data[0] >= 0) {
                final Projectile projectile = Projectile.pool[i];
                projectile.updateAnimation();
                // While counting down, a projectile only advances its animation; when the timer
                // passes zero it expires.
                if (projectile.timer >= 0) {
                    --projectile.timer;
                    if (projectile.timer == -1) {
                        projectile.expire();
                    }
                } else {
                    // Phase 1 keeps striking targets while the hit action plays and frees the slot
                    // once the animation cursor has returned to zero.
                    if (projectile.data[1] == 1) {
                        checkHits(projectile);
                        if (projectile.isStill()) {
                            projectile.destroy();
                        }
                    } else {
                        // A hit in flight expires the projectile before it moves, so it stays
                        // where it struck.
                        if (!checkHits(projectile)) {
                            if (projectile.move()) {
                                // The first landing bounces with fixed values: height 30, x and y
                                // speed 2, height speed 3. The second landing expires at once when
                                // the lifetime is -1. Otherwise it starts a countdown of lifetime
                                // * 1000 / 70 ticks, e.g. 3 seconds gives 42.
                                if (!projectile.bounced) {
                                    projectile.bounced = true;
                                    projectile.setPhysics(30, 2, 2, 3);
                                } else {
                                    if (projectile.data[16] == -1) {
                                        projectile.expire();
                                        continue;
                                    }
                                    projectile.timer = projectile.data[16] * 1000 / 70;
                                }
                            }
                            // Leaving Game.worldBounds expires the projectile without moving it.
                            if (!Geometry.contains(projectile.posX, projectile.posY, Game.worldBounds)) {
                                projectile.expire();
                            } else if ((projectile.data[2] & 1) == 1
                                    || ((projectile.data[2] & 2) == 2
                                    && !Game.map.isSolidAt(projectile.posX, projectile.posY))) {
                                // Bit 1 moves the shot freely, and bit 2 moves it only onto
                                // non-solid points; a shot with neither bit expires. On a move the
                                // layer-3 mark is cleared at the old pixel and written at the new
                                // one.
                                Game.map.setLayerAtPixel((byte) 3, projectile.data[6], projectile.data[7], (byte) 0);
                                projectile.data[6] = projectile.posX;
                                projectile.data[7] = projectile.posY;
                                Game.map.setLayerAtPixel((byte) 3, projectile.data[6], projectile.data[7], (byte) (-127 + projectile.data[0]));
                            } else {
                                projectile.expire();
                            }
                        } else {
                            projectile.expire();
                        }
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Returns true if any target was struck. The hit box is slot type 2 of the current frame,
     * shifted to x and to y minus height. A target counts when its data[9] is within half a tile
     * width of the projectile's y and its body box overlaps. Every matching player is struck, but
     * the enemy and guard loops stop at the first match.
     */
    private static boolean checkHits(final Projectile projectile) {
        boolean hit = false;
        final short[] box = Game.animations[projectile.data[3]].getSlotsFor((byte) 2, projectile.data[4], projectile.frameTimes[0]);
        Geometry.translate(box, projectile.data[6], projectile.data[7] - projectile.data[8]);
        if ((projectile.data[2] & 4) == 4) {
            for (int i = 0; i < Game.players.length; ++i) {
                final short[] playerBox = Game.players[i].getBodyBox();
                if (Math.abs(Game.players[i].data[9] - projectile.data[7]) < (Game.map.getTileWidth() >> 1) && Geometry.intersects(box, playerBox)
                        && Game.players[i].isAlive()) {
                    // The target's new action is 1 for a projectile moving right and 0 otherwise.
                    if (projectile.data[9] > 0) {
                        Game.players[i].actionNew = Game.players[i].valueToShort((short) 1);
                    } else {
                        Game.players[i].actionNew = Game.players[i].valueToShort((short) 0);
                    }
                    // Player hit states start at 23 and enemy hit states at 13, offset by the
                    // reaction in data[12]; guards take damage without a state change.
                    Game.players[i].setState((short) (23 + projectile.data[12]));
                    Game.players[i].takeHit(projectile.owner, projectile.data[14]);
                    hit = true;
                }
            }
        }
        if ((projectile.data[2] & 8) == 8) {
            for (int i = 0; i < Game.activeActorCount; ++i) {
                final GameObject gameObject = Game.objects[Game.activeActorIds[i]];
                if (gameObject != null) {
                    // Objects carrying flag 8192, or not alive, are skipped.
                    if (!gameObject.hasFlag(8192)) {
                        if (gameObject.isAlive()) {
                            if (Math.abs(gameObject.data[9] - projectile.data[7]) < (Game.map.getTileWidth() >> 1)
                                    && Geometry.intersects(box, gameObject.getBodyBox()) && gameObject instanceof Enemy) {
                                if (projectile.data[9] > 0) {
                                    gameObject.actionNew = gameObject.valueToShort((short) 1);
                                } else {
                                    gameObject.actionNew = gameObject.valueToShort((short) 0);
                                }
                                gameObject.setState((short) (13 + projectile.data[12]));
                                gameObject.takeHit(projectile.owner, projectile.data[14]);
                                hit = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if ((projectile.data[2] & 16) == 16) {
            for (int i = 0; i < Game.activeActorCount; ++i) {
                final GameObject gameObject = Game.objects[Game.activeActorIds[i]];
                if (gameObject != null) {
                    if (!gameObject.hasFlag(8192)) {
                        if (gameObject.isAlive()) {
                            if (Math.abs(gameObject.data[9] - projectile.data[7]) < (Game.map.getTileWidth() >> 1)
                                    && Geometry.intersects(box, gameObject.getBodyBox()) && gameObject instanceof GuardActor) {
                                if (projectile.data[9] > 0) {
                                    gameObject.actionNew = gameObject.valueToShort((short) 1);
                                } else {
                                    gameObject.actionNew = gameObject.valueToShort((short) 0);
                                }
                                gameObject.takeHit(projectile.owner, projectile.data[14]);
                                hit = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return hit;
    }
}

/*
 * Drives a group of target objects through a timed sequence; targets are kept by id and looked up
 * through Game.findObject on each use. activate arms two countdowns, marks targets that have no
 * condition and registers itself as Game.activeChain. While flag 8 is set, updateState runs once
 * per update, marks targets whose conditions come true and asks chooseBranch for an outcome. A
 * chosen outcome starts a final countdown in stats[28]. When it ends, this object's block flags
 * are cleared, flag 8192 is set and updateState returns true that once.
 */
import javax.microedition.lcdui.Graphics;

public class ChainTrigger
  extends GameObject
{
  private short targetCount;
  /**
   * Room for 127 ids; addTarget ignores any more, and duplicates are kept.
   */
  private short[] targetIds = new short[127];
  /**
   * -1 when no branch applies, otherwise 0, 1 or 2 as set by chooseBranch.
   */
  public byte outcome;
  
  public void init(short[] params)
  {
    super.init(params);
  }
  
  public void addTarget(GameObject go)
  {
    if (this.targetCount < 127) {
      // Stores the id from data[1] rather than the object, so targets removed later are skipped as
      // null.
      this.targetIds[(this.targetCount++)] = go.data[1];
    }
  }
  
  /**
   * False when there are no targets, or while any found target has flag 512 without flag 8192;
   * targets that cannot be found do not block.
   */
  private boolean noBlockingTargets()
  {
    if (this.targetCount == 0) {
      return false;
    }
    for (int i = 0; i < this.targetCount; i++)
    {
      GameObject go = Game.findObject(this.targetIds[i]);
      if ((go != null) && 
        (!go.hasFlag(8192)) && (go.hasFlag(512))) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Tests in priority order: no blocking targets, then countdown 25 at 0 for a non-zero stats[22],
   * then countdown 26 at 0 for a non-zero stats[23].
   */
  public boolean chooseBranch()
  {
    this.outcome = -1;
    if (noBlockingTargets()) {
      this.outcome = 0;
    } else if ((this.stats[22] > 0) && (this.stats[25] == 0)) {
      this.outcome = 1;
    } else if ((this.stats[23] > 0) && (this.stats[26] == 0)) {
      this.outcome = 2;
    }
    return this.outcome != -1;
  }
  
  public void activate()
  {
    // Does nothing once running or finished.
    if ((hasFlag(8)) || (hasFlag(8192))) {
      return;
    }
    this.stateTimer = 0;
    
    // Starts both branch countdowns at full length; chooseBranch waits for them to reach 0.
    this.stats[25] = this.stats[22];
    this.stats[26] = this.stats[23];
    
    Game.playEffect(getBounds(), 15);
    // 14, plus bit 1 when stats[20] is 1, giving 15.
    int flags = 14;
    if (this.stats[20] == 1) {
      flags |= 0x1;
    }
    Game.setGameFlags(flags);
    for (int i = 0; i < this.targetCount; i++)
    {
      GameObject go = Game.findObject(this.targetIds[i]);
      if ((go != null) && 
        (!go.hasFlag(8192))) {
        // Only targets with condition 0 are marked here; the rest wait for applyConditions.
        if (go.data[17] == 0) {
          go.setBlockFlags();
        }
      }
    }
    setBlockFlags();
    
    Game.activeChain = this;
  }
  
  public void onInit()
  {
    this.stats = new short[29];
    
    this.stats[19] = this.data[15];
    this.stats[20] = this.data[16];
    this.stats[21] = this.data[17];
    // Scaled by 1000 / Game.frameDelay, e.g. 3 with a delay of 50 gives 60.
    this.stats[22] = ((short)(this.data[18] * 1000 / Game.frameDelay));
    this.stats[23] = ((short)(this.data[19] * 1000 / Game.frameDelay));
    this.stats[24] = this.data[20];
    this.stats[27] = ((short)(this.data[21] * 1000 / Game.frameDelay));
  }
  
  public boolean isAlive()
  {
    return false;
  }
  
  public void paint(Graphics g, int ex, int ey) {}
  
  public void applyAction() {}
  
  public byte[][] getFrames()
  {
    return null;
  }
  
  public boolean isBlocked()
  {
    return false;
  }
  
  public boolean updateState()
  {
    if (hasFlag(8))
    {
      if (checkEvent()) {
        return false;
      }
      this.stateTimer += 1;
      
      applyConditions(false);
      // While the final countdown runs, branches are not chosen again.
      if (this.stats[28] > 0)
      {
        this.stats[28] -= 1;
        if (this.stats[28] == 0)
        {
          // With stats[21] equal to 1, every remaining Enemy target is put into state 12 at the
          // end.
          if (this.stats[21] == 1) {
            for (int i = 0; i < this.targetCount; i++)
            {
              GameObject go = Game.findObject(this.targetIds[i]);
              if ((go != null) && (!go.hasFlag(8192))) {
                if ((go instanceof Enemy))
                {
                  go.setState((short)12);
                }
              }
            }
          }
          clearBlockFlags();
          setFlag(8192);
          return true;
        }
        return false;
      }
      if (this.stats[25] > 0) {
        this.stats[25] -= 1;
      }
      if (this.stats[26] > 0) {
        this.stats[26] -= 1;
      }
      if (chooseBranch())
      {
        // A non-positive delay still takes one more update: stats[28] = 1 drops to 0 on the next
        // call.
        if (this.stats[27] <= 0) {
          this.stats[28] = 1;
        } else {
          this.stats[28] = this.stats[27];
        }
        setFlag(16384);
      }
    }
    return false;
  }
  
  /**
   * Marks each target without flags 8192, 8 or 16 whose condition in data[17] holds. Condition 1
   * holds when its bounds meet Game.viewBounds, 2 when the object named by data[19] has flag 8192.
   * Condition 3 holds when stateTimer reaches data[18] * 1000 / 70, and 4 when that object's
   * stats[4] is below data[18]. viewOnly limits the pass to condition 1.
   */
  public void applyConditions(boolean viewOnly)
  {
    for (int i = 0; i < this.targetCount; i++)
    {
      GameObject go = Game.findObject(this.targetIds[i]);
      if ((go != null) && 
        (!go.hasFlag(8192))) {
        if ((!go.hasFlag(8)) && (!go.hasFlag(16)))
        {
          if (viewOnly && go.data[17] != 1) {
            continue;
          }
          switch (go.data[17])
          {
          case 1: 
            if (Geometry.intersects(Game.viewBounds, go.getBounds())) {
              go.setBlockFlags();
            }
            break;
          case 2: 
            GameObject awaited = Game.findObject(go.data[19]);
            if ((awaited != null) && 
              (awaited.hasFlag(8192))) {
              go.setBlockFlags();
            }
            break;
          case 3: 
            // E.g. data[18] = 7 needs a stateTimer of at least 100.
            if (this.stateTimer >= go.data[18] * 1000 / 70) {
              go.setBlockFlags();
            }
            break;
          case 4: 
            GameObject watched = Game.findObject(go.data[19]);
            if ((watched != null) && 
              (watched.stats[4] < go.data[18])) {
              go.setBlockFlags();
            }
            break;
          }
        }
      }
    }
  }
}

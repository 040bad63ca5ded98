/*
 * Plays frame animations from a MapData. startAction picks an action and its first step. advance
 * is called once per update to count ticks and move the step index forward or backward. drawFrame
 * or drawWithPalette paints the step's pieces. Each time the step changes, refreshValues copies
 * the frame's two slot rectangles into values, mirrored when getState() is -1. Each step of an
 * action uses an entry two positions apart in the frames table, holding a frame id in the low 10
 * bits and a duration in bits 10 to 14.
 */
import javax.microedition.lcdui.Graphics;

public abstract class AnimatedActor {
	public MapData mapData;

	/**
	 * advance does nothing while this is negative, and startAction refuses negative ids.
	 */
	public int actionId;

	/**
	 * Current step within the action, from 0 to animFrameCounts[actionId] - 1.
	 */
	public int sequenceIndex;

	/**
	 * Update counter for the current step; -1 in single mode keeps it below every threshold while
	 * timeOffset is not negative.
	 */
	public int tick;
	/**
	 * Extra duration units added to the current step; advance resets it to 0 once that step's time
	 * is reached.
	 */
	public int timeOffset;
	public int state;		
	public int elapsed;

	/**
	 * Filled by refreshValues: entries 0 to 3 from the primary slot, 4 to 7 from the secondary
	 * slot, 8 to 11 derived from the primary slot.
	 */
	public short[] values = new short[12];
	
	public int flags;
	
	
	/**
	 * With this set, tick stays at -1 and advance only marks the actor idle, so the step never
	 * changes.
	 */
	public static final int FLAG_SINGLE = 1;
	/**
	 * Plays the sequence from the last step down to 0.
	 */
	public static final int FLAG_REVERSE = 2;
	/**
	 * Set by advance when the sequence runs past its end, or on every advance in single mode; only
	 * startAction clears it.
	 */
	public static final int FLAG_IDLE = 4;

    		
	/**
	 * When set, the actor holds the end step instead of wrapping around.
	 */
	public static final int  FLAG_NOTAUTOUPDATEDIR  = 8;

	/**
	 * Selects the tick increment returned by getStepSize.
	 */
	public static boolean fastMode;

	public static final byte PRIMARY_SLOT     = 1;
	public static final byte SECONDARY_SLOT     = 2;	
	public void setFlag(int flag) {
		flags |= flag;
	}

	/**
	 * True only when every bit of the mask is set, so a combined mask needs all its bits.
	 */
	public boolean hasFlag(int flag) {
		return(flags & flag) == flag;
	}           
	
	
	public void clearFlag(int flag) {
		flags &= ~flag;
	}
	


	public AnimatedActor(MapData data) {
		mapData = data;
	}

	/**
	 * For a negative id, returns false and leaves the current action as it was. Otherwise restarts
	 * at the first step (the last in reverse mode) and loads that step's slot values at once.
	 */
	public boolean startAction(int newActionId) {
		if(newActionId < 0)
		{
			return false;
		}
		elapsed = 0;
		actionId = newActionId;

		if(hasFlag(FLAG_REVERSE))
			sequenceIndex = mapData.animFrameCounts[actionId] - 1;
		else
			sequenceIndex = 0;

		if(hasFlag(FLAG_SINGLE))
			tick = -1;
		else
			tick = 0;

		clearFlag(FLAG_IDLE);

		refreshValues();

		return true;
	}
	public void refreshValues()
	{
		// The two slots fill different static buffers, so box1 and box2 stay valid together until
		// the next fetch.
		short[] box1 = fetchFrameData(PRIMARY_SLOT, actionId, sequenceIndex);
		short[] box2 = fetchFrameData(SECONDARY_SLOT, actionId, sequenceIndex);	
		setValue(1,  box1[1]);
		setValue(3, box1[3]);
		setValue(5, box2[1]);
		setValue(7, box2[3]);
		
		// The shift binds after the addition, so this is the midpoint: 4 and 20 give 12.
		setValue(11, box1[1]+box1[3]>>1);

		// With state -1, entries 0 and 2 are negated and swapped so the smaller stays first: a
		// primary box with 0 = -5 and 2 = 10 yields values[0] = -10 and values[2] = 5.
		if(getState() == -1)
		{
			setValue(0, -box1[2]);
			setValue(2, -box1[0]);
			setValue(4, -box2[2]);
			setValue(6, -box2[0]);
			
			setValue(8, -box1[2]);
			setValue(9, -box1[0]);
			// Negated midpoint of the primary pair: -5 and 10 give -(5 >> 1) = -2.
			setValue(10, -(box1[2]+box1[0]>>1));
		}
		else
		{
			setValue(0, box1[0]);
			setValue(2, box1[2]);
			setValue(4, box2[0]);
			setValue(6, box2[2]);
			
			setValue(8, box1[2]);
			setValue(9, box1[0]);
			setValue(10, box1[2]+box1[0]>>1);
		}
	}

	public void setValue(int index, int value) {
		values[index] = ((short)value);
	}

	public int getState() {
			return state;
	}
	/**
	 * Shared by all actors and returned by fetchFrameData, so a caller must copy a result before
	 * the next fetch of the same slot.
	 */
	private static short[] destinationB = new short[4];
	private static short[] destinationA = new short[4];
	/**
	 * Finds the step's frame id, then that frame's byte index for the slot (even byte for primary,
	 * odd for secondary); the index times 4 locates four shorts in the slot's rectangle table. Any
	 * type other than the two slot constants returns null.
	 */
	public short[] fetchFrameData(byte type, int action, int sequence)
	{                        
		int frameId =mapData.frames[mapData.animFrameStarts[action] + (sequence << 1)] & 1023;
		short[] destination=null;

		int index=0;
		switch(type)
		{
			case PRIMARY_SLOT://碰撞
			{
				destination=destinationA;
				index=(mapData.cellSlotIndices[frameId<<1]&0xff)<<2;
				System.arraycopy(mapData.primarySlotRects, index, destination, 0, 4);
				break;
			}
			case SECONDARY_SLOT://碰撞
			{
				destination=destinationB;
				index = (mapData.cellSlotIndices[(frameId<<1) +1]&0xff)<<2;
				System.arraycopy(mapData.secondarySlotRects, index, destination, 0, 4);
				break;
			}
		}
		return destination;			
	}


	/**
	 * Picks one sheet per pose entry, recolors it from its base sheet, then draws; a null pose
	 * falls back to mapData.defaultPose.
	 */
	public void drawWithPalette(Graphics g, int action, int sequence, int x, int y, boolean flip, short[] paletteFlags) {
	
        short[] pose = paletteFlags;								
        if(pose == null)//需要全部 一级调色
        {
            pose = mapData.defaultPose;
        }
        short sheetId = 0;
        int subImageId = 0;//子图集Id

        Animation animation = null;  

        int i = 0;
       
        for(i = 0; i < mapData.sheetCount; i++)
        {                                                                                       
            int value = pose[i] >> 8 & 255;       //以资源者类的程序为准确定二级调色中出现的资源ID                      
            int value2 = pose[i] & 255;      //调色板Id           

            if(value == 0)                                            //等于0只有一级有效
                sheetId = mapData.baseSheetIds[i];                           //记录纯净的子图ID
            else
                sheetId =  mapData.altSheetIds[i][value-1];

            mapData.activeSheetIds[i] = sheetId;                                //记录需要的每一个子图

            subImageId = sheetId;
            animation = mapData.sheets[subImageId];          //取得对应的子图

            // Applies palette id value2 to the chosen sheet, with the base sheet of entry i as the
            // source.
            animation.applyVariant(mapData.sheets[mapData.baseSheetIds[i]], value2);
        }
		drawFrame(g,action,sequence,x,y,flip);
	}


	/**
	 * Paints each piece of the step's frame at (x, y) plus the piece's packed offset; doTransform
	 * mirrors every offset and swaps its flip mode.
	 */
	public void drawFrame(Graphics g, int action, int sequence, int x, int y, boolean doTransform) { 
	 
		int x2=0;
		int y2=0;
		int flipMode=0;
		int animationId=0;
		
		int key = mapData.frames[mapData.animFrameStarts[action] + (sequence << 1)] & 1023;
		
		for (int i = 0; i < mapData.cellPieceCounts[key]; i++) 
		{            	
			int l = mapData.cellPieceStarts[key] + i;
			// Piece layout: bits 18 to 27 hold the sprite index, 9 to 17 the x offset, 0 to 8 the
			// y offset, 28 to 30 the flip mode.
			animationId = mapData.pieces[l] >> 18 & 1023;
			x2 = mapData.pieces[l] >> 9 & 511;
			y2 = mapData.pieces[l] & 511;
			flipMode = mapData.pieces[l] >> 28 & 7;
			  
			// sign-extend the 9-bit offsets
			if((x2 & 256) != 0) {
				// For example, a raw 496 has bit 256 set and becomes 496 - 512 = -16.
				x2 |= -512;
			}

			if((y2 & 256) != 0) {
				y2 |= -512;
			}
			                                                                                                                       
			 
			// The high 16 bits of a sprite entry name a sheet and the low 16 bits a part within
			// it; pieces whose sheet is not found are skipped.
			int imageId = (mapData.sprites[animationId] >> 16) & 0xffff;
			int partIndex = mapData.sprites[animationId] & 0xffff;		  
			Animation animation = mapData.findPieceSheet(imageId);
			if(animation!=null)
			{
			if (doTransform) {
				// Reflects the offset: 8 with a part width of 16 becomes -24, so the part covers
				// -24..-8 instead of 8..24. Modes 0 and 4 swap, as do 2 and 5; 3 and 1 become 7
				// and 6, while 7 and 6 keep their value. These last two pairs subtract the part
				// height instead of the width. Other modes are drawn unchanged.
				switch(flipMode) 
				{
					case 0: 
					/*FALLTHROUGH*/
					case 4:
		           		flipMode = flipMode==0?4:flipMode==4?0:flipMode;
						x2 = -x2 - animation.getFrameWidth(partIndex);                                                              
						break;
			 
					case 2:
					/*FALLTHROUGH*/
					case 5:
					    	flipMode = flipMode==2?5:flipMode==5?2:flipMode;
		                	x2 = -x2 - animation.getFrameWidth(partIndex);                                
		                	break;

					case 3:
					/*FALLTHROUGH*/
					case 7:
					     		flipMode = flipMode==3?7:flipMode;
			           	 		x2 = -x2 - animation.getFrameHeight(partIndex);                           
			           			break;
			     
					case 1: 
					/*FALLTHROUGH*/
					case 6:
		         		flipMode = flipMode==1?6:flipMode;
		             		x2 = -x2 - animation.getFrameHeight(partIndex);                              
		             		break;
					default:
						break;
				}
			}
			
		
			animation.paintFrame(g, partIndex, x + x2, y + y2, Graphics.TOP | Graphics.LEFT, flipMode);
			}
		} 	
		
	}


	/**
	 * Tick increment per advance. Thresholds are duration times 3, so normal mode moves after
	 * duration calls and fast mode needs three times as many.
	 */
	public static int getStepSize() {
		int result;
		if (!fastMode) {
			result = 3;
		} else {
			result = 1;
		}
		return result;
	}

	/**
	 * Counts ticks against the current step's threshold; once it is reached, moves one step in the
	 * play direction and reloads the slot values. Past the end it sets FLAG_IDLE, then holds or
	 * wraps.
	 */
	public void advance() {
		if (actionId < 0) {
			return;   
		}
		if (!hasFlag(FLAG_REVERSE)) {
			if (!hasFlag(FLAG_SINGLE)) tick += getStepSize();
			else setFlag(FLAG_IDLE);

			int offset = mapData.animFrameStarts[actionId];
	
				try {
			// Threshold is (duration + timeOffset) * 3: duration 4 with no offset gives 12,
			// reached after four normal advances.
			if (tick < ((mapData.frames[offset + (sequenceIndex<<1)] >> 10 & 31) + timeOffset) * 3) 
					return;
			timeOffset = 0;
				} catch (Exception e) {
                    e.printStackTrace();
					System.out.println("***m_actionID=" + actionId );
					System.out.println("m_actionSequenceID =" + sequenceIndex );
					System.out.println("offset =" + offset);
					System.out.println("count=" + mapData.animFrameCounts[actionId]);
                }

			tick = 0;
			sequenceIndex += 1;
			if (sequenceIndex < mapData.animFrameCounts[actionId]) {
				refreshValues(); 
				return;
			}
		
			setFlag(FLAG_IDLE);

			if(hasFlag(FLAG_NOTAUTOUPDATEDIR))//保持最后一帧
			{
				// Undoes the increment so the index stays on the last step, whose values are
				// already loaded.
				sequenceIndex -= 1;
				return;
			}
			
			// Wraps to the first step and keeps looping, while FLAG_IDLE stays set until
			// startAction.
			sequenceIndex = 0;
			refreshValues(); 
			return;
		}else
		{
			// Mirror of the forward branch, counting the index down.
			if (!hasFlag(FLAG_SINGLE)) tick += getStepSize();
			else setFlag(FLAG_IDLE);
			int offset = mapData.animFrameStarts[actionId];
			try {
			if (tick < ((mapData.frames[offset + (sequenceIndex<<1)] >> 10 & 31) + timeOffset) * 3) {
				return;
			}
			timeOffset = 0;
			} catch (Exception e) {
                e.printStackTrace();
				System.out.println("***m_actionID=" + actionId+ "$$$m_actorID==");
				System.out.println("m_actionSequenceID =" + sequenceIndex);
				System.out.println("offset =" + offset);
                System.out.println("count=" + mapData.animFrameCounts[actionId]);
			}

			tick = 0;
			sequenceIndex -= 1;
			if (sequenceIndex >= 0) {
				refreshValues(); 
				return;
			}
		
			setFlag(FLAG_IDLE);
 
			if(hasFlag(FLAG_NOTAUTOUPDATEDIR))//保持第一帧
			{
				sequenceIndex += 1;
				return;
			}
			
			// In reverse mode, wraps to the last step.
			sequenceIndex = mapData.animFrameCounts[actionId] - 1;	
			refreshValues(); 
		}
	}

}

/*
 * Adapts the platform OverScroller to IDrumPickerScroller, so the drum picker can make the same
 * scrolling calls as with the Scroller-based variant; fling simply delegates.
 */
package com.galnetra.crestoria_obt.drumpicker;

import android.content.Context;
import android.widget.OverScroller;

class DrumPickerScroller2_3 extends OverScroller implements IDrumPickerScroller{
	public DrumPickerScroller2_3(Context context) {
		super(context);
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY) {
		super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}
	
}

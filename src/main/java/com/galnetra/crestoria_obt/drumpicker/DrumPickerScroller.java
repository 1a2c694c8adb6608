/*
 * Wraps the platform Scroller so the drum picker can drive it through IDrumPickerScroller; the
 * fling override only passes its arguments to the superclass.
 */
package com.galnetra.crestoria_obt.drumpicker;

import android.content.Context;
import android.widget.Scroller;

class DrumPickerScroller extends Scroller implements IDrumPickerScroller{
	public DrumPickerScroller(Context context) {
		super(context);
	}
	
	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY) {
		super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}
}

package com.galnetra.crestoria_obt.drumpicker;

/**
 * A common type for Scroller and OverScroller, which both already provide getFinalY.
 */
public interface IDrumPickerScroller {
	public int getFinalY();
}

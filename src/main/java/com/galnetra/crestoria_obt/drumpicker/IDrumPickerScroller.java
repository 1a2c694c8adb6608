package com.galnetra.crestoria_obt.drumpicker;

/**
 * A common type for Scroller and OverScroller, which both already provide these methods.
 */
public interface IDrumPickerScroller {
	public int getFinalY();
	public int getCurrY();
	public boolean computeScrollOffset();
	public boolean isFinished();
	public void forceFinished(boolean finished);
	public void startScroll(int startX, int startY, int dx, int dy);
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY);
}

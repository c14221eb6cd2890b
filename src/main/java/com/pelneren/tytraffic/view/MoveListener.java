/*
 * Callbacks reporting a move of an indexed item in a direction, or its cancellation.
 */
package com.pelneren.tytraffic.view;

public interface MoveListener {
	public void moveTo(int index,int direction);
	
	public void cancelMove(int index);
}

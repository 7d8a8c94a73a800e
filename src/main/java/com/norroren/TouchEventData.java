/*
 * Mutable holder for a touch action code and coordinates; the no-argument constructor leaves
 * ACTION_MOVE at (-1000, -1000).
 */
package com.norroren;

import android.view.MotionEvent;

public class TouchEventData {
    public int ActionCode = MotionEvent.ACTION_MOVE;
    public float X = -1000.0f;
    public float Y = -1000.0f;
    
    public TouchEventData(int actionCode, float x, float y) {
        ActionCode = actionCode;
        X = x;
        Y = y;
    }
    
    public TouchEventData() {
        
    }
}

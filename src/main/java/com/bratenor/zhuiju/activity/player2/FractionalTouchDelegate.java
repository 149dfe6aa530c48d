package com.bratenor.zhuiju.activity.player2;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

public class FractionalTouchDelegate extends TouchDelegate {
	/** The bounds of anchorView that the fraction applies to */
	private Rect hitRect;
	
	/** The hit rect the last time the touch target forced a recalc */
	private Rect lastHitRect;
	
	/** Fraction (0..1) of the way across anchorView that the touch target spans */
	private RectF fraction;
	
	/** The view that delegated to us */
	private View anchorView;
	
	/** The actual touch delegate */
	private View delegateView;
	
	 /** Actual touch rect, using fraction applied to anchorView.getHitRect */
	private Rect touchRect;
	
	private boolean tracking;
	
	public FractionalTouchDelegate(View anchorView, View delegateView, RectF fraction) {
		// The base bounds are left empty because onTouchEvent is overridden and hit-tests against
		// touchRect instead.
		super(new Rect(0, 0, 0, 0), delegateView);
		this.hitRect = new Rect();
		this.lastHitRect = new Rect();
		this.touchRect = new Rect();
		this.fraction = fraction;
		this.anchorView = anchorView;
		this.delegateView = delegateView;
	}
	
	/**
	 * Call this from your containing layout to install a fractional touch
	 * delegate on a view
	 * 
	 * @param anchor containing view
	 * @param delegateView the child view to delegate touch events to
	 * @param fraction (0..1) how much of the anchor the delegate spans
	 */
	public static void setupDelegate(View anchor, View delegateView, RectF fraction) {
		anchor.setTouchDelegate(new FractionalTouchDelegate(anchor, delegateView, fraction));
	}

    // Force recalc of touch area
    private void updateTouchRect() {
        anchorView.getHitRect(hitRect);
        
        // Recompute only when the anchor's hit rect has changed, so most events skip the
        // arithmetic.
        if (!hitRect.equals(lastHitRect)) {
            lastHitRect.set(hitRect);
            
            int w = lastHitRect.width();
            int h = lastHitRect.height();
        
            // Only width and height are used, so touchRect is in the anchor's own coordinates,
            // matching event x/y. Example: fraction.left 0.25 on a 400 px wide anchor gives left
            // 100. The casts truncate.
            touchRect.left      = (int)(fraction.left   * w);
            touchRect.top       = (int)(fraction.top    * h);
            touchRect.right     = (int)(fraction.right  * w);
            touchRect.bottom    = (int)(fraction.bottom * h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	updateTouchRect();
    	
    	final int x = (int)event.getX();
    	final int y = (int)event.getY();
    	boolean sendToDelegate = false;
    	boolean hit = true;
    	boolean handled = false;
    	
    	// Other actions, such as secondary pointers, are neither forwarded nor handled.
    	switch(event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			// A down outside touchRect starts no tracking, so the rest of that gesture is not
    			// forwarded.
    			if(touchRect.contains(x, y)) {
    				tracking = true;
    				sendToDelegate = true;
    			}
    			break;
    		case MotionEvent.ACTION_UP:
    		case MotionEvent.ACTION_MOVE:
    			sendToDelegate = tracking;
    			// While tracking, moves and ups reach the delegate even outside the area. hit only
    			// changes where they land.
    			if(tracking && !touchRect.contains(x, y)) {
    				hit = false;
    			}
    			// An up ends the gesture, so the next one is tracked only if it starts in the area.
    			if(event.getAction() == MotionEvent.ACTION_UP) {
    				tracking = false;
    			}
    			break;
    		case MotionEvent.ACTION_CANCEL:
    			sendToDelegate = tracking;
    			tracking = false;
    			break;
    	}
    	
    	if(sendToDelegate) {
			if(hit) {
				// Inside the area: move the touch point to the center of the delegate view
				event.setLocation(delegateView.getWidth()/2, delegateView.getHeight()/2);
			}
			else {
				// Outside the area, but still tracking
				// Move the touch point outside the bounds of the delegate view
				event.setLocation(-1, -1);
			}
			// setLocation has already rewritten the caller's event in place.
			handled = delegateView.dispatchTouchEvent(event);
		}
    	
    	return handled;
    }

}

package com.evrovan.map.mobile.engine.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * @note class to achieve the annotation view
 *
 */
public class AnnotationView extends AbsoluteLayout {
	/**
	 * Host map whose camera projects the geographic position to screen pixels on every layout
	 * pass.
	 */
	private MapView map;
	private View popView = null;
	private int popw;
	private int poph;
	private double geox;
	private double geoy;
	private int offsetX;
	private int offsetY;
	
	Coordinate movingStartCoordinate;
    
    Coordinate movingTargetCoordinate;

    /**
     * Animation length in milliseconds used by moveIfNeeded.
     */
    long movingTime = 400;
    
    /**
     * Zero means no animation is running; movePop sets it and moveIfNeeded clears it when the move
     * ends.
     */
    long movingStartTime = 0;
    
    private int baseX = 0;
    private int baseY = 0;

    /**
	 * @brief contructed to the class AnnotationView
	 *
	 * @param map : map view hosting the annotation
	 * @param context: context of the annotation view
	 */
    public AnnotationView(MapView map, Context context) {
        super(context);
        this.map = map;
    }

    /**
	 * @brief show the annotation view
	 *
	 * @param imageView : image view of the annotation
	 * @param popw: width of the annotation view
	 * @param poph: height of the annotation view
	 * @param geox: x location in the geographic system of annotation view 
	 * @param geoy: y location in the geographic system of annotation view
	 * @param offsetX: coordinate offset in x aspect
	 * @param offsetY: coordinate offset in y aspect	  
	 */
    public void show(View imageView, int popw, int poph, float geox, float geoy, int offsetX, int offsetY){
    	// Only one popup is shown at a time, so any previous one is removed first; a null view
    	// just leaves nothing shown.
    	hide();
    	if (imageView == null) {
    	    return;
    	}
    	
    	this.popw = popw;
        this.poph = poph;
        this.geox = geox;
        this.geoy = geoy;
    	this.offsetX = offsetX;
    	this.offsetY = offsetY;
    	popView = imageView;
        
        LayoutParams params = new LayoutParams(this.popw, this.poph, offsetX, offsetY);
        addView(popView, params);
        refreshLayer();
    }

    public View getPop(){
    	return popView;
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// Each frame first advances any running move, then repositions the popup, then draws the
    	// children.
    	moveIfNeeded();
        refreshLayer();
        super.dispatchDraw(canvas);
    }
    
    /**
     * Sine ease-in-out that maps progress 0..1 to 0..1, slow at both ends. For example, 0 gives 0,
     * 0.25 gives about 0.146, 0.5 gives 0.5 and 1 gives 1.
     */
    private double getMoveRate(double progress) {
        return (Math.sin((progress - 0.5D) * Math.PI) + 1.0D) / 2.0D;
    }
    
    private void moveIfNeeded() {
        long timeNow = System.currentTimeMillis();

        // When no move is running the start time is 0, so span is the current clock value and the
        // first branch is skipped.
        long span = timeNow - movingStartTime;

        if (span < movingTime) {
            double progress = (double) span / movingTime;
            double rate = getMoveRate(progress);
            double xSpan = movingTargetCoordinate.getX() - movingStartCoordinate.getX();
            double ySpan = movingTargetCoordinate.getY() - movingStartCoordinate.getY();
            double geox = movingStartCoordinate.getX() + (xSpan*rate);
            double geoy = movingStartCoordinate.getY() + (ySpan*rate);
            movePopInternal(geox, geoy);
            // Schedules another frame so dispatchDraw keeps stepping the move until the duration
            // has passed.
            invalidate();
        }
        else if (movingStartTime != 0) {
            // The last sampled progress is below 1, so the popup is snapped to the exact target
            // and the move is marked as finished.
            movePopInternal(movingTargetCoordinate.getX(), movingTargetCoordinate.getY());
            movingStartTime = 0;
            invalidate();
        }
    }

    void doLayout() {
        if (popView != null) {
        	Pixel p = map.getCamera().rayScreen(new Coordinate(geox, geoy));
        	// If the position cannot be projected, the popup keeps its previous placement and
        	// visibility.
        	if (p==null) {

        	    return;
        	}
        	    // hide the annotation when it falls into the sky box area
        	    if(!(p.getY() > map.getCamera().getSkyBoxHeight())){
        	        popView.setVisibility(INVISIBLE);
        	        return;
        	    }
            popView.setVisibility(VISIBLE);
        	
        	baseX = (int) p.getX();
        	baseY = (int) p.getY();
        	int x = baseX + offsetX;
        	int y = baseY + offsetY;
        	AbsoluteLayout.LayoutParams params =
    		    (AbsoluteLayout.LayoutParams)popView.getLayoutParams();
            // Layout is requested only on a real change, because this runs on every draw.
            if(params.x != x || params.y != y || 
                    popw != params.width || poph != params.height){

                params.x = x;
                params.y = y;
                params.width = popw;
                params.height = poph;
                popView.setLayoutParams(params);
                
                popView.requestLayout();
            }
        }
    }
    
    /**
     * @brief move the annotation view to the destination location
     *
     * @param geoXNew - destination of annotation view in x aspect
     * @param geoyNew - destination of annotation view in y aspect
     * @param animation - true animation, otherwise false
     */
	public void movePop(double geoXNew, double geoyNew, boolean animation){
	    if (animation) {
	        // The move starts from the current position, which may be partway through an earlier
	        // move. Nothing moves until the next draw runs moveIfNeeded.
	        movingStartCoordinate = new Coordinate(this.geox, this.geoy);
	        movingTargetCoordinate = new Coordinate(geoXNew, geoyNew);
	        movingStartTime = System.currentTimeMillis();
	    }
	    else {
	        movePopInternal(geoXNew, geoyNew);
	    }
	}

	/**
     * @brief move the annotation view to the destination location
     *
     * @param geoXNew - destination of annotation view in x aspect
     * @param geoyNew - destination of annotation view in y aspect	
     */
	private void movePopInternal(double geoXNew, double geoyNew) {
	    this.geox = geoXNew;
	    this.geoy = geoyNew;
	    if (popView != null) {
            refreshLayer();
        }
	}
	
	/**
     * @brief update both width and height, two offset of the annotation view
     *
     * @param w - new width of annotation view
     * @param h - new height of annotation view
     * @param offsetX - coordinate offset in x aspect
	 * @param offsetY - coordinate offset in y aspect	
     */
	public void update(int w, int h, int offsetX, int offsetY){
		// Calls made while no popup is shown are ignored, so show must pass its own size and
		// offsets.
		if (popView != null) {
			popw = w;
	        poph = h;
			this.offsetX = offsetX;
	    	this.offsetY = offsetY;
            refreshLayer();
        }
	}

	/**
     * @brief hide the annotation view
     */
	public void hide(){
		if (popView != null) {
			removeView(popView);
			popView = null;
        }
	}
	
	/**
	 * @brief refresh the page layer
	 */
	public void refreshLayer(){		
		doLayout();
    }
	
    /**
     * @brief update the annotation view when the environment have changed
     */
    public void updatePopWin(){
            postInvalidate();
    }
}

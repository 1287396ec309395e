package net.cytevan.ims.free.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.cytevan.ims.free.R;

/**
 * A UI element that displays a line of small dots that act as a paging widget
 *
 */
public class PagingIndicator extends ImageView {

	private static final float STD_DIAMETER = 8.0f;
	private static final float STD_GAP = 6.0f;
	private int onColour = Color.GREEN;
	private int offColour = Color.DKGRAY;
	private int maxPages = 1;
	private int currentPage = 1;
	private float circleDiameterPx, gapPx, radiusPx;
	/**
	 * Indicates if next/prev page is permitted to be outside the range of
	 * viable pages - ie "next" from page 4, where there are only 4 pages,
	 * simply restarts from 1 again.
	 */
	private boolean rollAround = true;
	
	/**
	 * Creates a new instance from the given context
	 * @param context the context in which to run this code, usually the Activity instance
	 */
	public PagingIndicator(Context context) {
		super(context); // call superclass constructor
		// The sizes are given in dp and scaled by screen density here, before any measuring or
		// drawing uses them.
		calculatePixelDimensions(context);
	}
	
	/**
	 * Creates a new instance from the given context, based on the given attributes
	 * @param context the context in which to run this code, usually the Activity instance
	 * @param attrs the order of paging display, and displayed pages
	 */
	public PagingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		calculatePixelDimensions(context);
		// Grabbing custom attributes from the PagingIndicator styleable
		TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PagingIndicator, 0, 0);
		currentPage = a.getInt(R.styleable.PagingIndicator_currentPage, 1);
		maxPages = a.getInt(R.styleable.PagingIndicator_maxPages, 1);
		onColour  = a.getColor(R.styleable.PagingIndicator_onColour, Color.GREEN);
		offColour = a.getColor(R.styleable.PagingIndicator_offColour, Color.GRAY);
		// remember to recycle, to avoid a "memory leak"
		a.recycle();
	}
	
	private void calculatePixelDimensions(Context context) {
		// calculate the pixel measurements
		float dp2px = context.getResources().getDisplayMetrics().density;
		circleDiameterPx = STD_DIAMETER * dp2px;
		gapPx = STD_GAP * dp2px;
		radiusPx = circleDiameterPx / 2;
	}
	
	/**
	 * Gets the maximum number of pages
	 * @return max page number
	 */
	public int getMaxPages() {
		return maxPages;
	}
	/**
	 * Sets the maximum number of pages
	 * @param maxPages (maximum) number of pages
	 */
	public void setMaxPages(int maxPages) {
		// No range check is made and nothing is redrawn, so the caller must keep currentPage
		// within 1..maxPages.
		this.maxPages = maxPages;
	}
	/**
	 * Gets the current page number
	 * @return the current page number
	 */
	public int getCurrentPage() {
		return currentPage;
	}
	/**
	 * Sets the current page number
	 * @param currentPage new number of current page
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint offPaint = new Paint();
		offPaint.setColor(offColour);
		offPaint.setAntiAlias(true);
		Paint onPaint = new Paint();
		onPaint.setColor(onColour);
		onPaint.setAntiAlias(true);
		// A 2px top margin matches the 4px added to the height in onMeasure, so the dots are
		// vertically centred.
		float ypos = radiusPx + 2;
		float xpos;
		for (int pageCount = 0; pageCount < maxPages; pageCount++) {
			// Dot i (0-based) is preceded by i+1 gaps and i diameters, so its centre sits one
			// radius further on. With density 1, dot 0 is at x=6+4=10 and dot 1 at 12+8+4=24.
			xpos = (pageCount + 1) * gapPx + (pageCount * circleDiameterPx) + radiusPx;
			// Pages are 1-based while pageCount is 0-based, so the highlighted dot is the one
			// where pageCount+1 equals currentPage. If currentPage is out of range, no dot is
			// highlighted.
			canvas.drawCircle(xpos, ypos, radiusPx, ((pageCount + 1) == currentPage) ? onPaint : offPaint);
		}
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is one leading gap plus a diameter and a trailing gap for each page. For 4 pages
		// at density 1 that is 6+4*14=62px. With zero pages only the single gap remains.
		float width = gapPx + (maxPages * (circleDiameterPx + gapPx));
		float height = circleDiameterPx + 4;
        int w = (int) Math.max(this.getSuggestedMinimumWidth(), width);
        int h = (int) Math.max(this.getSuggestedMinimumHeight(), height);
        setMeasuredDimension(w, h);
	}

	/**
	 * Moves the current page highlight on by one, either to the next page, or rolls over to page 1
	 */
	public void nextPage() {
		currentPage++;
		// Pages run from 1 to maxPages. Going past the end either wraps to 1 or stays at maxPages,
		// depending on rollAround.
		if (currentPage > maxPages) {
			if (rollAround) {
				currentPage = 1;
			} else {
				currentPage = maxPages;
			}
		}
		invalidate();
	}
	
	/**
	 * Moves the current page highlight back by one, either to the previous page, or rolls backward to the max page number
	 */
	public void prevPage() {
		currentPage--;
		if (currentPage < 1) {
			if (rollAround) {
				currentPage = maxPages;
			} else {
				currentPage = 1;
			}
		}
		invalidate();
	}
}

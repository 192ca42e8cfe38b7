package com.google.android.apps.inputmethod.libs.gestureui;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import unnamed.TrailPoint;
import unnamed.ObjectPool;

/**
 * This is a convenience class for managing and drawing touch input trails in the keyboard.
 */
public final class TrailManager
{
	/**
	 * IDrawDelegate is the interface that performs the actual drawing of
	 * the gesture trail.
	 */
	public interface IDrawDelegate
	{
		/**
		 * Draws out a trail of points using a given trail splitting
		 * strategy.
		 *
		 * @param points The points to draw
		 * @param time The current system time.
		 * @return The number of points from the beginning of {@code points}
		 * to be included as a single sub-trail.  Returning {@code 0} will
		 * cause the current trail to be continued.  Returning a negative
		 * value will cause the current trail to be completed.
		 */
		int drawTrail(List<TrailPoint> points, long time);
	}

	/**
	 * This is the cache of currently active trails.
	 */
	public final SparseArray<List<TrailPoint>> trailsByPointer =
			new SparseArray<>();

	/**
	 * This is for deferring the clearing of trails until after the draw
	 * method has been called.
	 */
	public final List<List<TrailPoint>> completedTrails = new ArrayList<>();

	/**
	 * A pool of points, to be used to avoid garbage collection problems on
	 * every single pointer event.
	 */
	private ObjectPool<TrailPoint> pointPool = new ObjectPool<>(200);

	/**
	 * Whether trails should be displayed or not.
	 */
	public boolean trailsEnabled = false;

	/**
	 * Adds a point to the trail of the given pointer.
	 */
	public final void addPoint(final int pointerId, final float x, final float y, final float r,
						final long time)
	{
		// One trail list per pointer id, created on the first point of that pointer.
		List<TrailPoint> trail =
				trailsByPointer.get(pointerId);
		if (trail == null)
		{
			trail = new ArrayList<>();
			trailsByPointer.put(pointerId, trail);
		}

		// The pool holds up to 200 recycled points; when it is empty a new point is allocated.
		TrailPoint pt = pointPool.acquire();
		if (pt == null)
		{
			pt = new TrailPoint(x, y, r, time);
		}
		else
		{
			// A reused point keeps its old radius, because set receives only position and time.
			pt.set(x, y, time);
		}
		trail.add(pt);
	}

	/**
	 * Draws a trail through the delegate and recycles the points it retires.
	 *
	 * @param pts The points of the trail.
	 * @param helper The delegate that draws the trail.
	 * @param time The current system time.
	 * @return Whether the trail was completed.
	 */
	final boolean drawTrailPoints(final List<TrailPoint> pts,
								  final IDrawDelegate helper, final long time)
	{
		boolean didDrawTrailPoints = false;
		final int trailDrawChoice = helper.drawTrail(pts, time);
		// A positive count retires that many leading points; clearing the subList view also
		// removes them from pts.
		if (trailDrawChoice > 0)
		{
			final List<TrailPoint> retiringTrail =
					pts.subList(0, trailDrawChoice);
			recyclePoints(retiringTrail);
			retiringTrail.clear();
		}
		else if (trailDrawChoice < 0)
		{
			// A completed trail has its points pooled but the list is not cleared here; the caller
			// must drop it so that pooled points are not drawn again.
			recyclePoints(pts);
			didDrawTrailPoints = true;
		}
		return didDrawTrailPoints;
	}

	/**
	 * A simple utility routine for reclaiming points in the free pool.
	 *
	 * @param pts The points to return to the pool.
	 */
	private void recyclePoints(final List<TrailPoint> pts)
	{
		for (int i = 0; i < pts.size(); ++i)
		{
			pointPool.release(pts.get(i));
		}
	}
}

/*
 * Groups handwritten strokes into clusters and measures or removes their slant. Clustering is a
 * flood fill: getIntersectRect sets the selected flag on eligible strokes whose bounds intersect
 * seed rectangles and repeats from them, findStroker copies out one cluster, and findStrokers
 * peels clusters off a working Stroker. The public methods first choose candidate strokes (inside
 * a rectangle, inside a lasso polygon, under a point, or all non-gesture, non-dust strokes). Slant
 * comes from the bottom corners of the leftmost and rightmost stroke rectangles, reported in
 * degrees or used to rotate strokes level.
 */
package com.samsung.android.strokemanager.control;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.samsung.android.strokemanager.data.Stroke;
import com.samsung.android.strokemanager.data.Stroker;
import com.samsung.android.strokemanager.data.StrokerList;

import java.util.ArrayList;
import java.util.List;

public class StrokeControl
{
	/**
	 * For each neighbouring pair, atan2 is non-negative exactly when the next bottom is not
	 * smaller, so the counts split the steps by sign. The larger count divided by the smaller, or
	 * the larger count alone when one is zero, must reach 3.3: 9 against 2 gives 4.5 and true, 6
	 * against 2 gives 3.0 and false, 3 against 0 gives false, and fewer than two rectangles give 0
	 * and false.
	 */
	private static boolean hasDirection(List<RectF> tmpRectList)
	{
		int nPositive = 0;
		int nNegative = 0;
		float nMagnigication;
		boolean bDirection = false;

		for (int i = 0; i < tmpRectList.size() - 1; i++)
		{
			double deltaX = (double) tmpRectList.get(i + 1).centerX() - tmpRectList.get(i).centerX();
			double point = Math.atan2((double) tmpRectList.get(i + 1).bottom - tmpRectList.get(i).bottom, deltaX);

			if (point >= 0.0)
			{
				nPositive++;
			}
			else
			{
				nNegative++;
			}
		}

		if (nPositive == 0 || nNegative == 0)
		{
			if (nPositive > nNegative)
			{
				nMagnigication = nPositive;
			}
			else
			{
				nMagnigication = nNegative;
			}
		}
		else
		{
			if (nPositive > nNegative)
			{
				nMagnigication = (float) nPositive / nNegative;
			}
			else
			{
				nMagnigication = (float) nNegative / nPositive;
			}
		}

		if (nMagnigication >= 3.3F)
		{
			bDirection = true;
			Log.d("StrokeManager", "StrokeControl Has Direction / point : [" + nMagnigication + "]");
		}
		else
		{
			bDirection = false;
			Log.d("StrokeManager", "StrokeControl No Direction [" + nMagnigication + "]");
		}

		return bDirection;
	}

	/**
	 * Levels a group by rotating it about the bottom-left corner of its leftmost rectangle. Groups
	 * under the size threshold (8 when bCheckDirectionForAll is true, else 4) or without a
	 * consistent step direction come back as the same object, unrotated; otherwise a new Stroker
	 * is returned, or null when no edge points are found.
	 */
	public static Stroker rotateSelectedStroker(Stroker selectedStrokes, boolean bCheckDirectionForAll)
	{
		double angle, base_x, base_y;
		double target_x, target_y;
		List<RectF> tmpRectList = new ArrayList<RectF>();
		ArrayList<PointF> resultPoints = new ArrayList<PointF>();
		Stroker rotatedStrokes;

		if (bCheckDirectionForAll == true)
		{
			if (selectedStrokes.getStrokeCount() < 8)
			{
				return selectedStrokes;
			}
			else
			{
				tmpRectList = selectedStrokes.getStrokeRects();
				if (hasDirection(tmpRectList) == true)
				{
					resultPoints = findEdgeRect(selectedStrokes.getStrokeRects());
				}
				else
				{
					return selectedStrokes;
				}
			}
		}
		else
		{
			if (selectedStrokes.getStrokeCount() < 4)
			{
				return selectedStrokes;
			}
			else
			{
				tmpRectList = selectedStrokes.getStrokeRects();
				if (hasDirection(tmpRectList) == true)
				{
					resultPoints = findEdgeRect(selectedStrokes.getStrokeRects());
				}
				else
				{
					return selectedStrokes;
				}
			}
		}

		if (resultPoints == null || resultPoints.isEmpty())
		{
			rotatedStrokes = null;
		}
		else
		{
			base_x = resultPoints.get(0).x;
			base_y = resultPoints.get(0).y;
			target_x = resultPoints.get(1).x;
			target_y = resultPoints.get(1).y;

			Log.d("StrokeManager", "StrokeControl Base_l / r : [" + resultPoints.get(0).x + " , " + resultPoints.get(0).y + "] / ["
					+ resultPoints.get(1).x + " , " + resultPoints.get(1).y + "]");

			// Rotating by this angle brings the right edge point onto the horizontal through the
			// left one.
			angle = xyConverToRadian(base_x, base_y, target_x, target_y);
			rotatedStrokes = rotateStrokes(selectedStrokes, angle, base_x, base_y);
		}

		return rotatedStrokes;
	}

	/**
	 * Averages the slant of the clusters found among non-gesture, non-dust strokes. A cluster
	 * reporting exactly 0, such as one with fewer than 3 strokes, adds nothing and is dropped from
	 * the divisor: 10, 0 and 20 give 30 / 2 = 15. Near-level clusters report 1, so they do count.
	 * With nothing counted the result is 0.
	 */
	public static double getAverageDegree(Stroker stroker)
	{
		StrokerList rotatedStrokeList = new StrokerList();
		double tempDegree;
		int tempCount;
		double tempTotalDegree = 0.0;

		rotatedStrokeList = getCorrectedStrokers(stroker);

		tempCount = rotatedStrokeList.getList().size();

		int count = rotatedStrokeList.getList().size();
		for (int i = 0; i < count; i++)
		{
			tempDegree = getSelectedStrokerDegree(rotatedStrokeList.getList().get(i));
			tempTotalDegree += tempDegree;

			// strokers without a measurable angle are left out of the average
			if (tempDegree == 0)
			{
				tempCount--;
			}
		}

		tempDegree = tempCount != 0 ? tempTotalDegree / tempCount : 0.0;

		return tempDegree;
	}

	/**
	 * Slant of one cluster in degrees, positive when the right edge point has the smaller y. Fewer
	 * than 3 strokes or no edge points give 0. Example: left (0,100), right (100,90) gives
	 * atan2(-10,100) = -0.0997 rad, negated to about 5.71 degrees; right (100,110) gives -5.71,
	 * wrapped to 354.29 and then reported as 1.
	 */
	public static double getSelectedStrokerDegree(Stroker selectedStrokes)
	{
		double angle, base_x, base_y;
		double target_x, target_y;
		ArrayList<PointF> resultPoints = new ArrayList<PointF>();
		double radAngle;

		if (selectedStrokes.getStrokeCount() < 3)
		{
			radAngle = 0.0;
		}
		else
		{
			resultPoints = findEdgeRect(selectedStrokes.getStrokeRects());

			if (resultPoints == null || resultPoints.isEmpty())
			{
				radAngle = 0.0;
			}
			else
			{
				base_x = resultPoints.get(0).x;
				base_y = resultPoints.get(0).y;
				target_x = resultPoints.get(1).x;
				target_y = resultPoints.get(1).y;

				Log.d("StrokeManager", "StrokeControl Base_l / r : [" + resultPoints.get(0).x + " , " + resultPoints.get(0).y + "] / ["
						+ resultPoints.get(1).x + " , " + resultPoints.get(1).y + "]");

				angle = xyConverToRadian(base_x, base_y, target_x, target_y);

				radAngle = angle * (-1);
				radAngle = GetDegreeFromRadien(radAngle);
			}
		}

		return radAngle;
	}

	/**
	 * Negatives are wrapped once by adding 360, which puts any atan2 result into [0, 360). Values
	 * from 345 up are reported as 1, so a slant at most 15 degrees below zero counts as nearly
	 * level: -10 becomes 350, then 1.
	 */
	public static double GetDegreeFromRadien(double angRadien)
	{
		double convRondAngle;
		convRondAngle = angRadien * (180 / Math.PI);

		if (convRondAngle < 0)
		{
			convRondAngle = 360 + convRondAngle;
		}

		return (convRondAngle >= 345 ? 1 : convRondAngle);
	}

	/**
	 * Returns copies of the strokes linked to baseRect through chains of intersecting bounds;
	 * flags on entireStroker are set during the search and then cleared.
	 */
	public static Stroker getCorrectedStroker(RectF baseRect, Stroker entireStroker)
	{
		Stroker resultStrokes;

		Log.d("StrokeManager", "StrokeControl << getCorrectedStroker(RectF,Stroker) - Stroker >> ");

		resultStrokes = findStroker(baseRect, entireStroker);

		return resultStrokes;
	}

	/**
	 * Seeded by the first stroke whose rectangle contains the point; an empty Stroker comes back
	 * when none does.
	 */
	public static Stroker getCorrectedStroker(float x, float y, Stroker entireStroker)
	{
		Stroker resultStrokes;

		Log.d("StrokeManager", "StrokeControl << getCorrectedStroker(x,y,Stroker) - Stroker >> ");

		resultStrokes = findStroker(x, y, entireStroker);

		return resultStrokes;
	}

	/**
	 * Copies the strokes whose rectangles lie wholly inside rectF and splits them into connected
	 * clusters, seeded by the first copy. Nothing inside gives an empty list.
	 */
	public static StrokerList getCorrectedStrokers(RectF rectF, Stroker entireStroker)
	{
		Log.d("StrokeManager", "StrokeControl << getCorrectedStrokers(rectF,Stroker) - List<Stroker> >> ");

		StrokerList resultStroker = new StrokerList();
		Stroker includedStroker = new Stroker();
		RectF baseRect;
		int nCount;

		nCount = entireStroker.getStrokeCount();

		logRectF("StrokeControl << getCorrectedRectStrokes >> Correction", rectF);

		for (int i = 0; i < nCount; i++)
		{
			baseRect = entireStroker.getStrokerData().get(i).getRectF();
			if (rectF.contains(baseRect) == true)
			{
				includedStroker.addStroke(entireStroker.getStrokerData().get(i).copy());
			}
		}

		if (includedStroker.getStrokerData().isEmpty() == false)
		{
			resultStroker = findStrokers(includedStroker.getStrokerData().get(0).getRectF(), includedStroker);
		}

		return resultStroker;
	}

	/**
	 * Clusters copies of every stroke that is neither gesture nor dust, so the input's flags are
	 * untouched; an empty list comes back when none qualifies.
	 */
	public static StrokerList getCorrectedStrokers(Stroker entireStroker)
	{
		StrokerList resultStroker = new StrokerList();
		Stroker includedStroker = new Stroker();
		int nCount;
	
		long cs = System.currentTimeMillis();
		Log.d("StrokeManager", "StrokeControl << getCorrectedStrokers(Stroker) - List<Stroker> >> ");

		nCount = entireStroker.getStrokeCount();

		for (int i = 0; i < nCount; i++)
		{
			if (!(entireStroker.getStroke(i).isGesture() == true || entireStroker.getStroke(i).isDust() == true))
			{
				includedStroker.addStroke(entireStroker.getStrokerData().get(i).copy());
			}
		}

		if (includedStroker.getStrokerData().isEmpty() == false)
		{
			resultStroker = findStrokers(includedStroker.getStrokerData().get(0).getRectF(), includedStroker);
		}
		long ce = System.currentTimeMillis();

		Log.d("StrokeManager", "Correct Process Time : " + Long.toString(ce - cs) + " milisec");
		return resultStroker;
	}

	/**
	 * Keeps every fifth point (indices 0, 5, 10 and so on) as a two-row array, x in row 0 and y in
	 * row 1. Twelve points give three columns; an empty path gives two empty rows.
	 */
	public static int[][] getPointsXY(List<Point> p)
	{
		List<Point> tmpPoint = new ArrayList<Point>();
		int k = 5;

		Log.d("StrokeManager", "StrokeControl << getPointsXY >> Original : [" + p.size() + "]");

		for (int i = 0; i < p.size(); i += k)
		{
			tmpPoint.add(p.get(i));
		}
		Log.d("StrokeManager", "StrokeControl << getPointsXY >> Sample : [" + tmpPoint.size() + "]");
		int[][] point = new int[2][tmpPoint.size()];
		for (int index = 0; index < tmpPoint.size(); index++)
		{
			point[0][index] = Math.round(tmpPoint.get(index).x);
			point[1][index] = Math.round(tmpPoint.get(index).y);
		}
	
		return point;
	}

	/**
	 * A stroke is chosen when its rectangle lies wholly inside rectF and the rounded centre of
	 * that rectangle falls inside the polygon sampled from circlePoints. With no polygon points
	 * nothing passes and the list is empty.
	 */
	public static StrokerList getClosedCircleStroker(RectF rectF, Stroker entireStrokes, List<Point> circlePoints)
	{
		Log.d("StrokeManager", "StrokeControl << getClosedCircleStroker(RectF, Stroker, List<Point>) - Stroker >> ");

		Stroker resultStrokes = new Stroker();
		StrokerList resultStrokeList = new StrokerList();
		RectF baseRect;
		int nCount, centerX, centerY;

		nCount = entireStrokes.getStrokeCount();

		int[][] point = getPointsXY(circlePoints);
		ClosedCircle closedCircle = new ClosedCircle(point[0], point[1], point[0].length);

		for (int i = 0; i < nCount; i++)
		{
			baseRect = entireStrokes.getStrokerData().get(i).getRectF();

			if (rectF.contains(baseRect) == true)
			{
				centerX = Math.round(baseRect.centerX());
				centerY = Math.round(baseRect.centerY());

				// Only the centre is tested, so a stroke partly outside the lasso can still be
				// chosen.
				if (closedCircle.contains(centerX, centerY) == true)
				{
					Log.d("StrokeManager", "StrokeControl << getClosedCircleStroker >> finding Strokes [" + i + "]");
					resultStrokes.addStroke(entireStrokes.getStrokerData().get(i).copy());
				}
			}
		}

		if (resultStrokes.getStrokerData().isEmpty() == false)
		{
			resultStrokeList = findStrokers(resultStrokes.getStrokerData().get(0).getRectF(), resultStrokes);
		}

		return resultStrokeList;
	}

	/**
	 * Marks each stroke that is not yet selected, dust or gesture and whose getBoundRectF
	 * intersects any rectangle in standardRects, then recurses with the bounds just marked.
	 * RectF.intersects needs an overlap of positive size, so strokes that only share an edge are
	 * not chained. Each pass marks at least one new stroke or ends the recursion, and each level
	 * empties the list it was given, including the caller's. Flags stay set for the caller to read
	 * and clear.
	 */
	private static void getIntersectRect(Stroker candidateStrokes, List<RectF> standardRects)
	{
		List<RectF> nextDepthRects = new ArrayList<RectF>();
		int nSelectedCount = 0;

		if (candidateStrokes == null || standardRects.isEmpty())
		{
			return;
		}

		for (int i = 0; i < candidateStrokes.getStrokeCount(); i++)
		{
			if (!(candidateStrokes.getStroke(i).isSelected() == false && candidateStrokes.getStroke(i).isDust() == false && candidateStrokes.getStroke(i)
					.isGesture() == false))
			{
				continue;
			}

			for (RectF standardRect : standardRects)
			{
				if (candidateStrokes.getStroke(i).getBoundRectF().intersects(standardRect.left, standardRect.top, standardRect.right, standardRect.bottom))
				{
					// A stroke matching several rectangles is marked and queued only once.
					if (candidateStrokes.getStroke(i).isSelected() == false)
					{
						nextDepthRects.add(candidateStrokes.getStroke(i).getBoundRectF());
						candidateStrokes.getStroke(i).setSelected(true);
						nSelectedCount++;
					}
				}
			}
		}

		standardRects.clear();

		if (nSelectedCount != 0)
		{
			getIntersectRect(candidateStrokes, nextDepthRects);
		}
	}

	/**
	 * The seed rectangle need not belong to any stroke; copies keep the original stroke order.
	 */
	private static Stroker findStroker(RectF baseRect, Stroker baseStroker)
	{
		Stroker resultStrokes = new Stroker();
		int nCount = baseStroker.getStrokeCount();
		List<RectF> tmpRectFList = new ArrayList<RectF>();

		tmpRectFList.add(baseRect);

		getIntersectRect(baseStroker, tmpRectFList);

		for (int index = 0; index < nCount; index++)
		{
			if (baseStroker.getStroke(index).isSelected() == true)
			{
				Log.d("StrokeManager", "StrokeControl << findStroker >> finding Strokes [" + index + "]");
				resultStrokes.addStroke(baseStroker.getStrokerData().get(index).copy());
			}
		}

		// Selected strokes are skipped by later searches, so the flags must be reset here.
		clearSelectedFlag(baseStroker);

		return resultStrokes;
	}

	private static Stroker findStroker(float x_coordinates, float y_coordinates, Stroker baseStroker)
	{
		Log.d("StrokeManager", "StrokeControl - << findStroker >> x / y " + x_coordinates + " / " + y_coordinates);

		Stroker resultStrokes = new Stroker();
		RectF baseRect = null;
		boolean ok = false;

		int nCount = baseStroker.getStrokeCount();
		int i = 0;

		for (i = 0; i < nCount; i++)
		{
			baseRect = baseStroker.getStrokerData().get(i).getRectF();
			if (baseRect != null)
			{
				// RectF.contains needs a non-empty rectangle with left <= x < right and top <= y <
				// bottom; the first match wins.
				if (baseRect.contains(x_coordinates, y_coordinates) == true)
				{
					ok = true;
					break;
				}
			}
		}

		if (ok == true)
		{
			List<RectF> tmpRectFList = new ArrayList<RectF>();

			tmpRectFList.add(baseRect);
			getIntersectRect(baseStroker, tmpRectFList);

			for (int index = 0; index < nCount; index++)
			{
				if (baseStroker.getStroke(index).isSelected() == true)
				{
					Log.d("StrokeManager", "StrokeControl << findStroker >> finding Strokes [" + index + "]");
					resultStrokes.addStroke(baseStroker.getStrokerData().get(index).copy());
				}
			}
		}

		clearSelectedFlag(baseStroker);

		return resultStrokes;
	}

	/**
	 * Consumes includedStrokes. Each pass flood-fills from the current seed, moves the selected
	 * strokes out as one group, drops empty, dust and gesture strokes, and takes the next seed
	 * from the remaining stroke with the lowest index.
	 */
	private static StrokerList findStrokers(RectF rectF, Stroker includedStrokes)
	{
		StrokerList strokerList = new StrokerList();
		int nIncluded = 0;
		int nOldCount = 0;
		RectF baseRect = rectF;
		List<RectF> tmpRectFList = new ArrayList<RectF>();

		tmpRectFList.add(baseRect);

		while (includedStrokes.getStrokeCount() > 0)
		{
			// remain
			nIncluded = includedStrokes.getStrokeCount();
			Log.d("StrokeManager", "StrokeControl << findStrokers >> remain : " + nIncluded);
			Stroker resultStroker = new Stroker();

			// When a pass removed no stroke the count is unchanged, so the loop stops and strokes
			// still left stay ungrouped.
			if (nOldCount == nIncluded)
			{
				break;
			}

			nOldCount = nIncluded;

			getIntersectRect(includedStrokes, tmpRectFList);

			// Walking downward keeps removals from shifting unvisited strokes and leaves baseRect
			// on the lowest-index unselected stroke.
			for (int index = nIncluded - 1; index >= 0; index--)
			{
				if (includedStrokes.getStroke(index).getRectF().isEmpty())
				{
					includedStrokes.removeStroke(index);
				}
				else if (includedStrokes.getStroke(index).isDust() || includedStrokes.getStroke(index).isGesture())
				{
					includedStrokes.removeStroke(index);
				}
				else
				{
					if (includedStrokes.getStroke(index).isSelected() == true)
					{
						resultStroker.addStroke(includedStrokes.getStrokerData().get(index).copy());
						includedStrokes.removeStroke(index);
					}
					else
					{
						baseRect = includedStrokes.getStroke(index).getRectF();
					}
				}
			}

			// Downward collection reversed the group; this restores original order, and a copy is
			// stored because reverseStroker is cleared next.
			Stroker reverseStroker = new Stroker();
			for (int i = resultStroker.getStrokeCount() - 1; i >= 0; i--)
			{
				reverseStroker.addStroke(resultStroker.getStroke(i));
			}

			resultStroker.clear();

			strokerList.getList().add(reverseStroker.copy());

			reverseStroker.clear();

			tmpRectFList.clear();
			tmpRectFList.add(baseRect);
		}

		clearSelectedFlag(includedStrokes);

		return strokerList;
	}

	/**
	 * Rotates each point about (x0, y0) so a point in direction angInRad lands on the horizontal
	 * through it: centre (0,10), angle pi/4 and point (10,20) give about (14.14, 10). New Stroke
	 * objects hold only the rotated points; the input is not changed.
	 */
	private static Stroker rotateStrokes(Stroker originStrokes, double angInRad, double x0, double y0)
	{
		Stroker rotatedStrokes = new Stroker();

		for (int i = 0; i < originStrokes.getStrokeCount(); i++)
		{
			Stroke oneStrokePoints = originStrokes.getStroke(i);
			Stroke rotatedPoints = new Stroke();

			for (int j = 0; j < oneStrokePoints.getPointCount(); j++)
			{
				PointF onePoint = oneStrokePoints.getPoint(j);
				double x = onePoint.x;
				double y = onePoint.y;

				double x1 = (x - x0) * Math.cos(angInRad) + x0 + (y - y0) * Math.sin(angInRad);
				double y1 = y0 - (x - x0) * Math.sin(angInRad) + (y - y0) * Math.cos(angInRad);

				rotatedPoints.addPoint((float) x1, (float) y1);
			}

			rotatedPoints.setRectF();
			rotatedStrokes.addStroke(rotatedPoints);
		}

		return rotatedStrokes;
	}

	private static double xyConverToRadian(double x0, double y0, double x1, double y1)
	{
		return Math.atan2(y1 - y0, x1 - x0);
	}

	/**
	 * Finds the smallest left and largest right among the rectangles, each paired with its own
	 * rectangle's bottom; ties keep the earlier one. For (10,0,30,50), (5,0,20,60), (40,0,80,55)
	 * the result is (5,60) and (80,55).
	 */
	private static ArrayList<PointF> findEdgeRect(List<RectF> entireRect)
	{
		if (entireRect == null || entireRect.isEmpty())
		{
			return null;
		}

		PointF leftBottomEdge = new PointF(entireRect.get(0).left, entireRect.get(0).bottom);
		PointF rightBottomEdge = new PointF(entireRect.get(0).right, entireRect.get(0).bottom);

		RectF indexRect;

		for (int i = 0; i < entireRect.size(); i++)
		{
			indexRect = entireRect.get(i);

			if (indexRect.left < leftBottomEdge.x)
			{
				leftBottomEdge.x = indexRect.left;
				leftBottomEdge.y = indexRect.bottom;
			}

			if (indexRect.right > rightBottomEdge.x)
			{
				rightBottomEdge.x = indexRect.right;
				rightBottomEdge.y = indexRect.bottom;
			}
		}

		ArrayList<PointF> resultList = new ArrayList<PointF>();
		resultList.add(leftBottomEdge);
		resultList.add(rightBottomEdge);

		return resultList;
	}

	private static void clearSelectedFlag(Stroker entireStrokes)
	{
		int count = entireStrokes.getStrokeCount();

		for (int i = 0; i < count; i++)
		{
			entireStrokes.getStroke(i).setSelected(false);
		}
	}

	private static void logRectF(String title, RectF rect)
	{
		Log.d("StrokeManager", title + " (RectF) : " + rect.left + " : " + rect.top + " : " + rect.right + " : " + rect.bottom);
	}
}

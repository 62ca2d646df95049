/*
 * Tests whether a point lies inside a polygon given as parallel vertex arrays, using even-odd ray
 * casting: each edge crossed by a rightward ray from the point flips the result.
 */
package com.samsung.android.strokemanager.control;

public class ClosedCircle
{
	private int[] verTexX;
	private int[] verTexY;
	private int edge;
	
	public ClosedCircle(int[] x, int[] y, int cnt)
	{
		verTexX = x;
		verTexY = y;
		edge = cnt;
	}

	public boolean contains(int nTestX, int nTestY)
	{
		boolean c = false;

		for (int i = 0, j = edge - 1; i < edge; j = i++)
		{
			if (((verTexY[i] > nTestY) != (verTexY[j] > nTestY)) && (nTestX < (verTexX[j] - verTexX[i]) * (nTestY - verTexY[i]) / (verTexY[j] - verTexY[i]) + verTexX[i]))
			{
				c = !c;
			}
		}
		return c;
	}
}

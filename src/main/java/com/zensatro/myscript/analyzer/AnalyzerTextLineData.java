/*
 * Immutable snapshot of a text line's geometry: its top-left point, width, height, orientation,
 * baseline position, text height and justification. Equality, hashing and the text form cover all
 * seven fields, so two snapshots are equal only when every value matches.
 */
package com.zensatro.myscript.analyzer;

/**
 * <p>
 * Representation of text line data.
 * </p>
 */
public final class AnalyzerTextLineData {
	private final float baselinePos;
	private final float height;
	private final AnalyzerJustificationType justificationType;
	private final float orientation;
	private final float textHeight;
	private final AnalyzerPointData topLeftPoint;
	private final float width;

	/**
	 * The five float values are stored without range checks. Only the two object fields are
	 * guarded.
	 */
	AnalyzerTextLineData(final AnalyzerPointData topLeftPoint,
			final float width, final float height, final float orientation,
			final float baselinePos, final float textHeight,
			final AnalyzerJustificationType justificationType)
			throws NullPointerException {
		// Both topLeftPoint and justificationType must be non-null because equals, hashCode and
		// toString call methods on them directly.
		if (topLeftPoint == null) {
			throw new NullPointerException(
					"invalid topLeftPoint: null is not allowed");
		}
		if (justificationType == null) {
			throw new NullPointerException(
					"invalid justificationType: null is not allowed");
		}
		this.topLeftPoint = topLeftPoint;
		this.width = width;
		this.height = height;
		this.orientation = orientation;
		this.baselinePos = baselinePos;
		this.textHeight = textHeight;
		this.justificationType = justificationType;
	}

	@Override
	public final boolean equals(final Object object) {
		// Float fields are compared with ==, while the point and the justification type delegate
		// to their own equals.
		return object == this
				|| (object != null
						&& object.getClass() == this.getClass()
						&& this.topLeftPoint
								.equals(((AnalyzerTextLineData) object).topLeftPoint)
						&& this.width == ((AnalyzerTextLineData) object).width
						&& this.height == ((AnalyzerTextLineData) object).height
						&& this.orientation == ((AnalyzerTextLineData) object).orientation
						&& this.baselinePos == ((AnalyzerTextLineData) object).baselinePos
						&& this.textHeight == ((AnalyzerTextLineData) object).textHeight && this.justificationType
						.equals(((AnalyzerTextLineData) object).justificationType));
	}

	public final float getBaselinePos() {
		return this.baselinePos;
	}

	public final float getHeight() {
		return this.height;
	}

	public final AnalyzerJustificationType getJustificationType() {
		return this.justificationType;
	}

	public final float getOrientation() {
		return this.orientation;
	}

	public final float getTextHeight() {
		return this.textHeight;
	}

	public final AnalyzerPointData getTopLeftPoint() {
		return this.topLeftPoint;
	}

	public final float getWidth() {
		return this.width;
	}

	@Override
	public final int hashCode() {
		// Starts from the point's hash plus 629, then for each further field multiplies by 37 and
		// adds it, using bit patterns for floats. The term order is fixed, so reordering the
		// fields would change every hash.
		return ((((((this.topLeftPoint.hashCode() + 629) * 37 + Float
				.floatToIntBits(this.width)) * 37 + Float
				.floatToIntBits(this.height)) * 37 + Float
				.floatToIntBits(this.orientation))
				* 37 + Float.floatToIntBits(this.baselinePos))
				* 37 + Float.floatToIntBits(this.textHeight))
				* 37 + this.justificationType.hashCode();
	}

	@Override
	public final String toString() {
		// Fields appear inside parentheses joined by '-', in the same order as the hash. For
		// example, a line starting at (0.0,0.0) with width 100.0 begins "((0.0,0.0)-100.0-". The
		// justification type is rendered by its own toString.
		return new StringBuffer().append('(').append(this.topLeftPoint)
				.append('-').append(this.width).append('-').append(this.height)
				.append('-').append(this.orientation).append('-')
				.append(this.baselinePos).append('-').append(this.textHeight)
				.append('-').append(this.justificationType).append(')')
				.toString();
	}
}

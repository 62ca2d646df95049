package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.LimitExceededException;
import com.zensatro.myscript.hwr.RecognitionResult;
import com.zensatro.myscript.internal.analyzer.IAnalyzerTextLineInvoker;
import com.zensatro.myscript.internal.analyzer.voAnalyzerInkRange;
import com.zensatro.myscript.internal.analyzer.voAnalyzerTextLineData;
import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * <p>
 * Representation of a text line in a document.
 * </p>
 */
public final class AnalyzerTextLine extends AnalyzerElement {
	/**
	 * A single invoker instance is shared by every AnalyzerTextLine.
	 */
	private static final IAnalyzerTextLineInvoker iAnalyzerTextLineInvoker = new IAnalyzerTextLineInvoker();

	AnalyzerTextLine(final Engine engine, final long pointer)
			throws NullPointerException, IllegalArgumentException {
		super(engine, pointer);
	}

	/**
	 * <p>
	 * Get the text line as a bounding rectangle.
	 * </p>
	 *
	 * @return AnalyzerTextLineData
	 * @throws IllegalStateException
	 *             if the line is invalid
	 */
	public final AnalyzerTextLineData getData() throws IllegalStateException {
		// Everything is read from one native data fetch, so all the fields describe the same state
		// of the line.
		final voAnalyzerTextLineData data = AnalyzerTextLine.iAnalyzerTextLineInvoker
				.getData(this);

		// The native justification value is turned back into a Java constant through
		// TypeSafeEnum.valueOf, and the first element of the result is used. The Class object is
		// loaded by name on first use and cached in justificationTypeClass. The check and the
		// store are not synchronized, so two threads may both call loadClass; both get the same
		// Class from Class.forName, so either stored value is the same.
		return new AnalyzerTextLineData(
				new AnalyzerPointData(data.topLeftPoint.x.get(),
						data.topLeftPoint.y.get()), data.width.get(),
				data.height.get(), data.orientation.get(),
				data.baselinePos.get(), data.textHeight.get(),
				(AnalyzerJustificationType) TypeSafeEnum.valueOf(
						AnalyzerTextLine.justificationTypeClass == null ? AnalyzerTextLine.justificationTypeClass = AnalyzerTextLine
								.loadClass("com.zensatro.myscript.analyzer.AnalyzerJustificationType")
								: AnalyzerTextLine.justificationTypeClass,
						data.justificationType.get())[0]);
	}

	/**
	 * <p>
	 * Get the AnalyzerInkRange object at the given position in the line.
	 * </p>
	 *
	 * @param index
	 *            the zero-based index.
	 * @return an AnalyzerInkRange instance.
	 * @throws IllegalStateException
	 *             if the line is invalid.
	 * @throws IndexOutOfBoundsException
	 *             if the index out of range (<code>index</code> &lt; 0 or <code>index</code>
	 *             &ge; <code>count</code>).
	 */
	public final AnalyzerInkRange getInkRangeAt(final int index)
			throws IllegalStateException, IndexOutOfBoundsException {
		// Valid indexes run from 0 to getInkRangeCount() - 1; range checking is left to the
		// invoker.
		final voAnalyzerInkRange inkRange = AnalyzerTextLine.iAnalyzerTextLineInvoker
				.getInkRangeAt(this, index);

		// The stroke, first point and last point are copied into an AnalyzerInkRange, in
		// constructor order.
		return new AnalyzerInkRange(inkRange.stroke.get(),
				inkRange.firstPoint.get(), inkRange.lastPoint.get());
	}

	/**
	 * <p>
	 * Get the number of ranges of ink applied to the line.
	 * </p>
	 *
	 * @return int
	 * @throws IllegalStateException
	 *             if the line is invalid
	 */
	public final int getInkRangeCount() throws IllegalStateException {
		// The count is read from the native line on every call and is not cached.
		return AnalyzerTextLine.iAnalyzerTextLineInvoker
				.getInkRangeCount(this);
	}

	/**
	 * <p>
	 * Get the recognition result of the line.
	 * </p>
	 *
	 * @return RecognitionResult
	 * @throws IllegalStateException
	 *             if the line is invalid
	 */
	public final RecognitionResult getResult() throws IllegalStateException {
		// The result object comes straight from the invoker, and an invalid line raises
		// IllegalStateException.
		return AnalyzerTextLine.iAnalyzerTextLineInvoker.getResult(this);
	}

	/**
	 * <p>
	 * Get the AnalyzerUnderline object at the given position in the line.
	 * </p>
	 *
	 * @param index
	 *            underline position
	 * @return AnalyzerUnderline
	 * @throws IllegalStateException
	 *             if the line is invalid
	 * @throws IndexOutOfBoundsException
	 *             if the index out of range (index < 0 || index >= count)
	 * @throws LimitExceededException
	 *             if a limit is exceeded while getting the underline
	 */
	public final AnalyzerUnderline getUnderlineAt(final int index)
			throws IllegalStateException, IndexOutOfBoundsException,
			LimitExceededException {
		// Valid indexes run from 0 to getUnderlineCount() - 1. Creating the underline wrapper can
		// fail with LimitExceededException.
		return AnalyzerTextLine.iAnalyzerTextLineInvoker.getUnderlineAt(this,
				index);
	}

	/**
	 * <p>
	 * Get the number of underlines in the line.
	 * </p>
	 *
	 * @return int
	 * @throws IllegalStateException
	 *             if the line is invalid
	 */
	public final int getUnderlineCount() throws IllegalStateException {
		// The count is read from the native line on every call and is not cached.
		return AnalyzerTextLine.iAnalyzerTextLineInvoker
				.getUnderlineCount(this);
	}

	/**
	 * This holds the cached Class for AnalyzerJustificationType. It is null until the first
	 * getData call fills it, and it is neither volatile nor final.
	 */
	static Class justificationTypeClass;

	/**
	 * ClassNotFoundException is turned into NoClassDefFoundError, with the original kept as the
	 * cause, so callers need no checked handling. The cast is needed because initCause returns
	 * Throwable.
	 */
	static Class loadClass(final String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException cnfe) {
			throw (NoClassDefFoundError) new NoClassDefFoundError()
					.initCause(cnfe);
		}
	}
}

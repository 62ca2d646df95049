package com.zensatro.myscript.analyzer;

/**
 * This class represents a snapshot of a cell data. It contains the cell
 * position and dimensions information in its parent table. It also contains
 * orientation and information about its borders.
 * 
 * 
 */
public final class AnalyzerCellData {
  /**
   * First logical row of the cell.
   */
  private final int firstRow;

  /**
   * Last logical row of the cell.
   */
  private final int lastRow;

  /**
   * First column of the cell.
   */
  private final int firstColumn;

  /**
   * Last column of the cell.
   */
  private final int lastColumn;

  /**
   * Top-left position of the cell.
   */
  private final AnalyzerPointData topLeftPoint;

  /**
   * Cell width.
   */
  private final float width;

  /**
   * Cell height.
   */
  private final float height;

  /**
   * Cell orientation.
   */
  private final float orientation;

  /**
   * Cell left border.
   */
  private final boolean leftBorder;

  /**
   * Cell top border.
   */
  private final boolean topBorder;

  /**
   * Cell right border.
   */
  private final boolean rightBorder;

  /**
   * Cell bottom border.
   */
  private final boolean bottomBorder;

  /**
   * Constructor.
   * 
   * @param firstRow
   *          is the first row of the cell.
   * @param lastRow
   *          is the last row of the cell.
   * @param firstColumn
   *          is the first column of the cell.
   * @param lastColumn
   *          is the last column of the cell.
   * @param topLeftPoint
   *          is the cell position.
   * @param width
   *          is the cell width.
   * @param height
   *          is the cell height.
   * @param orientation
   *          is the cell orientation.
   * @param leftBorder
   *          is the cell left border.
   * @param topBorder
   *          is the cell top border.
   * @param rightBorder
   *          is the cell right border.
   * @param bottomBorder
   *          is the cell bottom border.
   */
  AnalyzerCellData(final int firstRow, final int lastRow, final int firstColumn, final int lastColumn,
          final AnalyzerPointData topLeftPoint, final float width, final float height, final float orientation,
          final boolean leftBorder, final boolean topBorder, final boolean rightBorder, final boolean bottomBorder) {
    // All fields are final and set only here, so a snapshot never changes after it is built.
    // topLeftPoint is stored as given, and equals, hashCode and toString all dereference it.
    this.firstRow = firstRow;
    this.lastRow = lastRow;
    this.firstColumn = firstColumn;
    this.lastColumn = lastColumn;
    this.topLeftPoint = topLeftPoint;
    this.width = width;
    this.height = height;
    this.orientation = orientation;
    this.leftBorder = leftBorder;
    this.topBorder = topBorder;
    this.rightBorder = rightBorder;
    this.bottomBorder = bottomBorder;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean equals(final Object object) {
    // The identity shortcut also covers comparing a snapshot with itself.
    if (object == this) {
      return true;
    }

    // The class is final, so the getClass() test accepts exactly AnalyzerCellData and also rejects
    // null.
    if (object == null || object.getClass() != getClass()) {
      return false;
    }

    // cast to cell data
    final AnalyzerCellData cellData = (AnalyzerCellData) object;

    // defines equality relation
    return firstRow == cellData.firstRow && lastRow == cellData.lastRow && firstColumn == cellData.firstColumn
            && lastColumn == cellData.lastColumn && topLeftPoint.equals(cellData.topLeftPoint)
            && width == cellData.width && height == cellData.height && orientation == cellData.orientation
            && leftBorder == cellData.leftBorder && topBorder == cellData.topBorder
            && rightBorder == cellData.rightBorder && bottomBorder == cellData.bottomBorder;
  }

  /**
   * Gets the first column of the cell.
   * 
   * @return the first column of the cell.
   */
  public final int getFirstColumn() {
    return firstColumn;
  }

  /**
   * Gets the first row of the cell.
   * 
   * @return the first row of the cell.
   */
  public final int getFirstRow() {
    return firstRow;
  }

  /**
   * Gets the cell height.
   * 
   * @return the cell height.
   */
  public final float getHeight() {
    return height;
  }

  /**
   * Gets the cell last column.
   * 
   * @return the cell last column.
   */
  public final int getLastColumn() {
    return lastColumn;
  }

  /**
   * Gets the cell last row.
   * 
   * @return the cell last row.
   */
  public final int getLastRow() {
    return lastRow;
  }

  /**
   * Gets the cell orientation.
   * 
   * @return the cell orientation.
   */
  public final float getOrientation() {
    return orientation;
  }

  /**
   * Gets the cell top-left point.
   * 
   * @return the cell top-left point.
   */
  public final AnalyzerPointData getTopLeftPoint() {
    return topLeftPoint;
  }

  /**
   * Gets the cell width.
   * 
   * @return the cell width.
   */
  public final float getWidth() {
    return width;
  }

  /**
   * Returns true if the cell has a bottom border and false otherwise.
   * 
   * @return true if the cell has a bottom border and false otherwise.
   */
  public final boolean hasBottomBorder() {
    return bottomBorder;
  }

  /**
   * Returns true if the cell has a left border and false otherwise.
   * 
   * @return true if the cell has a left border and false otherwise.
   */
  public final boolean hasLeftBorder() {
    return leftBorder;
  }

  /**
   * Returns true if the cell has a right border and false otherwise.
   * 
   * @return true if the cell has a right border and false otherwise.
   */
  public final boolean hasRightBorder() {
    return rightBorder;
  }

  /**
   * Returns true if the cell has a top border and false otherwise.
   * 
   * @return true if the cell has a top border and false otherwise.
   */
  public final boolean hasTopBorder() {
    return topBorder;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int hashCode() {
    // Standard 17/37 accumulation; int overflow wraps silently and is harmless for hashing. Each
    // field that equals compares feeds the hash, with the borders contributing 1 or 0. Floats
    // enter through their bit patterns.
    int hash = 17;
    hash = hash * 37 + firstRow;
    hash = hash * 37 + lastRow;
    hash = hash * 37 + firstColumn;
    hash = hash * 37 + lastColumn;
    hash = hash * 37 + topLeftPoint.hashCode();
    hash = hash * 37 + Float.floatToIntBits(width);
    hash = hash * 37 + Float.floatToIntBits(height);
    hash = hash * 37 + Float.floatToIntBits(orientation);
    hash = hash * 37 + (leftBorder ? 1 : 0);
    hash = hash * 37 + (topBorder ? 1 : 0);
    hash = hash * 37 + (rightBorder ? 1 : 0);
    hash = hash * 37 + (bottomBorder ? 1 : 0);
    return hash;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String toString() {
    // The format is the fields in declaration order joined by '-'. For example:
    // "0-1-2-3-<point>-10.0-5.0-0.0-true-false-true-false". A negative value gives a doubled dash:
    // an orientation of -1.5 prints as "--1.5".
    final StringBuffer stringBuffer = new StringBuffer();

    // appends fields in declaration order, separated by '-'
    stringBuffer.append(firstRow).append('-').append(lastRow).append('-').append(firstColumn).append('-').append(
            lastColumn).append('-').append(topLeftPoint).append('-').append(width).append('-').append(height).append(
            '-').append(orientation).append('-').append(leftBorder).append('-').append(topBorder).append('-').append(
            rightBorder).append('-').append(bottomBorder);

    return stringBuffer.toString();
  }
}

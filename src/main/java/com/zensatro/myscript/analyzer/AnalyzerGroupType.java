package com.zensatro.myscript.analyzer;

import com.zensatro.myscript.internal.analyzer.VO_ANALYZER_GROUP_TYPE;
import com.zensatro.myscript.internal.engine.TypeSafeEnum;

/**
 * This class is used to define group type.
 * 
 * 
 */
public final class AnalyzerGroupType extends TypeSafeEnum {
  /**
   * <code>serialVersionUID</code> field.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Paragraph group type.
   */
  public final static AnalyzerGroupType PARAGRAPH = new AnalyzerGroupType(
          VO_ANALYZER_GROUP_TYPE.VO_ANALYZER_GROUP_TYPE_PARAGRAPH);

  /**
   * List group type.
   */
  public final static AnalyzerGroupType LIST = new AnalyzerGroupType(
          VO_ANALYZER_GROUP_TYPE.VO_ANALYZER_GROUP_TYPE_LIST);

  /**
   * Text inside graphics group type.
   */
  public final static AnalyzerGroupType TEXT_INSIDE_GRAPHICS = new AnalyzerGroupType(
          VO_ANALYZER_GROUP_TYPE.VO_ANALYZER_GROUP_TYPE_TEXT_INSIDE_GRAPHICS);

  /**
   * Constructor.
   * 
   * @param value
   *          is the value of the object.
   */
  private AnalyzerGroupType(final TypeSafeEnum value) {
    // The constructor is private, so the three constants above are the only instances.
    // AnalyzerGroup.getType() maps native values back to them through TypeSafeEnum.valueOf.
    super(value);
  }
}

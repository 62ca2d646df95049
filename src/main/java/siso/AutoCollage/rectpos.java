package siso.AutoCollage;

/**
 * A face rectangle of one input image, as the engine's face detection gives it; Collage keeps one
 * array of them per input (m_szFaceRectInfo) and reads none of their members.
 */
public class rectpos
{
}

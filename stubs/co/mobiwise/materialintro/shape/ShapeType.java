package co.mobiwise.materialintro.shape;

/**
 * Part of the small replacement of the intro overlay library (see view.MaterialIntroView).
 */
public enum ShapeType
{
    CIRCLE
}

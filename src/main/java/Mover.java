// a box that other code reads the place of (EffectScreen's text area)
public final class Mover extends Sprite
{
}

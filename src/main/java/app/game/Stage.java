// An object on the play field (tags and effects): its sprite, position, behaviour flags and lifetime.
package app.game;

/**
 * Plain record with no behaviour of its own; sprite stays null until assigned.
 */
public final class Stage {

    public SpriteUnit sprite;
    public int x;
    public int y;
    // low 4 bits: behaviour (2 moving, 5 follows its seat's state, 9 permanent); 0x100 hidden until hold runs out, 2048 tinted
    public short flags;
    // updates left; 0 or less removes the object
    public int life;
    // X step for moving objects, seat index for objects of type 5
    public int kind;
    public short speedY;
    /**
     * A byte, so counts above 127 wrap to negative.
     */
    public byte hold;
    public short limitY;
    // draw order, ascending
    public int sortKey;
}

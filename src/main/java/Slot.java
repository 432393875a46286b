// One footballer: a squad member in GameCanvas.slots, a scorer in Match.goalScorers or one of Match.fieldPlayers.
public final class Slot
{
    static public byte[] buffer;

    public int id;
    public int index;
    public int side;
    public String name;
    public byte[] attributes;
    public int position;
    public int altPositions;
    public int face;
    public int tier;
    public int fitness;
    public byte cards;
    public boolean unavailable;
    public boolean locked;
    public Slot partner;
    public int linkState;

    // On the pitch (Match.fieldPlayers): position, kick-off place and facing in world units, step counter.
    public int x;
    public int z;
    public int homeX;
    public int homeZ;
    public int dx;
    public int dz;
    public int anim;
    public boolean offPitch;

    public Slot(int id)
    {
        this.id = id;
        attributes = new byte[6];
    }

    // On-pitch set-up of Match.fieldPlayers[i] (loading step 15, "/v" open): its place and side, facing the other goal.
    public final void setup(int i)
    {
        index = i;
        // Players 0-10 are side 0 and players 11-21 are side 1, so i = 14 gives side 1.
        side = i / 11;
        // Side 0 steps +16 along x and side 1 steps -16, so each side faces the other goal.
        dx = 16 - 32 * side;
        dz = 0;
        anim = 0;
    }
}

// One footballer: a squad member in GameCanvas.slots, a scorer in Match.players or one of Match.fieldPlayers.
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

    public Slot(int id)
    {
        this.id = id;
        attributes = new byte[6];
    }

    // On-pitch set-up of Match.fieldPlayers[i] (loading step 15, "/v" open); the engine fills it in.
    public final void setup(int i)
    {
        index = i;
        side = i / 11;
    }
}

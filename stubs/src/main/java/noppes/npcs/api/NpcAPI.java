// Stand-in for CustomNPCs' NpcAPI, written from this project's calls: CustomNPCs is not present here, so
// its scripting API reports itself unavailable.
package noppes.npcs.api;

public abstract class NpcAPI {

    public static boolean IsAvailable() {
        return false;
    }
}

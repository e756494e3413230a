// Stand-in for NarutoMod's NarutomodModVariables, written from this project's calls: the NBT keys it names.
package net.narutomod;

public class NarutomodModVariables {

    public static final String InvulnerableTime = "InvulnerableTime";
    public static final String MostRecentWornDojutsuTime = "MostRecentWornDojutsuTime";
    public static final String RINNESHARINGAN_ACTIVATED = "RinnesharinganActivated";
    public static final String forceBowPose = "forceBowPose";
}

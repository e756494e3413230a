// Stand-in for NarutoMod's ItemOnBody, written from this project's calls: items shown on a body part
// while carried.
package net.narutomod.item;

public class ItemOnBody {

    public enum BodyPart {
        TORSO, LEFT_ARM, RIGHT_ARM
    }

    public interface Interface {
        default BodyPart showOnBody() {
            return BodyPart.TORSO;
        }
    }
}

/*
 * Tier 0 weights: no slowness or jump reduction, 0.5 speed XP, and a white name.
 */
package com.velralio.shinobiaddon.items.armor;

import net.minecraft.util.text.TextFormatting;

public class ItemTrainingWeightsSuperLight extends ItemTrainingWeightsBase {
    public ItemTrainingWeightsSuperLight() {
        super("training_weights_super_light", 0, 0, 0, 0.5, 1, 1, 2, 2, TextFormatting.WHITE);
    }
}

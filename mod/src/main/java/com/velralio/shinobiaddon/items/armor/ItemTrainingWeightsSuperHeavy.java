/*
 * Tier 4 weights: slowness 2, jump reduction 2, 5.5 speed XP, and a red name.
 */
package com.velralio.shinobiaddon.items.armor;

import net.minecraft.util.text.TextFormatting;

public class ItemTrainingWeightsSuperHeavy extends ItemTrainingWeightsBase {
    public ItemTrainingWeightsSuperHeavy() {
        super("training_weights_super_heavy", 4, 2, 2, 5.5, 4, 6, 12, 10, TextFormatting.RED);
    }
}

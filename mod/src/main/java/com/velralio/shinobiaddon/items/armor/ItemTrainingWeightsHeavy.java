/*
 * Tier 3 weights: slowness 1, jump reduction 2, 3.5 speed XP, and a gold name.
 */
package com.velralio.shinobiaddon.items.armor;

import net.minecraft.util.text.TextFormatting;

public class ItemTrainingWeightsHeavy extends ItemTrainingWeightsBase {
    public ItemTrainingWeightsHeavy() {
        super("training_weights_heavy", 3, 1, 2, 3.5, 3, 4, 8, 7, TextFormatting.GOLD);
    }
}

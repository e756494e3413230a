/*
 * Tier 1 weights: slowness 0, jump reduction 1, 1.0 speed XP, and a green name.
 */
package com.velralio.shinobiaddon.items.armor;

import net.minecraft.util.text.TextFormatting;

public class ItemTrainingWeightsLight extends ItemTrainingWeightsBase {
    public ItemTrainingWeightsLight() {
        super("training_weights_light", 1, 0, 1, 1.0, 1, 2, 3, 3, TextFormatting.GREEN);
    }
}

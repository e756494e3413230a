/*
 * Tier 2 weights: slowness 1, jump reduction 1, 2.0 speed XP, and a yellow name.
 */
package com.velralio.shinobiaddon.items.armor;

import net.minecraft.util.text.TextFormatting;

public class ItemTrainingWeightsMiddle extends ItemTrainingWeightsBase {
    public ItemTrainingWeightsMiddle() {
        super("training_weights_middle", 2, 1, 1, 2.0, 2, 3, 5, 5, TextFormatting.YELLOW);
    }
}

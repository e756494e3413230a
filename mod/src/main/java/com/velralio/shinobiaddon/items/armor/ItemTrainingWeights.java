/*
 * A deprecated training weights item that only passes fixed settings to ItemTrainingWeightsBase.
 */
package com.velralio.shinobiaddon.items.armor;

import net.minecraft.util.text.TextFormatting;

@Deprecated
public class ItemTrainingWeights extends ItemTrainingWeightsBase {
    public ItemTrainingWeights() {
        super("training_weights", 1, 1, 1, 1.0D, 1, 2, 3, 5, TextFormatting.GRAY);
    }
}

/*
 * Immutable value object describing one taijutsu move: its id, display text, damage, chakra cost,
 * cooldown in ticks and a category tag. The registry builds these and callers read them through
 * getters.
 */
package com.velralio.shinobiaddon.taijutsu;

public class TaijutsuMove {

    private final String id;
    private final String displayName;
    private final float damage;
    private final double chakraCost;
    private final int cooldownTicks;
    private final String description;
    /**
     * Category label such as "Single", "AoE", "Dash" or "Ultimate"; it is stored as given and not
     * checked here.
     */
    private final String tag; 

    
    public TaijutsuMove(String id, String displayName, float damage, double chakraCost, int cooldownTicks, String description, String tag) {
        this.id = id;
        this.displayName = displayName;
        this.damage = damage;
        this.chakraCost = chakraCost;
        this.cooldownTicks = cooldownTicks;
        this.description = description;
        this.tag = tag;
    }

    /**
     * Shorter form that fills the tag with "Single".
     */
    public TaijutsuMove(String id, String displayName, float damage, double chakraCost, int cooldownTicks, String description) {
        this(id, displayName, damage, chakraCost, cooldownTicks, description, "Single");
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public float getDamage() { return damage; }
    public double getChakraCost() { return chakraCost; }
    public int getCooldownTicks() { return cooldownTicks; }
    /**
     * Integer division by 20 ticks per second truncates, e.g. 30 ticks gives 1 and 19 ticks gives
     * 0.
     */
    public int getCooldownSeconds() { return cooldownTicks / 20; }
    public String getDescription() { return description; }
    public String getTag() { return tag; }

    @Override
    public String toString() {
        return displayName + " (" + id + ")";
    }
}

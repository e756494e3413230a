/*
 * Holds one combat move's fixed stats and text, all set once in a constructor and only read back
 * through getters, so an instance never changes after it is built.
 */
package com.velralio.shinobiaddon.moveset;

/**
 * Represents a single combat move / skill.
 */
public class SkillMove {
    
    private final String id;
    private final String displayName;
    private final float damage;
    private final double chakraCost;
    private final int cooldownTicks;
    private final String description;
    /** Classification tag 
     *  (e.g. "Single", "AoE", "Grapple", "Ultimate"). */
    private final String tag;
    
    public SkillMove(String id, String displayName, float damage, double chakraCost,
                     int cooldownTicks, String description, String tag) {
        this.id = id;
        this.displayName = displayName;
        this.damage = damage;
        this.chakraCost = chakraCost;
        this.cooldownTicks = cooldownTicks;
        this.description = description;
        this.tag = tag;
    }

    /** Convenience constructor that defaults tag to "Single". */
    public SkillMove(String id, String displayName, float damage, double chakraCost,
                     int cooldownTicks, String description) {
        // The shorter constructor delegates here, so any move built without an explicit tag is
        // classed as "Single".
        this(id, displayName, damage, chakraCost, cooldownTicks, description, "Single");
    }
    
    public String getId() {
        return id;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public float getDamage() {
        return damage;
    }
    
    public double getChakraCost() {
        return chakraCost;
    }
    
    public int getCooldownTicks() {
        return cooldownTicks;
    }
    
    /**
     * Integer division by 20 drops any remainder; for example 30 ticks gives 1 and 19 ticks gives
     * 0.
     */
    public int getCooldownSeconds() {
        return cooldownTicks / 20;
    }
    
    public String getDescription() {
        return description;
    }

    public String getTag() {
        return tag;
    }
    
    @Override
    public String toString() {
        // Yields labels such as "Basic Strike (basic_strike)".
        return displayName + " (" + id + ")";
    }
}

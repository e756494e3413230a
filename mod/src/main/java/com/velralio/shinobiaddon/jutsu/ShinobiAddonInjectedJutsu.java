/*
 * Declares thirteen public static jutsu entries with no initializer, so each reads null until some
 * code assigns one; this class itself never sets them.
 */
package com.velralio.shinobiaddon.jutsu;

import net.narutomod.item.ItemJutsu;

public class ShinobiAddonInjectedJutsu {

    /**
     * The fields are neither final nor guarded, so any caller may replace an entry at any time,
     * and readers should check for null first.
     */
    public static ItemJutsu.JutsuEnum PHOENIX_SAGE_FIRE;
    public static ItemJutsu.JutsuEnum FIRE_DRAGON_BULLET;
    public static ItemJutsu.JutsuEnum FIRE_CHAKRA_MODE;
    public static ItemJutsu.JutsuEnum FLAME_RASENGAN;
    public static ItemJutsu.JutsuEnum GREAT_WATERFALL;
    public static ItemJutsu.JutsuEnum WATER_BEAST;
    public static ItemJutsu.JutsuEnum WATER_QUAKING_PILLAR;
    public static ItemJutsu.JutsuEnum EXAMPLE_LIGHTNING;
    public static ItemJutsu.JutsuEnum EXAMPLE_EARTH;
    public static ItemJutsu.JutsuEnum EXAMPLE_WIND;
    public static ItemJutsu.JutsuEnum EXAMPLE_YIN;
    public static ItemJutsu.JutsuEnum EXAMPLE_YANG;
    public static ItemJutsu.JutsuEnum AMENOMINAKA;


}

/*
 * Holds a fixed list of 36 lowercase, underscore-separated ability ID strings as a public
 * constant. Arrays.asList gives a fixed-size list, so add or remove throws
 * UnsupportedOperationException while set can still replace elements.
 */
package com.velralio.shinobiaddon.gui.customdojutsu;

import java.util.Arrays;
import java.util.List;

/**
 * Registry of every dojutsu ability ID.
 */
public final class DojutsuAbilityPool
{
    /**
     * Private so the holder is never instantiated; the list is read statically.
     */
    private DojutsuAbilityPool() {}

    /**
     * All valid ability IDs.
     */
    public static final List<String> ALL_ABILITIES = Arrays.asList(
        "amaterasu",
        "tsukuyomi",
        "kamui",
        "kamui_snipe",
        "limbo",
        "kotoamatsukami",
        "amenotejikara",
        "hinokagutsuchi",
        "bishamonten",
        "raijin",
        "jikan_modoshi",
        "yachihoko",
        "kuroyume",
        "mirage_crow",
        "coercion",
        "mirror_heaven_earth",
        "shackling_stakes",
        "izanagi",
        "izanami",
        "susanoo",
        "shinra_tensei",
        "bansho_tenin",
        "preta_path",
        "animal_path",
        "naraka_path",
        "outer_path",
        "deva_path",
        "asura_path",
        "byakugan_vision",
        "vacuum_palm",
        "eight_trigrams_64_palms",
        "kaiten",
        "exploding_human",
        "blood_transformation",
        "blood_prison",
        "blood_dragon"
    );
}

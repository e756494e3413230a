/*
 * Holds a fixed, ordered list of 34 distinct dojutsu ability ID strings as a shared constant.
 * Arrays.asList gives a fixed-size list, so add or remove throws, but set would still change the
 * shared list.
 */
package com.velralio.shinobiaddon.gui.customdojutsu;

import java.util.Arrays;
import java.util.List;

/**
 * All unique dojutsu ability IDs.
 */
public final class DojutsuAbilityPool {

    /**
     * Has only static members, so it is never instantiated.
     */
    private DojutsuAbilityPool() {}

    /** Ordered list of ability IDs. */
    public static final List<String> ALL_ABILITIES = Arrays.asList(
        "amaterasu",
        "tsukuyomi",
        "kamui",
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
        "shinra_tensei",
        "bansho_tenin",
        "preta_path",
        "animal_path",
        "naraka_path",
        "outer_path",
        "deva_path",
        "byakugan_vision",
        "vacuum_palm",
        "eight_trigrams_64_palms",
        "64_palms",
        "kaiten",
        "exploding_human",
        "blood_transformation",
        "blood_prison",
        "blood_dragon"
    );
}

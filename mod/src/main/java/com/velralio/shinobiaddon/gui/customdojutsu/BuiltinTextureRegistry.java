/*
 * Builds, once per client, an index of texture paths of the form "dynamicdojutsu:textures/..."
 * grouped into fixed display categories, for a picker to list by category or filter by text. init
 * creates every category list, then adds the hardcoded paths, then PNGs found under the asset
 * prefix in the code source (a JAR or a class folder), then PNGs found in resource packs, and
 * finally sorts each list alphabetically. Each scan checks a set of paths already indexed, so a
 * path lands only in the first category that claimed it. The static map is shared state, and the
 * query methods return empty results until init has run.
 */
package com.velralio.shinobiaddon.gui.customdojutsu;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.IResourcePack;
import net.minecraft.client.resources.ResourcePackRepository;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Scans the built-in texture sources and builds a categorised,
 * searchable index of every available texture path.
 *
 * <p>Sources scanned:
 * <ol>
 *   <li>Hardcoded known per-pattern textures from textures/dynamic/</li>
 *   <li>All PNGs found under assets/dynamicdojutsu/textures/dynamic/ in the mod JAR or class folder</li>
 *   <li>All PNGs found under assets/dynamicdojutsu/textures/dynamic/ in the repository's resource packs
 *       (ZIP packs and folder packs whose backing file can be resolved)</li>
 * </ol>
 */
@SideOnly(Side.CLIENT)
public final class BuiltinTextureRegistry {

    /**
     * Static-only holder; never instantiated.
     */
    private BuiltinTextureRegistry() {}

    // ── Category labels ───────────────────────────────────────────────────────
    public static final String CAT_MS          = "Mangekyo (MS)";
    public static final String CAT_EMS         = "Eternal MS (EMS)";
    public static final String CAT_RINNEGAN    = "Rinnegan";
    public static final String CAT_RINNE_TOMOE = "Rinne-Tomoe";
    public static final String CAT_BYAKUGAN    = "Byakugan / Tenseigan";
    public static final String CAT_TCM_ARMOR   = "TCM Armor";
    public static final String CAT_KETSURYUGAN = "Ketsuryugan";
    /**
     * Filled only by the code-source scan, with PNGs under the asset prefix that no hardcoded
     * entry already covers; CAT_RESOURCE_PACKS likewise holds only pack PNGs that were not found
     * earlier.
     */
    public static final String CAT_OTHER       = "Other (from JAR)";
    public static final String CAT_RESOURCE_PACKS = "Resource Packs";

    /**
     * Ordered list of category names — determines display order in the picker.
     */
    public static final List<String> CATEGORY_ORDER = Arrays.asList(
            CAT_MS, CAT_EMS, CAT_RINNEGAN, CAT_RINNE_TOMOE,
            CAT_BYAKUGAN, CAT_TCM_ARMOR, CAT_KETSURYUGAN,
            CAT_OTHER, CAT_RESOURCE_PACKS
    );

    // ── Registry data ─────────────────────────────────────────────────────────
    private static final Map<String, List<String>> ENTRIES = new LinkedHashMap<>();
    /**
     * Set before population starts, so init builds the index at most once per class load, whatever
     * the scans find.
     */
    private static boolean initialized = false;

    /**
     * Builds the index on the first call; later calls do nothing.
     */
    public static void init() {
        if (initialized) return;
        initialized = true;

        // Every category gets a list up front because add silently drops paths for categories that
        // have no list.
        for (String cat : CATEGORY_ORDER) {
            ENTRIES.put(cat, new ArrayList<String>());
        }

        // Order matters: hardcoded paths go in first so the scans, which skip already-known paths,
        // never file a hardcoded texture under Other, and the JAR scan runs before the packs so a
        // pack that overrides a built-in texture is not listed again under Resource Packs.
        populateHardcoded();
        populateFromJar();
        populateFromResourcePacks();

        // Sorting after all sources means entries show alphabetically rather than in insertion
        // order; for example, the MS list starts with mangekyo_baru, not mangekyo_itachi.
        for (List<String> list : ENTRIES.values()) {
            Collections.sort(list);
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public static List<String> getCategories() {
        // Only non-empty categories are returned, in CATEGORY_ORDER; before init every lookup
        // falls back to an empty list, so the result is empty.
        List<String> result = new ArrayList<String>();
        for (String cat : CATEGORY_ORDER) {
            if (!ENTRIES.getOrDefault(cat, Collections.<String>emptyList()).isEmpty()) {
                result.add(cat);
            }
        }
        return result;
    }

    public static List<String> getEntries(String category) {
        // An unknown category gives an empty list; the wrapper is read-only but reflects the live
        // registry list.
        return Collections.unmodifiableList(ENTRIES.getOrDefault(category, Collections.<String>emptyList()));
    }

    public static List<String> search(String query) {
        // Case-insensitive substring match using Locale.ROOT, so results do not depend on the
        // user's locale; an empty query matches every path and a null query throws
        // NullPointerException.
        String lower = query.toLowerCase(Locale.ROOT);
        List<String> results = new ArrayList<String>();
        // Results follow category order, then each category's sorted order; the known-path checks
        // keep a path in one category, so it appears once.
        for (String cat : CATEGORY_ORDER) {
            for (String path : ENTRIES.getOrDefault(cat, Collections.<String>emptyList())) {
                if (path.toLowerCase(Locale.ROOT).contains(lower)) {
                    results.add(path);
                }
            }
        }
        return results;
    }

    // ── Hardcoded entries ─────────────────────────────────────────────────────

    private static final String[] MS_PATTERNS         = {"itachi","sasuke","madara","obito","shisui","izuna","indra","fugaku","baru","naori","rai","naka","nanashi"};
    /**
     * Same 13 names as MS_PATTERNS in a different order; the order has no effect because init
     * sorts each list.
     */
    private static final String[] RINNE_TOMOE_PATTERNS = {"itachi","sasuke","madara","obito","shisui","fugaku","indra","naka","nanashi","naori","izuna","baru","rai"};

    private static void populateHardcoded() {
        // MS_PATTERNS drives both the MS and EMS lists, so each gets 13 paths; for example,
        // "itachi" gives .../ms/mangekyo_itachi.png and .../ems/ems_itachi.png.
        for (String p : MS_PATTERNS)         add(CAT_MS,          "dynamicdojutsu:textures/dynamic/ms/mangekyo_" + p + ".png");
        for (String p : MS_PATTERNS)         add(CAT_EMS,         "dynamicdojutsu:textures/dynamic/ems/ems_" + p + ".png");
        add(CAT_RINNEGAN, "dynamicdojutsu:textures/dynamic/rinnegan/rinnegan_activated.png");
        add(CAT_RINNEGAN, "dynamicdojutsu:textures/dynamic/rinnegan/rinne_sharingan.png");
        for (String p : RINNE_TOMOE_PATTERNS) add(CAT_RINNE_TOMOE, "dynamicdojutsu:textures/dynamic/rinnegan/rinnetomoe_" + p + ".png");
        add(CAT_BYAKUGAN,    "dynamicdojutsu:textures/dynamic/byakugan/byakugan_activated.png");
        add(CAT_BYAKUGAN,    "dynamicdojutsu:textures/dynamic/tenseigan/tenseigan_activated.png");
        add(CAT_BYAKUGAN,    "dynamicdojutsu:textures/dynamic/tenseigan/tenseigan_activated_tcm.png");
        // This path lies outside textures/dynamic/, so neither scan can find it; it is listed only
        // because it is hardcoded here.
        add(CAT_TCM_ARMOR,   "dynamicdojutsu:textures/models/armor/tenseigan_chakramode.png");
    }

    /**
     * Ignores categories not set up by init and duplicates within one category; duplicates across
     * categories are prevented instead by the callers' known-path sets.
     */
    private static void add(String category, String path) {
        List<String> list = ENTRIES.get(category);
        if (list != null && !list.contains(path)) list.add(path);
    }

    // ── JAR scanning ──────────────────────────────────────────────────────────

    private static final String ASSET_PREFIX = "assets/dynamicdojutsu/textures/dynamic/";

    private static void populateFromJar() {
        try {
            // Locates the JAR or class folder this class was loaded from; in a development run
            // that is a directory, so its asset tree is walked instead of a ZIP.
            URL classUrl = BuiltinTextureRegistry.class.getProtectionDomain()
                    .getCodeSource().getLocation();
            if (classUrl == null) return;
            File source = new File(classUrl.toURI());

            // A file whose name does not end in .jar matches neither branch, and nothing is
            // scanned.
            if (source.isFile() && source.getName().endsWith(".jar")) {
                scanJar(source);
            } else if (source.isDirectory()) {
                File assetRoot = new File(source,
                        ASSET_PREFIX.replace('/', File.separatorChar));
                if (assetRoot.exists()) {
                    scanDirectory(assetRoot, ASSET_PREFIX);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a location URI that File cannot accept, is only logged and
            // leaves the hardcoded entries in place.
            System.out.println("[BuiltinTextureRegistry] JAR scan failed (non-fatal): " + e.getMessage());
        }
    }

    private static void scanJar(File jarFile) {
        // Snapshot of all paths indexed so far; each found path is added to it so that a repeated
        // entry is skipped.
        Set<String> known = collectKnownPaths();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(jarFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                if (name.startsWith(ASSET_PREFIX) && name.endsWith(".png")) {
                    // Strips "assets/dynamicdojutsu/" and adds the namespace, so
                    // "assets/dynamicdojutsu/textures/dynamic/ms/x.png" becomes
                    // "dynamicdojutsu:textures/dynamic/ms/x.png".
                    String rl = "dynamicdojutsu:" + name.substring("assets/dynamicdojutsu/".length());
                    if (!known.contains(rl)) {
                        add(CAT_OTHER, rl);
                        known.add(rl);
                    }
                }
                zip.closeEntry();
            }
        } catch (Exception e) {
            // A read error ends the scan but keeps the entries added before it.
            System.out.println("[BuiltinTextureRegistry] JAR entry read error: " + e.getMessage());
        }
    }

    private static void scanDirectory(File dir, String prefix) {
        Set<String> known = collectKnownPaths();
        walkDir(dir, prefix, known);
    }

    private static void walkDir(File dir, String prefix, Set<String> known) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable path or a non-directory; such a branch
        // contributes nothing.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                // The prefix is built with '/' whatever the OS separator, so the resulting paths
                // match those built from ZIP entry names.
                walkDir(f, prefix + f.getName() + "/", known);
            } else if (f.getName().endsWith(".png")) {
                String rl = "dynamicdojutsu:" + prefix.substring("assets/dynamicdojutsu/".length()) + f.getName();
                if (!known.contains(rl)) { add(CAT_OTHER, rl); known.add(rl); }
            }
        }
    }

    /**
     * Returns a fresh set copied from every category, so additions to it never change ENTRIES.
     */
    private static Set<String> collectKnownPaths() {
        Set<String> all = new HashSet<String>();
        for (List<String> list : ENTRIES.values()) all.addAll(list);
        return all;
    }

    // ── Resource pack scanning ────────────────────────────────────────────────

    private static void populateFromResourcePacks() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            ResourcePackRepository repo =
                    mc.func_110438_M();
            // One known set is shared by all packs, so a path present in several packs is listed
            // once, for the first pack enumerated.
            Set<String> known = collectKnownPaths();

            // Each repository entry yields an IResourcePack (ZIP or folder pack)
            for (ResourcePackRepository.Entry entry : repo.func_110613_c()) {
                // Failures are caught per pack, so one unreadable pack does not stop the rest.
                try {
                    IResourcePack pack = entry.func_110514_c();
                    scanIResourcePack(pack, known);
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            // Reached when the client or its pack repository cannot be obtained; the JAR and
            // hardcoded entries remain.
            System.out.println("[BuiltinTextureRegistry] Resource pack scan failed (non-fatal): " + e.getMessage());
        }
    }

    /**
     * Extracts the underlying File from an IResourcePack via reflection.
     * Walks the full class hierarchy looking for a declared field that holds a File,
     * so it also works for pack subclasses.
     *
     * <ul>
     *   <li>{@link net.minecraft.client.resources.FileResourcePack} — ZIP pack files</li>
     *   <li>{@link net.minecraft.client.resources.FolderResourcePack} — folder-based packs</li>
     * </ul>
     *
     * @return the File backing the pack, or null if it could not be determined
     */
    private static File getPackFile(IResourcePack pack) {
        Class<?> cls = pack.getClass();
        // Walk the full superclass chain until we find the field or exhaust the hierarchy
        while (cls != null && cls != Object.class) {
            try {
                for (Field f : cls.getDeclaredFields()) {
                    // Only File-typed fields count; the first non-null one found, starting from
                    // the concrete class, is returned.
                    if (!File.class.isAssignableFrom(f.getType())) continue;
                    f.setAccessible(true);
                    Object val = f.get(pack);
                    // A File field holding null does not end the search.
                    if (val instanceof File) return (File) val;
                }
            } catch (Exception ignored) {
                // Reflection error on this specific pack — skip it
                return null;
            }
            cls = cls.getSuperclass();
        }
        // No class in the chain held a non-null File, so the caller skips this pack.
        return null;
    }

    private static void scanIResourcePack(IResourcePack pack, Set<String> known) {
        File packFile = getPackFile(pack);
        if (packFile == null) return;

        // Any regular file is read as a ZIP whatever its extension; a path that is neither a file
        // nor a directory is skipped.
        if (packFile.isFile()) {
            // ZIP resource pack (FileResourcePack)
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(packFile))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    String name = entry.getName();
                    if (name.startsWith(ASSET_PREFIX) && name.endsWith(".png")) {
                        String rl = "dynamicdojutsu:" + name.substring("assets/dynamicdojutsu/".length());
                        if (!known.contains(rl)) { add(CAT_RESOURCE_PACKS, rl); known.add(rl); }
                    }
                    zip.closeEntry();
                }
            } catch (Exception e) {
                System.out.println("[BuiltinTextureRegistry] Failed reading pack ZIP '"
                        + packFile.getName() + "': " + e.getMessage());
            }

        } else if (packFile.isDirectory()) {
            // Folder resource pack (FolderResourcePack)
            File assetDir = new File(packFile,
                    ASSET_PREFIX.replace('/', File.separatorChar));
            if (assetDir.exists()) {
                walkDirIntoCategory(assetDir, ASSET_PREFIX, known, CAT_RESOURCE_PACKS);
            }
        }
    }

    /**
     * Same walk as walkDir, but it files the found paths under the given category instead of
     * Other.
     */
    private static void walkDirIntoCategory(File dir, String prefix, Set<String> known, String category) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                walkDirIntoCategory(f, prefix + f.getName() + "/", known, category);
            } else if (f.getName().endsWith(".png")) {
                String rl = "dynamicdojutsu:" + prefix.substring("assets/dynamicdojutsu/".length()) + f.getName();
                if (!known.contains(rl)) { add(category, rl); known.add(rl); }
            }
        }
    }
}

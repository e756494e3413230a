/*
 * Builds, once per run, a client-side catalogue of texture resource paths grouped into display
 * categories. init() creates an empty list for each category, adds the hardcoded paths, then scans
 * the mod's own code source (a JAR or a class directory), then scans resource packs, and finally
 * sorts each list. Every scan checks a set of paths already known, so each path sits only in the
 * first category that claimed it. getCategories, getEntries and search only read the shared static
 * map and give empty results until init has run.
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
 * Registry of every built-in shinobiaddon dynamic texture path.
 * Starts from a hardcoded list, then adds assets/shinobiaddon/textures/dynamic/
 * entries found in the mod JAR (or class directory) and in resource packs.
 */
@SideOnly(Side.CLIENT)
public final class BuiltinTextureRegistry {

    private BuiltinTextureRegistry() {}

    // -------------------------------------------------------------------------
    // Category names (display labels)
    // -------------------------------------------------------------------------
    public static final String CAT_MS          = "Mangekyo (MS)";
    public static final String CAT_EMS         = "Eternal MS (EMS)";
    public static final String CAT_RINNEGAN    = "Rinnegan";
    public static final String CAT_RINNE_TOMOE = "Rinne-Tomoe";
    public static final String CAT_BYAKUGAN    = "Byakugan / Tenseigan";
    public static final String CAT_TCM_ARMOR   = "TCM Armor";
    public static final String CAT_KETSURYUGAN = "Ketsuryugan";
    /**
     * Paths found in the mod's code source that are not hardcoded land in CAT_OTHER, and new paths
     * found in packs land in CAT_RESOURCE_PACKS.
     */
    public static final String CAT_OTHER            = "Other (from JAR)";
    public static final String CAT_RESOURCE_PACKS   = "Resource Packs";

    /**
     * Sets both the key order of ENTRIES, which init fills from this list, and the order that
     * getCategories and search walk.
     */
    public static final List<String> CATEGORY_ORDER = Arrays.asList(
        CAT_MS, CAT_EMS, CAT_RINNEGAN, CAT_RINNE_TOMOE, CAT_BYAKUGAN,
        CAT_TCM_ARMOR, CAT_KETSURYUGAN, CAT_OTHER, CAT_RESOURCE_PACKS
    );

    // category -> entry list
    private static final Map<String, List<String>> ENTRIES = new LinkedHashMap<>();
    /**
     * Set before the scans run, so a second init call returns at once and never adds the same
     * entries again.
     */
    private static boolean initialized = false;

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public static void init() {
        if (initialized) return;
        initialized = true;
        // The empty lists must exist before anything is added, because add ignores a category that
        // has no list.
        for (String cat : CATEGORY_ORDER) ENTRIES.put(cat, new ArrayList<String>());
        // The order matters: hardcoded paths keep their own categories, and the mod's scan runs
        // before the pack scan, so a pack that overrides a mod texture does not list it again
        // under Resource Packs.
        populateHardcoded();
        populateFromJar();
        populateFromResourcePacks();
        // Sorting comes after all additions, so the hardcoded order is lost; for example ems_baru
        // comes before ems_fugaku.
        for (List<String> list : ENTRIES.values()) Collections.sort(list);
    }

    /** Returns non-empty categories in canonical order. */
    public static List<String> getCategories() {
        // Only categories with at least one entry are kept, so Resource Packs is left out when no
        // pack adds a new path.
        List<String> result = new ArrayList<>();
        for (String cat : CATEGORY_ORDER)
            if (!ENTRIES.getOrDefault(cat, Collections.<String>emptyList()).isEmpty())
                result.add(cat);
        return result;
    }

    public static List<String> getEntries(String category) {
        // Returns a read-only view of the stored list, or an empty list for an unknown category.
        return Collections.unmodifiableList(
            ENTRIES.getOrDefault(category, Collections.<String>emptyList()));
    }

    /** Full-text search across all entries in all categories. */
    public static List<String> search(String query) {
        // Locale.ROOT keeps the lowercasing independent of the default locale.
        String lower = query.toLowerCase(Locale.ROOT);
        List<String> results = new ArrayList<>();
        // The match is a case-insensitive substring test on the whole path, folders included, so
        // "ms" matches both .../ms/mangekyo_itachi.png and .../ems/ems_itachi.png. Results come in
        // category order, and no path appears twice because the scans keep each path in a single
        // category.
        for (String cat : CATEGORY_ORDER)
            for (String path : ENTRIES.getOrDefault(cat, Collections.<String>emptyList()))
                if (path.toLowerCase(Locale.ROOT).contains(lower))
                    results.add(path);
        return results;
    }

    // -------------------------------------------------------------------------
    // Hardcoded list
    // -------------------------------------------------------------------------

    private static final String[] MS_PATTERNS = {
        "itachi", "sasuke", "madara", "obito", "shisui",
        "izuna", "indra", "fugaku", "baru", "naori", "rai", "naka", "nanashi"
    };

    /**
     * Holds the same 13 names as MS_PATTERNS in a different order, which has no effect because
     * init sorts every list.
     */
    private static final String[] RINNE_TOMOE_PATTERNS = {
        "itachi", "sasuke", "madara", "obito", "shisui",
        "fugaku", "indra", "naka", "nanashi", "naori", "izuna", "baru", "rai"
    };

    /**
     * Each name gives one path, such as "itachi" becoming
     * shinobiaddon:textures/dynamic/ms/mangekyo_itachi.png, for 45 entries in total.
     */
    private static void populateHardcoded() {
        for (String p : MS_PATTERNS)
            add(CAT_MS, "shinobiaddon:textures/dynamic/ms/mangekyo_" + p + ".png");
        for (String p : MS_PATTERNS)
            add(CAT_EMS, "shinobiaddon:textures/dynamic/ems/ems_" + p + ".png");

        add(CAT_RINNEGAN, "shinobiaddon:textures/dynamic/rinnegan/rinnegan_activated.png");
        add(CAT_RINNEGAN, "shinobiaddon:textures/dynamic/rinnegan/rinne_sharingan.png");

        for (String p : RINNE_TOMOE_PATTERNS)
            add(CAT_RINNE_TOMOE, "shinobiaddon:textures/dynamic/rinnegan/rinnetomoe_" + p + ".png");

        add(CAT_BYAKUGAN, "shinobiaddon:textures/dynamic/byakugan/byakugan_activated.png");
        add(CAT_BYAKUGAN, "shinobiaddon:textures/dynamic/tenseigan/tenseigan_activated.png");
        add(CAT_BYAKUGAN, "shinobiaddon:textures/dynamic/tenseigan/tenseigan_activated_tcm.png");

        // This path is under textures/models/armor, outside the dynamic folder that the scans
        // read, so only this line puts it in the registry.
        add(CAT_TCM_ARMOR, "shinobiaddon:textures/models/armor/tenseigan_chakramode.png");
    }

    /**
     * Skips unknown categories and paths already in the same list. Dedup across categories is done
     * by callers through their known sets.
     */
    private static void add(String category, String path) {
        List<String> list = ENTRIES.get(category);
        if (list != null && !list.contains(path)) list.add(path);
    }

    // -------------------------------------------------------------------------
    // JAR scan — runs after hardcoded list; adds any paths not already known
    // -------------------------------------------------------------------------

    private static final String ASSET_PREFIX = "assets/shinobiaddon/textures/dynamic/";

    private static void populateFromJar() {
        try {
            // Finds the file or directory that this class was loaded from.
            URL classUrl = BuiltinTextureRegistry.class.getProtectionDomain()
                .getCodeSource().getLocation();
            if (classUrl == null) return;

            // toURI or the File constructor throws for a location that is not a plain file URL,
            // and the catch below treats that as a skipped scan.
            File source = new File(classUrl.toURI());

            if (source.isFile() && source.getName().endsWith(".jar")) {
                scanJar(source);
            } else if (source.isDirectory()) {
                // Dev environment: classes loaded from a directory instead of a JAR
                File assetRoot = new File(source, ASSET_PREFIX.replace('/', File.separatorChar));
                // Scans only when the asset folder exists in the class directory.
                if (assetRoot.exists()) scanDirectory(assetRoot, ASSET_PREFIX);
            }
        } catch (Exception e) {
            // Non-fatal — we have the hardcoded list
            System.out.println("[BuiltinTextureRegistry] JAR scan failed (non-fatal): " + e.getMessage());
        }
    }

    private static void scanJar(File jarFile) {
        // Build set of already-known paths for fast dedup
        Set<String> known = collectKnownPaths();
        // Any read error ends the scan, but paths added before the error stay in the registry.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(jarFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                // Keeps only PNG files under the dynamic texture folder. Folder entries end in "/"
                // and fail the .png test.
                if (!name.startsWith(ASSET_PREFIX) || !name.endsWith(".png")) continue;
                // Strip "assets/shinobiaddon/" prefix -> "textures/dynamic/..."
                String rl = "shinobiaddon:" + name.substring("assets/shinobiaddon/".length());
                // For example assets/shinobiaddon/textures/dynamic/ms/mangekyo_itachi.png becomes
                // shinobiaddon:textures/dynamic/ms/mangekyo_itachi.png, which is already hardcoded
                // and so is skipped.
                if (!known.contains(rl)) {
                    add(CAT_OTHER, rl);
                    // The local set has to be updated along with ENTRIES, because it is a copy and
                    // does not see add.
                    known.add(rl);
                }
                zip.closeEntry();
            }
        } catch (Exception e) {
            System.out.println("[BuiltinTextureRegistry] JAR entry read error: " + e.getMessage());
        }
    }

    // -------------------------------------------------------------------------
    // Resource pack scan — reflection-based
    // -------------------------------------------------------------------------

    private static void populateFromResourcePacks() {
        try {
            // A failure while getting the client, its pack repository or the entry list is caught
            // by the outer handler and logged.
            Minecraft mc = Minecraft.func_71410_x();
            ResourcePackRepository repo = mc.func_110438_M();
            // A single set shared by all packs, so a path found in one pack is not listed again by
            // a later pack.
            Set<String> known = collectKnownPaths();
            for (ResourcePackRepository.Entry entry : repo.func_110613_c()) {
                try {
                    // A failure in one pack is swallowed so that the remaining packs are still
                    // scanned.
                    scanIResourcePack(entry.func_110514_c(), known);
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            System.out.println("[BuiltinTextureRegistry] Resource pack scan failed (non-fatal): " + e.getMessage());
        }
    }

    /**
     * Walks up the class hierarchy looking for a declared field that holds a File.
     * Returns null if none is found or access fails, and the caller then skips the pack.
     */
    private static File getPackFile(IResourcePack pack) {
        Class<?> cls = pack.getClass();
        while (cls != null && cls != Object.class) {
            try {
                // Returns the first non-null File field found, checking subclass fields before
                // superclass fields. A File field that holds null is passed over.
                for (Field f : cls.getDeclaredFields()) {
                    if (!File.class.isAssignableFrom(f.getType())) continue;
                    // Needed to read private fields. Any reflection failure gives null, and the
                    // pack is skipped.
                    f.setAccessible(true);
                    Object val = f.get(pack);
                    if (val instanceof File) return (File) val;
                }
                cls = cls.getSuperclass();
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    private static void scanIResourcePack(IResourcePack pack, Set<String> known) {
        File packFile = getPackFile(pack);
        if (packFile == null) return;

        // A regular file is read as a ZIP archive and a directory is walked. A path that is
        // neither adds nothing.
        if (packFile.isFile()) {
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(packFile))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    String name = entry.getName();
                    // Uses the same filter and path conversion as scanJar, with an if in place of
                    // continue.
                    if (name.startsWith(ASSET_PREFIX) && name.endsWith(".png")) {
                        String rl = "shinobiaddon:" + name.substring("assets/shinobiaddon/".length());
                        if (!known.contains(rl)) {
                            add(CAT_RESOURCE_PACKS, rl);
                            known.add(rl);
                        }
                    }
                    zip.closeEntry();
                }
            } catch (Exception e) {
                System.out.println("[BuiltinTextureRegistry] Failed reading pack ZIP '"
                    + packFile.getName() + "': " + e.getMessage());
            }
        } else if (packFile.isDirectory()) {
            // Turns the slash prefix into a platform path, for example
            // pack/assets/shinobiaddon/textures/dynamic.
            File assetDir = new File(packFile,
                ASSET_PREFIX.replace('/', File.separatorChar));
            if (assetDir.exists()) {
                walkDirIntoCategory(assetDir, ASSET_PREFIX, known, CAT_RESOURCE_PACKS);
            }
        }
    }

    /**
     * The prefix always uses "/" whatever the platform, so the paths match JAR entry form. For
     * example, the folder ms gives prefix assets/shinobiaddon/textures/dynamic/ms/, and x.png
     * becomes shinobiaddon:textures/dynamic/ms/x.png.
     */
    private static void walkDirIntoCategory(File dir, String prefix, Set<String> known, String category) {
        File[] files = dir.listFiles();
        // listFiles gives null on an I/O error, and that folder is then skipped.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                walkDirIntoCategory(f, prefix + f.getName() + "/", known, category);
            } else if (f.getName().endsWith(".png")) {
                String rl = "shinobiaddon:" + prefix.substring("assets/shinobiaddon/".length()) + f.getName();
                if (!known.contains(rl)) {
                    add(category, rl);
                    known.add(rl);
                }
            }
        }
    }

    private static void scanDirectory(File dir, String prefix) {
        // Takes its own snapshot of known paths, used only for the class-directory scan.
        Set<String> known = collectKnownPaths();
        walkDir(dir, prefix, known);
    }

    /**
     * Does the same as walkDirIntoCategory with the category fixed to CAT_OTHER.
     */
    private static void walkDir(File dir, String prefix, Set<String> known) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                walkDir(f, prefix + f.getName() + "/", known);
            } else if (f.getName().endsWith(".png")) {
                String rl = "shinobiaddon:" + prefix.substring("assets/shinobiaddon/".length()) + f.getName();
                if (!known.contains(rl)) {
                    add(CAT_OTHER, rl);
                    known.add(rl);
                }
            }
        }
    }

    /**
     * Returns a copy, so callers must add each new path to both this set and ENTRIES to keep them
     * in step.
     */
    private static Set<String> collectKnownPaths() {
        Set<String> all = new HashSet<>();
        for (List<String> list : ENTRIES.values()) all.addAll(list);
        return all;
    }
}

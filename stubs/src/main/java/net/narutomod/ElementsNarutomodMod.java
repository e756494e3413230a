// Stand-in for NarutoMod's ElementsNarutomodMod, written from this project's calls: the mod elements
// (classes tagged @ModElement.Tag, found on the class path) and the entity entries they add.
package net.narutomod;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.registry.EntityEntry;

public class ElementsNarutomodMod {

    private static final String TAG_DESC = "Lnet/narutomod/ElementsNarutomodMod$ModElement$Tag;";

    public final List<ModElement> elements = new ArrayList<>();
    public final List<Supplier<EntityEntry>> entities = new ArrayList<>();

    // host: finds the tagged classes on the class path (as Forge's annotation table would) and makes them.
    public ElementsNarutomodMod() {
        for (File entry : classPath()) {
            for (String name : taggedClassNames(entry)) {
                try {
                    Class<?> c = Class.forName(name, false, getClass().getClassLoader());
                    if (c.isAnnotationPresent(ModElement.Tag.class) && ModElement.class.isAssignableFrom(c)) {
                        this.elements.add((ModElement) c.getConstructor(ElementsNarutomodMod.class).newInstance(this));
                    }
                } catch (ReflectiveOperationException | LinkageError e) {
                    NarutomodMod.LOGGER.error("Could not make mod element " + name, e);
                }
            }
        }
        this.elements.sort((a, b) -> Integer.compare(a.sortid, b.sortid));
        for (ModElement element : this.elements) {
            element.initElements();
        }
    }

    // The JVM's class path and the entries of any URL class loader this class was loaded through.
    private static Set<File> classPath() {
        Set<File> entries = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            entries.add(new File(entry));
        }
        for (ClassLoader cl = ElementsNarutomodMod.class.getClassLoader(); cl != null; cl = cl.getParent()) {
            if (cl instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) cl).getURLs()) {
                    if ("file".equals(url.getProtocol())) {
                        entries.add(new File(url.getPath()));
                    }
                }
            }
        }
        return entries;
    }

    private static List<String> taggedClassNames(File entry) {
        List<String> names = new ArrayList<>();
        try {
            if (entry.isDirectory()) {
                Path root = entry.toPath();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files::iterator) {
                        if (p.toString().endsWith(".class") && hasTag(Files.readAllBytes(p))) {
                            names.add(className(root.relativize(p).toString().replace(File.separatorChar, '/')));
                        }
                    }
                }
            } else if (entry.getName().endsWith(".jar") && entry.isFile()) {
                try (JarFile jar = new JarFile(entry)) {
                    Enumeration<JarEntry> it = jar.entries();
                    while (it.hasMoreElements()) {
                        JarEntry je = it.nextElement();
                        if (je.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(je)) {
                                if (hasTag(in.readAllBytes())) {
                                    names.add(className(je.getName()));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            NarutomodMod.LOGGER.error("Could not scan " + entry, e);
        }
        return names;
    }

    private static boolean hasTag(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1).contains(TAG_DESC);
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    // host: called by NarutomodMod at pre-init.
    public void preInit(FMLPreInitializationEvent event) {
        for (ModElement element : this.elements) {
            element.preInit(event);
        }
    }

    public static class ModElement {

        @Retention(RetentionPolicy.RUNTIME)
        @Target(ElementType.TYPE)
        public @interface Tag {
        }

        protected final ElementsNarutomodMod elements;
        protected final int sortid;

        public ModElement(ElementsNarutomodMod elements, int sortid) {
            this.elements = elements;
            this.sortid = sortid;
        }

        public void initElements() {
        }

        public void preInit(FMLPreInitializationEvent event) {
        }
    }
}

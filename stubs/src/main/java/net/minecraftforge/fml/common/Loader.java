// Stand-in for FML's Loader, written from this project's calls: which mods are loaded, plus the
// host's loading of the @Mod classes as Forge does at start (construction, preInit, registry
// events, init, postInit) and the server start (with each mod's advancement files).
package net.minecraftforge.fml.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.init.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Loader {

    private static final Loader INSTANCE = new Loader();

    private final Map<String, Object> mods = new LinkedHashMap<>();
    private final List<Field> objectHolders = new ArrayList<>();
    private String activeModId;

    public static Loader instance() {
        return INSTANCE;
    }

    public static boolean isModLoaded(String modid) {
        return INSTANCE.mods.containsKey(modid);
    }

    // host: the id of the mod whose code runs now (null: none)
    public String activeModId() {
        return activeModId;
    }

    // host: sets the running mod's id, returns the previous one
    public String setActiveModId(String modid) {
        String prev = activeModId;
        activeModId = modid;
        return prev;
    }

    // host: loads the given @Mod classes, in this order, as Forge does at start
    public void loadMods(File configDir, Class<?>... modClasses) {
        Bootstrap.func_151354_b();
        configDir.mkdirs();
        for (Class<?> c : modClasses) mods.put(c.getAnnotation(Mod.class).modid(), null);
        for (Class<?> c : modClasses) construct(c);
        fire(modClasses, id -> new FMLPreInitializationEvent(id, configDir));
        // Registry events after preInit: blocks, items, then the others by registry name; the
        // models next; the recipes right before init.
        for (IForgeRegistry<?> registry : ForgeRegistries.registries()) {
            if (registry != ForgeRegistries.RECIPES) fireRegistry(registry);
        }
        MinecraftForge.EVENT_BUS.post(new ModelRegistryEvent());
        fireRegistry(ForgeRegistries.RECIPES);
        fire(modClasses, id -> new FMLInitializationEvent());
        fire(modClasses, id -> new FMLPostInitializationEvent());
        activeModId = null;
    }

    // host: the server starts (its instance is set, each mod's advancement files, the JSON files under
    // assets/<modid>/advancements/ beside its classes, are read, FMLServerStartingEvent fired)
    public void serverStarting(MinecraftServer server) {
        FMLCommonHandler.instance().setMinecraftServerInstance(server);
        mods.forEach((modid, mod) -> {
            String dir = "assets/" + modid + "/advancements/";
            for (String file : files(mod.getClass())) {
                if (!file.startsWith(dir) || !file.endsWith(".json")) continue;
                try (Reader json = new InputStreamReader(mod.getClass().getClassLoader().getResourceAsStream(file), StandardCharsets.UTF_8)) {
                    server.func_191949_aK().load(new ResourceLocation(modid, file.substring(dir.length(), file.length() - ".json".length())), json);
                } catch (IOException e) {
                    throw new RuntimeException("Could not read " + file, e);
                }
            }
        });
        List<Class<?>> classes = new ArrayList<>();
        for (Object mod : mods.values()) classes.add(mod.getClass());
        fire(classes.toArray(new Class<?>[0]), id -> new FMLServerStartingEvent(server));
    }

    private void construct(Class<?> modClass) {
        String modid = modClass.getAnnotation(Mod.class).modid();
        activeModId = modid;
        try {
            Object mod = modClass.getDeclaredConstructor().newInstance();
            mods.put(modid, mod);
            for (Field f : modClass.getDeclaredFields()) {
                f.setAccessible(true);
                Object target = Modifier.isStatic(f.getModifiers()) ? null : mod;
                Mod.Instance inst = f.getAnnotation(Mod.Instance.class);
                if (inst != null && (inst.value().isEmpty() || inst.value().equals(modid))) {
                    f.set(target, mod);
                }
                SidedProxy proxy = f.getAnnotation(SidedProxy.class);
                if (proxy != null) {
                    // Always the clientSide proxy, matching the client side this stub's
                    // FMLCommonHandler reports; Forge loads serverSide instead on a dedicated
                    // server.
                    f.set(target, Class.forName(proxy.clientSide(), true, modClass.getClassLoader()).getDeclaredConstructor().newInstance());
                }
            }
            String pkg = modClass.getPackage().getName() + ".";
            for (String file : files(modClass)) {
                if (!file.endsWith(".class")) continue;
                String name = toName(file);
                if (!name.startsWith(pkg)) continue;
                Class<?> c;
                try {
                    c = Class.forName(name, false, modClass.getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    continue;
                }
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub != null && Arrays.asList(sub.value()).contains(Side.CLIENT)
                        && (sub.modid().isEmpty() || sub.modid().equals(modid))) {
                    MinecraftForge.EVENT_BUS.register(c);
                }
                findObjectHolders(c);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not construct mod " + modid, e);
        }
    }

    private void findObjectHolders(Class<?> c) {
        Field[] fields;
        try {
            fields = c.getDeclaredFields();
        } catch (LinkageError e) {
            return;
        }
        for (Field f : fields) {
            // Only fields annotated themselves are kept; Forge also fills each public static final
            // field of a class that carries @ObjectHolder on the class.
            if (Modifier.isStatic(f.getModifiers()) && f.isAnnotationPresent(GameRegistry.ObjectHolder.class)) {
                objectHolders.add(f);
            }
        }
    }

    // Posts the registry's event, then fills the @ObjectHolder fields whose entry now exists.
    private <V extends IForgeRegistryEntry<V>> void fireRegistry(IForgeRegistry<V> registry) {
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<>(registry.getRegistryName(), registry));
        for (Field f : objectHolders) {
            for (IForgeRegistry<?> r : ForgeRegistries.registries()) {
                if (!r.getRegistrySuperType().isAssignableFrom(f.getType())) continue;
                Object value = r.getValue(new ResourceLocation(f.getAnnotation(GameRegistry.ObjectHolder.class).value()));
                if (value != null) setStatic(f, value);
            }
        }
    }

    // Forge fills these static final fields by reflection; the JVM lets only Unsafe do that now.
    private static void setStatic(Field f, Object value) {
        try {
            Field uf = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            uf.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) uf.get(null);
            unsafe.ensureClassInitialized(f.getDeclaringClass());
            unsafe.putObjectVolatile(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private interface EventMaker {
        Object make(String modid);
    }

    // Calls every mod's @Mod.EventHandler methods that take this kind of event, mod by mod.
    private void fire(Class<?>[] modClasses, EventMaker maker) {
        for (Class<?> c : modClasses) {
            String modid = c.getAnnotation(Mod.class).modid();
            Object mod = mods.get(modid);
            Object event = maker.make(modid);
            String prev = setActiveModId(modid);
            try {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterCount() == 1
                            && m.getParameterTypes()[0] == event.getClass()) {
                        m.setAccessible(true);
                        m.invoke(Modifier.isStatic(m.getModifiers()) ? null : mod, event);
                    }
                }
            } catch (ReflectiveOperationException e) {
                Throwable t = e.getCause() != null ? e.getCause() : e;
                throw new RuntimeException("Mod " + modid + " failed in " + event.getClass().getSimpleName(), t);
            } finally {
                setActiveModId(prev);
            }
        }
    }

    // The paths of the files in the code source (a folder or a jar) the class was loaded from.
    private static List<String> files(Class<?> c) {
        List<String> names = new ArrayList<>();
        try {
            Path root = Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(Files::isRegularFile)
                            .forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        names.add(e.nextElement().getName());
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new RuntimeException("Could not scan the files of " + c.getName(), e);
        }
        return names;
    }

    private static String toName(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}

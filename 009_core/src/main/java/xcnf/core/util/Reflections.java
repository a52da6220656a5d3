/*
 * Builds one index of the class path by reading the header of every class file found in
 * directories and jars named by java.class.path with an ASM ClassReader, without loading any
 * class. The index maps internal names, slash-separated, to access flags, super class and
 * interfaces. findPublishedImplementorClasses filters it to public concrete entries and walks each
 * entry's super types through the index to decide assignability. Only the classes that pass are
 * loaded. getInstance is the only way to reach the index, and the first call pays for the whole
 * scan.
 */
package xcnf.core.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.asm.ClassReader;
import org.springframework.asm.Opcodes;

import xcnf.core.annotation.Internal;

/**
 * Index of the classes on the class path (read from the class files, without loading them), for
 * finding the implementors of a type.
 */
public final class Reflections {
    private static final Logger logger = LoggerFactory.getLogger(Reflections.class);
    /**
     * Volatile so that a thread seeing a non-null instance also sees its fully filled map, which
     * the double-checked locking in getInstance relies on.
     */
    private static volatile Reflections instance;

    /** Access flags, super class and interfaces of a class file. */
    private record ClassInfo(int access, String superName, String[] interfaces) {
    }

    /**
     * Filled only in the constructor and read afterwards without locking. A class present in two
     * class path entries keeps the info of the later entry, since put overwrites.
     */
    private final Map<String, ClassInfo> classes = new HashMap<>();

    private Reflections() {
        // An entry that is neither a directory nor an existing file ending in .jar, such as a
        // missing path, is skipped without a message.
        for (final String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            final Path path = Path.of(entry);
            try {
                if (Files.isDirectory(path)) {
                    try (Stream<Path> files = Files.walk(path)) {
                        // The stream is adapted to an Iterable so the IOException of index can
                        // leave the loop, which a forEach lambda could not throw.
                        for (final Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                            try (InputStream in = Files.newInputStream(file)) {
                                index(in);
                            }
                        }
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(path)) {
                    try (JarFile jar = new JarFile(path.toFile())) {
                        for (final JarEntry jarEntry : (Iterable<JarEntry>) jar.stream()::iterator) {
                            // Class files under META-INF, such as the versioned copies in
                            // multi-release jars, are left out.
                            if (jarEntry.getName().endsWith(".class") && !jarEntry.getName().startsWith("META-INF")) {
                                try (InputStream in = jar.getInputStream(jarEntry)) {
                                    index(in);
                                }
                            }
                        }
                    }
                }
            } catch (final IOException | RuntimeException exc) {
                // A failure ends only the rest of this entry. Classes it indexed before the
                // failure stay in the map, and later entries are still read.
                logger.debug("can't index class path entry {}", entry, exc);
            }
        }
    }

    private void index(final InputStream in) throws IOException {
        final ClassReader reader = new ClassReader(in);
        // The super name is null for java/lang/Object, which ends the upward walk in isAssignable.
        classes.put(reader.getClassName(), new ClassInfo(reader.getAccess(), reader.getSuperName(), reader.getInterfaces()));
    }

    /** The index, built on first use. */
    public static Reflections getInstance() {
        // The first check avoids the lock once the index exists; the second keeps two racing first
        // callers from scanning twice.
        if (instance == null) {
            synchronized (Reflections.class) {
                if (instance == null) {
                    instance = new Reflections();
                }
            }
        }
        return instance;
    }

    /** Classes not marked {@link Internal}. */
    public static Predicate<? super Class<?>> anyNonInternalClass() {
        return type -> !type.isAnnotationPresent(Internal.class);
    }

    /** Classes neither marked {@link Internal} nor deprecated. */
    public static Predicate<? super Class<?>> anyPublishedClass() {
        return type -> !type.isAnnotationPresent(Internal.class) && !type.isAnnotationPresent(Deprecated.class);
    }

    /** The public concrete classes on the class path that are assignable to the type and pass the filter. */
    public static Stream<Class<?>> findPublishedImplementorClasses(final Class<?> type, final Predicate<? super Class<?>> filter) {
        final Reflections reflections = getInstance();
        // The type name is converted to the index's internal form: java.util.List becomes
        // java/util/List.
        final String typeName = type.getName().replace('.', '/');
        // Memo for this call only, so a super type shared by many classes is decided once.
        final Map<String, Boolean> known = new HashMap<>();
        // The stream is lazy: nothing is checked or loaded until a terminal operation runs. The
        // cheap flag test comes first and loading comes last. Classes that fail to load drop out
        // through the null filter. The type itself counts when it is public and concrete.
        return reflections.classes.entrySet().stream()
                .filter(entry -> (entry.getValue().access() & Opcodes.ACC_PUBLIC) != 0
                        && (entry.getValue().access() & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_INTERFACE)) == 0)
                .filter(entry -> reflections.isAssignable(entry.getKey(), typeName, type, known))
                .<Class<?>>map(entry -> reflections.load(entry.getKey()))
                .filter(Objects::nonNull)
                .filter(filter);
    }

    /**
     * Example: searching for java/lang/Runnable, where a/X extends a/Y and a/Y implements
     * Runnable. The super walk of a/X reaches a/Y, then Object. Object is loaded and found not
     * assignable. The interface of a/Y then matches the name, and both a/Y and a/X are memoized as
     * true.
     */
    private boolean isAssignable(final String name, final String typeName, final Class<?> type, final Map<String, Boolean> known) {
        if (name == null) {
            return false;
        }
        if (name.equals(typeName)) {
            return true;
        }
        final Boolean result = known.get(name);
        if (result != null) {
            return result;
        }
        final ClassInfo info = classes.get(name);
        boolean assignable;
        if (info == null) {
            // Classes missing from the index, such as those of the runtime image, are loaded so
            // the JVM answers the question.
            final Class<?> platformClass = load(name); // e.g. a JDK class
            assignable = platformClass != null && type.isAssignableFrom(platformClass);
        } else {
            assignable = isAssignable(info.superName(), typeName, type, known);
            for (final String anInterface : info.interfaces()) {
                // The OR short-circuits, so once one branch answers true the remaining interfaces
                // are not visited.
                assignable = assignable || isAssignable(anInterface, typeName, type, known);
            }
        }
        known.put(name, assignable);
        return assignable;
    }

    private Class<?> load(final String name) {
        try {
            // initialize=false keeps static initializers from running while classes are only
            // tested.
            return Class.forName(name.replace('/', '.'), false, Reflections.class.getClassLoader());
        } catch (final ClassNotFoundException | LinkageError exc) {
            return null;
        }
    }
}

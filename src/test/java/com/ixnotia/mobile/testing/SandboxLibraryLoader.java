package com.ixnotia.mobile.testing;

import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.pluginapi.Sdk;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

/**
 * Robolectric's sandbox class loader (registered as its plugin in META-INF/services), which gives
 * System.loadLibrary a copy of the library from java.library.path for each sandbox. The JVM lets
 * one library file be loaded by one class loader only, and test classes with different settings
 * (e.g. GraphicsMode) run in different sandboxes, each loading the app's classes (nativeim's
 * ChatClient, security.KeyFactory) again; each copy keeps its own native state.
 */
public class SandboxLibraryLoader extends AndroidSandbox.SdkSandboxClassLoader {
    private final Map<String, String> copies = new HashMap<>();

    public SandboxLibraryLoader(InstrumentationConfiguration config, @Named("runtimeSdk") Sdk runtimeSdk,
                                ClassInstrumentor classInstrumentor) {
        super(config, runtimeSdk, classInstrumentor);
    }

    @Override
    protected synchronized String findLibrary(String libname) {
        String file = System.mapLibraryName(libname);
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            Path lib = new File(dir, file).toPath();
            if (!dir.isEmpty() && Files.isRegularFile(lib)) {
                return copies.computeIfAbsent(libname, name -> {
                    try {
                        Path copy = Files.createTempDirectory("sandbox-lib").resolve(file);
                        Files.copy(lib, copy);
                        copy.toFile().deleteOnExit();
                        copy.getParent().toFile().deleteOnExit();
                        return copy.toString();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
            }
        }
        return super.findLibrary(libname);
    }
}

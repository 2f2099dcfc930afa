package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs a test class as MicroEmulator runs a MIDlet: a headless default device with records in
 * memory, and the class with the project's classes loaded through MicroEmulator's MIDlet class
 * loader, which sends resource reads to the MIDlet's class path. Each test class gets fresh
 * statics. A machine with no sound card gets the silent audio device of SilentMixers.
 */
public final class EmulatorRunner extends BlockJUnit4ClassRunner {
    /**
     * One emulator for the whole JVM: it is built by the first runner and reused by every later
     * test class, so app properties set on it carry over between classes.
     */
    private static Emulator emulator;

    public EmulatorRunner(Class<?> testClass) throws Exception {
        super(loadAsMidlet(testClass));
    }

    /**
     * Synchronized because runners built in parallel would share the one emulator and
     * MIDletResourceLoader.classLoader.
     */
    private static synchronized Class<?> loadAsMidlet(Class<?> testClass) throws Exception {
        if (emulator == null) {
            emulator = new Emulator();
            emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            emulator.readJad();
        }
        MIDletClassLoader loader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader()) {
            // A new loader per runner, so every test class gets its own copy of the project's
            // classes and statics.
            protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // JUnit, the emulator, this runner and the JDK's own classes (reflection makes some
                // for the test class's loader once a test class has over 15 tests) stay with the
                // test's class loader.
                if (name.startsWith("org.") || name.startsWith("jdk.")
                        || name.startsWith(EmulatorRunner.class.getName())) {
                    return getParent().loadClass(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        loader.configure(new MIDletClassLoaderConfig(), true);
        // Only directories are added, which are the compiled classes and resources; jars on the
        // class path are left out.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (new File(entry).isDirectory()) {
                loader.addURL(new File(entry).toURI().toURL());
            }
        }
        // Resource reads follow the loader of the runner built last; each new runner replaces it.
        MIDletResourceLoader.classLoader = loader;
        // JUnit runs this copy defined by the new loader, not the testClass passed in.
        return loader.loadClass(testClass.getName());
    }

    /** Sets an app property as the JAD would, for a value known only when the test runs. */
    public static void setAppProperty(String name, String value) {
        // Needs a runner to have been built first, since emulator is null until then.
        emulator.putAppProperty(name, value);
    }

    /** MicroEmulator's headless host with the app properties of the project's JAD. */
    private static final class Emulator extends Common {
        Emulator() {
            super(new HeadlessContext());
        }

        void readJad() throws Exception {
            // Relative to the working directory, so tests must run from the project root.
            jad.read(new FileInputStream("src/main/jad/game.jad"));
        }

        void putAppProperty(String name, String value) {
            jad.getMainAttributes().putValue(name, value);
        }
    }

    private static final class HeadlessContext implements EmulatorContext {
        private final DisplayComponent displayComponent = new NoUiDisplayComponent();
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            return MIDletResourceLoader.classLoader.getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            // No URL is ever opened.
            return false;
        }
    }

    /**
     * A silent audio device for Java Sound (registered in META-INF/services), so that
     * MicroEmulator's sampled player opens on a machine with no sound card: its clips play nothing,
     * answer every query with a default and count their starts.
     */
    public static final class SilentMixers extends MixerProvider implements InvocationHandler {
        public static int clipStarts;
        /**
         * The empty body is needed because Mixer.Info's constructor is protected.
         */
        private static final Mixer.Info INFO = new Mixer.Info("silent", "test", "silent audio device", "1") {
        };

        public Mixer.Info[] getMixerInfo() {
            return new Mixer.Info[] {INFO};
        }

        public Mixer getMixer(Mixer.Info info) {
            return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] {Mixer.class}, this);
        }

        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.equals("isLineSupported")) {
                return Clip.class.isAssignableFrom(((Line.Info) args[0]).getLineClass());
            } else if (name.equals("getLine")) {
                // Any line request gets a Clip proxy with this same handler, so its start calls
                // reach the counter below.
                return Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class<?>[] {Clip.class}, this);
            } else if (name.equals("start")) {
                clipStarts++;
            } else if (name.equals("getMixerInfo")) {
                return INFO;
            }
            Class<?> type = method.getReturnType();
            // Void and object returns give null, primitives give their zero, e.g. false for
            // isControlSupported, so a clip offers no controls. Proxy equals, hashCode and
            // toString also land here: false, 0 and null.
            return type == void.class || !type.isPrimitive() ? null : Array.get(Array.newInstance(type, 1), 0);
        }
    }
}

package src;

import java.io.File;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator as the phone runs the game. The emulator starts
 * GameMIDlet once, so the game's classes come through the MIDlet class loader that serves their
 * resources; the test class is loaded through that same loader, so it uses them directly. Test
 * code must keep to Java 8 without lambdas, since that loader rewrites classes with an old ASM.
 */
public class InEmulator extends BlockJUnit4ClassRunner {
  static final String[] SHARED = {"org.junit.Test", "org.junit.Before", "org.junit.After",
      "org.junit.BeforeClass", "org.junit.AfterClass", "org.junit.Assert", "org.junit.runner.RunWith",
      "src.InEmulator"};

  static ClassLoader loader;

  public InEmulator(Class klass) throws Exception {
    super(boot().loadClass(klass.getName()));
  }

  static synchronized ClassLoader boot() throws Exception {
    if (loader == null) {
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--appclasspath",
          "target/classes" + File.pathSeparator + "target/test-classes", "src.GameMIDlet"});
      Object midlet = MIDletBridge.getCurrentMIDlet();
      MIDletClassLoader midletLoader = (MIDletClassLoader) midlet.getClass().getClassLoader();
      for (int i = 0; i < SHARED.length; i++) {
        midletLoader.disableClassPreporcessing(SHARED[i]);
      }
      loader = midletLoader;
      loader.loadClass("src.Game").getMethod("watchStart", Object.class).invoke(null, midlet);
    }
    return loader;
  }
}

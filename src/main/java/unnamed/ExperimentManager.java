/*
 * Keeps a singleton registry of module definitions read from XML and of the module instances
 * created from them. loadModuleDefs and addModuleDef add definitions, keyed by their loaded class,
 * and these stay across register and unregister. loadModule creates instances on demand with the
 * context set by register, and unregister drops all of them. getModuleClasses and
 * getModuleClassesImplementing walk the definitions in the order they were added. Only getInstance
 * is synchronized; the maps have no locking of their own.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.module.IModule;
import com.google.android.apps.inputmethod.libs.framework.module.ModuleDef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/** The modules (extensions and other pluggable features) loaded for the keyboard service. */
public final class ExperimentManager {
  private static ExperimentManager instance;

  /**
   * Holds created modules under the same class used as the definition key. A class is absent until
   * loadModule first succeeds for it, and again after unloadModule or unregister.
   */
  private final Map<Class<?>, IModule> modules = new HashMap<>();
  /** The definitions of the modules that may be loaded, in the order they were read. */
  private final Map<Class<? extends IModule>, ModuleDef> moduleDefs = new LinkedHashMap<>();
  /** The service the modules are loaded for, while it is registered. */
  public Context context;

  private ExperimentManager() {}

  /**
   * The context is not kept: the first call creates the one manager, and every later call returns
   * it.
   */
  public static synchronized ExperimentManager getInstance(Context context) {
    if (instance == null) {
      instance = new ExperimentManager();
    }
    return instance;
  }

  /**
   * Must run before loadModule, since modules are created with this context. It also sets up the
   * shared experiment configuration.
   */
  public void register(Context context) {
    this.context = context;
    ExperimentConfigurations.initialize(context);
  }

  /** Drops the modules of the service, which is going away. */
  public void unregister() {
    modules.clear();
    context = null;
  }

  /** The loaded module of the class, or null. */
  public IModule getModule(Class<?> moduleClass) {
    return modules.get(moduleClass);
  }

  public void unloadModule(Class<?> moduleClass) {
    modules.remove(moduleClass);
  }

  /**
   * Reads a module list, {@code <modules>} of {@code <module id icon label content_description
   * languages class pref-key>} definitions; a module whose class is missing is left out.
   */
  public void loadModuleDefs(Context context, int xmlResId) {
    final ModuleDef.Builder builder = new ModuleDef.Builder();
    SimpleXmlParser parser = SimpleXmlParser.create(context, xmlResId);
    try {
      parser.parse(new SimpleXmlParser.INodeHandler() {
        @Override
        public void handleNode(SimpleXmlParser moduleParser) {
          // One builder serves every node, so reset clears the previous module's fields before
          // this one is parsed.
          addModuleDef(builder.reset().parseModule(moduleParser).buildModule());
        }
      });
    } catch (XmlPullParserException | IOException e) {
      // A parse error stops the reading, but definitions added before it stay.
      Logger.error(e, "Failed to load the module list");
    } finally {
      // The parser is closed whether parsing succeeded or not.
      parser.close();
    }
  }

  /** Makes the defined module one that may be loaded. */
  @SuppressWarnings("unchecked")
  public void addModuleDef(ModuleDef moduleDef) {
    Class<?> moduleClass = ClassLoaderUtils.loadClass(getClass().getClassLoader(),
        moduleDef.className);
    // A missing class (null) and a class that is not an IModule are both logged and skipped. A
    // second definition of the same class replaces the first but keeps the first one's place in
    // the order.
    if (moduleClass != null && IModule.class.isAssignableFrom(moduleClass)) {
      moduleDefs.put((Class<? extends IModule>) moduleClass, moduleDef);
    } else {
      Logger.error("Not a module class: " + moduleDef.className);
    }
  }

  /** The defined module classes that implement any of the types. */
  public List<Class<? extends IModule>> getModuleClasses(Class<?>[] types) {
    List<Class<? extends IModule>> classes = new ArrayList<>();
    for (Class<? extends IModule> moduleClass : moduleDefs.keySet()) {
      for (Class<?> type : types) {
        // The break stops a class from being added twice when it matches several types; with types
        // {A, B} and a class implementing both, the list gets one entry.
        if (type.isAssignableFrom(moduleClass)) {
          classes.add(moduleClass);
          break;
        }
      }
    }
    return classes;
  }

  /** The defined module classes that implement both types. */
  public List<Class<? extends IModule>> getModuleClassesImplementing(Class<?> type,
      Class<?> otherType) {
    List<Class<? extends IModule>> classes = new ArrayList<>();
    for (Class<? extends IModule> moduleClass : getModuleClasses(new Class<?>[] {type})) {
      if (otherType.isAssignableFrom(moduleClass)) {
        classes.add(moduleClass);
      }
    }
    return classes;
  }

  public ModuleDef getModuleDef(Class<?> moduleClass) {
    return moduleDefs.get(moduleClass);
  }

  /** The module of the class, created from its definition the first time; null if undefined. */
  public IModule loadModule(Class<?> moduleClass) {
    IModule module = modules.get(moduleClass);
    ModuleDef moduleDef = moduleDefs.get(moduleClass);
    // An existing module is returned without being created again, and without a definition nothing
    // is created.
    if (module == null && moduleDef != null) {
      module = (IModule) ClassLoaderUtils.newInstance(moduleClass.getClassLoader(),
          moduleDef.className);
      // If instantiation gives null, nothing is cached and null is returned, so the next call
      // tries again.
      if (module != null) {
        // onCreate runs before the module is stored, so getModule never returns a module whose
        // onCreate has not run.
        module.onCreate(context, moduleDef);
        modules.put(moduleClass, module);
      }
    }
    return module;
  }
}

// Stand-in helper: a module factory that loads the named class and has it made by the given function.
package standin;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.module.ModuleFactory;

import java.util.function.Function;

public class ClassModuleFactory implements ModuleFactory {

    private final Function<Class<?>, Object> maker;

    public ClassModuleFactory(Function<Class<?>, Object> maker) {
        this.maker = maker;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T createModule(String name, ModuleDescriptor<T> moduleDescriptor) {
        try {
            return (T) maker.apply(Class.forName(name, true, Thread.currentThread().getContextClassLoader()));
        } catch (ClassNotFoundException e) {
            throw new PluginParseException("No class '" + name + "' for module '" + moduleDescriptor.getCompleteKey() + "'", e);
        }
    }

}

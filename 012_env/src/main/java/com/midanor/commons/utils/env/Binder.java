/*
 * Binds Spring property sources onto bean objects through Spring Boot's
 * PropertiesConfigurationFactory, and every binding shares one conversion service. The Environment
 * overload binds straight into the given bean. The Blender overloads instead bind into a fresh
 * scratch instance of the bean's class, one source set at a time, hand each result to bean.blend
 * and reset the scratch before the next pass. Because each pass binds in isolation, the bean's
 * blend method decides how values from several sources combine. A separate overload copies a plain
 * Map into a bean through its setters, converting each value to the type of the matching field.
 */
package com.midanor.commons.utils.env;

import com.midanor.commons.beanutils.Members;
import com.midanor.commons.beanutils.Methods;
import com.midanor.commons.utils.env.converters.StringClassConverter;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.boot.bind.PropertiesConfigurationFactory;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.PropertySources;
import org.springframework.validation.BindException;

public class Binder {
    private final static Logger log = LoggerFactory.getLogger(Binder.class);

    /**
     * Every bind overload here uses this one service, so a converter added to it affects all
     * bindings in the process.
     */
    public final static DefaultConversionService DEFAULT_CONVERSION_SERVICE = new DefaultConversionService();

    static {
        // Registered once when the class loads, before any bind call can use the service.
        DEFAULT_CONVERSION_SERVICE.addConverter(new StringClassConverter());
    }

    public static <T> T bind(ConfigurableEnvironment ce, T bean, String prefix) {
        // With no environment nothing is bound and the bean comes back unchanged; a BindException
        // is only logged, and the same bean is still returned.
        if (null != ce) {
            PropertiesConfigurationFactory<T> binder = new PropertiesConfigurationFactory<T>(bean);
            binder.setTargetName(prefix);
            binder.setConversionService(DEFAULT_CONVERSION_SERVICE);
            binder.setPropertySources(ce.getPropertySources());
            try {
                binder.bindPropertiesToTarget();
            } catch (BindException ex) {
                log.error("Cannot bind to {} for {}", bean.getClass().getSimpleName(), ex);
            }
        }
        return bean;
    }

    /**
     * Binds the current source set into the scratch instance and merges it into bean. It then
     * resets the scratch, also after a failure, so the next pass starts from defaults. Any failure
     * is logged and skips only that pass.
     */
    private static <T extends Blender> void bindTo(PropertiesConfigurationFactory<T> binder, T bean, T instance) {
        try {
            binder.bindPropertiesToTarget();
            bean.blend(instance);
        } catch (Exception ex) {
            log.error("Cannot bind to {} for {}", bean.getClass().getSimpleName(), ex);
        } finally {
            instance.reset();
        }
    }

    private static <T extends Blender> void bindTo(PropertiesConfigurationFactory<T> binder,
                                                   CustomPropertySources sources, PropertySource<?> ps, T bean, T instance) {
        // A null source is skipped. Otherwise the shared sources object is emptied and refilled
        // with ps alone, and the binder holds that same object, so it sees only this source on
        // this pass.
        if (null != ps) {
            try {
                //  每次只放入当前属性源，然后绑定到临时实例
                sources.clear();
                sources.put(ps);
                binder.bindPropertiesToTarget();
                bean.blend(instance);
            } catch (Exception ex) {
                log.error("Cannot bind to {} for {}", bean.getClass().getSimpleName(), ex);
            } finally {
                instance.reset();
            }
        }
    }

    public static <T extends Blender> T bind(T bean, String prefix, PropertySource<?>... pses) {
        if (null != pses) {
            //  新建同类型实例作为绑定目标
            T instance = (T) BeanUtils.instantiate(bean.getClass());
            PropertiesConfigurationFactory<T> binder = new PropertiesConfigurationFactory<T>(instance);
            CustomPropertySources sources = new CustomPropertySources();
            binder.setPropertySources(sources);
            binder.setTargetName(prefix);
            binder.setConversionService(DEFAULT_CONVERSION_SERVICE);
            // Sources are bound in argument order, one pass each; a null array leaves the bean as
            // it came in.
            for (PropertySource<?> ps : pses) {
                bindTo(binder, sources, ps, bean, instance);
            }
        }
        return bean;
    }

    public static <T extends Blender> T bind(T bean, String prefix, PropertySources pses, PropertySource<?>... extras) {
        if (null != pses) {
            //  新建同类型实例作为绑定目标
            T instance = (T) BeanUtils.instantiate(bean.getClass());
            PropertiesConfigurationFactory<T> binder = new PropertiesConfigurationFactory<T>(instance);
            CustomPropertySources sources = new CustomPropertySources();
            binder.setPropertySources(sources);
            binder.setTargetName(prefix);
            binder.setConversionService(DEFAULT_CONVERSION_SERVICE);
            // 优先顺序决定资源的取用优先顺序。
            for (PropertySource ps : pses) {
                bindTo(binder, sources, ps, bean, instance);
            }
            // Extras are bound after every source in pses, and only when pses itself is not null.
            if (null != extras) {
                for (PropertySource<?> ps : extras) {
                    bindTo(binder, sources, ps, bean, instance);
                }
            }
        }
        return bean;
    }

    public static <T extends Blender> T bind(T bean, String prefix, Collection<String> detections, PropertySources sources) {
        if (null != sources) {
            //  新建同类型实例作为绑定目标
            T instance = (T) BeanUtils.instantiate(bean.getClass());
            PropertiesConfigurationFactory<T> binder = new PropertiesConfigurationFactory<T>(instance);
            CustomPropertySources cps = new CustomPropertySources();
            binder.setPropertySources(cps);
            binder.setTargetName(prefix);
            binder.setConversionService(DEFAULT_CONVERSION_SERVICE);
            // Only sources holding at least one detection key trigger a pass; with null or empty
            // detections no pass runs and the bean is returned as given. Example: with detections
            // [x.y] and sources A, B, C where only B contains x.y, one pass runs over the order B,
            // A, C.
            for (PropertySource ps : sources) {
                boolean contains = false;
                if ((null != detections) && (detections.size() > 0)) {
                    for (String detect : detections) {
                        if (ps.containsProperty(detect)) {
                            contains = true;
                            break;
                        }
                    }
                }
                if (contains) {
                    cps.clear();
                    cps.put(ps);
                    //  其它属性仍然加入检查范围。（优先顺序不变）
                    for (PropertySource source : sources) {
                        // PropertySource equality compares names, so this skips ps itself while
                        // keeping the others in their given order.
                        if (!source.equals(ps)) {
                            cps.put(source);
                        }
                    }
                    // Uses the three-argument bindTo because cps was already filled above, and
                    // that overload leaves the source list as it is.
                    bindTo(binder, bean, instance);
                }
            }
        }
        return bean;
    }

    public static <T> T bind(T bean, Map source) {
        Members members;
        try {
            // A failed setter lookup prints the stack trace and returns the bean untouched.
            members = Methods.setters.get(bean.getClass());
        } catch (ExecutionException e) {
            e.printStackTrace();
            return bean;
        }
        for (Object p : source.keySet()) {
            // Only String keys with an entry in the setter map are applied; every other key is
            // ignored.
            if ((p instanceof String) && members.getMethods().containsKey(p)) {
                Object value = source.get(p);
                TypeDescriptor from;
                // For a non-empty collection the element type comes from its first element, so a
                // List holding "a" and "b" is described as a List of String. An empty collection,
                // or any other value, is described by its own runtime type.
                if ((value instanceof Collection) && (((Collection) value).size() > 0)) {
                    //  集合类型选取第一个成员对象作为TypeDescriptor.forObject传入参数对象类型
                    from = TypeDescriptor.collection(value.getClass(),
                            TypeDescriptor.forObject(((Collection) value).iterator().next()));
                } else {
                    from = TypeDescriptor.forObject(value);
                }
                // The target type comes from the field named like the key, so each applied key
                // needs such a field; a null conversion result skips the setter.
                Object argument = DEFAULT_CONVERSION_SERVICE.convert(value, from,
                        new TypeDescriptor(members.getFields().get(String.valueOf(p))));
                if (null != argument) {
                    try {
                        // A failure inside the setter is printed and the loop goes on to the next
                        // key.
                        members.getMethods().get(p).invoke(bean, argument);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bean;
    }
}

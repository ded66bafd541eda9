/*
 * Binds YAML configuration onto bean objects and offers helpers for reading YAML through Spring
 * factory beans and for reshaping flat property maps. Each binding path builds a
 * CustomizeEnvironment and hands it, with the context, to a Processor whose before method fills
 * the bean. That environment holds either a resource's loaded source plus existing property
 * sources, or an environment's sources alone. The static url overloads wrap the url in an
 * HttpResource and go through a fresh instance. split and merge turn dotted keys from a
 * propertySources structure into nested maps.
 */
package com.midanor.commons.utils.env;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.config.YamlMapFactoryBean;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.boot.env.YamlPropertySourceLoader;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.core.io.Resource;

public class YamlPropertyLoader {
    private final static String sourceName = "propertySourceFromSpecifiedResource";
    private ConfigurableApplicationContext context;

    public YamlPropertyLoader(ConfigurableApplicationContext context){
        this.context = context;
    }

    /**
     * With a context, the loaded source is combined with the context environment's property
     * sources. Without one, it is combined with an empty set, so only the loaded resource feeds
     * the binding.
     */
    private Processor prepare(ConfigurableApplicationContext context, Resource resource, String profile){
        // A failed read surfaces here as the IllegalStateException thrown by load.
        PropertySource<?> source = load(resource, profile);
        MutablePropertySources sources;
        if(null != context){
            sources = context.getEnvironment().getPropertySources();
        }else{
            sources = new MutablePropertySources();
        }
        CustomizeEnvironment environment = new CustomizeEnvironment(sources, source);
        return new Processor(context, environment);
    }

    private Processor prepare(Resource resource, String profile){
        return prepare(context, resource, profile);
    }

    private Processor prepare(Resource resource){
        return prepare(resource, null);
    }

    /**
     * Only a StandardEnvironment has its sources used. Any other Environment yields an empty
     * MutablePropertySources.
     */
    private Processor prepare(Environment environment){
        MutablePropertySources sources = new MutablePropertySources();
        if(environment instanceof StandardEnvironment){
            sources = ((StandardEnvironment)environment).getPropertySources();
        }
        CustomizeEnvironment ce = new CustomizeEnvironment(sources);
        return new Processor(context, ce);
    }

    /**
     * 通过Resource资源获取配置文件对象。
     * @param resource
     * @param profile
     * @return
     */
    public static PropertySource<?> load(Resource resource, String profile) {
        YamlPropertySourceLoader loader = new YamlPropertySourceLoader();
        try {
            // Every source loaded here gets the same fixed name, sourceName, and profile may be
            // null, as the resource-only overloads pass.
            return loader.load(sourceName, resource, profile);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, carrying its message.
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * 通过Bean名称加载配置变量，自上而下的处理变量文件的装入过程
     * @param resource
     * @param name
     * @param bean
     * @return
     */
    public<T> T load(Resource resource, String name, T bean) {
        // Resource-only prepare passes a null profile.
        Processor processor = prepare(resource);
        return processor.before(name, bean);
    }

    /**
     * 通过字节码加载配置变量，自上而下的处理变量文件的装入过程
     * @param resource
     * @param bean
     * @return
     */
    public<T> T load(Resource resource, T bean){
        return load(resource, bean, null);
    }


    /**
     * 通过字节码加载配置变量，自上而下的处理变量文件的装入过程
     * @param resource
     * @param bean
     * @param profile
     * @return
     */
    @SuppressWarnings("unchecked")
    public<T> T load(Resource resource, T bean, String profile){
        Processor processor = prepare(resource, profile);
        return processor.before(bean);
    }

    /**
     * 通过字节码加载配置变量，自上而下的处理变量文件的装入过程
     * @param bean
     * @return
     */
    public<T> T load(T bean) {
        // No resource is loaded and the context's own environment is used, so this overload needs
        // a non-null context.
        Processor processor = prepare(context.getEnvironment());
        return processor.before(bean);
    }

    /**
     * 加载单一Bean对象
     * @param url
     * @param context
     * @param name
     * @param bean
     * @return
     */
    public final static <T> T load(String url, ConfigurableApplicationContext context, String name, T bean){
        YamlPropertyLoader loader = new YamlPropertyLoader(context);
        // The HttpResource is built from the url alone, and its other two arguments are null.
        return loader.load(new HttpResource(url, null, null), name, bean);
    }

    public final static <T> T load(String url, ConfigurableApplicationContext context,  T bean){
        return load(url, context, bean, null);
    }

    /**
     * 加载单一Bean对象
     * @param url
     * @param context
     * @param bean
     * @param profile
     * @param <T>
     * @return
     */
    public final static <T> T load(String url, ConfigurableApplicationContext context,  T bean, String profile){
        YamlPropertyLoader loader = new YamlPropertyLoader(context);
        return loader.load(new HttpResource(url, null, null), bean, profile);
    }

    public final static<T> T load(PropertySource<?> source, ConfigurableApplicationContext context, T bean){
        MutablePropertySources sources;
        if(null != context){
            sources = context.getEnvironment().getPropertySources();
        }else{
            sources = new MutablePropertySources();
        }
        CustomizeEnvironment environment = new CustomizeEnvironment(sources, source);
        // sourceName, the fixed name given to loaded sources, is passed to before as the name.
        return new Processor(context, environment).before(sourceName, bean);
    }

    public final static <T> T load(String url, T bean){
        try {
            YamlPropertyLoader loader = new YamlPropertyLoader(null);
            return loader.load(new HttpResource(url, null, null), bean);
        }catch (Throwable e){
            return bean;
        }
    }

    /**
     * 加载YamlMapFactoryBean工厂对象参数
     * @param factory
     * @param resources
     * @return
     */
    public final static Map<String, Object> load(YamlMapFactoryBean factory, Resource... resources){
        // A null factory is replaced by a new default one, while a passed factory has its
        // resources overwritten by this call.
        if(null == factory){
            factory = new YamlMapFactoryBean();
        }
        factory.setResources(resources);
        return factory.getObject();
    }

    public final static Map<String, Object> load(YamlLoaderFactoryBean factory, Resource... resources){
        if(null == factory){
            factory = new YamlLoaderFactoryBean();
        }
        factory.setResources(resources);
        return factory.getObject();
    }

    public final static Properties load(YamlPropertiesFactoryBean factory, Resource... resources){
        if(null == factory){
            factory = new YamlPropertiesFactoryBean();
        }
        factory.setResources(resources);
        return factory.getObject();
    }

    /**
     * 对key值加以拆分，转化成多维Map结构
     * @param key
     * @param value
     * @param merged
     */
    public static void split(String key, Object value, Map<String, Object> merged){
        // Example: key "a.b.c" with value 1 into an empty map. position is 1, first "a" and rest
        // "b.c", so a gets a new map and the call recurses. The same happens for b, and then c is
        // stored, giving {a={b={c=1}}}.
        int position = key.indexOf('.');
        if(position < 0){
            // A dotless key replaces any nested map already stored under it.
            merged.put(key, value);
        }else{
            String first = key.substring(0, position);//取出一个分隔key值
            String rest = key.substring(position+1);//剩下的key值
            // A plain value under first gives way to the nested map, as later keys overwrite.
            if(!(merged.get(first) instanceof Map)){
                merged.put(first, new HashMap<String,Object>());
            }
            split(rest, value, (Map<String, Object>)merged.get(first));
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> merge(Map<String, Object> properties, String prefix, boolean split){
        // Null properties give null, not an empty map.
        if(null == properties) return null;
        Map<String, Object> merged = new HashMap<>();
        GenericSetting gs = new GenericSetting(properties);
        // Expects the shape of a serialized environment: a propertySources list whose entries each
        // hold a source map of flat keys.
        List<Map<String, Map<String,Object>>> propertySources = gs.get(new ArrayList<Map<String, Map<String, Object>>>(), "propertySources");
        for(Map<String, Map<String,Object>> propertySource : propertySources){//遍历所有ProperySources对象
            Map<String, Object> sources = propertySource.get("source");
            Iterator<String> it = sources.keySet().iterator();
            while (it.hasNext()){
                String key = it.next();
                Object value = sources.get(key);
                // Matching is plain startsWith, so prefix "db" also takes "dbx.url". Keys keep
                // their prefix in the result, and a later source overwrites an earlier one on
                // equal keys.
                if(key.startsWith(prefix)){
                    if(split){
                        YamlPropertyLoader.split(key, value, merged);
                    }else {
                        merged.put(key, value);
                    }
                }
            }
        }
        return merged;
    }
}

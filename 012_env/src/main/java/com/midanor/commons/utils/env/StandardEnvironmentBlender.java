/*
 * Gathers the property sources that define at least one of a list of keys, drawing both from an
 * iterator of sources and from extra sources passed directly. All matches go into one HashSet, so
 * a source hit by several keys, or reached by both routes, is kept once under PropertySource
 * equality, which Spring bases on the source name.
 */
package com.midanor.commons.utils.env;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.core.env.CompositePropertySource;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;

public class StandardEnvironmentBlender {

    /**
     * 通过key值获取PropertySource对象
     * @param keys
     * @param iterator
     * @param pss
     * @return
     */
    public Set<PropertySource<?>> filter(List<String> keys, Iterator<PropertySource<?>> iterator, PropertySource<?>... pss){
        Set<PropertySource<?>> propertySources = new HashSet<>(0);
        // Null or empty keys return the empty set at once, without reading the iterator or looking
        // at pss.
        if(null == keys || keys.size() <=0){
            return propertySources;//没有要查找的字段名，返回一个空列表
        }
        if(null != iterator){
            while (iterator.hasNext()){
                PropertySource<?> source = iterator.next();
                // Only two levels are searched. A top-level composite contributes just the
                // MapPropertySource children of composites nested directly inside it, and its
                // other direct children are not checked.
                if(source instanceof CompositePropertySource){//有多级配置文件，循环解析。
                    CompositePropertySource composites = (CompositePropertySource)source;
                    for(PropertySource<?> composite : composites.getPropertySources()) {
                        if (composite instanceof CompositePropertySource) {
                            CompositePropertySource nested = (CompositePropertySource) composite;
                            for (PropertySource<?> mapProperty : nested.getPropertySources()) {
                                if (mapProperty instanceof MapPropertySource) {
                                    //匹配key，然后把属性参数添加到结果列表中
                                    for (String key : keys) {
                                        // Every matching key adds the same source again, and the
                                        // set keeps a single copy.
                                        if (mapProperty.containsProperty(key)) {
                                            propertySources.add(mapProperty);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }else{
                    //匹配key，然后把属性参数添加到结果列表中
                    for(String key:keys){
                        if(source.containsProperty(key)){
                            propertySources.add(source);
                        }
                    }
                }
            }
        }
        // A null pss array is tolerated, and null entries inside it are skipped.
        if(null != pss){
            for(PropertySource<?> ps: pss){
                if(null != ps){
                    //匹配key，然后把属性参数添加到结果列表中
                    for(String key:keys) {
                        if (ps.containsProperty(key)) {
                            propertySources.add(ps);
                        }
                    }
                }
            }
        }
        return propertySources;
    }

}

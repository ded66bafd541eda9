/*
 * Indexes one class's fields and accessor methods under several spellings of each name, derived
 * through a SetterGetter. The field and method calls record their keys in fields or methods and
 * return them, and accessible also copies them into accessibles, the lookup table. A later entry
 * under an existing key replaces the earlier one.
 */
package com.midanor.commons.beanutils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Methods Holder
 * 
 */
@Data
public class Members {


    private SetterGetter sg;
    private Map<String, Field> fields = new HashMap<>(0);
    private Map<String, Method> methods = new HashMap<>(0);
    private Map<String, AccessibleObject> accessibles = new HashMap<>(0);

    public Members(SetterGetter sg) {
        this.sg = sg;
    }

    /**
     * <p>
     * See method(Method) / field(Field)
     */
    public void accessible(AccessibleObject ao) {
        // An object that is neither a Field nor a Method adds nothing.
        if (ao instanceof Field) accessibles.putAll(field((Field) ao));
        else if (ao instanceof Method) accessibles.putAll(method((Method) ao));
    }

    public Map<String, Field> field(Field f) {
        Map<String, Field> local = new HashMap<>(2);
        // For field userName with SETTER the keys are userName, setUserName and user-name.
        local.put(f.getName(), f);
        String name = sg.method(f.getName());
        local.put(name, f);
        local.put(sg.extension(f.getName()), f);
        this.fields.putAll(local);
        return local;
    }

    public Map<String, Method> method(Method m) {
        Map<String, Method> local = new HashMap<>(4);
        local.put(m.getName(), m);
        // Drops the three-letter prefix, so setUserName also gives UserName; the two lines below
        // add userName and user-name.
        local.put(m.getName().substring(3), m);
        String name = sg.field(m.getName());
        local.put(name, m);
        local.put(sg.extension(name), m);
        this.methods.putAll(local);
        return local;
    }
}

/*
 * Tests Transfer, which builds a bean of a given class from a map by matching keys to setters or
 * public fields and converting values through an optional ConversionService. It also tests the
 * name forms SetterGetter produces.
 */
package com.midanor.commons.beanutils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.core.convert.support.DefaultConversionService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TransferTest {

    public static class User {
        private String userName;
        private Integer age;
        private Address address;
        public String nick;
        private int weight;

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setAge(Integer age) {
            this.age = age;
        }

        public void setAddress(Address address) {
            this.address = address;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }

    public static class Address {
        private String city;

        public void setCity(String city) {
            this.city = city;
        }
    }

    /**
     * Reads alternating keys and values; callers pass pairs, since an odd count throws
     * ArrayIndexOutOfBoundsException on kv[i + 1].
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    @Test
    public void mapBecomesBeanThroughSetterFormsAndPublicFields() {
        // user-name reaches setUserName through the hyphenated form, the String "7" becomes
        // Integer 7 through the conversion service, the nested map becomes an Address, and the
        // unknown key is ignored without error.
        User user = Transfer.transfer(map("user-name", "ann", "age", "7", "nick", "a",
                "address", map("city", "Oslo"), "unknown", 1), User.class, new DefaultConversionService());
        assertEquals("ann", user.userName);
        assertEquals(Integer.valueOf(7), user.age);
        assertEquals("a", user.nick);
        assertEquals("Oslo", user.address.city);

        // Field name, capitalised name and setter name each reach the same setter, with no
        // conversion service.
        for (String key : new String[]{"userName", "UserName", "setUserName"}) {
            assertEquals("bob", Transfer.transfer(map(key, "bob"), User.class).userName);
        }
    }

    @Test
    public void convertNeedsAServiceForUnassignableValues() throws Exception {
        // A String is not assignable to Integer and no service is given, so the result is null
        // rather than an exception.
        assertNull(Transfer.convert("7", Integer.class, null));
        assertEquals(Integer.valueOf(7), Transfer.convert("7", Integer.class, new DefaultConversionService()));
        Map<String, Object> same = map("a", 1);
        // An assignable value comes back as the same instance, with no service needed.
        assertSame(same, Transfer.convert(same, Map.class, null));
        try {
            // Integer has no no-argument constructor, so instantiation fails and the
            // InstantiationException is wrapped in IllegalArgumentException.
            Transfer.transfer(map("a", 1), Integer.class);
            fail("a class without a no-argument constructor must not give null");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getCause() instanceof InstantiationException);
        }
        // An Integer 7 reaches the int setter without a service, unlike the String "7" given for
        // age.
        assertEquals(7, Transfer.transfer(map("weight", 7), User.class).weight);
    }

    @Test
    public void setterGetterNameForms() {
        // userName gives setUserName, getUserName gives userName back, and extension gives the
        // hyphenated user-name used as a map key above.
        assertEquals("setUserName", SetterGetter.SETTER.method("userName"));
        assertEquals("userName", SetterGetter.GETTER.field("getUserName"));
        assertEquals("user-name", SetterGetter.SETTER.extension("userName"));
    }
}

/*
 * Tests Binder.bind with App, whose blend appends the other source's names and keeps the first
 * title that is not null, while reset clears both. The tests check that sources are bound one at a
 * time in order and blended into the target. They also cover how a key filter selects sources, and
 * binding from an Environment or a plain map.
 */
package com.midanor.commons.utils.env;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

import static com.midanor.commons.utils.env.EnvTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class BinderTest {

    public static class App extends Properties<App, App> {
        private List<String> names = new ArrayList<>();
        private String title;
        private Integer count;

        public List<String> getNames() {
            return names;
        }

        public void setNames(List<String> names) {
            this.names = names;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        /**
         * blend is order-sensitive: with first then second, names becomes [a, b] and title stays
         * "one".
         */
        @Override
        public App blend(App other) {
            names.addAll(other.names);
            if (null == title) title = other.title;
            return this;
        }

        @Override
        public void reset() {
            names = new ArrayList<>();
            title = null;
        }
    }

    private final MapPropertySource first = new MapPropertySource("first", map("app.names[0]", "a", "app.title", "one"));
    private final MapPropertySource second = new MapPropertySource("second", map("app.names[0]", "b", "app.title", "two"));

    @Test
    public void sourcesAreBlendedOneByOneInTheirOrder() {
        App app = Binder.bind(new App(), "app", first, second);
        assertEquals(Arrays.asList("a", "b"), app.names);
        assertEquals("one", app.title);

        // A CustomPropertySources placed first reverses the order: names [b, a], title "two".
        app = Binder.bind(new App(), "app", CustomPropertySources.of(second), first);
        assertEquals(Arrays.asList("b", "a"), app.names);
        assertEquals("two", app.title);
        assertSame(second, CustomPropertySources.of(first, second).get("second"));

        // Only sources holding app.title contribute; "none" has just app.names[0], so names comes
        // from second alone as [b].
        app = Binder.bind(new App(), "app", Collections.singleton("app.title"),
                CustomPropertySources.of(new MapPropertySource("none", map("app.names[0]", "c")), second));
        assertEquals(Arrays.asList("b"), app.names);
        // With a null key collection nothing is bound, and names stays empty.
        assertEquals(0, Binder.bind(new App(), "app", null, CustomPropertySources.of(first)).names.size());
    }

    @Test
    public void environmentAndMapBindDirectly() {
        StandardEnvironment environment = new StandardEnvironment();
        environment.getPropertySources().addFirst(second);
        environment.getPropertySources().addFirst(first);
        // Both sources are added with addFirst, so first ends up ahead of second; binding from the
        // environment takes first's values without blending them, giving names [a] only.
        App app = Binder.bind(environment, new App(), "app");
        assertEquals("one", app.title);
        assertEquals(Arrays.asList("a"), app.names);

        // Map keys are plain property names without a prefix; "5" is converted to Integer and the
        // unknown key is ignored.
        app = Binder.bind(new App(), map("title", "t", "count", "5", "unknown", 1));
        assertEquals("t", app.title);
        assertEquals(Integer.valueOf(5), app.count);
    }
}

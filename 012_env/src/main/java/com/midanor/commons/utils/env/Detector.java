/*
 * Holds process-wide flags about how the application is running. These are a cached check for
 * being launched under the JUnit runner, a bootstrapped flag set by callers, and a readiness test
 * for a bootstrap application context that combines the flag with the context's state. It also
 * tests whether any of several keys exists in an environment.
 */
package com.midanor.commons.utils.env;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.core.env.ConfigurableEnvironment;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Detector {
    /**
     * 检测结果缓存：null 表示尚未检查
     */
    private static AtomicBoolean isTestEnvironment;

    private static final AtomicBoolean BOOTSTRAPPED = new AtomicBoolean(false);

    public static boolean bootstrapped(boolean status) {
        // Returns the previous value, so a caller can tell whether it was the first to set the
        // flag.
        return BOOTSTRAPPED.getAndSet(status);
    }

    public static boolean isBootstrapped() {
        return BOOTSTRAPPED.get();
    }

    /**
     * 判断当前是否由 JUnit 启动运行
     *
     * @return 调用栈中存在 JUnitCore.run 时为 true
     */
    public static boolean isTestEnvironment() {
        if (null != isTestEnvironment) {
            return isTestEnvironment.get();
        }
        // Scans only the current thread's stack, so a call from another thread started by the
        // runner does not see JUnitCore.run.
        for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
            if (ste.getMethodName().equals("run") && ste.getClassName().equals("org.junit.runner.JUnitCore")) {
                isTestEnvironment = new AtomicBoolean(true);
                return isTestEnvironment.get();
            }
        }
        isTestEnvironment = new AtomicBoolean(false);
        return isTestEnvironment.get();
    }

    /**
     * 判断bootstrap上下文是否加载完成
     *
     * @param context spring应用上下文
     * @return spring应用上下文是否加载完成，true：已完成
     */
    public static boolean isBootstrapReady(ConfigurableApplicationContext context) {
        // 上下文不是null
        if (null == context) {
            return false;
        }
        // 没有父上下文时视为未就绪
        if (context.getParent() == null) {
            return false;
        }
        // 上下文不包含 bootstrapInProgress 属性源
        ConfigurableEnvironment ce = context.getEnvironment();
        // Ready only when the context has a parent, its environment is an AbstractEnvironment
        // without a "bootstrapInProgress" source, and bootstrapped(true) has been called.
        return (ce instanceof AbstractEnvironment) && !ce.getPropertySources().contains("bootstrapInProgress")
                && isBootstrapped();
    }


    public static boolean isAnyPropertyExist(ConfigurableEnvironment ce, String... props) {
        // Null or empty props give false; otherwise the first key present returns true.
        if (null != props && props.length > 0) {
            for (String prop : props) {
                if (ce.containsProperty(prop)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

}

package com.midanor.commons.boot;

import com.midanor.commons.boot.rpc.Consumer;
import com.midanor.commons.boot.rpc.Provider;

/**
 * 数据中枢提供的所有接口
 */
public abstract class Agent {

    public static final String COMPONENT = "Agent";

    /**
     * 服务发布
     *
     * @param provider 服务配置项
     * @param <T>      构建模式
     * @throws Exception 异常
     */
    public abstract <T> Object provide(Provider<T> provider) throws Exception;

    /**
     * 服务消费
     *
     * @param consumer 服务配置项
     * @param <T>      构建模式
     * @throws Exception 异常
     */
    public abstract <T> Object consume(Consumer<T> consumer) throws Exception;

}

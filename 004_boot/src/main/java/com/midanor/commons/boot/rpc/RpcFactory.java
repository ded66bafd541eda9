/*
 * Base FactoryBean that looks up the Agent from the BeanFactory on first use and declares every
 * product a singleton.
 */
package com.midanor.commons.boot.rpc;

import com.midanor.commons.boot.Agent;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.FactoryBean;

/**
 * Rpc FactoryBean
 */
abstract class RpcFactory<T> implements FactoryBean<T> {
    private BeanFactory factory;
    private Agent agent;

    RpcFactory(BeanFactory factory) {
        this.factory = factory;
    }

    /**
     * Fetched on the first call rather than in the constructor.
     */
    Agent getAgent() {
        if (null == agent) {
            agent = factory.getBean(Agent.class);
        }
        return agent;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}

/*
 * Per-message callback for ordered consumers, returning a RocketMQ ordered-consumption status.
 */
package com.midanor.commons.notify.message.listener;

import com.alibaba.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import com.alibaba.rocketmq.common.message.MessageExt;

public interface MessageOrderListener {
    /**
     * 如果抛出异常，消息消费框架会每隔一段时间重新投递消息
     */
    ConsumeOrderlyStatus consume(MessageExt message);
}

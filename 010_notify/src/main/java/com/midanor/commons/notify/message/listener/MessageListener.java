/*
 * Callback that receives one message at a time from a concurrent consumer and returns a RocketMQ
 * consumption status.
 */
package com.midanor.commons.notify.message.listener;

import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.common.message.MessageExt;

public interface MessageListener {
    /**
     * 如果抛出异常，或则返回ConsumeConcurrentlyStatus.RECONSUME_LATER，消息消费框架会每隔一段时间重新投递消息
     */
    ConsumeConcurrentlyStatus consume(MessageExt message);
}

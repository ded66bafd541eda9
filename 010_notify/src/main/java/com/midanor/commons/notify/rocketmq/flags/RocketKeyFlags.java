/*
 * Declares the KeyFlag constants that the RocketMQ producers read from a vendor property map:
 * group names, send timeout, message size, consumer model, instance name, name server address,
 * consumer thread count and the VIP channel switch. Each constant takes its property key string
 * and a boolean. Three of them also take a third value. A producer reads a setting by calling get
 * on a constant with its map.
 */
package com.midanor.commons.notify.rocketmq.flags;

import com.midanor.commons.notify.message.vendors.KeyFlag;

public class RocketKeyFlags {

    public static final KeyFlag FLAG_PRODUCER_GROUP = new KeyFlag("ProducerGroup", true);

    public static final KeyFlag FLAG_SEND_MSG_TIMEOUT = new KeyFlag("SendMsgTimeout", true, 3000);

    /**
     * The third argument 1024 * 128 works out to 131072.
     */
    public static final KeyFlag FLAG_MSG_SIZE = new KeyFlag("MsgSize", true, 1024 * 128);

    public static final KeyFlag FLAG_CONSUMER_GROUP = new KeyFlag("ConsumerGroup", true);

    public static final KeyFlag FLAG_CONSUMER_MODEL = new KeyFlag("ConsumerModel", true, "CLUSTERING");

    public static final KeyFlag FLAG_INSTANCE_NAME = new KeyFlag("InstanceName", true);

    public static final KeyFlag FLAG_NAMESRVADDR = new KeyFlag("NameServerAddress", true);

    public static final KeyFlag FLAG_CONSUMERTHREADNUMBER = new KeyFlag("ConsumerThreadNumber", false);

    public static final KeyFlag FLAG_VIP_CHANNEL_ENABLED = new KeyFlag("VipChannelEnabled", false);

}

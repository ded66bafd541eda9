package com.midanor.commons.notify.rocketmq.consumer;

import com.alibaba.rocketmq.client.hook.ConsumeMessageContext;
import com.alibaba.rocketmq.client.hook.ConsumeMessageHook;

/**
 * rocketmq-client 3.6.2 builds the consume context only when a hook is registered, and without one
 * its consume services fail after the listener returns: an orderly consumer then stops after the
 * first message and no consumer commits its offsets. Registering this empty hook avoids that.
 */
class ConsumeContextHook implements ConsumeMessageHook {
    @Override
    public String hookName() {
        return ConsumeContextHook.class.getSimpleName();
    }

    @Override
    public void consumeMessageBefore(ConsumeMessageContext context) {
    }

    @Override
    public void consumeMessageAfter(ConsumeMessageContext context) {
    }
}

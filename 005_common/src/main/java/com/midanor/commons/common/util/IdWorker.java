/*
 * Generates unique long IDs from one process-wide instance by packing elapsed milliseconds, a
 * per-millisecond counter and a worker number taken from an environment variable or a system
 * property. getFlowId is synchronized, so the counter and the last timestamp stay consistent
 * across threads, and waitAndGetId retries it until it succeeds. next is a separate in-process
 * counter.
 */
package com.midanor.commons.common.util;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdWorker {
    private static final Logger logger = LoggerFactory.getLogger(IdWorker.class);
    private final long workerId;
    private final long epoch = 1448960400L;
    private final long workerIdBits = 6L;
    /**
     * With 6 bits this is 63, the largest allowed worker id.
     */
    private final long maxWorkerId = ~(-1L << workerIdBits);
    private long sequence = 0L;
    private final long sequenceBits = 12L;
    private final long workerIdShift = sequenceBits;
    private final long timestampLeftShift = sequenceBits + workerIdBits;
    /**
     * 4095, the low 12 bits; a counter that passes it wraps to 0.
     */
    private final long sequenceMask = ~(-1L << sequenceBits);
    /**
     * Starts at -1 so that the first call always resets the sequence.
     */
    private long lastTimestamp = -1L;

    /**
     * The worker id of this process, from the system property idwork.index (0 when unset).
     */
    private static long IndexId = Long.getLong("idwork.index", 0L);
    
    /**
     * Built during class initialization after IndexId, which Java's textual order of static
     * initializers guarantees; a worker id out of range makes class initialization fail.
     */
    private static IdWorker flowIdWorker = new IdWorker(IndexId);

    private IdWorker(long workerId) {
        // When the variable is set it overrides the argument; a non-numeric value throws
        // NumberFormatException.
        final String instance_index = System.getenv("CF_INSTANCE_INDEX");
        if (instance_index != null)
        {
            workerId = Long.valueOf(instance_index);
        }

        if (!(workerId <= maxWorkerId && workerId >= 0)) {
            throw new IllegalArgumentException(String.format("worker Id can't be greater than %d or less than 0", maxWorkerId));
        }
        this.workerId = workerId;
    }

    /**
     * Returns an ID for the current millisecond, counting up within the same millisecond and
     * starting again at 0 in a new one.
     */
    public synchronized long getFlowId() throws Exception {
        long timestamp = timeGen();

        if (lastTimestamp == timestamp) {
            sequence = (sequence + 1) & sequenceMask;
            // After 4096 IDs in one millisecond the counter wraps to 0, so the call spins until
            // the clock moves on.
            if (sequence == 0) {
                timestamp = tilNextMillis(lastTimestamp);
            }
        } else {
            sequence = 0L;
        }

        // lastTimestamp is left unchanged, so calls keep failing until the clock passes the last
        // used millisecond.
        if (timestamp < lastTimestamp) {
            throw new Exception(String.format("clock moved backwards.Refusing to generate id for %d milliseconds", lastTimestamp - timestamp));
        }

        lastTimestamp = timestamp;
        // Example: elapsed 1, sequence 2, worker 3 give (1 << 18) | (2 << 6) | 3 = 262275.
        return ((timestamp - epoch) << timestampLeftShift) | (sequence << workerIdBits) | workerId;
    }

    public static IdWorker getFlowIdWorkerInstance() {
        return flowIdWorker;
    }

    /**
     * Loops while getFlowId throws, logging each failure, so it blocks for as long as the clock
     * stays behind.
     */
    public static long waitAndGetId() {
        Long id = null;
        do {
            try {
                id = getFlowIdWorkerInstance().getFlowId();
            } catch (Exception e) {
                logger.warn("Try to get id failed : {}", e);
            }

        } while (id == null);

        return id;
    }

    private long tilNextMillis(long lastTimestamp) {
        long timestamp = timeGen();
        while (timestamp <= lastTimestamp) {
            timestamp = timeGen();
        }

        return timestamp;
    }

    private static long timeGen() {
        return System.currentTimeMillis();
    }
    
    private static final AtomicLong SEQUENCIAL = new AtomicLong(0);
    /**
     * Returns 0, 1, 2 and so on, shared by all callers in the process and unrelated to getFlowId.
     */
    public synchronized static long next(){
        return SEQUENCIAL.getAndAdd(1);
    }
}

/*
 * Thread-safe priority queue behind NetRequestManager's normal and waiting queues. The comparator
 * puts higher priority values first, so a LEVEL_4 message is polled before a LEVEL_1 one; equal
 * priorities come out in no defined order.
 */
package com.lanrato.riversdk.core.net;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

public class NetRequestMessageQueue extends PriorityBlockingQueue<NetRequestMessage> {
    /**
     * 构造器
     */
    public NetRequestMessageQueue() {
        super(16, new PriorityComparator());
    }

    /**
     * 用于消息队列的优先级比较
     */
    private static class PriorityComparator implements Comparator<NetRequestMessage> {
        @Override
        public int compare(NetRequestMessage msg1, NetRequestMessage msg2) {
            if (msg1.getPriority() == msg2.getPriority()) return 0;
            return (msg1.getPriority() > msg2.getPriority()) ? -1 : 1;
        }
    }
}

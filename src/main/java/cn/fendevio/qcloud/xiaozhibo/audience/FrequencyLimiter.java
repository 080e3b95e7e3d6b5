/*
 * Sliding-window limiter. tryAcquire keeps the timestamps of passed calls in order and first drops
 * those that are a full window old.
 */
package cn.fendevio.qcloud.xiaozhibo.audience;

import android.os.SystemClock;

import java.util.ArrayDeque;

/**
 * 频率限制：任意 seconds 秒内最多放行 count 次
 */
public class FrequencyLimiter {
    private int count;
    private long windowMs;
    private final ArrayDeque<Long> passed = new ArrayDeque<>();

    public void configure(int count, int seconds) {
        this.count = count;
        this.windowMs = seconds * 1000L;
        passed.clear();
    }

    public boolean tryAcquire() {
        long now = SystemClock.elapsedRealtime();
        while (!passed.isEmpty() && now - passed.peekFirst() >= windowMs) {
            passed.pollFirst();
        }
        // Rejected calls are not recorded. For example, with count 3 and 10 seconds, calls pass at
        // 0, 1 and 2 s, are refused at 3 s, and pass again at 10 s.
        if (passed.size() >= count) {
            return false;
        }
        passed.addLast(now);
        return true;
    }
}

/*
 * Clock backed by System.currentTimeMillis, giving wall-clock milliseconds since the epoch.
 */
package com.qq.tools.userSystem.infra;

public final class SystemClockImpl implements Clock {
    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}

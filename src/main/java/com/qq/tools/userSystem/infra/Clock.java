/*
 * Abstracts reading the current time so callers can swap the time source.
 */
package com.qq.tools.userSystem.infra;

public interface Clock {
    long now();
}

package com.qq.control.Interface;

/**
 * OAID helper loaded by class name. loadMsaOaId runs first, init may follow with a listener.
 */
public interface IOaid {
    void loadMsaOaId();

    void init(InitOaidResult listener);
}

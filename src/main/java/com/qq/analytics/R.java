package com.qq.analytics;

public final class R {
    private R() {

    }
}

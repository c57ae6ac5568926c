package com.qq.attribution.af;

public final class R {
    private R() {
    }
}

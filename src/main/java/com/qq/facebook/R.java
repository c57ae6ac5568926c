package com.qq.facebook;

public final class R {
    private R() {}
}

package com.qq.firebase;

public final class R {
    private R() {}
}

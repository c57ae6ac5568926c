package com.brilano.sdk.mediation.adapters.smaato;

public final class R {
    private R() {
    }
}

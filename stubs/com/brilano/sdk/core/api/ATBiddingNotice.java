// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.core.api;

import java.util.Map;

/** Told how the network's bid did. */
public interface ATBiddingNotice {
    ATAdConst.CURRENCY getNoticePriceCurrency();

    void notifyBidWin(double secondPrice, double winPrice, Map<String, Object> extraInfo);

    void notifyBidLoss(String lossReason, double winPrice, Map<String, Object> extraInfo);

    void notifyBidDisplay(boolean success, double price);
}

/*
 * Lists string keys for ad report parameters as implicitly public static final interface
 * constants, with no state and no methods.
 */
package com.qq.tools.constant;

public interface RepoetParams {

    String instanceId= "instance_id";

    String revenue= "revenue";

    /**
     * This has the same value as CommonConstants.Args.userId, "user_id".
     */
    String userId= "user_id";

    String placementId="placement_id";

    String adLoadType= "load_type";

    String adCount="ad_count";

    String adNetworkType="ad_network_type";

    String isBid = "is_bid";

    String tech= "tech";

    String scenes="scenes";

    String ecpm="ecpm";

    String dkEcpm="dk_ecpm";

    String loadId = "load_id";

    String adType = "ad_type";

    /**
     * The value is the short key "mtype", not "mediation_type".
     */
    String mediationType = "mtype";

    String adShowIndex="ad_show_index";

    String polymericNetwork="polymeric_network";

    String r_i_subtraction="r_i_subtraction";

    String networkCode="network_code";

    String networkMsg="network_msg";

    String dkCurrency="dk_currency";

    /**
     * The value is "ad_network_name", while the network code and message keys have no "ad_"
     * prefix.
     */
    String networkName="ad_network_name";

    String token="token";







}

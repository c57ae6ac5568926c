package com.qq.tools.obtainconfig.configBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "attribution" block of sdk_config: one entry per attribution provider.
 */
public class Attribution {

    @SerializedName("isEnable")
    private boolean isEnable;

    /**
     * Empty rather than null when the key is absent, since callers iterate it directly.
     */
    @SerializedName("list")
    private List<AttributionList> list = new ArrayList<>();

    public boolean getIsEnable() {
        return isEnable;
    }

    public List<AttributionList> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "Attribution{" +
                "isEnable=" + isEnable +
                ", list=" + list +
                '}';
    }
}

package com.qq.tools.gruoptest.abBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the AB config JSON (cg.json, or the bundled copy): {"config":[...],"abTest":[...]}.
 * Both lists are empty rather than null when their key is absent.
 */
public class TestConfigBean {

    /**
     * Remote config values, read by key.
     */
    @SerializedName("config")
    private List<Config> config = new ArrayList<>();

    /**
     * Experiments, read by exName.
     */
    @SerializedName("abTest")
    private List<AbTest> abTest = new ArrayList<>();

    public List<Config> getConfig() {
        return config;
    }

    public List<AbTest> getAbTest() {
        return abTest;
    }

    @Override
    public String toString() {
        return "TestConfigBean{" +
                "config=" + config +
                ", abTest=" + abTest +
                '}';
    }
}

package com.qq.tools.gruoptest.abBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One experiment of the AB config. The eligibility rules (open, newUser, ver, channel, country,
 * sTime/eTime) are checked by ABTest; arg holds the group shares, e.g. "50,50". Missing strings
 * read as "" and missing numbers as 0.
 */
public class AbTest {

    @SerializedName("exName")
    private String exName = "";

    /**
     * 1 runs the experiment; anything else keeps it closed.
     */
    @SerializedName("open")
    private int open;

    /**
     * 1 regroups the user even when a group was already assigned.
     */
    @SerializedName("recover")
    private int recover;

    /**
     * 1 admits new users only.
     */
    @SerializedName("newUser")
    private int newUser;

    /**
     * 0 hashes the distinct id, 1 a random number (see Util_GrayRule.getRuleId).
     */
    @SerializedName("random")
    private int random;

    /**
     * Comma-separated group shares, one per group.
     */
    @SerializedName("arg")
    private String arg = "";

    @SerializedName("ver")
    private String ver = "";

    /**
     * "eq", "ge", "le", "less" or "greater", comparing the app version with ver.
     */
    @SerializedName("verComparator")
    private String verComparator = "";

    @SerializedName("channel")
    private String channel = "";

    @SerializedName("countryCode")
    private String countryCode = "";

    /**
     * "EQ" or "NE".
     */
    @SerializedName("countryCompareType")
    private String countryCompareType = "";

    /**
     * Start and end day, "yyyy-MM-dd".
     */
    @SerializedName("sTime")
    private String sTime = "";

    @SerializedName("eTime")
    private String eTime = "";

    /**
     * Experiments sharing a group name and id split one id range between them; groupArg is this
     * experiment's part of it, e.g. "0-50".
     */
    @SerializedName("groupName")
    private String groupName = "";

    @SerializedName("groupId")
    private long groupId;

    @SerializedName("groupArg")
    private String groupArg = "";

    /**
     * Config values that differ per group; each entry's values list is indexed by group.
     */
    @SerializedName("config")
    private List<Config> config = new ArrayList<>();

    public String getExName() {
        return exName;
    }

    public int getOpen() {
        return open;
    }

    public int getRecover() {
        return recover;
    }

    public int getNewUser() {
        return newUser;
    }

    public int getRandom() {
        return random;
    }

    public String getArg() {
        return arg;
    }

    public String getVer() {
        return ver;
    }

    public String getVerComparator() {
        return verComparator;
    }

    public String getChannel() {
        return channel;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryCompareType() {
        return countryCompareType;
    }

    public String getSTime() {
        return sTime;
    }

    public String getETime() {
        return eTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupArg() {
        return groupArg;
    }

    /**
     * The value of key for group abIndex (0 for a, 1 for b, ...); "" when this experiment has no
     * such key or no value for that group, so the caller falls back to the plain remote config.
     */
    public String clcABConfig(String key, int abIndex) {
        if (config == null) {
            return "";
        }
        for (Config item : config) {
            if (key.equals(item.getKey())) {
                return item.getGroupValue(abIndex);
            }
        }
        return "";
    }

    @Override
    public String toString() {
        return "AbTest{" +
                "exName='" + exName + '\'' +
                ", open=" + open +
                ", recover=" + recover +
                ", newUser=" + newUser +
                ", random=" + random +
                ", arg='" + arg + '\'' +
                ", ver='" + ver + '\'' +
                ", verComparator='" + verComparator + '\'' +
                ", channel='" + channel + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", countryCompareType='" + countryCompareType + '\'' +
                ", sTime='" + sTime + '\'' +
                ", eTime='" + eTime + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupId=" + groupId +
                ", groupArg='" + groupArg + '\'' +
                ", config=" + config +
                '}';
    }
}

/*
 * Derives a bucket number from 0 to 99 for rule or A/B test assignment. getRuleId picks a base
 * from the distinct id, a stored random value or a fresh random value, adds either a character sum
 * of openid or the last two digits of uid, and getEndNumber cuts the sum down to its last two
 * decimal digits. The value stored under NEW_USER_TEST_ID keeps that base the same across calls
 * when no distinct id exists.
 */
package com.qq.tools.encrypt;

import android.text.TextUtils;

import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.Random;

public class Util_GrayRule {
    private static final String TAG = "GrayRuleUtils";

    /**
     * 根据uid或者随机数来计算rule_id、abtest_id
     *
     * @param uid_or_radom 取值来源 0=uid 1 = radom
     * @param calu_type 计算类型 1 = uid做base num  其他 = openid做base num
     */
    public static int getRuleId(int uid_or_radom, String openid, int calu_type,long uid) {
        // Any uid_or_radom other than 0 or 1 leaves the base at 0.
        int base_num = 0;
        if (uid_or_radom == 0) {
            if (!TextUtils.isEmpty(ToolsUtil.getDistinctid())) {
                base_num = getEndNumber(ToolsUtil.getDistinctid());
                Util_Loggers.LogE("getRuleId==getDistinctid" + base_num);
            }else {
                base_num = makeNewId();
                Util_Loggers.LogE("getRuleId==makeNewId" + base_num);
            }
        } else if (uid_or_radom == 1) {
            // nextInt(99) yields 0 to 98, so the modulo leaves the value unchanged.
            base_num = new Random().nextInt(99) % 100;
            Util_Loggers.LogE("getRuleId==radom" + base_num);
        }

        if (calu_type != 1) {
            // openid must be non-null on this path. Example: base 37 and openid "ab" give 37 + 97
            // + 98 = 232, which getEndNumber reduces to 32.
            return getEndNumber(String.valueOf(base_num + strToAscii(openid)));
        } else {
            // Example: base 37 and uid -1234 give abs 34, a sum of 71 and a result of 71.
            long abs = Math.abs(uid % 100);
            return getEndNumber(String.valueOf(base_num + abs))      ;
        }

    }
    /**
     * -1 marks that no id is stored yet; the first call stores a random 0 to 98, and later calls
     * return that stored value.
     */
    private  static int makeNewId(){
        if(Util_CommPrefers.getInt("NEW_USER_TEST_ID",-1)!=-1){
            return Util_CommPrefers.getInt("NEW_USER_TEST_ID",-1);
        }
       int id =  new Random().nextInt(99) % 100;
       Util_CommPrefers.putInt("NEW_USER_TEST_ID",id);
        return id;
    }

    /**
     * Sums the UTF-16 char values, so "ab" gives 97 + 98 = 195.
     */
    public static int strToAscii(String value) {
        char[] chars = value.toCharArray(); //将字符串转为字符数组
        int a = 0;
        for (int i = 0; i < chars.length; i++) {
            a+=(int) chars[i];
        }
        return a;
    }

    public static int getEndNumber(String src) {
        // 1. 检查输入是否为空
        if (TextUtils.isEmpty(src)) {
            Util_Loggers.LogE("getEndNumber: empty openid");
            return 0;
        }

        // Example: "a1b2-34" becomes "a1b234", its digits "1234", and the result is 34; removing
        // dashes also turns a negative number such as "-5" into 5.
        String clean = src.replaceAll("-", "").trim();

        if(TextUtils.isEmpty(clean)){
            Util_Loggers.LogE("getEndNumber: clean string empty, src=" + src);
            return 0;
        }

        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < clean.length(); i++) {
            char c = clean.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }

        if (digits.length() == 0) {
            Util_Loggers.LogE("getEndNumber: no digits, src=" + src);
            return 0;
        }

        String lastTwoDigits;
        if (digits.length() >= 2) {
            lastTwoDigits = digits.substring(digits.length() - 2);
        } else {
            // A single digit is padded, so "7" parses as 7.
            lastTwoDigits = "0" + digits.toString();
        }
        try {
            return Integer.parseInt(lastTwoDigits);

        } catch (Exception e){
            Util_Loggers.LogE("getEndNumber parseInt error: " + lastTwoDigits + " from=" + src);
            return 0;
        }

    }
}

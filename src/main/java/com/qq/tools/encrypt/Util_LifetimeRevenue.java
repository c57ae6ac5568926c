/*
 * Keeps a running revenue total per instance, loaded from the preference ads_type_total_revenue
 * when constructed and written back after each addition.
 */
package com.qq.tools.encrypt;

import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;

import java.math.BigDecimal;

/**
 * 用户累计收益 统计
 **/
public class Util_LifetimeRevenue {

    private double mTotalRevenue;



    /**
     * An unparsable stored value leaves the total at 0.0.
     */
    public Util_LifetimeRevenue() {
        try{
            mTotalRevenue = Double.parseDouble(Util_CommPrefers.getString("ads_type_total_revenue","0"));
            Util_Loggers.LogE("Initialize local cumulative TotalRevenue == "+mTotalRevenue);
        }catch (Exception e){
        }

    }

    public  double addRevenue(double revenue) {
        try {
            BigDecimal other = new BigDecimal(revenue);
            // Rounds to 8 decimals half up, so adding 0.1 and then 0.2 stores 0.3 rather than
            // 0.30000000000000004. A NaN or infinite input makes the BigDecimal constructor throw,
            // which leaves the total untouched and returns 0.
            mTotalRevenue = new BigDecimal(mTotalRevenue).add(other).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
            Util_Loggers.LogE("TotalRevenue == "+mTotalRevenue);
            Util_CommPrefers.putString("ads_type_total_revenue",String.valueOf(mTotalRevenue));

            return mTotalRevenue;
        } catch (Exception e) {
            Util_Loggers.LogE("LifetimeRevenueUtil exception msg = "+e.getMessage());
            return 0;
        }
    }
}

/*
 * Earnings record that setProfit sends as source, profit and profit_type.
 */
package com.zaldanix.flynife.common.appserver;

public class ProfitInfo {
    // 收益来源
    public int source;

    // 分成类型
    public int profitType;

    // 收益金额
    public double profit;
}

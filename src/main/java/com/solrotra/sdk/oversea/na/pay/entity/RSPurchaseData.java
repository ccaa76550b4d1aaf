/*
 * Wraps a purchase payload of any type, with its order and product ids, and counts notification
 * attempts for it. Each timePlus call raises the total and daily counters, restarts the daily
 * count when the day of year changes, and recomputes the retry delay. isDayLimit and isInvalid
 * compare those counters with fixed caps of 50 per day and 300 in total. The consumed flag is set
 * separately, and the counters never change it.
 */
package com.solrotra.sdk.oversea.na.pay.entity;

import java.util.Calendar;

public class RSPurchaseData<T> {

    /**
     * 累计通知次数，达到上限后订单视为无效
     */
    private int notifyTimes = 0;

    /**
     * 今日通知次数，达到上限后今天无需再通知，跨天重置该数据
     */
    private int notifyDayTimes = 0;

    /**
     * 当前时间的dayOfYear
     */
    private int dayOfYear = 0;

    /**
     * 是否该订单已经消耗
     */
    private boolean isConsumed = false;

    /**
     * 重试间隔
     */
    private int notifyRetryDelay = 0;

    private String orderId;

    private String productId;

    private T purchaseData;

    public RSPurchaseData(T purchaseData, String orderId, String productId) {
        this.purchaseData = purchaseData;
        this.orderId = orderId;
        this.productId = productId;
    }

    /**
     * dayOfYear starts at 0, which never matches a real day of year (1 to 366), so the first call
     * always sets the daily count to 1; only the day of year is compared, not the year.
     */
    public void timePlus() {
        notifyTimes++;
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (dayOfYear == today) {
            notifyDayTimes++;
        } else {
            dayOfYear = today;
            notifyDayTimes = 1;
        }
        // The delay uses the new total: after the third call notifyTimes is 3, so the delay
        // becomes 2^3 * 1000 = 8000.
        notifyRetryDelay = getNotifyRetryDelay(notifyTimes);
    }

    /**
     * The daily count is only reset inside timePlus, so this stays true on a new day until the
     * next timePlus call.
     */
    public boolean isDayLimit() {
        return notifyDayTimes >= 50;
    }

    public boolean isInvalid() {
        return notifyTimes >= 300;
    }

    public int getNotifyTimes() {
        return notifyTimes;
    }

    public void setConsumed(boolean consumed) {
        isConsumed = consumed;
    }

    public boolean isConsumed() {
        return isConsumed;
    }

    /**
     * Returns the value set by the last timePlus call, or 0 before any call, widened from int to
     * long.
     */
    public long getNotifyRetryDelay() {
        return notifyRetryDelay;
    }

    public int getNotifyDayTimes() {
        return notifyDayTimes;
    }

    public int getDayOfYear() {
        return dayOfYear;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public T getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(T purchaseData) {
        this.purchaseData = purchaseData;
    }

    @Override
    public String toString() {
        return "RSPurchaseData{" +
                "notifyTimes=" + notifyTimes +
                ", notifyDayTimes=" + notifyDayTimes +
                ", dayOfYear=" + dayOfYear +
                ", isConsumed=" + isConsumed +
                ", notifyRetryDelay=" + notifyRetryDelay +
                ", orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseData=" + purchaseData +
                '}';
    }

    /**
     * With 1 attempt this gives 2^1 * 1000 = 2000. Any count of 10 or more is capped at exponent
     * 10, giving 1024000.
     */
    private int getNotifyRetryDelay( int notifyTimes ) {
        // 幂指数，最大为2^10,秒单位
        return (int) (Math.pow(2, notifyTimes < 10 ? notifyTimes : 10) * 1000);
    }
}

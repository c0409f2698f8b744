/*
 * A mutable holder with no checks. Each field starts as null, false or 0, and is filled by
 * whichever step of the payment flow knows it: the product config, the channel's product details,
 * or a purchase record.
 */
package com.misarel.hei.adapter.entity;

/**
 * A product of the payment config, and the channel's details and purchase for it.
 */
public class PaymentInfo {
    /**
     * The product's key in the payment config; HeSDKPayHelper finds a product by comparing this
     * value with equals.
     */
    private String goodsId;
    private String sku;
    private String skuType;
    /**
     * Kept as a string, exactly as the config or channel gives it, so no number conversion happens
     * here.
     */
    private String price;
    private String showPrice;
    private String currency;
    /**
     * In HeSDKPayHelper, a non-empty value marks a product the channel has details for. A
     * purchase's value is the data sent to the payment server for verification.
     */
    private String originalJson;
    private String signature;
    private long paytime;
    private String purchaseTime;
    private boolean autoRenewing;
    private String purchaseToken;
    private int purchaseState;
    private String purchaseUid;
    /**
     * The SDK's order from the payment server. channelOrderId is the channel's own id, and
     * HeSDKPayHelper keys a subscription's stored expiry on that one.
     */
    private String orderId;
    private String channelOrderId;
    private boolean acknowledged;

    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }
    public String getSkuType() { return skuType; }
    public void setSkuType(String skuType) { this.skuType = skuType; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getShowPrice() { return showPrice; }
    public void setShowPrice(String showPrice) { this.showPrice = showPrice; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getOriginalJson() { return originalJson; }
    public void setOriginalJson(String originalJson) { this.originalJson = originalJson; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public long getPaytime() { return paytime; }
    public void setPaytime(long paytime) { this.paytime = paytime; }
    public String getPurchaseTime() { return purchaseTime; }
    public void setPurchaseTime(String purchaseTime) { this.purchaseTime = purchaseTime; }
    public boolean isAutoRenewing() { return autoRenewing; }
    public void setAutoRenewing(boolean autoRenewing) { this.autoRenewing = autoRenewing; }
    public String getPurchaseToken() { return purchaseToken; }
    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }
    public int getPurchaseState() { return purchaseState; }
    public void setPurchaseState(int purchaseState) { this.purchaseState = purchaseState; }
    public String getPurchaseUid() { return purchaseUid; }
    public void setPurchaseUid(String purchaseUid) { this.purchaseUid = purchaseUid; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getChannelOrderId() { return channelOrderId; }
    public void setChannelOrderId(String channelOrderId) { this.channelOrderId = channelOrderId; }
    public boolean isAcknowledged() { return acknowledged; }
    public void setAcknowledged(boolean acknowledged) { this.acknowledged = acknowledged; }

    @Override
    public String toString() {
        // Leaves out originalJson, signature, purchaseToken, purchaseUid and the time fields, so a
        // logged PaymentInfo does not print the purchase data or token.
        return "PaymentInfo{goodsId=" + goodsId + ", sku=" + sku + ", skuType=" + skuType + ", price=" + price
                + ", showPrice=" + showPrice + ", currency=" + currency + ", orderId=" + orderId
                + ", channelOrderId=" + channelOrderId + ", purchaseState=" + purchaseState + "}";
    }
}

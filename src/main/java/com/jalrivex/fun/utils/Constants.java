/*
 * Holds the merchant number, merchant payment key and app id as fixed string constants.
 */
package com.jalrivex.fun.utils;

public class Constants {

    /**
     * 商户号
     */
    public static final String MCH_ID="YOUR_MCH_ID";

    /**
     * 商户支付密钥Key
     */
    public static final String API_KEY="YOUR_API_KEY";

    /**
     * appId
     */
    public static final String APP_ID="YOUR_APP_ID";


}

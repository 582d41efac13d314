package cn.mirero.lianpay;

/**
 * Receives one payment result. LPFragmentActivity calls it with a code and message just before it
 * finishes.
 */
public interface LPCallBack {
    /**
     * 支付结果回调
     *
     * @param payResult 支付结果
     */
    public void done(LPPayResult payResult);
}

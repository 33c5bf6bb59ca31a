package iap.iapbase;

/**
 * Receives the channels' answers from IAPBase.
 */
public interface IAPBaseListener
{
    void OnRemoteProduct(String info);
    void OnRemoteProductFailed(String info);
    void OnPurchase(String info);
    void OnPurchaseFailed(String info);
    void OnGetInfo(String info);
}

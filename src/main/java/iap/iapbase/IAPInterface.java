package iap.iapbase;

import android.content.Intent;

/**
 * A store channel. IAPBase creates one per registered class on Init and routes the game's calls to
 * it; the channel answers through IAPBase's On* callbacks.
 */
public interface IAPInterface
{
    void Init();
    void Uninit();
    void SetUserInfo(String userInfo);
    void Refresh();
    void RequestRemoteProduct(String productIds);
    void GetInfo(String channelParam);
    void Purchase(String channelParam);
    void Finish(String transactionId);
    void OnActivityResult(int requestCode, int resultCode, Intent data);
}

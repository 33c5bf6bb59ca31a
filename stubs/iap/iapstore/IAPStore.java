/*
 * Stand-in for the store behind IAPBase (a billing service, not here). It sells nothing and
 * answers unpaid: a purchase or a product request fails with a reason built from the request, and
 * GetInfo tells what the store was given.
 */
package iap.iapstore;

import android.content.Intent;

import iap.iapbase.IAPBase;
import iap.iapbase.IAPInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IAPStore implements IAPInterface
{
    private String userInfo = "";

    @Override
    public void Init() {
    }

    @Override
    public void Uninit() {
    }

    @Override
    public void SetUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Nothing was bought, so there is nothing to restore.
     */
    @Override
    public void Refresh() {
    }

    @Override
    public void RequestRemoteProduct(String productIds) {
        IAPBase.Instance().OnRemoteProductFailed(IAPBase.Instance().BuildFailedReaseon("not sold here: " + productIds));
    }

    @Override
    public void GetInfo(String channelParam) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("userInfo", userInfo);
        info.put("worldId", IAPBase.Instance().getWorldId());
        IAPBase.Instance().OnGetInfo(new JSONObject(info).toString());
    }

    @Override
    public void Purchase(String channelParam) {
        IAPBase.Instance().OnPurchaseFailed(IAPBase.Instance().BuildFailedReaseon("unpaid: " + channelParam));
    }

    /**
     * No purchase succeeds, so there is nothing to finish.
     */
    @Override
    public void Finish(String transactionId) {
    }

    /**
     * The store starts no activity, so every result is another's.
     */
    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

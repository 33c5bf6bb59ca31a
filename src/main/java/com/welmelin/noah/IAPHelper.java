/*
 * Bridges Unity and the purchase service in both directions. Unity calls the static IAP_ methods,
 * which pass their string arguments unchanged to the IAPBase singleton. An instance of this class
 * is set as IAPBase's listener during activity creation, and it relays each result string back to
 * Unity.
 */
package com.welmelin.noah;

import com.unity3d.player.UnityPlayer;

import iap.iapbase.IAPBase;
import iap.iapbase.IAPBaseListener;

public class IAPHelper implements IAPBaseListener {

    /**
     * Names the Unity GameObject that receives every callback. The method name sent matches the
     * listener callback's own name, so the Unity script must define methods with exactly those
     * names.
     */
    private final static String unityObjectName = "(Singleton)_IAPManager";

    static public void IAP_Init() {
        IAPBase.Instance().Init();
    }

    static public void IAP_Uninit() {
        IAPBase.Instance().Uninit();
    }

    static public void IAP_SetUserInfo(String info) {
        IAPBase.Instance().SetUserInfo(info);
    }

    static public void IAP_Refresh() {
        IAPBase.Instance().Refresh();
    }

    static public void IAP_RequestRemoteProduct(String identifiers) {
        IAPBase.Instance().RequestRemoteProduct(identifiers);
    }

    static public void IAP_Purchase(String info) {
        IAPBase.Instance().Purchase(info);
    }

    static public void IAP_Finish(String info) {
        IAPBase.Instance().Finish(info);
    }

    static public void IAP_GetInfo(String identifier) {
        IAPBase.Instance().GetInfo(identifier);
    }

    @Override
    public void OnRemoteProduct(String info) {
        UnityPlayer.UnitySendMessage(unityObjectName, "OnRemoteProduct", info);
    }

    @Override
    public void OnRemoteProductFailed(String info) {
        UnityPlayer.UnitySendMessage(unityObjectName, "OnRemoteProductFailed", info);
    }

    @Override
    public void OnPurchase(String info) {
        UnityPlayer.UnitySendMessage(unityObjectName, "OnPurchase", info);
    }

    @Override
    public void OnPurchaseFailed(String info) {
        UnityPlayer.UnitySendMessage(unityObjectName, "OnPurchaseFailed", info);
    }

    @Override
    public void OnGetInfo(String info) {
        UnityPlayer.UnitySendMessage(unityObjectName, "OnGetInfo", info);
    }
}

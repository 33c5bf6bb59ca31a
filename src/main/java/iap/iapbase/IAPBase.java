/*
 * Routes in-app purchase calls from one shared object to one or more registered channel
 * implementations, and passes their results back to a single listener. Classes are registered by
 * name, then Init creates one instance per class. Refresh, RequestRemoteProduct, SetUserInfo and
 * OnActivityResult go to every live instance, while GetInfo, Purchase and Finish pick one.
 * Register must come before Init, and Uninit drops every instance but keeps the registered
 * classes.
 */
package iap.iapbase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class IAPBase
{
    private  HashMap<String, Class> m_classes = new HashMap<String, Class>();
    private  HashMap<String, IAPInterface> m_instances = new HashMap<String, IAPInterface>();

    private  IAPBaseListener m_listener;
    private String worldId = "";

    public String getWorldId() {
        return worldId;
    }

    public void setWorldId(String worldId) {
        this.worldId = worldId;
    }

    /**
     * Creates the shared object on the first call; every later call returns that same object.
     */
    static public IAPBase Instance()
    {
        if (null == s_instance) {
            s_instance = new IAPBase();
        }
        return s_instance;
    }

    public Activity CurrentActivity() { return m_currentActivity; }
    public void SetCurrentActivity(Activity a)
    {
        m_currentActivity = a;
    }

    public void SetListener(IAPBaseListener listener)
    {
        m_listener = listener;
    }

    public void Register(String name, Class clazz)
    {
        // Writes into the shared object's map rather than this one's, so registering through any
        // instance fills the singleton; a repeated name replaces the earlier class.
        Instance().m_classes.put(name, clazz);
    }

    public void Init()
    {
        for (String key : m_classes.keySet())
        {
            try {
                // Each class needs a public no-argument constructor; any failure, including a
                // class that does not implement IAPInterface, is swallowed and that channel is
                // simply left out. Calling Init again replaces existing instances without
                // uninitializing them.
                IAPInterface i = (IAPInterface) m_classes.get(key).newInstance();
                if(null != i) {
                    m_instances.put(key, i);
                    i.Init();
                }
            } catch(Exception e) {
            }
        }
    }

    public void Uninit()
    {
        for (IAPInterface value : m_instances.values())
            value.Uninit();

        // Clearing lets a later Init start fresh from the still-registered classes.
        m_instances.clear();
    }

    public void SetUserInfo(String userInfo)
    {
        for(IAPInterface value : m_instances.values())
        {
            value.SetUserInfo(userInfo);
        }
    }

    public void Refresh()
    {
        for(IAPInterface value : m_instances.values())
            value.Refresh();
    }

    public void RequestRemoteProduct(String productIds)
    {
        for(IAPInterface value : m_instances.values())
            value.RequestRemoteProduct(productIds);
    }

    public void GetInfo(String channelParam)
    {
        IAPInterface i = DeduceInstance(channelParam);
        if(null != i)
        {
            i.GetInfo(channelParam);
        }
    }

    public IAPInterface GetInstance(String channel)
    {
        IAPInterface instance = null;
        try {
            instance= m_instances.get(channel);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return instance;
    }

    private IAPInterface DeduceInstance(String channelParam)
    {
        // 一个渠道，就不用deduce了
        IAPInterface i = null;

        // With exactly one instance, channelParam is never parsed, so it need not be JSON at all.
        if(m_instances.size() == 1) {
            i = m_instances.values().iterator().next();
        }

        if(null == i)
        {
            try {
                // For example, {"channel":"x"} selects the instance registered as "x"; malformed
                // JSON, a missing key or an unknown name leaves the result null.
                JSONObject param = new JSONObject(channelParam);
                String channel = param.getString("channel");
                i = GetInstance(channel);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return i;
    }

    public void Purchase(String channelParam)
    {
        IAPInterface i = DeduceInstance(channelParam);
        if(null != i)
        {
            i.Purchase(channelParam);
        }
        else
        {
            Log.e("Unity", "DeduceInstance failed: " + channelParam);
            // Makes sure the listener still hears of the failure when no channel matched, with an
            // empty reason.
            OnPurchaseFailed("");
        }
    }

    public void Finish(String transactionId)
    {
        // The transaction id goes through the same lookup, so with several channels it must be
        // JSON carrying a "channel" field.
        IAPInterface i = DeduceInstance(transactionId);
        if(null != i)
        {
            i.Finish(transactionId);
        }
    }

    public void OnActivityResult(int requestCode, int resultCode, Intent data)
    {
        for(IAPInterface value : m_instances.values())
            value.OnActivityResult(requestCode, resultCode, data);
    }

    /**
     * These callbacks are dropped without notice while no listener is set.
     */
    public void OnRemoteProduct(String result_remoteProduct) {
        if(null != m_listener) m_listener.OnRemoteProduct(result_remoteProduct);
    }

    public void OnRemoteProductFailed(String reason) {
        if(null != m_listener) m_listener.OnRemoteProductFailed(reason);
    }

    public void OnPurchase(String receipt)
    {
        if(null != m_listener) {
            m_listener.OnPurchase(receipt);
        }
    }

    public void OnPurchaseFailed(String reason)
    {
        if(null != m_listener) {
            m_listener.OnPurchaseFailed(reason);
        }
    }

    public void OnGetInfo(String json)
    {
        if(null != m_listener) m_listener.OnGetInfo(json);
    }

    /**
     * For example, "timeout" yields {"reason":"timeout"}, while null yields an empty string.
     */
    public String BuildFailedReaseon(String info)
    {
        HashMap<String, Object> result = null;

        if(null != info)
        {
            result = new HashMap<String, Object>();
            result.put("reason", info);
        }

        return null == result ? "" : new JSONObject(result).toString();
    }

    private Activity m_currentActivity;
    private static IAPBase s_instance = null;
}

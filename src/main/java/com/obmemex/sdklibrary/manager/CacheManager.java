/*
 * Keeps a single process-wide instance created lazily with double-checked locking; the volatile
 * field makes the new instance visible to other threads once set. The cache fields themselves have
 * no locking, and gift entries are replaced in place by position.
 */
package com.obmemex.sdklibrary.manager;

import android.content.Context;

import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountServiceDataResponse;

import java.util.List;

/**
 * In-memory cache of the last gift list and of the service and VIP service contacts.
 */
public class CacheManager {
    private static volatile CacheManager mCacheManager;
    private List<AccountGiftListResponse.GiftData> mGiftCache;
    private AccountServiceDataResponse.DataBean mServiceCache;
    private AccountServiceDataResponse.DataBean mVipServiceCache;

    private CacheManager() {
    }

    /**
     * The context argument is not used; every call, whatever it passes, returns the same instance.
     */
    public static CacheManager instance(Context context) {
        if (mCacheManager == null) {
            synchronized (CacheManager.class) {
                if (mCacheManager == null) {
                    mCacheManager = new CacheManager();
                }
            }
        }
        return mCacheManager;
    }

    public void setGiftCache(AccountGiftListResponse response) {
        // Keeps whatever list getData returns; a null response throws NullPointerException here.
        mGiftCache = response.getData();
    }

    public List<AccountGiftListResponse.GiftData> getGiftCache() {
        return mGiftCache;
    }

    public void setItemGiftCache(AccountGiftListResponse.GiftData data, int position) {
        // A null cache or an out-of-range position is ignored; for example, with 3 gifts, position
        // 3 does nothing while position 2 replaces the last one.
        if (mGiftCache != null && position >= 0 && position < mGiftCache.size()) {
            mGiftCache.set(position, data);
        }
    }

    public AccountServiceDataResponse.DataBean getServiceCache() {
        return mServiceCache;
    }

    public void setServiceCache(AccountServiceDataResponse.DataBean serviceCache) {
        mServiceCache = serviceCache;
    }

    public AccountServiceDataResponse.DataBean getVipServiceCache() {
        return mVipServiceCache;
    }

    public void setVipServiceCache(AccountServiceDataResponse.DataBean vipServiceCache) {
        mVipServiceCache = vipServiceCache;
    }
}

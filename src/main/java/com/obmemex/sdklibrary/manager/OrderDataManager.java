/*
 * Keeps the local payment orders in an insertion-ordered map keyed by order id. The map is saved
 * as one JSON file under a per-game, per-platform directory. Every change rewrites the whole file
 * from the in-memory map. Loading drops orders last updated more than 30 days ago and writes the
 * pruned map back at once. Queries read only the in-memory map: the whole list, the latest order,
 * or a user's recent orders with status "-1".
 */
package com.obmemex.sdklibrary.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.obmemex.sdklibrary.entity.pay.LocalOrderInfo;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.FileUtil;
import com.obmemex.sdklibrary.util.SelfLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderDataManager {
    /**
     * A single process-wide instance. It keeps the first Context passed to instance(); later
     * contexts are ignored.
     */
    private static volatile OrderDataManager mOrderManager;
    private Context mContext;
    private LinkedHashMap<String, LocalOrderInfo> mOrderMap;
    private LocalOrderInfo mCurrentOrder;

    /**
     * Built from static SDK and game params when the instance is created, so those params must be
     * set before the first instance() call.
     */
    private String savePath = SDKParams.SDK_SAVE_PATH + "/" + GameParams.GAME_ID + "/" + SDKParams.GAME_PLATFORM + "/";
    private String filePath = savePath + "order";

    private OrderDataManager(Context context) {
        mContext = context;
        mOrderMap = getOrderMap();
        if (mOrderMap == null) {
            mOrderMap = new LinkedHashMap<>();
        }
        SelfLog.e("订单大小 == "+mOrderMap.size());
    }

    /**
     * Every call takes the class lock, even after the instance already exists.
     */
    public static OrderDataManager instance(Context context) {
        synchronized (OrderDataManager.class) {
            if (mOrderManager == null) {
                mOrderManager = new OrderDataManager(context);
            }
        }
        return mOrderManager;
    }

    /**
     * Removing before putting moves an existing order to the end of the LinkedHashMap. The latest
     * update is therefore always last, which is what getLastOrderInfo returns.
     */
    public void updateOrderData(LocalOrderInfo info) {
        if (mOrderMap.containsKey(info.getOrder_id())) {
            mOrderMap.remove(info.getOrder_id());
        }
        mOrderMap.put(info.getOrder_id(), info);
        //保存
        saveOrderMap(mOrderMap);
    }
    /**
     * A null or empty map is ignored, so this cannot be used to clear the stored orders. The
     * caller's map object becomes the live map.
     */
    public void updateOrderMap(LinkedHashMap<String, LocalOrderInfo> map) {
        if (map!=null&&map.size()>0) {
            mOrderMap = map;
            //保存
            saveOrderMap(map);
        }
    }

    /**
     * Looks the entry up by map key, which updateOrderData sets from getOrder_id. The file is
     * rewritten even if the key was absent.
     */
    public void removeOrderData(String cp_order_id) {
        mOrderMap.remove(cp_order_id);
        //保存
        saveOrderMap(mOrderMap);
    }

    public LocalOrderInfo getOrderData(String cp_order_id) {
        return mOrderMap.get(cp_order_id);
    }

    public LocalOrderInfo getCurrentOrder() {
        return mCurrentOrder;
    }

    public void setCurrentOrder(LocalOrderInfo currentOrder) {
        this.mCurrentOrder = currentOrder;
    }

    public List<LocalOrderInfo> getOrderList() {
        List<LocalOrderInfo> orderList = new ArrayList<>();
        if (mOrderMap == null || mOrderMap.size() == 0) {
            return orderList;
        }
        Iterator iterator = mOrderMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            orderList.add((LocalOrderInfo) entry.getValue());
        }
        return orderList;
    }
    
    /**
     * Keeps this uid's orders with status "-1" whose updateTime, read as epoch milliseconds, is at
     * most 3 whole days old. Integer division floors the day count: 3 days 23 hours gives 3 and is
     * kept, 4 days is dropped. A non-numeric updateTime throws NumberFormatException.
     */
    public List<LocalOrderInfo> getUserOrderList(String uid) {
        List<LocalOrderInfo> orderList = new ArrayList<>();
        if (mOrderMap == null || mOrderMap.size() == 0) {
            return orderList;
        }
        Iterator iterator = mOrderMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            LocalOrderInfo info = (LocalOrderInfo) entry.getValue();
            if (info.getUid().equals(uid)&&info.getStatus().equals("-1")) {
                long updateTime = Long.valueOf(info.getUpdateTime());
                long nowTime = System.currentTimeMillis();
                long coutTime = (nowTime - updateTime) / (1000 * 3600 * 24);
                if (coutTime <= 3) {
                    orderList.add((LocalOrderInfo) entry.getValue());

                }
            }
        }
        return orderList;
    }

    /**
     * Returns the entry last put into the map, meaning the most recently updated order, or null
     * when the map is empty.
     */
    public LocalOrderInfo getLastOrderInfo() {

        List<LocalOrderInfo> orderList = getOrderList();
        if (orderList != null && orderList.size() > 0) {
            return orderList.get(orderList.size() - 1);
        } else {
            return null;
        }
    }

    // 保存订单集合
    private void saveOrderMap(LinkedHashMap<String, LocalOrderInfo> orderMap) {
        String jsonData = JSON.toJSONString(orderMap);
        File saveDir = new File(savePath);
        File saveFile = new File(filePath);
        try {
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileUtil.writeString(filePath, jsonData, "utf-8");
    }

    // 读取订单集合
    private LinkedHashMap<String, LocalOrderInfo> getOrderMap() {
        LinkedHashMap<String, LocalOrderInfo> orderMap = new LinkedHashMap<>();

        File saveDir = new File(savePath);
        File saveFile = new File(filePath);
        try {
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String jsonStr = FileUtil.readString(filePath, "utf-8");
        if (TextUtils.isEmpty(jsonStr)) {
            orderMap = null;
        } else {
            JSONObject jsonObject = JSON.parseObject(jsonStr, Feature.OrderedField);
            Map map = JSON.toJavaObject(jsonObject, Map.class);
            for (Object key : map.keySet()) {
                // Each value is turned back into a string and parsed on its own into a
                // LocalOrderInfo.
                LocalOrderInfo info = JSON.toJavaObject(JSON.parseObject(map.get(key).toString()),LocalOrderInfo.class);
                long updateTime = Long.valueOf(info.getUpdateTime());
                long nowTime = System.currentTimeMillis();
                // 1000 * 3600 * 24 = 86,400,000 ms per day, which still fits in an int. An order
                // updated 31 days ago gives 31 and is left out.
                long coutTime = (nowTime - updateTime) / (1000 * 3600 * 24);
                if (coutTime <= 30) {
                    orderMap.put((String) key,info);
                }
            }

            //超过30天的订单不纳入到集合中
            saveOrderMap(orderMap);
        }
        return orderMap;
    }

}

/*
 * Keeps the SDK's saved accounts as one insertion-ordered map from uid to UserData, plus the
 * in-memory current user. The single instance loads the map once, in its constructor. Each update
 * or removal rewrites the whole map as one fastjson string. Where it is stored depends on two
 * checks: without WRITE_EXTERNAL_STORAGE, or on API levels above Q, it goes to the "QL_user"
 * shared preference. Otherwise it goes to a file under SDKParams.SDK_SAVE_PATH, and a load falls
 * back to the preference when that file is empty. Map order decides which account getLastUserData
 * returns.
 */
package com.obmemex.sdklibrary.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.FileUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserDataNewManager {

    /**
     * Built from SDK_SAVE_PATH when the instance is created, so the path is fixed for the life of
     * the process; mainFilePath is the file "user" inside this directory.
     */
    private String mainSavePath = SDKParams.SDK_SAVE_PATH + "/userInfo/";
    private String mainFilePath = mainSavePath + "user";

    private static volatile UserDataNewManager udm;
    /**
     * Held only in memory and never written to storage; it is null until setCurrentUser is called
     * and after every restart.
     */
    private UserData mCurrentUser;
    private Context mContext;
    /**
     * Keyed by uid. Insertion order counts: the last entry is what getLastUserData returns.
     */
    private LinkedHashMap<String, UserData> mMainUser;

    /**
     * Storage is read only here. Later changes must go through this instance, or memory and
     * storage drift apart.
     */
    private UserDataNewManager(Context context) {
        this.mContext = context;
        // 读取本地Map
        mMainUser = getUserMap(this.mainSavePath, this.mainFilePath);
        // getUserMap returns null when nothing is stored, so this swap leaves mMainUser non-null
        // for every other method.
        if (mMainUser == null) {
            mMainUser = new LinkedHashMap<String, UserData>();
        }
    }

    /**
     * Double-checked locking on the volatile field creates one instance; only the first caller's
     * context is kept and used for all later permission and preference calls.
     */
    public static UserDataNewManager instance(Context context) {
        if (udm == null) {
            synchronized (UserDataNewManager.class) {
                if (udm == null) {
                    udm = new UserDataNewManager(context);
                }
            }
        }
        return udm;
    }

    /**
     * 更新userinfo
     */
    public void updateUserData(UserData userData) {
            // Removing before put moves an existing uid to the end, because LinkedHashMap.put on
            // an existing key keeps its old position. Example: order A,B; updating A gives B,A, so
            // getLastUserData now returns A.
            if (mMainUser.containsKey(userData.getUid())) {
                mMainUser.remove(userData.getUid());
            }
            mMainUser.put(userData.getUid(), userData);
            // 将最新状态保存到本地
            saveUserMap(mMainUser, this.mainSavePath, this.mainFilePath);
    }


    /**
     * 移除userinfo
     */
    public void removeUserData(String uid) {
        // Removing an unknown uid changes nothing but still rewrites storage.
        mMainUser.remove(uid);
        // 将最新状态保存到本地
        saveUserMap(mMainUser, this.mainSavePath, this.mainFilePath);
    }

    /**
     * Builds a new ordered map holding only entries of the stored map whose user name is
     * non-empty, keeping their order.
     */
    private LinkedHashMap<String, UserData> removeNoneUserName(LinkedHashMap linkedHashMap) {
        LinkedHashMap<String, UserData> userMap = new LinkedHashMap<>();
        for (Map.Entry<String, UserData> entry : mMainUser.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue().getUserName())){
                userMap.put(entry.getKey(), entry.getValue());
            }
        }
        return userMap;
    }


    /**
     * 根据uid获取userdata
     */
    public UserData getUserData(String uid) {
        // Returns null both when no accounts are stored and when the uid is absent.
        if (mMainUser == null || mMainUser.size() == 0){
            return null;
        }
        return mMainUser.get(uid);
    }

    /**
     * Returns whatever setCurrentUser last stored, which may be null.
     */
    public UserData getCurrentUser(){
        return this.mCurrentUser;
    }

    public void setCurrentUser(UserData currentUser) {
        this.mCurrentUser = currentUser;
    }

    /**
     * Returns a new list in map order, so callers can change it freely; it is empty, never null,
     * when no accounts exist.
     */
    public List<UserData> getUserList() {
        List<UserData> userDataList = new ArrayList<>();
        if (mMainUser != null && mMainUser.size() != 0){
            for (Map.Entry<String, UserData> entry : this.mMainUser.entrySet()) {
                userDataList.add(entry.getValue());
            }
        }
        return userDataList;
    }

    /**
     * Takes the last element of map order, which is the most recently added or updated account, or
     * null when the list is empty.
     */
    public UserData getLastUserData(){
        List<UserData> userDataList = getUserList();
        if (userDataList != null && userDataList.size() > 0){
            return userDataList.get(userDataList.size() - 1);
        }
        return null;
    }

    /**
     * 保存userinfo本地Map
     */
    private void saveUserMap(LinkedHashMap<String, UserData> userMap,
                             String savePath,
                             String filePath) {

        // The JSON is built once before choosing where to store it, so both branches save the same
        // text.
        String userJson = JSON.toJSONString(userMap);
        // Without the storage permission the map goes to shared preferences, which need no runtime
        // permission.
        if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            HTLog.i("save user Map");
            SharedPreferenceUtil.savePreference(this.mContext, "QL_user", userJson);
        } else {
            // Above API level Q the preference is used even when the permission is granted, so the
            // file branch only runs on Q and below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                HTLog.i("save user Map");
                SharedPreferenceUtil.savePreference(this.mContext, "QL_user", userJson);
            } else {
                HTLog.e("保存 userData ==》》");
                File saveDir = new File(savePath);
                File saveFile = new File(filePath);
                try {
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    // A failure to create the directory or file is only logged; the write below is
                    // still attempted.
                    if (!saveFile.exists()) {
                        saveFile.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    HTLog.e("保存 userData == erro == " + e.getMessage());
                }
                FileUtil.writeString(filePath, userJson, "utf-8");
            }
        }
    }


    /**
     * 获取userinfo本地Map
     */
    private LinkedHashMap<String, UserData> getUserMap(String savePath,
                                                              String filePath) {

        // Result map keeps the stored key order; it is returned only when stored text exists.
        LinkedHashMap<String, UserData> userMap = new LinkedHashMap<>();
        if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Empty or missing preference text yields null, which the constructor turns into an
            // empty map.
            String userJson = (String) SharedPreferenceUtil.getPreference(this.mContext, "QL_user", "");
            if (TextUtils.isEmpty(userJson)) {
                return null;
            } else {
                // Feature.OrderedField keeps the JSON key order, so account order and the "last"
                // account survive a restart. Each value is printed back to a string and parsed
                // again into UserData.
                Map map = JSON.toJavaObject(JSON.parseObject(userJson, Feature.OrderedField), Map.class);
                for (Object key : map.keySet()){
                    UserData value = JSON.toJavaObject(JSON.parseObject(map.get(key).toString()), UserData.class);
                    userMap.put((String)key,value);
                }
                return userMap;
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // Same preference read as the no-permission branch, because saves above API level
                // Q go only to the preference.
                String userJson = (String) SharedPreferenceUtil.getPreference(this.mContext, "QL_user", "");
                if (TextUtils.isEmpty(userJson)) {
                    return null;
                } else {
                    Map map = JSON.toJavaObject(JSON.parseObject(userJson, Feature.OrderedField), Map.class);
                    for (Object key : map.keySet()){
                        UserData value = JSON.toJavaObject(JSON.parseObject(map.get(key).toString()), UserData.class);
                        userMap.put((String)key,value);
                    }
                    return userMap;
                }
            } else {
                HTLog.e("查询记录");
                // Creating the directory and file first means a first run reads an empty file
                // instead of failing.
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
                // A freshly created file reads as empty, which triggers the preference fallback
                // below.
                String userJson = FileUtil.readString(filePath, "utf-8");
                if (TextUtils.isEmpty(userJson)) {
                    // 无存储权限时保存的账号在偏好里
                    userJson = (String) SharedPreferenceUtil.getPreference(this.mContext, "QL_user", "");
                }
                if (TextUtils.isEmpty(userJson)) {
                    return null;
                } else {
                    // Parsing matches the preference branches: ordered keys, each value rebuilt as
                    // UserData.
                    Map map = JSON.toJavaObject(JSON.parseObject(userJson, Feature.OrderedField), Map.class);
                    for (Object key : map.keySet()){
                        UserData value = JSON.toJavaObject(JSON.parseObject(map.get(key).toString()), UserData.class);
                        userMap.put((String)key,value);
                    }
                    return userMap;
                }
            }
        }

    }

}

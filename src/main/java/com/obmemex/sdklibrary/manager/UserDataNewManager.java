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
import java.util.Set;

public class UserDataNewManager {

    private String mainSavePath = SDKParams.SDK_SAVE_PATH + "/userInfo/";
    private String mainFilePath = mainSavePath + "user";

    private static volatile UserDataNewManager udm;
    private UserData mCurrentUser;
    private Context mContext;
    private LinkedHashMap<String, UserData> mMainUser;

    private UserDataNewManager(Context context) {
        this.mContext = context;
        // 读取本地Map
        mMainUser = getUserMap(this.mainSavePath, this.mainFilePath);
        if (mMainUser == null) {
            mMainUser = new LinkedHashMap<String, UserData>();
        }
    }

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
        mMainUser.remove(uid);
        // 将最新状态保存到本地
        saveUserMap(mMainUser, this.mainSavePath, this.mainFilePath);
    }

    private LinkedHashMap<String, UserData> removeNoneUserName(LinkedHashMap linkedHashMap) {
        LinkedHashMap<String, UserData> mMap = new LinkedHashMap<>();
        for (Map.Entry<String, UserData> entry : mMainUser.entrySet()) {
            String keys = entry.getKey();
            if (!TextUtils.isEmpty(entry.getValue().getUserName())){
                mMap.put(entry.getKey(), entry.getValue());
            }
        }
        return mMap;
    }


    /**
     * 根据uid获取userdata
     */
    public UserData getUserData(String uid) {
        if (mMainUser == null || mMainUser.size() == 0){
            return null;
        }
        return mMainUser.get(uid);
    }

    public UserData getCurrentUser(){
        return this.mCurrentUser;
    }

    public void setCurrentUser(UserData currentUser) {
        this.mCurrentUser = currentUser;
    }

    public List<UserData> getUserList() {
        List<UserData> userDataList = new ArrayList<>();
        if (mMainUser != null && mMainUser.size() != 0){
            for (Map.Entry<String, UserData> entry : this.mMainUser.entrySet()) {
                userDataList.add(entry.getValue());
            }
        }
        return userDataList;
    }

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
    private void saveUserMap(LinkedHashMap<String, UserData> user,
                             String filePath,
                             String fileName) {

        String sub = JSON.toJSONString(user);
        if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            HTLog.i("save user Map");
            SharedPreferenceUtil.savePreference(this.mContext, "QL_user", sub);
        } else {
            if (Build.VERSION.SDK_INT > 29) {
                HTLog.i("save user Map");
                SharedPreferenceUtil.savePreference(this.mContext, "QL_user", sub);
            } else {
                HTLog.e("保存 userData ==》》");
                File saveDir = new File(filePath);
                File saveFile = new File(fileName);
                try {
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    if (!saveFile.exists()) {
                        saveFile.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    HTLog.e("保存 userData == erro == " + e.getMessage());
                }
                FileUtil.writeString(fileName, sub, "utf-8");
            }
        }
    }


    /**
     * 获取userinfo本地Map
     */
    private LinkedHashMap<String, UserData> getUserMap(String filePath,
                                                              String fileName) {

        LinkedHashMap<String, UserData> user = new LinkedHashMap<>();
        if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            String string = (String) SharedPreferenceUtil.getPreference(this.mContext, "QL_user", "");
            if (TextUtils.isEmpty(string)) {
                return null;
            } else {
                Map map = JSON.toJavaObject(JSON.parseObject(string, Feature.OrderedField), Map.class);
                Set<Map.Entry<String,Object>> entrys = map.entrySet();
                Set<String> keys = map.keySet();
                for (Object key : map.keySet()){
                    UserData value = JSON.toJavaObject(JSON.parseObject(map.get(key).toString()), UserData.class);
                    user.put((String)key,value);
                }
                return user;
            }
        } else {
            if (Build.VERSION.SDK_INT > 29) {
                String string = (String) SharedPreferenceUtil.getPreference(this.mContext, "QL_user", "");
                if (TextUtils.isEmpty(string)) {
                    return null;
                } else {
                    Map map = JSON.toJavaObject(JSON.parseObject(string, Feature.OrderedField), Map.class);
                    Set<Map.Entry<String,Object>> entrys = map.entrySet();
                    Set<String> keys = map.keySet();
                    for (Object key : map.keySet()){
                        UserData value = JSON.toJavaObject(JSON.parseObject(map.get(key).toString()), UserData.class);
                        user.put((String)key,value);
                    }
                    return user;
                }
            } else {
                HTLog.e("查询记录");
                File saveDir = new File(filePath);
                File saveFile = new File(fileName);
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
                String string = FileUtil.readString(fileName, "utf-8");
                if (TextUtils.isEmpty(string)) {
                    // 无存储权限时保存的账号在偏好里
                    string = (String) SharedPreferenceUtil.getPreference(this.mContext, "QL_user", "");
                }
                if (TextUtils.isEmpty(string)) {
                    return null;
                } else {
                    Map map = JSON.toJavaObject(JSON.parseObject(string, Feature.OrderedField), Map.class);
                    Set<Map.Entry<String,Object>> entrys = map.entrySet();
                    Set<String> keys = map.keySet();
                    for (Object key : map.keySet()){
                        UserData value = JSON.toJavaObject(JSON.parseObject(map.get(key).toString()), UserData.class);
                        user.put((String)key,value);
                    }
                    return user;
                }
            }
        }

    }

}

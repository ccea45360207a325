/*
 * Stores login users in two JSON files, each loaded into an insertion-ordered map keyed by uid.
 * The main file sits under a shared userInfo directory; the platform file sits under a per-game,
 * per-platform directory. Updates and removals write to both maps and both files, but every lookup
 * reads only the platform map. On construction both files are loaded, and compareAndUpdatePlatform
 * then fills gaps in the platform map from the main one. The current user is kept in memory only.
 */
package com.obmemex.sdklibrary.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.FileUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SelfLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserDataManager {
    /**
     * volatile makes the double-checked locking in instance() publish a fully built object. The
     * first Context passed in is the one kept.
     */
    private static volatile UserDataManager udm;
    private Context mContext;
    private LinkedHashMap<String, UserData> mMainUser;
    private LinkedHashMap<String, UserData> mPlatformUser;
    private UserData mCurrentUser;

    /**
     * The same path for every game and platform, so this file is shared between them. The platform
     * path below differs per game id and platform.
     */
    private String mainSavePath = SDKParams.SDK_SAVE_PATH + "/userInfo/";
    private String mainFilePath = mainSavePath + "user";

    private String platformSavePath = SDKParams.SDK_SAVE_PATH + "/" + GameParams.GAME_ID + "/" + SDKParams.GAME_PLATFORM + "/";
    private String platformFilePath = platformSavePath + "user";

    private UserDataManager(Context context) {
        mContext = context;
        SelfLog.e("platformFilePath == "+platformFilePath);
        mMainUser = getUserMap(mainSavePath,mainFilePath);
        mPlatformUser = getUserMap(platformSavePath,platformFilePath);
        if (mMainUser == null) {
            mMainUser = new LinkedHashMap<>();
        }

        if (mPlatformUser == null) {
            mPlatformUser = new LinkedHashMap<>();
        }

        compareAndUpdatePlatform();
    }

    public static UserDataManager instance(Context context) {
        if (udm == null) {
            synchronized (UserDataManager.class) {
                if (udm == null) {
                    udm = new UserDataManager(context);
                }
            }
        }
        return udm;
    }

    /**
     * Remove-then-put moves an existing uid to the end of both maps, so getLastUserData returns
     * the most recently updated user. The same object is stored in both maps.
     */
    public void updateUserData(UserData data) {
        //底部主帐号保存
        if (mMainUser.containsKey(data.getUid())) {
            mMainUser.remove(data.getUid());
        }
        mMainUser.put(data.getUid(), data);

        //中间分支保存
        if (mPlatformUser.containsKey(data.getUid())) {
            mPlatformUser.remove(data.getUid());
        }
        mPlatformUser.put(data.getUid(),data);

        saveUserMap(mMainUser,mainSavePath,mainFilePath);
        saveUserMap(mPlatformUser,platformSavePath,platformFilePath);
    }

    public void removeUserData(String uid) {
        mMainUser.remove(uid);
        mPlatformUser.remove(uid);

        saveUserMap(mMainUser,mainSavePath,mainFilePath);
        saveUserMap(mPlatformUser,platformSavePath,platformFilePath);
    }

    /**
     * Builds a new ordered map of the mMainUser entries whose user name is not empty. It is used
     * to seed an empty platform map.
     */
    private LinkedHashMap<String, UserData> removeNoneUserName(LinkedHashMap map){
        LinkedHashMap<String, UserData> userMap = new LinkedHashMap<>();
        for (Map.Entry<String, UserData> entry:mMainUser.entrySet()) {
            UserData loginCache = entry.getValue();
            if(!TextUtils.isEmpty(loginCache.getUserName())){
                userMap.put(entry.getKey(),entry.getValue());
            }
        }
        return userMap;
    }

    /**
     * 对于分支数据缓存 处理账号信息遗漏情况
     */
    public void compareAndUpdatePlatform(){
        if(mPlatformUser.size()==0){//未缓存过信息
            if(SDKParams.GAME_PLATFORM.equals("default")||SDKParams.GAME_PLATFORM.equals("jrtt")){//可以获取主账号数据
                mPlatformUser = removeNoneUserName(mMainUser);
                if(mPlatformUser.size()>0){
                    saveUserMap(mPlatformUser,platformSavePath,platformFilePath);
                }

            }
        }else {// 记录过数据，并不完全

            boolean isNeedSave = false;
            for (Map.Entry<String, UserData> entry:mPlatformUser.entrySet() ) {
                String key = entry.getKey();
                UserData loginCache = entry.getValue();
                if(TextUtils.isEmpty(loginCache.getUserName())){
                    //使用主账号补充
                    UserData mainCache = mMainUser.get(key);
                    if(mainCache != null && !TextUtils.isEmpty(mainCache.getUserName())){
                        isNeedSave = true;
                        SelfLog.e("存在分支帐号信息更新>> "+key);
                        loginCache.setUserName(mainCache.getUserName());
                        loginCache.setPwd(mainCache.getPwd());
                        // The key already exists, so this put is not a structural change and does
                        // not break the ongoing entrySet iteration. The file is written once after
                        // the loop, and only if an entry changed.
                        mPlatformUser.put(key,loginCache);

                    }
                }
            }
            if(isNeedSave){
                SelfLog.e("更新分支帐号信息>> ");
                saveUserMap(mPlatformUser,platformSavePath,platformFilePath);
            }
        }
    }

    /**
     * Reads the platform map only; returns null when it is empty or the uid is unknown.
     */
    public UserData getUserData(String uid) {
        if (mPlatformUser == null || mPlatformUser.size() == 0) {
            return null;
        }
        return mPlatformUser.get(uid);
    }

    /**
     * Not persisted: it is null after each process start until setCurrentUser is called.
     */
    public UserData getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(UserData currentUser) {
        this.mCurrentUser = currentUser;
    }

    public List<UserData> getUserList() {
        List<UserData> userList = new ArrayList<>();
        if (mPlatformUser == null || mPlatformUser.size() == 0) {
            return userList;
        }
        Iterator iterator = mPlatformUser.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            userList.add((UserData) entry.getValue());
        }
        return userList;
    }

    /**
     * Returns the entry last put into the platform map, or null when there is none.
     */
    public UserData getLastUserData() {
        List<UserData> userList = getUserList();
        if (userList != null && userList.size() > 0) {
            return userList.get(userList.size() - 1);
        } else {
            return null;
        }
    }

    // 保存用户集合
    private void saveUserMap(LinkedHashMap<String, UserData> userMap,String userSavePath,String userFilePath) {
        String userData = JSON.toJSONString(userMap);
        HTLog.e("保存 userData ==》》 "+userMap.size());
        HTLog.e("保存 userSavePath ==》》 "+userSavePath);
        HTLog.e("保存 userFilePath ==》》 "+userFilePath);

        File saveDir = new File(userSavePath);
        File saveFile = new File(userFilePath);
        try {
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            HTLog.e("保存 userData == erro == "+e.getMessage());
        }
        FileUtil.writeString(userFilePath, userData, "utf-8");
    }

    // 读取用户集合
    private LinkedHashMap<String, UserData> getUserMap(String userSavePath,String userFilePath) {

        LinkedHashMap<String, UserData> userMap = new LinkedHashMap<>();

        File saveDir = new File(userSavePath);
        File saveFile = new File(userFilePath);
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
        String jsonStr = FileUtil.readString(userFilePath, "utf-8");
        if (TextUtils.isEmpty(jsonStr)) {
            userMap = null;
        } else {
            JSONObject jsonObject = JSON.parseObject(jsonStr, Feature.OrderedField);
            Map map = JSON.toJavaObject(jsonObject, Map.class);
            for (Object key:map.keySet()) {
                UserData loginCache = JSON.toJavaObject(JSON.parseObject(map.get(key).toString()),UserData.class);
                userMap.put((String) key,loginCache);
            }
        }
        return userMap;
    }


}

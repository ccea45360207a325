/*
 * Binds one gift row of a list: the name, the description and a claim button whose label and
 * enabled state follow the gift's received code. Clicking the button either opens the bind-id
 * content (for one gated gift) or asks the platform to claim the gift. A successful claim marks
 * the gift as received, stores it in the cache at its row position, and shows a result label for
 * three seconds.
 */
package com.obmemex.sdklibrary.holder.gift;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.manager.UserDataNewManager;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.contentView.AccountBindIdContent;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;

public class AccountGiftHolder extends BaseHolder<AccountGiftListResponse.GiftData> {
    private TextView mTvwGiftName;
    private TextView mTvwGiftDescription;
    private TextView mTvwIsReceived;
    private TextView mReceiveResult;

    private QLGamePlatform mPlatform;
    private Context mContext;
    private CacheManager mCacheManager;
    private Handler mTimeHandler;

    /**
     * View ids are looked up by resource name through GetResIdUtil rather than by generated R
     * constants. The layout must therefore contain views with exactly these id names.
     */
    public AccountGiftHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mCacheManager = CacheManager.instance(mContext);
        mTvwGiftName = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_gift_name"));
        mTvwGiftDescription = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_gift_description"));
        mTvwIsReceived = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_is_received"));
        mReceiveResult = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_receive_result"));

        mPlatform = QLGamePlatform.instance(mContext);
    }

    @Override
    public void setData(final AccountGiftListResponse.GiftData data, final int position) {
        mTvwGiftName.setText(data.getGiftName());
        mTvwGiftDescription.setText(data.getDescription());
        setButtonEnable(data);

        mTvwIsReceived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HTLog.e("gift 礼包id type_id == "+data.getGiftId());
                HTLog.e("gift 礼包名 type_name == "+data.getGiftName());
                HTLog.e("gift 礼包描述 explain == "+data.getDescription());
                HTLog.e("gift 是否已经领取 received == "+data.isReceived());
                UserData userData = UserDataNewManager.instance(mContext).getCurrentUser();
                // Gift id 12 can only be claimed by an authenticated user. An unclaimed gift 12
                // for a user who is not authenticated opens the bind-id dialog and sends no claim
                // request. getCurrentUser must not return null here, or the isAuth call throws.
                if(data.getGiftId()==12&&data.isReceived()==0&&!userData.isAuth()){
                    HTLog.e("返回！！！");

                    ContentViewManager.instance().showContentIntoView("AccountDialog", new AccountBindIdContent(mContext));

                    return;
                }else {
                    mPlatform.receiveGift(mContext, data.getGiftId(), new SDKSimpleCallBack<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            // Code 2 is the "already claimed" state, so setButtonEnable relabels
                            // and disables the button. The cache write keeps the claimed state for
                            // this position.
                            data.setIsReceived(2);
                            setButtonEnable(data);
                            mCacheManager.setItemGiftCache(data, position);
                            mReceiveResult.setVisibility(View.VISIBLE);
                            // The label is hidden again after 3000 ms. The runnable checks the
                            // field for null before using it.
                            mTimeHandler = new Handler();
                            mTimeHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mReceiveResult != null) {
                                        mReceiveResult.setVisibility(View.GONE);
                                    }

                                }
                            }, 3000L);
                        }

                        @Override
                        public void onFailed(String message) {
                            // The platform's failure message is shown as is; the button state is
                            // not changed, so the user can try again.
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    /**
     * Code 0 enables the button and labels it as claimable. Code 1 (all given out) and code 2
     * (claimed) both disable it. Any other code disables it and leaves the previous label text in
     * place, which may still belong to a recycled row.
     */
    private void setButtonEnable(AccountGiftListResponse.GiftData data) {
        boolean enable;

        if(data.isReceived()==0){// 未领取
            enable = true;
        }else {
            enable = false;
        }
        switch (data.isReceived()){
            case 0:
                mTvwIsReceived.setText("马上领取");
                break;
            case 1:
                mTvwIsReceived.setText("已经领完了");
                break;
            case 2:
                mTvwIsReceived.setText("已领取");
                break;
        }
        mTvwIsReceived.setClickable(enable);
        mTvwIsReceived.setEnabled(enable);
    }
}

/*
 * Shows the personal-centre menu. The current user's name is shown as text, and every other item
 * opens a sub page in the "AccountDialog" container through ContentViewManager. The binding,
 * password and real-name pages are rebuilt on each click. The recharge list made in initData is
 * reused. The gift and service pages are shared singletons that are refreshed before they are
 * shown. Logout is passed to the platform as the "operate_logout" action.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataNewManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;

public class AccountUserContent extends BaseContentView implements View.OnClickListener {

    private TextView mTvwAccountName;
    private TextView mTvwBindPhone;
    private TextView mTvwChangePwd;
    private TextView mTvwIdVerify;
    private TextView mTvwRechargeList;
    private TextView mTvwLogout;
    private TextView mTvwGift;
    private TextView mTvwService;
    private ContentViewManager mManager;
    private UserData mLoginAccount;
    private AccountBindIdContent mBindIdContent;
    private AccountBindPhoneContent mBindPhoneContent;
    private AccountChangePwdContent mChangePwdContent;
    private AccountRechargeListContent mRechargeListContent;

    public AccountUserContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_user"), null, false));

    }

    @Override
    protected void initData() {
        mBindIdContent = new AccountBindIdContent(mContext);
        mBindPhoneContent = new AccountBindPhoneContent(mContext);
        mChangePwdContent = new AccountChangePwdContent(mContext);
        mRechargeListContent = new AccountRechargeListContent(mContext);
        mManager = ContentViewManager.instance();
        mLoginAccount = UserDataNewManager.instance(mContext).getCurrentUser();
    }

    @Override
    protected void initView(View view) {
        mTvwAccountName = (TextView) findView("tvw_account_name");
        mTvwBindPhone = (TextView) findView("tvw_bind_phone");
        mTvwChangePwd = (TextView) findView("tvw_change_pwd");
        mTvwIdVerify = (TextView) findView("tvw_id_verify");
        mTvwRechargeList = (TextView) findView("tvw_recharge_list");
        mTvwLogout = (TextView) findView("tvw_logout");
        mTvwGift = (TextView) findView("tvw_my_gift");
        mTvwService = (TextView) findView("tvw_service_center");
        // Needs mLoginAccount to have been set by initData. If there is no current user, this line
        // throws.
        mTvwAccountName.setText("用户名：" + mLoginAccount.getUserName());
    }

    @Override
    protected void initListener() {
        mTvwAccountName.setOnClickListener(this);
        mTvwBindPhone.setOnClickListener(this);
        mTvwChangePwd.setOnClickListener(this);
        mTvwIdVerify.setOnClickListener(this);
        mTvwRechargeList.setOnClickListener(this);
        mTvwLogout.setOnClickListener(this);
        mTvwGift.setOnClickListener(this);
        mTvwService.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View view) {
        // The manager and current user are read again on every click. The account-name row has a
        // listener, but no branch below matches it, so clicking it does nothing. The recharge
        // branch shows the instance built in initData instead of a new one.
        mManager = ContentViewManager.instance();
        mLoginAccount = UserDataNewManager.instance(mContext).getCurrentUser();
        // A new phone-binding page replaces the field on each click. The field therefore holds
        // only the latest one, which is the one onDestroy later destroys. The next two branches
        // work the same way.
        if (view.getId() == GetResIdUtil.getId(mContext, "id", "tvw_bind_phone")) {//手机号绑定
            mBindPhoneContent = new AccountBindPhoneContent(mContext);
            mManager.showContentIntoView("AccountDialog", mBindPhoneContent);
        } else if (view.getId() == GetResIdUtil.getId(mContext, "id", "tvw_change_pwd")) {//修改密码
            mChangePwdContent = new AccountChangePwdContent(mContext);
            mManager.showContentIntoView("AccountDialog", mChangePwdContent);
        } else if (view.getId() == GetResIdUtil.getId(mContext, "id", "tvw_id_verify")) {//实名认证
            mBindIdContent = new AccountBindIdContent(mContext);
            mManager.showContentIntoView("AccountDialog", mBindIdContent);
        } else if (view.getId() == GetResIdUtil.getId(mContext, "id", "tvw_recharge_list"))
            mManager.showContentIntoView("AccountDialog", mRechargeListContent);
        else if (view.getId() == GetResIdUtil.getId(mContext, "id", "tvw_logout"))
            logout();
        else if (view.getId() == GetResIdUtil.getId(mContext, "id", "tvw_my_gift")) {
            // The gift page is a singleton, so onRefresh runs before showing to reload its state
            // for this visit.
            AccountGiftContentView mGiftContentView = AccountGiftContentView.getInstance(mContext);
            mGiftContentView.onRefresh();
            mManager.showContentIntoView("AccountDialog", mGiftContentView);
        } else if (view.getId() == GetResIdUtil.getId(mContext, "id", "tvw_service_center")) {
            // onRefresh returns the service page to its contact tab. That tab reloads only if the
            // question tab was left selected.
            AccountServiceContentView mServiceContentView = AccountServiceContentView.getInstance(mContext);
            mServiceContentView.onRefresh();
            mManager.showContentIntoView("AccountDialog", mServiceContentView);
        }
    }

    /**
     * 账号退出
     */
    private void logout() {
        // Logout is not handled in this view. The platform runs the "operate_logout" action with
        // no extra arguments.
        mPlatform.execute(mContext, "operate_logout", null);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each sub page held in a field is destroyed if it exists. The shared gift and service
        // singletons are left alone, because they clear themselves in their own onDestroy.
        if (mBindIdContent != null)
            mBindIdContent.onDestroy();
        if (mBindPhoneContent != null)
            mBindPhoneContent.onDestroy();
        if (mChangePwdContent != null)
            mChangePwdContent.onDestroy();
        if (mRechargeListContent != null)
            mRechargeListContent.onDestroy();
    }

    @Override
    public String getName() {
        return "个人中心";
    }

}

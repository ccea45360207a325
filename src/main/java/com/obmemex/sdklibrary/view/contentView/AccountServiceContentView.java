/*
 * Shows the customer-service page with two tabs: one lists contact channels (QQ, WeChat, mail,
 * phone), the other is a paged list of question articles. Each tab is handled by an inner helper.
 * ServiceContact first fills its rows from the cached contact data, then replaces them with a
 * fresh server response. ServiceQuestion loads article pages on demand as the list scrolls. A
 * RadioGroup listener shows one helper and hides the other. The view is shared through
 * getInstance, and onRefresh puts it back on the contact tab each time it is opened from the user
 * page.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.adapter.base.HeaderAndFooterWrapper;
import com.obmemex.sdklibrary.adapter.listener.EndlessRecyclerOnScrollListener;
import com.obmemex.sdklibrary.adapter.service.ServiceQuestionListAdapter;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.http.response.AccountServiceDataResponse;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.manager.UserDataNewManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;

import java.util.ArrayList;
import java.util.List;

public class AccountServiceContentView extends BaseContentView {

    /**
     * The one shared instance, created lazily by getInstance and set back to null in onDestroy, so
     * the next getInstance call inflates a new layout.
     */
    private static AccountServiceContentView mServiceView;

    private AccountServiceContentView(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_service"), null, false));
    }

    private RadioGroup mTipGroup;
    private RadioButton mRbtContactService;
    private RadioButton mRbtQuestionList;
    private RelativeLayout mRltQQContent;
    private RelativeLayout mRltWXContent;
    private RelativeLayout mRltMailContent;
    private RelativeLayout mRltTelContent;
    private CacheManager mCacheManager;
    private UserData mUser;
    private ServiceContact mServiceContactView;
    private ServiceQuestion mServiceQuestionView;

    /**
     * Double-checked creation: the lock is taken only while the instance is null, and the second
     * null test stops two threads from both building a view. The lock object is
     * UserDataNewManager.class, as written.
     */
    public static AccountServiceContentView getInstance(Context context) {
        if (mServiceView == null) {
            synchronized (UserDataNewManager.class) {
                if (mServiceView == null)
                    mServiceView = new AccountServiceContentView(context);
            }
        }
        return mServiceView;
    }


    @Override
    protected void initData() {
        // The cache manager is read by ServiceContact.setView, which shows the stored contact data
        // before any network reply arrives.
        mCacheManager = CacheManager.instance(mContext);
        mUser = UserDataNewManager.instance(mContext).getCurrentUser();

    }

    @Override
    protected void initView(View view) {
        // Both helpers are constructed first. Their init calls are made only after the four row
        // layouts below are found, because setView and the response handler change the visibility
        // of those rows.
        mServiceContactView = new ServiceContact();
        mServiceQuestionView = new ServiceQuestion();
        mTipGroup = (RadioGroup) findView("rg_tip_group");
        mRbtContactService = (RadioButton) findView("rbt_contact_service");
        mRbtQuestionList = (RadioButton) findView("rbt_service_question");
        mRltQQContent = (RelativeLayout) findView("rlt_qq_content");
        mRltWXContent = (RelativeLayout) findView("rlt_wx_content");
        mRltMailContent = (RelativeLayout) findView("rlt_mail_content");
        mRltTelContent = (RelativeLayout) findView("rlt_tel_content");
        mServiceContactView.init();
        mServiceQuestionView.init();
    }

    @Override
    protected void initListener() {
        // Switches tabs. The checked id is compared with ids looked up by name through
        // GetResIdUtil. An id that matches neither button changes nothing.
        mTipGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == GetResIdUtil.getId(mContext, "id", "rbt_contact_service")) {
                    mServiceContactView.enable(true);
                    mServiceQuestionView.enable(false);
                    // The contact tab first shows the cached values again, then asks the server
                    // for fresh ones. Every switch to this tab therefore sends a new request.
                    mServiceContactView.setView();
                    mServiceContactView.getServiceData();
                } else if (checkedId == GetResIdUtil.getId(mContext, "id", "rbt_service_question")) {
                    mServiceContactView.enable(false);
                    mServiceQuestionView.enable(true);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Checking a RadioButton that is already checked causes no change event. The listener, and
        // with it the contact reload, runs only if the question tab was selected before.
        mRbtContactService.setChecked(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static instance lets the next getInstance build a new view instead of
        // returning this destroyed one.
        mServiceView = null;
    }

    @Override
    public String getName() {
        return "客服中心";
    }

    /**
     * Controls the contact tab. Rows whose value is empty are hidden. The QQ icon starts a QQ chat
     * with the number currently shown.
     */
    private class ServiceContact {

        private ImageView mIvwServiceQQ;
        private ImageView mIvwWeixinIcon;
        private FrameLayout mFrameLayout;
        private TextView mTvwQQ;
        private TextView mTvwWX;
        private TextView mTvwMail;
        private TextView mTvwPhone;

        public void init() {
            mIvwServiceQQ = (ImageView) findView("ivw_contact_qq");
            mFrameLayout = (FrameLayout) findView("flt_service_contact");
            mIvwWeixinIcon = (ImageView) findView("ivw_wexin_icon");
            mTvwQQ = (TextView) findView("tvw_service_qq");
            mTvwWX = (TextView) findView("tvw_service_wx");
            mTvwMail = (TextView) findView("tvw_service_mail");
            mTvwPhone = (TextView) findView("tvw_service_phone");
            setView();
            mIvwServiceQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startQQ(mTvwQQ.getText().toString());
                }
            });
            // The QQ icon stays disabled until a server reply with a non-empty QQ value enables
            // it. A cached QQ number is shown on screen but cannot be clicked.
            mIvwServiceQQ.setEnabled(false);
            getServiceData();
        }

        /**
         * If nothing is cached, returns and leaves the rows as they are. Otherwise each field is
         * handled on its own: a non-empty value shows its row with the text, and an empty one
         * hides it. With cached QQ "123" and an empty mail, the QQ row shows "123" and the mail
         * row is hidden.
         */
        void setView() {
            AccountServiceDataResponse.DataBean serviceCache = mCacheManager.getServiceCache();
            if (serviceCache == null) {
                return;
            }
            if (!TextUtils.isEmpty(serviceCache.getQq())) {
                mRltQQContent.setVisibility(View.VISIBLE);
                mTvwQQ.setText(serviceCache.getQq());
            } else {
                mRltQQContent.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(serviceCache.getWeixin())) {
                mRltWXContent.setVisibility(View.VISIBLE);
                mTvwWX.setText(serviceCache.getWeixin());
            } else {
                mRltWXContent.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(serviceCache.getMail())) {
                mRltMailContent.setVisibility(View.VISIBLE);
                mTvwMail.setText(serviceCache.getMail());
            } else {
                mRltMailContent.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(serviceCache.getPhone())) {
                mRltTelContent.setVisibility(View.VISIBLE);
                mTvwPhone.setText(serviceCache.getPhone());
            } else {
                mRltTelContent.setVisibility(View.GONE);
            }
        }

        void enable(boolean isShow) {
            mFrameLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        /**
         * An empty number does nothing. Otherwise SDKParams.KEFU_URL followed by the number is
         * opened with an ACTION_VIEW intent. Any exception while starting it, such as no app
         * handling the URI, shows a toast asking the user to check QQ and its permission.
         */
        private void startQQ(String qq) {
            if (TextUtils.isEmpty(qq)) {
                return;
            }
            try {
                String url = SDKParams.KEFU_URL + qq;
                mContext.startActivity(new Intent(
                        "android.intent.action.VIEW", Uri.parse(url)));
            } catch (Exception e) {
                Toast.makeText(mContext, "请检查QQ是否安装，或是否开启“读取已安装应用列表”权限", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The success handler uses the same show-or-hide rule as setView, applied to the fresh
         * response. It also enables the QQ icon, which happens only on this path.
         */
        void getServiceData() {
            mPlatform.getServiceData(mContext, new SDKSimpleCallBack<AccountServiceDataResponse.DataBean>() {
                @Override
                public void onSuccess(AccountServiceDataResponse.DataBean response) {
                    if (!TextUtils.isEmpty(response.getQq())) {
                        mRltQQContent.setVisibility(View.VISIBLE);
                        mTvwQQ.setText(response.getQq());
                        mIvwServiceQQ.setEnabled(true);
                    } else {
                        mRltQQContent.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(response.getWeixin())) {
                        mRltWXContent.setVisibility(View.VISIBLE);
                        mTvwWX.setText(response.getWeixin());
                    } else {
                        mRltWXContent.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(response.getMail())) {
                        mRltMailContent.setVisibility(View.VISIBLE);
                        mTvwMail.setText(response.getMail());
                    } else {
                        mRltMailContent.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(response.getPhone())) {
                        mRltTelContent.setVisibility(View.VISIBLE);
                        mTvwPhone.setText(response.getPhone());
                    } else {
                        mRltTelContent.setVisibility(View.GONE);
                    }
                }

                // On failure nothing changes, so any cached values already shown stay on screen.
                @Override
                public void onFailed(String msg) {

                }
            });
        }
    }

    /**
     * Controls the question tab. It is a RecyclerView wrapped in a footer adapter. page holds the
     * next page to request, and totalPage is the page count taken from the latest refresh.
     */
    private class ServiceQuestion {
        private RecyclerView mRecyclerView;
        private LinearLayoutManager mLayoutManager;
        private ServiceQuestionListAdapter questionListAdapter;
        private List<AccountNotifyListResponse.DataBeanX.DataBean> mQuestionData;
        private AccountWebContent mWebContent;
        private ContentViewManager mManager;
        private HeaderAndFooterWrapper mFooterAdapter;

        /**
         * page starts at 1 and goes up by one after each non-empty reply. totalPage stays 1 until
         * a refresh reply sets it.
         */
        private int page = 1;
        private int totalPage = 1;

        public void init() {
            mQuestionData = new ArrayList<>();
            mRecyclerView = (RecyclerView) findView("rvw_question_list");
            mLayoutManager = new LinearLayoutManager(getContext());
            questionListAdapter = new ServiceQuestionListAdapter(mQuestionData);
            // The wrapper is the adapter set on the RecyclerView, so footer changes and data
            // changes are both notified through it.
            mFooterAdapter = new HeaderAndFooterWrapper<>(questionListAdapter);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mFooterAdapter);
            mManager = ContentViewManager.instance();

            mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int currentPage) {
                    // The test allows currentPage up to totalPage. With totalPage 3, page 3 still
                    // loads, and page 4 adds no footer and sends no request.
                    if (currentPage < totalPage + 1) {
                        // The footer is added before the request. The non-refresh load removes it
                        // when it answers.
                        mFooterAdapter.addFootView(LayoutInflater.from(mContext).inflate(GetResIdUtil.getId(mContext, "layout", "view_default_footer"), null));
                        getData(false);
                    }
                }
            });

            questionListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener<AccountNotifyListResponse.DataBeanX.DataBean>() {
                @Override
                public void onItemClick(View view, int position, AccountNotifyListResponse.DataBeanX.DataBean item, int tag) {
                    // Each click builds a new web content from the item's title and url and shows
                    // it in the "AccountDialog" container.
                    mWebContent = new AccountWebContent.Builder(mContext, item.getTitle(), item.getUrl()).build();
                    mManager.showContentIntoView("AccountDialog", mWebContent);
                }
            });
            // The first load is a refresh. It clears the list and reads the page count from the
            // reply.
            getData(true);
        }

        public void enable(boolean isShow) {
            mRecyclerView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        public void getData(final boolean isRefresh) {
            // The page is requested with the fixed argument 2 and the current page counter. The
            // reply may arrive after other loads, because nothing blocks overlapping requests.
            mPlatform.getArticleList(mContext, 2, page, new SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX>() {
                @Override
                public void onSuccess(AccountNotifyListResponse.DataBeanX response) {
                    // An empty or missing reply keeps the list and the page counter as they are.
                    // For a load-more call it still removes the footer that onLoadMore added.
                    if (response == null || response.getData() == null || response.getData().size() == 0) {
                        if (!isRefresh) mFooterAdapter.removeFootView();
                        return;
                    }
                    // Refresh resets page to 1 before the increment below. After a first load the
                    // counter is therefore 2, ready for the next scroll load.
                    if (isRefresh) {
                        mQuestionData.clear();
                        page = 1;
                        totalPage = response.getPagecount();
                    }

                    // Only load-more calls added a footer, so only they remove it. A refresh has
                    // no footer to remove.
                    if (!isRefresh) mFooterAdapter.removeFootView();
                    mQuestionData.addAll(response.getData());
                    questionListAdapter.notifyDataSetChanged();
                    mFooterAdapter.notifyDataSetChanged();
                    page++;
                }

                @Override
                public void onFailed(String msg) {
                    if (!isRefresh) mFooterAdapter.removeFootView();
                }
            });
        }
    }

}

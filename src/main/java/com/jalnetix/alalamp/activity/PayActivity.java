/*
 * Shows the paid video item passed in by the caller and runs a two-step checkout when the pay
 * button is tapped. initView reads the item from the intent, and initData fills in its price,
 * cover and title. A tap on tv_recharge opens a progress dialog and calls getCreateOrder. That
 * method asks the server for an order id and, unless the reply demands a login, hands the id to
 * sendService. sendService fetches the payment parameters and passes them to the WeChat SDK as a
 * PayReq. The progress dialog, keyed by TAG, stays open across both requests and is closed by
 * whichever callback ends the chain.
 */
package com.jalnetix.alalamp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.bean.PayBean;
import com.jalnetix.alalamp.bean.PublicBean;
import com.jalnetix.alalamp.bean.VideoListBean;
import com.jalnetix.alalamp.global.Api;
import com.jalnetix.alalamp.global.MyApplication;
import com.jalnetix.alalamp.utils.DialogUtil;
import com.jalnetix.alalamp.utils.GsonUtil;
import com.jalnetix.alalamp.utils.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PayActivity";
    private static final int WX = 1;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int EXPERTS_GROUP = 100;

    private TextView tv_money, tv_recharge, tv_goods_price, tv_goods_name;
    private ImageView image_goods_src;
    private HttpParams httpParams;
    private VideoListBean.ListBean video_bean;
    /**
     * Created once in initView and reused; its target class is set only when the order reply sends
     * the user to LoginActivity.
     */
    private Intent intent;
    private RelativeLayout cb_check;
    private String seller_name;
    private String text;
    private String item_id, item_type;

    @Override
    public void initView() {
        tv_money = findViewById(R.id.tv_money);
        tv_recharge = findViewById(R.id.tv_recharge);
        image_goods_src = findViewById(R.id.image_goods_src);
        tv_goods_name = findViewById(R.id.tv_goods_name);
        tv_goods_price = findViewById(R.id.tv_goods_price);
        cb_check = findViewById(R.id.cb_check);


        intent = new Intent();
        httpParams = new HttpParams();

        //接收数据
        video_bean = (VideoListBean.ListBean) getIntent().getSerializableExtra("video_bean");
    }

    @Override
    protected void setListener() {
        tv_recharge.setOnClickListener(this);
        cb_check.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        showTitle(true, "支付", "");
        // The same price appears as the item price and as the amount paid; no discount or quantity
        // is applied here.
        tv_goods_price.setText("¥" + video_bean.getPrice());
        tv_money.setText("实付: ¥" + video_bean.getPrice());
        Glide.with(mActivity).load("https://www.service-host.example/" + video_bean.getCover()).into(image_goods_src);
        tv_goods_name.setText(video_bean.getTitle());

    }

    /**
     * 创建订单
     */
    private void getCreateOrder() {
        // Creates the order. tag(this) groups the request under this activity. The token, article
        // id and amount sent here are sent again, together with the returned oid, in sendService.
        OkGo.<String>get(Api.CREATE_ORDER)
                .tag(this)
                .cacheKey("CREATE_ORDER")
                .params("user_token", getToken())
                .params("article_id", video_bean.getCid())
                .params("order_amount", video_bean.getPrice())
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        PublicBean publicBean = GsonUtil.parseJsonToBean(response.body(), PublicBean.class);
                        // Suc 101 means the server wants a login: the spinner is closed and
                        // LoginActivity opens. Every other suc value is taken as a created order
                        // and its oid is passed on.
                        if (publicBean.getSuc() == 101) {
                            DialogUtil.dismissDialog(TAG);
                            intent.setClass(mActivity, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // The progress dialog is deliberately left open here; sendService's
                            // callbacks close it once the payment parameters arrive or the request
                            // fails.
                            sendService("wxpay", publicBean.getOid());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        DialogUtil.dismissDialog(TAG);
                        ToastUtil.showToast("网络错误");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recharge:
                // The dialog is opened under TAG before the request chain starts, and every
                // callback that ends the chain dismisses it by the same key.
                DialogUtil.showVProgressDialog(mActivity, TAG, "请稍等...");
                //创建订单
                getCreateOrder();
                break;
            case R.id.cb_check:
                // This only ever sets the option to selected; tapping it again does not clear it.
                cb_check.setSelected(true);
                break;
        }
    }

    private void sendPay(String data) {
    }

    private void switchBack(int code) {

        Log.d(TAG, "switchBack: " + code);
        switch (code) {
            case 20002://"拼单失败";
                ToastUtil.showToast("拼单失败");
                break;
            case 20003://"当前商品只能参加一次";
                ToastUtil.showToast("当前商品只能参加一次");
                break;
            case 21000:
                ToastUtil.showToast("余额不足");
                break;
            case 21001://"商品不存在";
                ToastUtil.showToast("商品不存在");
                break;
            case 21002://"商品价格错误";
                ToastUtil.showToast("商品价格错误");
                break;
            case 22001://"不支持的支付类型";
                ToastUtil.showToast("不支持的支付类型");
                break;
        }
    }

    private void payLose() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }


    private void sendService(String pay_way, String order_id) {
        OkGo.<String>get(Api.PAY)
                .tag(this)
                .cacheKey("pay")
                .cacheMode(CacheMode.DEFAULT)
                .params("article_id", video_bean.getCid())
                .params("order_amount", video_bean.getPrice())
                .params("oid", order_id)
                .params("pay_way", pay_way)
                .params("user_token", getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Dismissing first closes the spinner whatever the body turns out to hold,
                        // including when no payment request is sent.
                        DialogUtil.dismissDialog(TAG);
                        PayBean bean = GsonUtil.parseJsonToBean(response.body(), PayBean.class);
                        if (!TextUtils.isEmpty(response.body())) {
                            PayBean.DataBean data = bean.getData();
                            // A WeChat API object is created and registered on each successful
                            // reply, immediately before the payment request is built.
                            IWXAPI iwxapi = WXAPIFactory.createWXAPI(MyApplication.getContext(), null); //初始化微信api
                            iwxapi.registerApp("YOUR_WECHAT_APP_ID");//注册appid


                            // When the reply carries no data block, no payment request is sent and
                            // the user sees no message.
                            if (null != data) {
                                PayReq request = new PayReq();
                                request.appId = data.getAppid();
                                request.partnerId = data.getPartnerid();
                                request.prepayId = data.getPrepayid();
                                // packageValue is the fixed "Sign=WXPay" value of the WeChat
                                // app-pay request. timeStamp is turned into a String because the
                                // PayReq field is a String, and the other fields are copied
                                // unchanged from the server reply.
                                request.packageValue = "Sign=WXPay";
                                request.nonceStr = data.getNoncestr();
                                request.timeStamp = String.valueOf(data.getTimestamp());
                                request.sign = data.getSign();
                                iwxapi.sendReq(request);//发送调起微信的请求
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        DialogUtil.dismissDialog(TAG);
                        ToastUtil.showToast("网络错误");
                    }
                });
    }
}

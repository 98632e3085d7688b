/*
 * Receives callbacks from the WeChat SDK: onCreate hands the incoming intent to
 * IWXAPI.handleIntent, which calls onResp back, and a successful login authorization opens
 * LoginActivity with the auth code. onResp and a failed handleIntent both finish the activity.
 */
package com.jalnetix.alalamp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnetix.alalamp.activity.LoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调:登录授权成功后把code交给LoginActivity(wxLogin=true, code)
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // Nothing to handle: close at once instead of staying as a blank screen.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an authorization response with ERR_OK is forwarded; other response types and error
        // codes just close the screen.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("wxLogin", true);
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            startActivity(intent);
        }
        finish();
    }
}

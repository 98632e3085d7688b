/*
 * Builds the app's dialogs and tracks them by caller-chosen tags. Every show goes through keep,
 * which closes any dialog already stored under the tag, stores the new one in the static DIALOGS
 * map and shows it; dismissDialog removes the entry and closes it. The share sheet sends a web
 * page to WeChat. The comment sheet loads a list from COMMENT_LIST with OkGo and posts new
 * comments or replies to COMMENT_ADD. The map keeps each dialog until its tag is dismissed or
 * reused.
 */
package com.jalnetix.alalamp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.activity.LoginActivity;
import com.jalnetix.alalamp.adapter.CommentExpandAdapter;
import com.jalnetix.alalamp.adapter.ShareBottomDialogAdapter;
import com.jalnetix.alalamp.bean.CommentDetailBean;
import com.jalnetix.alalamp.bean.ReplyCommentBean;
import com.jalnetix.alalamp.global.Api;
import com.jalnetix.alalamp.listener.OnItemClickListener;
import com.jalnetix.alalamp.view.LoadingDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对话框工具:每个tag最多保留一个对话框,dismissDialog(tag)关闭它。
 */
public class DialogUtil {
    private static final String TAG = "DialogUtil";
    /**
     * The app id that every share passes to WXAPIFactory.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * One dialog per tag; an entry stays even after the user closes the dialog, until
     * dismissDialog or keep reuses the tag.
     */
    private static final Map<String, Dialog> DIALOGS = new HashMap<>();

    /**
     * Shows the dialog and keeps it under tag, closing any earlier dialog of that tag.
     */
    private static void keep(String tag, Dialog dialog) {
        // Closing first keeps the replaced dialog from staying on screen once its map entry is
        // overwritten.
        dismissDialog(tag);
        DIALOGS.put(tag, dialog);
        dialog.show();
    }

    public static void showVProgressDialog(Context context, String tag, String text) {
        keep(tag, new LoadingDialog(context, text, true));
    }

    /**
     * An unknown tag does nothing.
     */
    public static void dismissDialog(String tag) {
        Dialog dialog = DIALOGS.remove(tag);
        // A dialog the user already closed is just dropped from the map, with no second dismiss.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showConfirmDialog(Activity activity, String tag, String title, String message,
                                         DialogInterface.OnClickListener okListener) {
        // The cancel button has no listener; an AlertDialog button still closes the dialog when
        // pressed.
        keep(tag, new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create());
    }

    public static void showConfirmAndDialog(Activity activity, String tag, String title, String message,
                                            DialogInterface.OnClickListener okListener,
                                            DialogInterface.OnClickListener cancelListener) {
        // Not cancelable: back and outside taps are ignored, so the dialog closes only through one
        // of the two buttons and its listener.
        keep(tag, new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", cancelListener)
                .create());
    }

    /**
     * A full-width dialog at the bottom of the screen over the given layout.
     */
    private static Dialog bottomDialog(Activity activity, View view) {
        Dialog dialog = new Dialog(activity, R.style.transparent_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Item 0 shares the link to a WeChat friend, item 1 to Moments, as a web-page message.
     */
    public static void showSharebottomDialog(final Activity activity, final String tag, final String url, final String title) {
        View view = View.inflate(activity, R.layout.dialog_share_bottom, null);
        RecyclerView rv = view.findViewById(R.id.rv_share);
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ShareBottomDialogAdapter adapter = new ShareBottomDialogAdapter(activity);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The sheet closes before the share, so it is gone even when WeChat turns out to
                // be missing.
                dismissDialog(tag);
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time makes the transaction string unique.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = msg;
                // Position 0 is a chat and any other position is Moments, e.g. 1 or 2 both go to
                // the timeline.
                req.scene = position == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
                if (!api.isWXAppInstalled()) {
                    ToastUtil.showToast("您还未安装微信客户端");
                    return;
                }
                api.sendReq(req);
            }
        });
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(tag);
            }
        });
        keep(tag, bottomDialog(activity, view));
    }

    /**
     * Lists the comments of the article named by the link's cid. The answer of COMMENT_LIST is
     * {"suc":1,"list":[{id,icon,nickname,create_time,content,answer:[{nickname,content}]}]};
     * COMMENT_ADD answers {"suc":1,"data":{...}} with the stored comment or reply.
     */
    public static void showCommentListDialog(final Activity activity, final String tag, String url, String title) {
        // The article id is the cid parameter of the link, e.g. a link ending in ?cid=42 gives
        // "42"; it is used for both loading and posting.
        final String cid = Uri.parse(url).getQueryParameter("cid");
        final Gson gson = new Gson();
        View view = View.inflate(activity, R.layout.dialog_comment, null);
        ((TextView) view.findViewById(R.id.tv_comment_title)).setText(title);
        final ExpandableListView elv = view.findViewById(R.id.elv_comment);
        final EditText et = view.findViewById(R.id.et_comment);
        // Callbacks index this list by the adapter's group position, so its order must match the
        // adapter's groups.
        final List<CommentDetailBean> comments = new ArrayList<>();
        final CommentExpandAdapter adapter = new CommentExpandAdapter(activity, comments);
        // Hides the built-in expand arrow; expandAll expands the groups in code.
        elv.setGroupIndicator(null);
        elv.setAdapter(adapter);
        // The comment a reply goes to; -1 means a new comment.
        final int[] replyGroup = {-1};
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // A tap on a group turns the next send into a reply to that comment.
                replyGroup[0] = position;
                et.setHint("回复 " + comments.get(position).getNickname());
                et.requestFocus();
            }
        });

        // Tagged with the activity so the request can be cancelled by that tag; the answer fills
        // the list once per dialog.
        OkGo.<String>get(Api.COMMENT_LIST)
                .tag(activity)
                .params("article_id", cid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JsonObject obj = JsonParser.parseString(response.body()).getAsJsonObject();
                        // Without "list" nothing is added, but the adapter is still refreshed.
                        if (obj.has("list")) {
                            List<CommentDetailBean> list = gson.fromJson(obj.get("list"),
                                    new TypeToken<List<CommentDetailBean>>() {
                                    }.getType());
                            // Each dialog starts with an empty list, so adding cannot duplicate an
                            // earlier load.
                            comments.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        expandAll(elv, adapter);
                    }
                });

        view.findViewById(R.id.bt_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes whitespace-only text count as empty.
                String content = et.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("评论内容不能为空");
                    return;
                }
                // With no saved "Token" the login screen opens and the dialog stays open, keeping
                // the typed text.
                String token = SharePrefUtil.create(activity).getString("Token", null);
                if (TextUtils.isEmpty(token)) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
                // Captured now, so a tap on another comment while the request runs does not change
                // where the answer is inserted.
                final int group = replyGroup[0];
                GetRequest<String> request = OkGo.<String>get(Api.COMMENT_ADD)
                        .tag(activity)
                        .params("user_token", token)
                        .params("article_id", cid)
                        .params("content", content);
                // Only replies carry comment_id; a new comment is sent without it.
                if (group >= 0) {
                    request.params("comment_id", comments.get(group).getId());
                }
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JsonObject obj = JsonParser.parseString(response.body()).getAsJsonObject();
                        // suc 1 is success and 101 sends the user to login; anything else,
                        // including a missing suc, shows the failure toast.
                        if (obj.has("suc") && obj.get("suc").getAsInt() == 1) {
                            if (group >= 0) {
                                adapter.addTheReplyData(gson.fromJson(obj.get("data"), ReplyCommentBean.class), group);
                            } else {
                                adapter.addTheCommentData(gson.fromJson(obj.get("data"), CommentDetailBean.class));
                            }
                            // Expanded again so a new group or reply is visible.
                            expandAll(elv, adapter);
                            // Reset to a new comment only after success; on failure the text and
                            // reply target stay for another try.
                            replyGroup[0] = -1;
                            et.setText("");
                            et.setHint("说点什么吧");
                        } else if (obj.has("suc") && obj.get("suc").getAsInt() == 101) {
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                        } else {
                            ToastUtil.showToast("评论失败");
                        }
                    }
                });
            }
        });
        keep(tag, bottomDialog(activity, view));
    }

    private static void expandAll(ExpandableListView elv, CommentExpandAdapter adapter) {
        // Expands every group; ExpandableListView starts new groups collapsed, so this runs after
        // each change to the data.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            elv.expandGroup(i);
        }
    }
}

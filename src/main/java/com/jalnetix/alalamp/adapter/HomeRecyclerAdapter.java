/*
 * Each getView rebinds a recycled row for its position. It builds media URLs from the item's
 * paths, fills in the texts, sets up the SwitchVideo through SwitchUtil and setUpLazy, and wires
 * the click handlers. Player state changes drive the row's UI: the barrage overlay is stopped on
 * every change and restarted from the item's comments in some states, and counters, the pay label
 * and the ad layout are shown or hidden. The play tag and position are compared with
 * GSYVideoManager's current ones to hide the cover on the row that is playing.
 */
package com.jalnetix.alalamp.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.bean.VideoListBean;
import com.jalnetix.alalamp.global.MyApplication;
import com.jalnetix.alalamp.listener.PlayStateListener;
import com.jalnetix.alalamp.listvideo.SwitchVideo;
import com.jalnetix.alalamp.utils.SwitchUtil;
import com.jalnetix.alalamp.view.BarrageView;
import com.kd.easybarrage.Barrage;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for the video feed. Each row holds a SwitchVideo player, a barrage overlay and
 * action buttons. User actions are passed on through playStateListener.playStart with a code and
 * the row position.
 */
public class HomeRecyclerAdapter extends BaseAdapter {


    /**
     * Also used as every player's play tag, which lets the cover check in getView recognise
     * players created by this adapter.
     */
    public static final String TAG = "SwitchListVideoAdapter";
    private Activity context;
    private LayoutInflater inflater;
    /**
     * The empty initial list is replaced by the constructor argument, which is kept by reference.
     */
    private List<VideoListBean.ListBean> list = new ArrayList<>();
    private StandardGSYVideoPlayer curPlayer;
    private PlayStateListener playStateListener;
    private List<Barrage> mbarrageList = new ArrayList<>();

    public HomeRecyclerAdapter(Activity context, List<VideoListBean.ListBean> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;

    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    protected boolean isPlay;

    protected OrientationUtils orientationUtils;

    protected boolean isFull;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.switch_list_video_item, null);
            holder.gsyVideoPlayer = convertView.findViewById(R.id.video_item_player);
            holder.rl_bt_detail = convertView.findViewById(R.id.rl_bt_detail);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_play_num = convertView.findViewById(R.id.tv_play_num);
            holder.tv_play_comment_num = convertView.findViewById(R.id.tv_play_comment_num);
            holder.rl_comment_num = convertView.findViewById(R.id.rl_comment_num);
            holder.head_rounded_view = convertView.findViewById(R.id.head_rounded_view);
            holder.img_play_share = convertView.findViewById(R.id.img_play_share);
            holder.tv_play_pay = convertView.findViewById(R.id.tv_play_pay);
            holder.img_play_delete = convertView.findViewById(R.id.img_play_delete);
            // The cover ImageView is created in code, not found in the layout, and is later handed
            // to the player as its thumbnail.
            holder.imageView = new ImageView(context);
            holder.bt_call = convertView.findViewById(R.id.bt_call);
            holder.bt_copy = convertView.findViewById(R.id.bt_copy);
            holder.ll_play = convertView.findViewById(R.id.ll_play);
            holder.barrageView = convertView.findViewById(R.id.barrageView);
            holder.rl_ad = convertView.findViewById(R.id.rl_ad);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Each URL is a fixed base plus the item's path; a null path gives the text "null" through
        // string concatenation.
        final String url = "https://video.media-server.example/" + list.get(position).getVideo_path();

        final String cover = "https://www.media-server.example/" + list.get(position).getCover();

        final String icon = "https://www.media-server.example/" + list.get(position).getIcon();

        final String name = list.get(position).getTitle();

        final String id = list.get(position).getCid();

        Log.d(TAG, "getView: " + url + "cover" + cover + "      icon" + icon);


        holder.gsyVideoPlayer.setPlayTag(TAG);
        // Tag and position let GSYVideoManager identify the active row; the cover visibility check
        // further down uses them.
        holder.gsyVideoPlayer.setPlayPosition(position);

        holder.gsyVideoPlayer.getTitleTextView().setText(name);
        holder.tv_name.setText(list.get(position).getNickname());
        // A null read count gives an empty label instead of "null" followed by the suffix.
        if (list.get(position).getReadnum() != null) {
            holder.tv_play_num.setText(list.get(position).getReadnum() + "次播放");
        } else {
            holder.tv_play_num.setText("");
        }

        Glide.with(MyApplication.getContext()).load(icon).into(holder.head_rounded_view);
        // Only the exact string "0" is replaced by the placeholder label; any other value is shown
        // as it comes.
        if ("0".equals(list.get(position).getComment_num())) {
            holder.tv_play_comment_num.setText("评论");

        } else {

            holder.tv_play_comment_num.setText(list.get(position).getComment_num());
        }

        // The price is compared as text: only "0.00" hides the pay label, and any other string,
        // such as "0" or null, shows it.
        if ("0.00".equals(list.get(position).getPrice())) {
            holder.tv_play_pay.setVisibility(View.GONE);
        } else {
            holder.tv_play_pay.setVisibility(View.VISIBLE);
        }

        // Reset on every bind because a recycled row may still show the ad layout from an earlier
        // state.
        holder.rl_ad.setVisibility(View.GONE);


        // A new listener is set on every bind, capturing this bind's holder and position, so state
        // changes refer to the item now shown.
        holder.gsyVideoPlayer.setGSYStateUiListener(new GSYStateUiListener() {


            @Override
            public void onStateChanged(int state) {
                Log.d(TAG, "onStateChanged: SwitchListVideoAdapter" + state + (playStateListener != null));

                // The barrage is stopped first on every state change, so it stays visible only in
                // the two states that restart it.
                stopBarrage(holder.barrageView);
                // player state codes reported by GSYVideoPlayer
                if (state == 0) {
                    holder.rl_ad.setVisibility(View.GONE);
                    holder.tv_play_num.setVisibility(View.VISIBLE);

                } else if (state == 1) {

                    // All of this state's work needs playStateListener: without one there is no
                    // playStart call, no SwitchUtil.setVideoId and no barrage.
                    if (playStateListener != null) {
                        playStateListener.playStart("0", position);
                        SwitchUtil.setVideoId(list.get(position));
                        holder.tv_play_num.setVisibility(View.GONE);
                        holder.tv_play_pay.setVisibility(View.GONE);
                        startBarrage(holder.barrageView, getBarrageList(list.get(position).getComment_list()));

                    }


                } else if (state == 2) {

                    // Unlike the branch above, this state starts the barrage whether or not a
                    // listener is set.
                    startBarrage(holder.barrageView, getBarrageList(list.get(position).getComment_list()));
                    holder.tv_play_pay.setVisibility(View.GONE);
                    holder.tv_play_num.setVisibility(View.GONE);


                } else if (state == 6) {

                    // The ad layout stays visible until state 0 or the next bind hides it.
                    holder.rl_ad.setVisibility(View.VISIBLE);
                    holder.tv_play_num.setVisibility(View.GONE);
                }
            }

        });
        // Player options are applied first, then setUpLazy stores the URL and title, with the
        // source prepared only when playback starts.
        SwitchUtil.optionPlayer(holder.gsyVideoPlayer, url, true, name, context);
        //增加title
        holder.gsyVideoPlayer.setUpLazy(url, true, null, null, name);
        holder.rl_bt_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The detail button and the comment count area both open the detail view through
                // the player with the current item.
                holder.gsyVideoPlayer.goToDetail(list.get(position));

            }
        });

        holder.img_play_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (playStateListener != null) {
                    // Button codes passed to playStart: share sends "1", copy "3", call "4", and
                    // state 1 of the player sends "0".
                    playStateListener.playStart("1", position);

                }
            }
        });


        holder.rl_comment_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.gsyVideoPlayer.goToDetail(list.get(position));
            }
        });

        holder.img_play_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Loaded with the application context, so the request does not follow this activity's
        // lifecycle.
        Glide.with(MyApplication.getContext()).load(cover).into(holder.imageView);
        //增加封面
        if (holder.imageView.getParent() != null) {
            ((ViewGroup) holder.imageView.getParent()).removeView(holder.imageView);
        }
        holder.gsyVideoPlayer.setThumbImageView(holder.imageView);
        // If the global manager's current tag and position match this row, its video is active, so
        // the cover is hidden; any other row shows its cover.
        if (GSYVideoManager.instance().getPlayTag().equals(TAG) &&
                (position == GSYVideoManager.instance().getPlayPosition())) {
            holder.gsyVideoPlayer.getThumbImageViewLayout().setVisibility(View.GONE);
        } else {
            holder.gsyVideoPlayer.getThumbImageViewLayout().setVisibility(View.VISIBLE);
        }

        holder.bt_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (playStateListener != null) {
                    playStateListener.playStart("3", position);
                }
            }
        });

        holder.bt_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playStateListener != null) {
                    playStateListener.playStart("4", position);
                }
            }
        });


        holder.ll_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping this area starts playback directly, without going through the detail
                // view.
                holder.gsyVideoPlayer.startPlayLogic();

            }
        });


        return convertView;
    }


    public void startBarrage(BarrageView barrageView, List<Barrage> data) {
        barrageView.setVisibility(View.VISIBLE);
        // data must not be null, since its size is logged before it is handed to the view.
        Log.d(TAG, "startBarrage: 弹幕开始  " + data.size());
        barrageView.setBarrages(data);
    }


    public void stopBarrage(BarrageView barrageView) {
        // Called at the start of every state change, so the overlay is torn down before any state
        // shows it again.
        barrageView.destroy();
        barrageView.setVisibility(View.GONE);


    }


    /**
     * The result starts with a single-space entry followed by one entry per comment, so two
     * comments give three barrages. A null comment list throws when size() is called.
     */
    public List<Barrage> getBarrageList(List<VideoListBean.ListBean.CommentListBean> commentBeanList) {
        List<Barrage> barrageList = new ArrayList<>();
        barrageList.add(new Barrage(" ", R.color.text_white));
        for (int i = 0; i < commentBeanList.size(); i++) {

            barrageList.add(new Barrage(commentBeanList.get(i).getContent(), R.color.text_white));
        }
        return barrageList;
    }

    public void setPlayStateListener(PlayStateListener playStateListener) {
        this.playStateListener = playStateListener;

    }


    /**
     * Caches every view of a feed row so recycled rows skip findViewById. The cover view is kept
     * here so it is reused across binds.
     */
    class ViewHolder {

        SwitchVideo gsyVideoPlayer;
        RelativeLayout rl_bt_detail;
        TextView tv_name;
        TextView tv_play_num;
        TextView tv_play_pay;
        TextView tv_play_comment_num;
        RelativeLayout rl_comment_num;
        ImageView head_rounded_view;
        ImageView img_play_share;

        ImageView img_play_delete;

        ImageView imageView;//播放封面

        Button bt_call;

        Button bt_copy;

        LinearLayout ll_play;

        BarrageView barrageView;

        RelativeLayout rl_ad;

    }
}

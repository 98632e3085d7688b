/*
 * RecyclerView adapter for a share sheet with exactly two items. Position 0 shows the share_wechat
 * drawable with label 微信好友, and the other position shows share_wxcircle with 朋友圈. Tapping an item
 * sends its position and view to OnItemClickListener.
 */
package com.jalnetix.alalamp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.filter2.LocalVideoModel;
import com.jalnetix.alalamp.listener.OnItemClickListener;

import java.util.List;

public class ShareBottomDialogAdapter extends RecyclerView.Adapter<ShareBottomDialogAdapter.ItemHolder> {
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private List<LocalVideoModel> mDatas;

    public ShareBottomDialogAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_share_bottom, null, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // With a count of two, the else branch only handles position 1.
        if (position == 0) {
            holder.mIv.setBackgroundResource(R.drawable.share_wechat);
            holder.mTvName.setText("微信好友");
        } else {
            holder.mIv.setBackgroundResource(R.drawable.share_wxcircle);
            holder.mTvName.setText("朋友圈");
        }
        // The listener is read at click time, so it may be set after binding. The position is the
        // one captured at this bind.
        holder.itemView.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, view);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    @Override
    public int getItemCount() {
        // Fixed at two to match the two branches in onBindViewHolder; mDatas does not affect it.
        return 2;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView mIv;
        TextView mTvName;

        public ItemHolder(View itemView) {
            super(itemView);
            mIv = itemView.findViewById(R.id.iv);
            // The label TextView is looked up under the id tv_duration in item_share_bottom.
            mTvName = itemView.findViewById(R.id.tv_duration);
        }
    }
}

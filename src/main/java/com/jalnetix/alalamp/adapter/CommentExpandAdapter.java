/*
 * Backs an ExpandableListView in which each group is a comment and its children are that comment's
 * replies, read from a list that the caller passes in and that is kept by reference. Group rows
 * show avatar, nickname, time and text, and their reply button reports the group position through
 * onItemClickListener. Child rows show a two-colour "nickname : content" line. addTheCommentData
 * and addTheReplyData change the shared list and then call notifyDataSetChanged so the list view
 * rebuilds its rows from it.
 */
package com.jalnetix.alalamp.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.bean.CommentDetailBean;
import com.jalnetix.alalamp.bean.ReplyCommentBean;
import com.jalnetix.alalamp.listener.OnItemClickListener;
import com.jalnetix.alalamp.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentExpandAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "CommentExpandAdapter";
    private Context context;
    /**
     * Assigned directly in the constructor, so changes made here also show in the caller's list,
     * and the reverse is true as well.
     */
    private List<CommentDetailBean> commentBeanList;
    private OnItemClickListener onItemClickListener;

    private int pageIndex = 1;//默认页数

    public CommentExpandAdapter(Context context, List<CommentDetailBean> commentBeanList) {
        this.context = context;
        this.commentBeanList = commentBeanList;
    }

    @Override
    public int getGroupCount() {
        return commentBeanList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null reply list means the comment has no replies, so the group has zero children;
        // getChild is then never asked for that group.
        if (commentBeanList.get(groupPosition).getAnswer()==null){
            return 0;
        }else{

            // An empty reply list also yields zero, so the group shows no child rows.
            return commentBeanList.get(groupPosition).getAnswer()
                    .size() > 0 ? commentBeanList.get(groupPosition).getAnswer()
                    .size() : 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return commentBeanList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return  commentBeanList.get(groupPosition).getAnswer().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions; hasStableIds returns false, so the list does not rely on them to
        // track rows across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // getCombinedChildId packs the group and child positions into one long that cannot collide
        // with a group id.
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    boolean isLike=false;

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupHolder groupHolder;
        // Rows are recycled: a view is inflated once, its holder is cached in the tag, and every
        // field is set again on each bind so no text from a previous comment remains.
        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_layout, parent, false);
            groupHolder=  new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        }else{
            groupHolder= (GroupHolder) convertView.getTag();
        }
        // The avatar URL is a fixed base plus the comment's icon path. The disk cache is off, so
        // the image is fetched again unless it is in memory, and the launcher icon is shown if the
        // load fails.
        Glide.with(context)
                .load("https://www.media-server.example/"+commentBeanList.get(groupPosition).getIcon())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.ic_launcher)
                .centerCrop()
                .into(groupHolder.logo);

        groupHolder.tv_name.setText(commentBeanList.get(groupPosition).getNickname());
        groupHolder.tv_time.setText(commentBeanList.get(groupPosition).getCreate_time());
        groupHolder.tv_content.setText(commentBeanList.get(groupPosition).getContent());

        // The listener is replaced on every bind so a recycled row reports its current group.
        // onItemClickListener is read at click time, so it may be set after the rows exist.
        groupHolder.comment_item_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(groupPosition,v);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_reply_item_layout, parent, false);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        String content=commentBeanList.get(groupPosition).getAnswer().get(childPosition).getContent();
        // For nickname "Ann" and content "hi", author is "Ann : " and allText is "Ann : hi".
        String author=commentBeanList.get(groupPosition).getAnswer().get(childPosition).getNickname()+" : ";
        String allText=author+content;
        // allText begins with author, so indexOf always returns 0 here.
        int authorIndex=allText.indexOf(author);
        // The content starts right after the prefix: "Ann : " has length 6, so the gray span
        // covers 6 to 8.
        int contentIndex=author.length();
        SpannableString str=new SpannableString(allText );
        str.setSpan(new ForegroundColorSpan(context.getResources().getColor( R.color.color_black)), authorIndex, authorIndex+author.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        str.setSpan(new ForegroundColorSpan(context.getResources().getColor( R.color.color_gray)), contentIndex, contentIndex+content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.reply_item_users.setText(str);

        // Only the first reply of a group shows the top divider, which separates the reply block
        // from the comment row once.
        if (childPosition == 0) {
            holder.view_line_top.setVisibility(View.VISIBLE);
        } else {
            holder.view_line_top.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * New comments go to index 0, so they appear at the top. A null comment throws instead of
     * being inserted.
     */
    public void addTheCommentData(final CommentDetailBean commentBean) {
        if (commentBean != null) {
            commentBeanList.add(0, commentBean);
            notifyDataSetChanged();
        } else {
            throw new IllegalArgumentException("评论数据为空!");
        }
    }


    /**
     * g is the group index and must be in range, or list.get throws. The reply is appended at the
     * end. If the group has no list yet, one is created, so its child count goes from 0 to 1.
     */
    public void addTheReplyData(final ReplyCommentBean replyCommentBean, int g) {
        if (replyCommentBean != null ) {
            Log.d(TAG, "addTheReplyData: >>>>该刷新回复列表了:" + replyCommentBean.toString());
            if (commentBeanList.get(g).getAnswer() != null) {
                commentBeanList.get(g).getAnswer().add(replyCommentBean);
            } else {
                List<ReplyCommentBean> replyList =new ArrayList<>();
                replyList.add(replyCommentBean);
                commentBeanList.get(g).setAnswer(replyList);
            }
            notifyDataSetChanged();
        } else {
            throw new IllegalArgumentException("回复数据为空!");
        }
    }

    /**
     * If the group already has a reply list, it is cleared and refilled in place so the same list
     * object is kept; otherwise the passed list itself is adopted.
     */
    private void addReplyList(List<ReplyCommentBean> thirdComments, int g) {
        if (commentBeanList.get(g).getAnswer() != null) {
            commentBeanList.get(g).getAnswer().clear();
            commentBeanList.get(g).getAnswer().addAll(thirdComments);
        } else {

            commentBeanList.get(g).setAnswer(thirdComments);
        }
        notifyDataSetChanged();
    }


    /**
     * Caches the comment row's subviews so findViewById runs only once per inflated row.
     */
    private class GroupHolder {
        RoundImageView logo;
        TextView tv_content, tv_name, tv_time;
        ImageView iv_like;
        TextView comment_item_comment;

        public GroupHolder(View itemView) {
            logo = itemView.findViewById(R.id.comment_item_logo);
            tv_content = itemView.findViewById(R.id.comment_item_content);
            tv_name = itemView.findViewById(R.id.comment_item_userName);
            tv_time = itemView.findViewById(R.id.comment_item_time);
            comment_item_comment = itemView.findViewById(R.id.comment_item_comment);

        }
    }

    /**
     * Caches the reply row's text and top divider for recycled child views.
     */
    private class ChildHolder {
        private View view_line_top;
        private TextView reply_item_users;

        public ChildHolder(View itemView) {
            reply_item_users = itemView.findViewById(R.id.reply_item_users);
            view_line_top = itemView.findViewById(R.id.view_line_top);
        }
    }
}

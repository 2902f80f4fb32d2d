/*
 * Builds a friend ranking list from the order of the given list. Each row shows its 1-based place,
 * a medal for the first three places, the friend's nickname or mobile, a marker for the signed-in
 * user, and an avatar. Sorting has to happen before the data is passed in, because position is the
 * rank. Every row's avatar goes through the single AsyncImageLoader this adapter creates; it is
 * given the image view and the URL, which is first stored as the view's tag.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.WarCasperFriends;
import com.valtetro.goodstudent.middle.ui.RoundImageView;
import com.valtetro.goodstudent.middle.util.AsyncImageLoader;
import com.valtetro.goodstudent.middle.util.Constant;

import java.util.List;

public class RankingListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * One loader per adapter, created from the same context and shared by all rows.
     */
    private AsyncImageLoader imageLoader;
    // 数据源—集合
    private List<WarCasperFriends> list;

    public RankingListViewAdapter(Context context, List<WarCasperFriends> list) {
        super();
        this.list = list;
        this.context = context;
        this.imageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ranking_listview, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Evaluated left to right, so index 2 becomes the number 3 and then the text "3", not
        // "21".
        holder.textView_item_ranking_sort.setText(i + 1 + "");
        // Places 1 to 3 get gold, silver and copper medals. Every other row hides the medal with
        // GONE, which keeps no empty space and stops a recycled row from showing an earlier medal.
        if (i == 0) {
            holder.imageView_item_ranking_award.setVisibility(View.VISIBLE);
            holder.imageView_item_ranking_award.setImageResource(R.drawable.ranking_gold);
        } else if (i == 1) {
            holder.imageView_item_ranking_award.setVisibility(View.VISIBLE);
            holder.imageView_item_ranking_award.setImageResource(R.drawable.ranking_silver);
        } else if (i == 2) {
            holder.imageView_item_ranking_award.setVisibility(View.VISIBLE);
            holder.imageView_item_ranking_award.setImageResource(R.drawable.ranking_copper);
        } else {
            holder.imageView_item_ranking_award.setVisibility(View.GONE);
        }
        // An empty nickname falls back to the mobile number. equals is called on the nickname, so
        // getFriendnickname must not return null here.
        if (list.get(i).getFriendnickname().equals("")) {
            holder.textView_item_ranking_user.setText(list.get(i).getFriendmobile());
        } else {
            holder.textView_item_ranking_user.setText(list.get(i).getFriendnickname());
        }
        // The row whose mobile equals the signed-in user's gets the "here" marker and cyan text.
        // Other rows reset both, because rows are recycled.
        if (list.get(i).getFriendmobile().equals(Constant.userInfo.mobile)) {
            holder.imageView_item_here.setVisibility(View.VISIBLE);
            holder.textView_item_ranking_user.setTextColor(Color.CYAN);
        } else {
            holder.imageView_item_here.setVisibility(View.GONE);
            holder.textView_item_ranking_user.setTextColor(context.getResources().getColor(R.color.tab_text));
        }
        String imgUrl = list.get(i).getFriendimg();
        // The view is tagged with the URL and shown with the default head image first, so a
        // recycled row never keeps the previous friend's avatar while the new one loads.
        holder.imageView_item_ranking.setTag(imgUrl);
        holder.imageView_item_ranking.setImageResource(R.drawable.ic_head_default);
        // 头像地址不为空时加载
        if (!TextUtils.isEmpty(imgUrl)) {
            // A non-null result is applied at once; on null, the default image set above stays for
            // now.
            Bitmap bitmap = imageLoader.loadImage(holder.imageView_item_ranking, imgUrl);
            if (bitmap != null) holder.imageView_item_ranking.setImageBitmap(bitmap);
        }
        return convertView;
    }

    /**
     * Looks up the five child views once per inflated row and keeps them for later binds.
     */
    class ViewHolder {
        private TextView textView_item_ranking_sort, textView_item_ranking_user;
        private ImageView imageView_item_here, imageView_item_ranking_award;
        private RoundImageView imageView_item_ranking;

        public ViewHolder(View view) {
            this.textView_item_ranking_sort = (TextView) view.findViewById(R.id.textView_item_ranking_sort);
            this.textView_item_ranking_user = (TextView) view.findViewById(R.id.textView_item_ranking_user);
            this.imageView_item_ranking = (RoundImageView) view.findViewById(R.id.iv_item_ranking);
            this.imageView_item_ranking_award = (ImageView) view.findViewById(R.id.imageView_item_ranking_award);
            this.imageView_item_here = (ImageView) view.findViewById(R.id.imageView_item_here);
        }
    }
}

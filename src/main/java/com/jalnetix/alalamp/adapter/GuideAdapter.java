/*
 * ViewPager adapter that shows three fixed drawables, one per page. instantiateItem creates a new
 * ImageView for a page and attaches it to the container, and destroyItem removes it when the pager
 * drops that page.
 */
package com.jalnetix.alalamp.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.jalnetix.alalamp.R;

import java.util.ArrayList;
import java.util.List;

public class GuideAdapter extends PagerAdapter {

    private Activity activity;
    private List<Integer> imageResIds;

    public GuideAdapter(Activity activity) {
        this.activity = activity;
        // The order of additions is the page order, and getCount follows the list size, which is
        // three.
        imageResIds = new ArrayList<>();
        imageResIds.add(R.drawable.splash1);
        imageResIds.add(R.drawable.splash2);
        imageResIds.add(R.drawable.splash3);
    }

    /*
     * 画像リソースの数を返す
     */
    @Override
    public int getCount() {
        return imageResIds.size();
    }

    /*
     * Viewが生成されたときに呼び出されるメソッド
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 画像を表示するImageViewを生成
        ImageView img = new ImageView(container.getContext());

        //imgのScaleTypeをCENTER_INSIDEに設定.
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // position indexes the list directly, since the pager only asks for positions below
        // getCount.
        img.setImageResource (imageResIds.get(position));

        // 子Viewとして画面上に貼り付け
        container.addView(img);

        // 画面上に貼り付けたViewを返す
        return img;
    }

    /*
     * 「 ページを入れ替え」でされたときに 呼び出されるメソッド
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 表示から外れたImageViewをコンテナから削除
        container.removeView((ImageView)object);
    }

    /*
     * 「 ページを作成」 or「 既存のページを返す」のかを判定するメソッド
     * 引数(★1)ViewとInstantiateItemの戻り値(★2)
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check
        // matches a page to its view.
        return view == object;
    }
}

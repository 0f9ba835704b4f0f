/*
 * Supplies a ViewPager with one image page per banner entry. Each page inflates a picture layout,
 * loads the entry's image from the configured base URL and adds itself to the container. The page
 * view itself is the key object, so isViewFromObject compares by identity and destroyItem removes
 * that same view. Items are typed generically, but only BannerItem entries get an image and are
 * added to the container.
 */
package com.zalmetec.sunny.module.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.module.main.entity.BannerItem;

import java.util.List;

/**
 * 主界面Banner适配器
 */
public class BannerPagerAdapter<T> extends PagerAdapter {
	private Context context;
	private List<T> items;
	/**
	 * Shared by every page. The same default banner drawable stands in while loading, when the
	 * path is empty and when loading fails, and results are cached both in memory and on disk.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.banner_default_icon).showImageOnFail(R.drawable.banner_default_icon)
			.showImageOnLoading(R.drawable.banner_default_icon).cacheOnDisk(true).build();

	public BannerPagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view ==object;
	}
	
	/**
	 * Only stores the reference; getCount reads it, so a null list yields zero pages.
	 */
	public void setItems(List<T> items){
		this.items=items;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final T t =  items.get(position);
		View contentView = LayoutInflater.from(context).inflate(R.layout.banner_item_pic, null, false);
		if(t instanceof BannerItem){
			BannerItem item=(BannerItem)t;
			ImageView imgItem = (ImageView)contentView.findViewById(R.id.img_pic);
			ImageLoader.getInstance().displayImage(AppConfig.IMAGE_BASE_URL.concat(item.indexImage), imgItem, displayOptions);
	        container.addView(contentView, 0);
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击暂不处理
				}
			});
		}
        return contentView;
	}
	
}

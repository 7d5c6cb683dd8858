/*
 * Full-screen pager of images. The intent supplies an array of relative paths and the tapped
 * index. One black ImageView is built up front for each non-empty path and loaded from the API
 * server under /mid/api/, and tapping it closes the screen. The adapter hands out these prebuilt
 * views by position and opens on the page that matches the tapped index.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图查看: 左右滑动切换, 点一下关闭
 * 传入 "id" 点中的第几张, "list" 各图片地址(相对于服务器/mid/api/, 没有的为null)。
 */
public class ImageShowerActivity extends Activity {

	private final List<ImageView> pages = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);

		int id = getIntent().getIntExtra("id", 0);
		String[] list = getIntent().getStringArrayExtra("list");

		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		int current = 0;
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				// 跳过空地址后页码会前移, 点中的那张按实际页码算
				if (i == id) {
					// This is recorded before the empty check. Example: list {a, null, c} with id
					// 2 gives current 1, because the null entry added no page; a tapped empty
					// entry maps to the next real image.
					current = pages.size();
				}
				if (Utils.isEmpty(list[i])) {
					continue;
				}
				ImageView imageView = new ImageView(this);
				imageView.setBackgroundColor(Color.BLACK);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(close);
				// 与列表缩略图一样, 相对地址拼上服务器的 /mid/api/
				HttpUtil.cacheImageRequest(imageView, Config.URL_API_SERVER + "/mid/api/" + list[i],
						R.drawable.account_dark, R.drawable.account_dark);
				pages.add(imageView);
			}
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.ViewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each position always returns the same prebuilt view. destroyItem must remove it
				// from the container before it can be added again.
				ImageView imageView = pages.get(position);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// With no list, or only empty paths, pages is empty and current stays 0.
		viewPager.setCurrentItem(current);
	}
}

/*
 * Grid adapter for the pictures picked for a post. update, and the lazy loadPending, both run
 * loadBitmaps, which keeps bmp index-aligned with drr: max advances only after a bitmap is added,
 * and unreadable paths are deleted in place. getView then compares the position with bmp.size() to
 * choose between a bitmap and the add-picture icon.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradatro.eforp.utils.BitmapUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.oa.R;

/**
 * 发布动态时所选图片的表格适配器
 * 图片路径以BitmapUtils.drr为准, 还没载入的(下标>=BitmapUtils.max)先压缩载入到BitmapUtils.bmp,
 * 并存一份到缓存目录供上传; 最后一格是"添加图片", 满6张后不再显示。
 */
public class DynamicAdapter extends BaseAdapter {

	/** 最多图片数 */
	private static final int MAX_COUNT = 6;
	/** 压缩后图片长边的大约像素 */
	private static final int IMAGE_SIZE = 400;

	private Activity activity;

	public DynamicAdapter(Activity activity) {
		this.activity = activity;
	}

	/** 载入新选的图片并刷新 */
	public void update() {
		loadBitmaps();
		notifyDataSetChanged();
	}

	/**
	 * 载入drr中还没载入的图片
	 * 选图返回后, onActivityResult才把路径加进drr, 之后只是重新布局表格,
	 * 所以在getCount/getView里也要检查; 有变化时通知表格整体重绑, 否则表格会沿用旧的格子。
	 */
	private void loadPending() {
		if (loadBitmaps()) {
			notifyDataSetChanged();
		}
	}

	/** @return 是否载入或丢弃了图片 */
	private boolean loadBitmaps() {
		boolean changed = false;
		// A failed path is removed without advancing max, so the next path slides into index max
		// and is tried next. Example: drr [a, bad, c] with max 0 loads a, drops bad, loads c, and
		// ends with drr [a, c] and max 2.
		while (BitmapUtils.max < BitmapUtils.drr.size()) {
			changed = true;
			String path = BitmapUtils.drr.get(BitmapUtils.max);
			Bitmap bitmap = decode(path);
			if (bitmap == null) {
				// 读不出的图片既不能显示也不能上传, 从列表中去掉, 保持bmp和drr一一对应
				Utils.print("图片读取失败==" + path);
				BitmapUtils.drr.remove(BitmapUtils.max);
				continue;
			}
			BitmapUtils.bmp.add(bitmap);
			save(bitmap, path);
			BitmapUtils.max++;
		}
		return changed;
	}

	/** 按长边约400像素缩小读取 */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The sample size doubles while one more halving still leaves the long side at 400 px or
		// more. Example: 3000 px goes 1, 2, 4, then stops because 3000/8 = 375, so the image
		// decodes at about 750 px; a 700 px image keeps 1. An unreadable file reports -1 here,
		// keeps 1, and the final decode returns null.
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (longSide / (sampleSize * 2) >= IMAGE_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 压缩图存为 缓存目录/image/文件名.JPEG, 发布时上传的就是这些文件 */
	private static void save(Bitmap bitmap, String path) {
		int slash = path.lastIndexOf("/");
		int dot = path.lastIndexOf(".");
		// The name is the part after the last slash, minus its extension only when a dot follows
		// that slash. Example: /a/b/img.png gives img, and /x/y.dir/photo gives photo.
		String name = dot > slash ? path.substring(slash + 1, dot) : path.substring(slash + 1);
		Utils.saveOrUpdateFile(bitmap, BitmapUtils.i8CHAT_IMAGE_CACHE_PATH + "image/" + name + ".JPEG");
	}

	@Override
	public int getCount() {
		loadPending();
		// drr and bmp sizes match here, because loadPending has just run.
		int size = BitmapUtils.drr.size();
		// 不满6张时多一格"添加图片"
		return size < MAX_COUNT ? size + 1 : MAX_COUNT;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the add-picture cell.
		return position < BitmapUtils.bmp.size() ? BitmapUtils.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		loadPending();
		// Recycled cells are reused, so the image is always reset below.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.activity_dynamic_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// Positions at or beyond bmp.size() are the add-picture cell.
		if (position < BitmapUtils.bmp.size()) {
			image.setImageBitmap(BitmapUtils.bmp.get(position));
		} else {
			image.setImageResource(R.drawable.icon_addpic_unfocused);
		}
		return convertView;
	}
}

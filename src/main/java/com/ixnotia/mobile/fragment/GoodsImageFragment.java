/*
 * Displays one product image loaded through AQuery, with a fallback drawable and a preset
 * placeholder bitmap. newInstance stores the URL both in a field and in the argument bundle. A
 * system-recreated instance, which loses its fields, can therefore still recover the URL. A
 * missing AQuery is rebuilt from the activity.
 */
package com.ixnotia.mobile.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.R;

/**
 * 商品详情显示图片 Fragment
 */
public class GoodsImageFragment extends Fragment {

	private AQuery query;
	private ImageView imageView;
	private String imageUrl;
	private Bitmap placeholder;

	/**
	 * query and placeholder are kept only in fields, so they are not restored after recreation.
	 */
	public static GoodsImageFragment newInstance(String urlOfImage,
			final AQuery query, Bitmap placeholder) {
		GoodsImageFragment fragment = new GoodsImageFragment();

		fragment.imageUrl = urlOfImage;
		Bundle args = new Bundle();
		args.putString("imageUrl", urlOfImage);
		fragment.setArguments(args);
		fragment.query = query;
		fragment.placeholder = placeholder;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		imageView = (ImageView) inflater.inflate(R.layout.fragment_goods_image,
				container, false);

		// The field is null only on the recreated path, where the URL comes back from the
		// arguments.
		if (imageUrl == null && getArguments() != null) {
			imageUrl = getArguments().getString("imageUrl");
		}
		if (query == null) {
			query = new AQuery(getActivity());
		}

		// 加载图片
		query.id(imageView).image(imageUrl, true, true, 0,
				R.drawable.ic_product, placeholder, AQuery.FADE_IN_NETWORK);

		return imageView;
	}

}

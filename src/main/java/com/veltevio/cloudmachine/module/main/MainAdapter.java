/*
 * Maps the home list's numeric item types to view holders, inflating each holder's layout against
 * the parent view through the base adapter's inflateView.
 */
package com.veltevio.cloudmachine.module.main;

import android.view.ViewGroup;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.home.BannerHolder;
import com.veltevio.cloudmachine.home.EntranceHolder;
import com.veltevio.cloudmachine.home.GamesGridHolder;
import com.veltevio.cloudmachine.home.MoreGameHolder;
import com.veltevio.cloudmachine.home.TipsHolder;

public class MainAdapter extends BaseRecyclerAdapter {

	@Override
	protected BaseViewHolder onCreateHolder(ViewGroup v, int itemType) {
		// Any item type outside 101 to 105 leaves holder null, and that null is returned to
		// BaseRecyclerAdapter as is.
		BaseViewHolder holder = null;
		switch (itemType) {
		case 101:// banner
			holder = new BannerHolder(inflateView(R.layout.holder_banner,
					v));
			break;
		case 102:// 功能入口
			holder = new EntranceHolder(inflateView(R.layout.holder_main_entrance, v));
			break;
		case 103:// 模块标题
			holder = new MoreGameHolder(inflateView(R.layout.holder_main_module_title, v));
			break;
		case 104:// 游戏列表
			holder = new GamesGridHolder(inflateView(R.layout.holder_main_games, v));
			break;
		case 105:// 挂机
			holder = new TipsHolder(inflateView(R.layout.holder_hanging_up, v));
			break;
		}
		return holder;
	}

}

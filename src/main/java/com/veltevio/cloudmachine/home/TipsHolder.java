/*
 * Shows one tip line from a TitleItem. Tapping it opens MyMachineActivity and reports event 1109.
 */
package com.veltevio.cloudmachine.home;

import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.dp.MyMachineActivity;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.mainlist.TitleItem;

public class TipsHolder extends BaseViewHolder<TitleItem>
{
	private TextView tipsView;

	public TipsHolder(View itemView)
	{
		super(itemView);

		tipsView = (TextView) itemView.findViewById(R.id.tv_tips);

		tipsView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MyMachineActivity.launch(v.getContext());
				DataReport.getInstance().newEvent()
					.report(1109);
			}
		});

		// The post delays requestFocus until the view's message queue runs, after construction has
		// finished.
		tipsView.post(new Runnable()
		{
			@Override
			public void run()
			{
				tipsView.requestFocus();
			}
		});
	}

	@Override
	public void bind(final TitleItem titleItem)
	{
		super.bind(titleItem);

		// The text is replaced on each bind, so a recycled holder shows the new item's title.
		tipsView.setText(titleItem.getTitle());
	}
}

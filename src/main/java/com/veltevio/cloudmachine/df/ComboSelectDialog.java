/*
 * Shows a dialog listing combos loaded by ComboSelectPresenter and lets the user pick one before
 * confirming. Instances come only through Builder, which runs the constructor and then sets the
 * listener. The constructor inflates the layout, finds the views, creates the adapter and
 * presenter, and binds events before attaching the adapter. selectedId and selectedName hold the
 * current pick, starting at id 0 with the default name. Close, back and confirm all dismiss the
 * dialog, then notify the listener if one is set.
 */
package com.veltevio.cloudmachine.df;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.bf.LoadCallback;
import com.veltevio.cloudmachine.bj.ActivityBinder;
import com.veltevio.cloudmachine.dg.ComboAdapter;
import com.veltevio.cloudmachine.di.BaseItem;
import com.veltevio.cloudmachine.di.ComboItem;
import com.veltevio.cloudmachine.decoration.DividerDecoration;

public class ComboSelectDialog extends Dialog implements ComboSelectContract.View2 {

    private ComboAdapter adapter;

    private ComboSelectContract.Presenter presenter;

    private RecyclerView recyclerView;

    private ImageView closeButton;

    /**
     * Id 0 marks the default entry; the click handler gives it the default name instead of reading
     * combo details.
     */
    private int selectedId = 0;

    private String selectedName = "\u4e91\u5e01\u5361\u53f7";

    private OnComboSelectListener listener;

    private TextView confirmButton;

    /**
     * The constructor is private, so Builder is the only way to create the dialog.
     */
    private ComboSelectDialog(Context context) {
        super(context, R.style.PopupActivityStyle);
        setContentView(R.layout.dialog_combo_select);

        initViews();
        initAdapter();

        bindEvents();

        recyclerView.setAdapter(adapter);

        // Confirm starts unclickable and only becomes clickable when the presenter calls
        // setConfirmEnabled after a page of combos loads.
        this.confirmButton.setClickable(false);
    }

    @Override
    public void setConfirmEnabled(boolean enabled) {
        this.confirmButton.setClickable(enabled);
    }

    private void bindEvents() {
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View child, int position) {
                // The id is read through BaseItem, so the default entry and real combos are both
                // handled; only a non-zero id is cast to ComboItem to read its detail name.
                selectedId = ((BaseItem) adapter.getData().get(position)).getId();
                if (selectedId == 0) {
                    selectedName = "\u4e91\u5e01\u5361\u53f7";
                } else {
                    selectedName = ((ComboItem) adapter.getData().get(position)).getDetail().getName();
                }
                // Every item's flag is cleared, then the tapped one is set, so one loaded row is
                // selected at a time; notifyDataSetChanged redraws all rows because the previous
                // selection could be anywhere.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    ((BaseItem) adapter.getData().get(i)).setSelected(false);
                }
                ((BaseItem) adapter.getData().get(position)).setSelected(true);
                adapter.notifyDataSetChanged();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the current pick; if the user never tapped a row, that is id 0
                // with the default name.
                dismiss();
                if (listener != null) {
                    listener.onSelect(selectedId, selectedName);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Dialog's default back handling cancels the dialog when it is cancelable; the listener
        // then gets onCancel, the same as with the close button.
        super.onBackPressed();
        if (listener != null) {
            listener.onCancel();
        }
    }


    private void initAdapter() {
        presenter = new ComboSelectPresenter(this);
        adapter = new ComboAdapter();
        // The adapter's page and size become loadCombos' offset and limit; the presenter prepends
        // the default entry only when the offset is 0.
        adapter.setLoadCallback(new LoadCallback() {
            @Override
            public void onLoad(int page, int size, DataCallback callback) {
                presenter.loadCombos(page, size, callback);
            }
        });
        ActivityBinder binder = new ActivityBinder();
        // The loading view binder is bound to the dialog's own context rather than to an activity.
        binder.bind(getContext());
        adapter.setLoadingView(binder);
    }

    private void initViews() {
        this.closeButton = (ImageView) findViewById(R.id.iv_close);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_combo_select);
        this.confirmButton = (TextView) findViewById(R.id.tv_confirm);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows are separated by white dividers of size 8.
        this.recyclerView.addItemDecoration(new DividerDecoration.Builder(getContext())
                .setDividerColor(Color.WHITE)
                .setDividerSize(8)
                .build());
    }

    public interface OnComboSelectListener {

        void onSelect(int id, String name);

        void onCancel();

    }

    public static class Builder {

        private ComboSelectDialog dialog;

        /**
         * The dialog is built at once, so its views and adapter exist before setListener runs;
         * build returns that same instance.
         */
        public Builder(Context context) {
            dialog = new ComboSelectDialog(context);
        }

        public Builder setListener(OnComboSelectListener listener) {
            dialog.listener = listener;
            return this;
        }

        public ComboSelectDialog build() {
            return dialog;
        }
    }
}

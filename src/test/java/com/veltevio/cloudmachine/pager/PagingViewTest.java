/*
 * Drives a PagingView whose presenter only records each request and keeps its callback, so the
 * test answers pages by hand. It checks the first load, the next load when the last row scrolls
 * into view, and that paging ends after a short page. It also checks the empty state, and that a
 * data observer is still heard after the view is detached and attached again. The main looper is
 * idled after each step so that posted work runs before the asserts.
 */
package com.veltevio.cloudmachine.pager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.dj.MachineStatusAdapter;
import com.veltevio.cloudmachine.dj.MachineStatusItem;
import com.veltevio.cloudmachine.proto.ClearProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A paged list: PagingView asks its BasePresenter for the first page, then the next, and shows "no data". */
@RunWith(RobolectricTestRunner.class)
public class PagingViewTest {

    /** Records what the pager asked for and keeps the callbacks to answer later. */
    static class Pages extends BasePresenter<MachineStatusItem> {
        /**
         * Each request becomes a string such as "new 20" or "more 20 page 1", so a whole sequence
         * is compared through one toString.
         */
        final List<String> asked = new ArrayList<>();
        /**
         * Only the newest callback is kept, so a test can only answer the request made last.
         */
        FetchCallback last;

        @Override
        protected void fetchFirst(int size, FetchCallback callback) {
            asked.add("new " + size);
            last = callback;
        }

        @Override
        protected void fetchMore(int size, int page, FetchCallback callback) {
            asked.add("more " + size + " page " + page);
            last = callback;
        }
    }

    private Activity activity;
    private Pages presenter;
    private PagingView view;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the view is attached
        // when it is set as content.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        presenter = new Pages();
        view = new PagingView.Builder(activity, presenter, MachineStatusAdapter.class)
                .setLayoutManager(new LinearLayoutManager(activity))
                .build();
        activity.setContentView(view);
        // Attaching the view asks for the first page. Idling lets that posted work run before the
        // tests read asked.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds count rows whose records are 60 seconds apart in time and whose content ends in their
     * index.
     */
    private static List<MachineStatusItem> rows(int count) {
        List<MachineStatusItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(new MachineStatusItem().setRecord(ClearProtocol.OrderRecord.newBuilder()
                    .setTime(1700000000L + i * 60).setContent("记录" + i).build()));
        }
        return items;
    }

    @Test
    public void loadsTheFirstPageAsNewAndTheNextAsMoreWhenTheLastRowShows() {
        // The first request shows a page size of 20.
        assertEquals("[new 20]", presenter.asked.toString());

        presenter.last.onLoaded(rows(20));
        idle();
        BaseRecyclerAdapter adapter = view.getAdapter();
        assertEquals(20, adapter.getItemCount());

        RecyclerView list = (RecyclerView) view.getChildAt(0);
        // Showing row 19, the last of the 20 loaded, asks for page 1 with the same size.
        list.scrollToPosition(19);
        idle();
        assertEquals("[new 20, more 20 page 1]", presenter.asked.toString());

        // Appending 3 rows to the 20 already shown gives 23 items. Showing row 22 then must not
        // add a third request.
        presenter.last.onLoaded(rows(3));
        idle();
        assertEquals(23, adapter.getItemCount());
        list.scrollToPosition(22);
        idle();
        // a short page is the last one
        assertEquals(2, presenter.asked.size());
    }

    @Test
    public void aDataObserverHearsChangesAgainAfterThePageIsDetachedAndAttached() {
        final List<String> heard = new ArrayList<>();
        PagingView paged = new PagingView.Builder(activity, new Pages(), MachineStatusAdapter.class)
                .setLayoutManager(new LinearLayoutManager(activity))
                .setDataObserver(new PagingView.SimpleDataObserver() {
                    @Override
                    public void onChanged(BaseRecyclerAdapter adapter) {
                        heard.add("changed");
                    }
                }).build();
        // Attach, detach by setting another content view, then attach the same view again.
        activity.setContentView(paged);
        activity.setContentView(new View(activity));
        activity.setContentView(paged);
        // Drops whatever was heard during the attach cycle, so only the notify below counts.
        heard.clear();

        paged.getAdapter().notifyDataSetChanged();
        assertEquals("[changed]", heard.toString());
        activity.setContentView(new View(activity)); // a second detach
    }

    @Test
    public void anEmptyFirstPageShowsTheNoDataState() {
        // The first page answers empty: the adapter stays at 0 rows, the no-data layout is visible
        // and the loading layout is gone.
        presenter.last.onEmpty();
        idle();

        assertEquals(0, view.getAdapter().getData().size());
        View noData = view.findViewById(R.id.layout_no_data);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layout_loading).getVisibility());
    }
}

/*
 * One row of the machine status timeline: an order record plus two display flags that
 * MachineStatusPresenter sets while building the list and MachineStatusHolder reads when binding.
 */
package com.veltevio.cloudmachine.dj;

import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.bi.ListItem;

public class MachineStatusItem extends ListItem {

    private ClearProtocol.OrderRecord record;

    /**
     * Set only for the record at index 0, which the holder draws with the highlight dot and green
     * text.
     */
    private boolean highlight;

    /**
     * When false, the holder hides the date label but keeps its space.
     */
    private boolean showDate;

    public ClearProtocol.OrderRecord getRecord() {
        return record;
    }

    public MachineStatusItem setRecord(ClearProtocol.OrderRecord record) {
        this.record = record;
        return this;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public MachineStatusItem setHighlight(boolean highlight) {
        this.highlight = highlight;
        return this;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public MachineStatusItem setShowDate(boolean showDate) {
        this.showDate = showDate;
        return this;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isExpandable() {
        return true;
    }

    public boolean isHeader() {
        return false;
    }
}

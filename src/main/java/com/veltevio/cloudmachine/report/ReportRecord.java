package com.veltevio.cloudmachine.report;

import com.google.protobuf.InvalidProtocolBufferException;
import com.veltevio.cloudmachine.proto.ReportProtos;

/**
 * One stored event of ReportStore: type 1 holds an EventData, type 2 an ExEventData.
 */
public class ReportRecord {
    private final int id;
    private final int type;
    private final byte[] data;

    ReportRecord(int id, int type, byte[] data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /** The type 1 event, or null when the stored bytes don't read as one. */
    public ReportProtos.EventData getReportData() {
        try {
            return ReportProtos.EventData.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
    }

    /** The type 2 event, or null when the stored bytes don't read as one. */
    public ReportProtos.ExEventData getReportDetail() {
        try {
            return ReportProtos.ExEventData.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
    }
}

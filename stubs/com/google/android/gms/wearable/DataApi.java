/*
 * A plain stand-in for the Wear OS data API, so the app runs under Robolectric. Nothing reaches a
 * watch: the data items are kept in memory for the whole process, by path. On a client that is
 * not connected both calls fail (status not success) and change nothing.
 * Tests read them through static accessors:
 * - DataApi.getDataItems(): the items there now, path -> a copy of its DataMap (read values with
 *   DataMap.getString);
 * - DataApi.getDeletedPaths(): the path of every deleteDataItems call, in order;
 * - DataApi.reset(): forgets both.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataApi {

    private static final Map<String, DataMap> dataItems = new LinkedHashMap<>();
    private static final List<String> deletedPaths = new ArrayList<>();

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (!client.isConnected()) {
            return new PendingResult<>(new DataItemResult(new Status(Status.NOT_CONNECTED)));
        }
        synchronized (DataApi.class) {
            dataItems.put(request.getPath(), new DataMap(request.getDataMap()));
        }
        return new PendingResult<>(new DataItemResult(new Status(Status.SUCCESS)));
    }

    /**
     * Deletes the item whose path is the uri's path, on every node (the uri's host is not
     * checked).
     */
    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        if (!client.isConnected()) {
            return new PendingResult<>(new DeleteDataItemsResult(new Status(Status.NOT_CONNECTED)));
        }
        synchronized (DataApi.class) {
            deletedPaths.add(uri.getPath());
            dataItems.remove(uri.getPath());
        }
        return new PendingResult<>(new DeleteDataItemsResult(new Status(Status.SUCCESS)));
    }

    public static synchronized Map<String, DataMap> getDataItems() {
        Map<String, DataMap> copy = new LinkedHashMap<>();
        for (Map.Entry<String, DataMap> item : dataItems.entrySet()) {
            copy.put(item.getKey(), new DataMap(item.getValue()));
        }
        return copy;
    }

    public static synchronized List<String> getDeletedPaths() {
        return new ArrayList<>(deletedPaths);
    }

    public static synchronized void reset() {
        dataItems.clear();
        deletedPaths.clear();
    }

    public static class DataItemResult {

        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class DeleteDataItemsResult {

        private final Status status;

        DeleteDataItemsResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}

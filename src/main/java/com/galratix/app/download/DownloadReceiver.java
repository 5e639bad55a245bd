/*
 * Reacts to DownloadManager's completion broadcast by reading the finished download's row and
 * settling the matching request in DownloadClient's queue. On success, the request's
 * downloadSuccess runs and the request is removed from the queue. On failure, a short message is
 * shown for an existing file or lack of space, then downloadFailed runs and the request is
 * removed. Downloads that are not in the queue are read but otherwise left alone.
 */
package com.galratix.app.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

public class DownloadReceiver extends BroadcastReceiver
{
    private static final String ERROR_FILE_EXIST = "同じファイルが既に存在しています。";

    private static final String ERROR_STORAGE_LIMIT = "ファイル容量が不足しています。";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
        {
            // A broadcast without the id extra yields -1, which matches no row, so moveToFirst
            // fails and only the cursor is closed.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadClient downloadClient = DownloadClient.getInstance(context);
            Cursor c = downloadClient.getDownloadManager().query(query);
            if (c.moveToFirst())
            {
                // Null when the id is not in the in-memory queue, for example a download this
                // process did not queue; then neither callback runs.
                DownloadRequest dlRequest = DownloadClient.getInstance(context).getDownloadRequest(downloadId);
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status)
                {
                    // Paused, pending and running rows take no action here.
                    case DownloadManager.STATUS_PAUSED:
                        break;
                    case DownloadManager.STATUS_PENDING:
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // 成功
                        if (dlRequest != null)
                        {
                            dlRequest.downloadSuccess(dlRequest);
                            DownloadClient.getInstance(context).removeDownloadRequest(downloadId);
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // COLUMN_REASON holds the failure code. Only the existing-file and
                        // insufficient-space codes show a message; every other code goes straight
                        // to the shared failure handling below.
                        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));

                        System.out.println("reason = " + reason);
                        switch (reason)
                        {
                            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                break;
                            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                Toast.makeText(context, ERROR_FILE_EXIST, Toast.LENGTH_SHORT).show();
                                break;
                            case DownloadManager.ERROR_FILE_ERROR:
                                break;
                            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                break;
                            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                Toast.makeText(context, ERROR_STORAGE_LIMIT, Toast.LENGTH_SHORT).show();
                                break;
                            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                break;
                            case DownloadManager.ERROR_CANNOT_RESUME:
                                break;
                            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                break;
                            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                                break;
                            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                                break;
                            case DownloadManager.PAUSED_UNKNOWN:
                                break;
                        }

                        // Runs for every failure reason, including those that show no message.
                        if (dlRequest != null)
                        {
                            dlRequest.downloadFailed(dlRequest);
                            DownloadClient.getInstance(context).removeDownloadRequest(downloadId);
                        }

                        break;
                }
            }
            c.close();
        }
    }
}

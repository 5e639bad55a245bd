/*
 * Keeps one app-wide client that places downloads with the platform DownloadManager and tracks
 * them in an in-memory queue of DownloadRequest objects keyed by the id DownloadManager assigns.
 * Callers go through addDownloadRequest, which compares the queue size with a limit and then calls
 * start. start picks a destination folder, then either adopts an existing DownloadManager row
 * whose file already sits there or enqueues a new request, and records the request in the queue.
 * Entries leave the queue through removeDownloadRequest, called here on cancel or immediate
 * success and by the completion receiver when a download ends. The lookup methods scan the same
 * queue, and the static helpers build the folder paths that start chooses between.
 */
package com.galratix.app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.galratix.app.common.FileUtil;
import com.galratix.app.common.L;
import com.galratix.app.common.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class DownloadClient
{
    // シングルトンインスタンス
    private static DownloadClient INSTANCE = null;

    // ダウンロードマネージャー
    private DownloadManager downloadManager;

    // ダウンロード上限数
    private int downloadMaxCount = 1;

    /**
     * When false, new downloads may use Wi-Fi only; when true, mobile data is allowed as well. It
     * is read at enqueue time, so a change affects only downloads started afterwards.
     */
    private boolean is3g = false;

    // ダウンロードキュー
    private ArrayList<DownloadRequest> downloadRequests;

    // ダウンロード上限数を超えたエラーコメント
    private static final String DOWNLOAD_LIMIT_ERROR = "ダウンロードできるコンテンツの上限数を超えています";

    /**
     * コンストラクタ
     *
     * @param context アプリケーションコンテキスト
     */
    private DownloadClient(Context context)
    {
        // Only the DownloadManager is kept, not the context itself.
        downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadRequests = new ArrayList<DownloadRequest>();
    }

    /**
     * インスタンス取得
     *
     * @param context
     * @return
     */
    public static synchronized DownloadClient getInstance(Context context)
    {
        // The first caller's context creates the only instance, and every later call returns it
        // and ignores the context it is given. The method is synchronized so that two threads
        // cannot both see null and build two instances.
        if (INSTANCE == null)
        {
            INSTANCE = new DownloadClient(context);
        }
        
        return INSTANCE;
    }

    public DownloadManager getDownloadManager()
    {
        return downloadManager;
    }

    /**
     * ダウンロード上限数設定
     *
     * @param num ダウンロード上限数
     */
    public void setDownloadMaxCount(int num)
    {
        // Checked only in addDownloadRequest against the current queue size, so lowering it does
        // not cancel downloads already queued. With the default of 1, a second download is refused
        // until the first one leaves the queue.
        this.downloadMaxCount = num;
    }

    public void set3g(boolean is3g)
    {
        this.is3g = is3g;
    }


    /**
     * リクエスト再利用
     *
     * @param dlRequest ダウンロードリクエスト(リネーム前提)
     * @return ダウンロードリクエストID
     */
    public long recycleRequest(DownloadRequest dlRequest)
    {
        // Puts an already-built request back into the queue without contacting DownloadManager or
        // checking the limit, and returns whatever id the request already carries.
        downloadRequests.add(dlRequest);
        return dlRequest.getId();
    }

    /**
     * ダウンロード
     *
     * @param context      アプリケーションコンテキスト
     * @param dlRequest    ダウンロードリクエスト
     * @param isDriveOne 外部ストレージに保存するかどうか
     * @return ダウンロードリクエストID
     */
    private long start(Context context, DownloadRequest dlRequest, Boolean isDriveOne)
    {
        // Stays 0 unless an enqueue below succeeds; the early return for an adopted download never
        // touches it.
        long downLoadNodeId = 0;

        if (isDriveOne)
        {
            // The external download folder is created here even when the temporary folder ends up
            // chosen below.
            final File path = new File(DownloadClient.getDownloadExternalStoragePath(context));
            if (!path.exists())
            {
                path.mkdirs();
            }

            // 外部ストレージのパスが /storage 配下の場合は一時ディレクトリ、それ以外は外部ストレージのダウンロード先に保存する
            if (isStorage())
            {
                dlRequest.setDownloadDirPath(DownloadClient.getDownloadExternalStorageTmpPath(context));
            }
            else
            {
                dlRequest.setDownloadDirPath(DownloadClient.getDownloadExternalStoragePath(context));
            }
        }
        else
        {
            dlRequest.setDownloadDirPath(DownloadClient.getDownloadInternalStoragePath(context));
        }

        // A file already at the destination is either a download DownloadManager still knows
        // about, which is adopted instead of being started again, or a leftover that is deleted
        // before a new enqueue.
        File file = new File(dlRequest.getDownloadDirPath(), dlRequest.getFileName());
        if (file.exists())
        {
            // ダウンロード実行中のものが存在するかどうか
            DownloadManager.Query downloadingQuery = new DownloadManager.Query();
            // Combining all five status flags matches rows in every state, so finished and failed
            // downloads are searched as well as active ones.
            downloadingQuery.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_SUCCESSFUL);
            Cursor downloadingCursor = downloadManager.query(downloadingQuery);
            downloadingCursor.moveToFirst();

            // Each skipped row must call moveToNext before continue; without it the loop would
            // read the same row on every pass.
            for (int index = 0; index < downloadingCursor.getCount(); index++)
            {
                String localFilePath = downloadingCursor.getString(downloadingCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (localFilePath == null)
                {
                    downloadingCursor.moveToNext();
                    continue;
                }

                File localFile = new File(Uri.parse(localFilePath).getPath());

                if (!localFile.exists())
                {
                    downloadingCursor.moveToNext();
                    continue;
                }

                String localFileName = localFile.getName();
                // Only the file name is compared, not the folder, so a row whose file has the same
                // name in another folder also matches.
                if (!dlRequest.getFileName().equals(localFileName))
                {
                    downloadingCursor.moveToNext();
                    continue;
                }

                long downloadingid = downloadingCursor.getLong(downloadingCursor.getColumnIndex(DownloadManager.COLUMN_ID));

                // The first matching row wins: its DownloadManager id is taken over and the
                // request is queued under it, whatever its status.
                dlRequest.setId(downloadingid);
                downloadRequests.add(dlRequest);

                // ダウンロードされたファイル重複チェック
                int status = downloadingCursor.getInt(downloadingCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // A download that already finished reports success at once and leaves the queue
                // again; any other status stays queued under the adopted id.
                if (status == android.app.DownloadManager.STATUS_SUCCESSFUL)
                {
                    // 成功
                    dlRequest.downloadSuccess(dlRequest);
                    removeDownloadRequest(dlRequest.getId());
                }
                break;
            }

            downloadingCursor.close();

            // An id of 0 means no row was adopted, so the stale file is removed to let the new
            // download write there. Otherwise the adopted id is returned and nothing new is
            // enqueued.
            if (dlRequest.getId() == 0)
            {
                file.delete();
            }
            else
            {
                return dlRequest.getId();
            }
        }

        // url
        Uri uri = Uri.parse(dlRequest.getDownloadUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setDestinationUri(Uri.fromFile(new File(dlRequest.getDownloadDirPath(), dlRequest.getFileName())));
        request.setTitle(dlRequest.getTitle());

        if (is3g)
        {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        }
        else
        {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        
        // ヘッダ項目追加
        if (dlRequest.getHeaders() != null && dlRequest.getHeaders().size() > 0)
        {
            // ヘッダ設定
            Set<Map.Entry<String, String>> entry = dlRequest.getHeaders().entrySet();
            // Each header in the request's map is sent with the HTTP request; a null or empty map
            // adds none.
            for (Map.Entry<String, String> e : entry)
            {
                request.addRequestHeader(e.getKey(), e.getValue());
            }
        }

        try
        {
            // The request joins the queue only after enqueue returns an id, so a failed enqueue
            // leaves no entry behind.
            downLoadNodeId = downloadManager.enqueue(request);
            dlRequest.setId(downLoadNodeId);
            downloadRequests.add(dlRequest);
        } catch (SecurityException e)
        {
            // 保存先に書き込めない場合は一時ディレクトリに保存する
            file = new File(DownloadClient.getDownloadExternalStorageTmpPath(context), dlRequest.getFileName());
            // The request's folder is updated so that it matches the retargeted destination before
            // the second enqueue. A second SecurityException is not caught and reaches the caller.
            dlRequest.setDownloadDirPath(file.getParent());
            request.setDestinationUri(Uri.fromFile(file));
            downLoadNodeId = downloadManager.enqueue(request);
            dlRequest.setId(downLoadNodeId);
            downloadRequests.add(dlRequest);

            L.v(e.getMessage());
        }

        return downLoadNodeId;
    }

    /**
     * キャンセル
     *
     * @param context         アプリケーションコンテキスト
     * @param downloadrequest ダウンロードリクエストID
     */
    public void cancel(Context context, long downloadrequest)
    {
        // The download is removed from DownloadManager first, then the queue entry is dropped so
        // that its slot counts as free in addDownloadRequest.
        downloadManager.remove(downloadrequest);
        removeDownloadRequest(downloadrequest);
    }

    /**
     * リスト追加
     *
     * @param context   アプリケーションコンテキスト
     * @param dlRequest ダウンロードリクエスト
     * @param isStorage 外部ストレージを保存先にするかどうか
     */
    public synchronized long addDownloadRequest(Context context, DownloadRequest dlRequest, boolean isStorage)
    {
        // Stays 0 when the limit refuses the request.
        long id = 0;

        // Example: with a limit of 2 and two queued requests, a size of 2 is not below 2, so the
        // limit message is shown and nothing starts. Adopted and recycled requests still in the
        // queue count toward the size.
        if (downloadRequests.size() < downloadMaxCount)
        {
            id = start(context, dlRequest, isStorage);

            // The start message is shown whenever start was called, including when it adopted an
            // existing download instead of enqueuing one.
            StringBuffer sBuff = new StringBuffer();
            sBuff.append(dlRequest.getTitle());
            sBuff.append(context.getString(R.string.download_start_from_browser_title));

            Toast.makeText(context, sBuff.toString(), Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(context, DOWNLOAD_LIMIT_ERROR, Toast.LENGTH_LONG).show();
        }

        return id;
    }

    /**
     * リストから削除
     *
     * @param downloadrequest ダウンロードリクエストID
     */
    public synchronized void removeDownloadRequest(long downloadrequest)
    {
        // Only the first request with this id is removed. Breaking straight after the removal
        // stops the for-each from continuing over the changed list, which would throw
        // ConcurrentModificationException.
        for (DownloadRequest request : downloadRequests)
        {
            if (request.getId() == downloadrequest)
            {
                downloadRequests.remove(request);
                break;
            }
        }
    }

    /**
     * ダウンロードリクエストリストから対象のリクエストを取得する。
     *
     * @param id ダウンロードリクエストID
     * @return
     */
    public DownloadRequest getDownloadRequest(long id)
    {
        DownloadRequest result = null;
        
        // Linear scan that returns the first request with the id, or null when none matches.
        for (DownloadRequest dlRequest : downloadRequests)
        {
            if (dlRequest.getId() == id)
            {
                result = dlRequest;
                break;
            }
        }

        return result;
    }

    /**
     * ダウンロードリクエストを取得する。
     * 
     * @param fileName ファイル名
     * @return
     */
    public DownloadRequest getDownloadRequest(String fileName)
    {
        DownloadRequest result = null;
        
        // Matches on the exact file name only, so requests with the same name in different folders
        // cannot be told apart here; the first one wins, or null is returned.
        for (DownloadRequest dlRequest : downloadRequests)
        {
            if (dlRequest.getFileName().equals(fileName))
            {
                result = dlRequest;
                break;
            }
            
        }
        
        return result;
    }
    
    /**
     * ダウンロードリクエストを取得する。
     *
     * @param ContentID コンテンツID
     * @return
     */
    public DownloadRequest getDownloadRequestWithContentId(String ContentID)
    {
        DownloadRequest result = null;

        // Returns the first queued request whose content id equals the argument, or null.
        for (DownloadRequest dlRequest : downloadRequests)
        {
            if (dlRequest.getContentId().equals(ContentID))
            {
                result = dlRequest;
                break;
            }

        }

        return result;
    }

    /**
     * リクエストリストを返します
     *
     * @return
     */
    public ArrayList<DownloadRequest> getAllDownloadRequests()
    {
        // The live queue itself is returned, so changes a caller makes to it change what this
        // client tracks and counts against the limit.
        return downloadRequests;
    }
    
    /**
     * 内部ストレージのダウンロード先
     */
    public static String getDownloadInternalStoragePath(Context ctx)
    {
        // Despite the name, this is the app-specific folder named download under
        // getExternalFilesDir.
        String path = ctx.getExternalFilesDir("download").getPath();

        return path;
    }

    /** 外部ストレージのダウンロード先 */
    public static String getDownloadExternalStoragePath(Context context)
    {
        // Builds root/package/download; for example, a root of /storage/emulated/0 and a package
        // p.q give /storage/emulated/0/p.q/download.
        return String.format("%s/%s/%s", FileUtil.getExternalStoragePath(),
                context.getPackageName(), "download");
    }
    
    /** 外部ストレージの一時ダウンロード先 */
    public static String getDownloadExternalStorageTmpPath(Context ctx)
    {
        // The app-specific folder named tmp under getExternalFilesDir; start uses it for /storage
        // roots and after a SecurityException.
        return ctx.getExternalFilesDir("tmp").getPath();
    }

    /**
     * 外部ストレージのパスが /storage から始まるかどうか
     */
    public static boolean isStorage()
    {
        boolean isStorage = false;

        // A plain prefix test: /storage/emulated/0 gives true and /mnt/sdcard gives false.
        final String sdCardStorageRootPath = FileUtil.getExternalStoragePath();
        if (sdCardStorageRootPath.startsWith("/storage")) {
            isStorage = true;
        }

        return isStorage;
    }
}

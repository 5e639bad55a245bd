/*
 * Watches one directory for file events and turns each change to a tracked download's file into a
 * progress update on its views. Views are registered per DownloadManager id through addMonitorFile
 * and stored as MonitoringFile entries. On every MODIFY event, each entry's id is looked up in the
 * shared DownloadClient queue. When the request has this observer's content id and its file name
 * equals the changed path, DownloadManager is queried for the bytes downloaded so far and the
 * total. Both are shown in megabytes on a text progress bar when one is visible, or as whole
 * numbers on a plain progress bar.
 */
package com.galratix.app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.FileObserver;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.galratix.app.common.TextProgressBar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class DownloadObserver extends FileObserver
{

    /**
     * OPEN, CLOSE_WRITE, MOVED_FROM and DELETE are delivered too, but onEvent acts on MODIFY
     * alone.
     */
    private static final int FLAGS = FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.OPEN | FileObserver.MOVED_FROM | FileObserver.DELETE;
    private Context mContext;
    private String mContentId;
    private ArrayList<MonitoringFile> mFiles;

    /**
     * Both constants are 1024, so dividing by one and then the other converts bytes to megabytes
     * (bytes / 1,048,576).
     */
    protected final static BigDecimal ONE_KB = BigDecimal.valueOf(1024);

    protected final static BigDecimal ONE_MB = BigDecimal.valueOf(1024);


    /**
     * path is the directory watched once FileObserver's startWatching is called; contentId limits
     * updates to requests that carry that content id.
     */
    public DownloadObserver(Context context, String path, String contentId)
    {
        super(path, FLAGS);
        this.mContext = context;
        this.mContentId = contentId;
        this.mFiles = new ArrayList<MonitoringFile>();
    }

    @Override
    public void onEvent(int event, String path)
    {
        // FileObserver passes a path relative to the watched directory, so for files directly
        // inside it this is the bare file name compared below; a null path is skipped.
        if (path == null)
        {
            return;
        }

        switch (event)
        {
            case FileObserver.MODIFY:
            {
                for (MonitoringFile file : this.mFiles)
                {
                    DownloadClient dlClient = DownloadClient.getInstance(mContext);
                    DownloadRequest dlR = dlClient.getDownloadRequest(file.getId());

                    // All three checks must hold: the id is still queued, the request has this
                    // observer's content id, and its file name equals the changed file's name.
                    if (dlR != null && dlR.getContentId().equals(mContentId) && path.equals(dlR.getFileName()))
                    {
                        DownloadManager dlManager = dlClient.getDownloadManager();
                        DownloadManager.Query downloadQuery = new DownloadManager.Query();
                        downloadQuery.setFilterById(dlR.getId());
                        Cursor cursor = dlManager.query(downloadQuery);
                        // Filtering by a single id yields at most one row, and none once the
                        // download is removed.
                        if (cursor != null)
                        {
                            if (!cursor.moveToFirst())
                            {
                                cursor.close();
                                continue;
                            }

                            BigDecimal dlBytes = BigDecimal.valueOf(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                            BigDecimal dlTotalBytes = BigDecimal.valueOf(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));

                            // Dividing by 1024 twice is always exact in BigDecimal, so divide
                            // without a rounding mode cannot throw here. Example: 3,670,016 bytes
                            // become 3584 and then 3.5.
                            dlBytes = dlBytes.divide(ONE_KB);
                            dlBytes = dlBytes.divide(ONE_MB);

                            dlTotalBytes = dlTotalBytes.divide(ONE_KB);
                            dlTotalBytes = dlTotalBytes.divide(ONE_MB);

                            // The text bar is used only when it is set and visible; otherwise the
                            // plain ProgressBar is updated, if one was registered.
                            if (file.getTextProgress() != null && file.getTextProgress().getVisibility() == View.VISIBLE) {
                                DecimalFormat df = new DecimalFormat("0.00");

                                StringBuffer buff = new StringBuffer();
                                buff.append(df.format(dlBytes));
                                buff.append(" / ");
                                buff.append(df.format(dlTotalBytes));
                                buff.append(" MB");

                                // With 3.5 of 10 MB this reads 3.50 / 10.00 MB.
                                file.getTextProgress().setText(buff.toString());

                                // divideToIntegralValue by 1 drops the fraction, so the bar gets
                                // progress 3 and max 10 for 3.5 of 10 MB.
                                dlTotalBytes = dlTotalBytes.divideToIntegralValue(BigDecimal.valueOf(1));
                                dlBytes = dlBytes.divideToIntegralValue(BigDecimal.valueOf(1));
                                file.getTextProgress().setProgress(dlBytes.intValue());
                                file.getTextProgress().setMax(dlTotalBytes.intValue());
                            }
                            else if (file.getProgress() != null)
                            {
                                // intValue truncates the same way, so 3.5 MB becomes 3.
                                file.getProgress().setProgress(dlBytes.intValue());
                                file.getProgress().setMax(dlTotalBytes.intValue());
                            }
                            cursor.close();
                        }
                    }

                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * ダウンロードIDを監視対象リストに追加する
     *
     * @param id      ダウンロードID
     * @param process プログレスバー
     */
    public void addMonitorFile(long id, ProgressBar process)
    {
        // Registers the bar as a plain progress bar with no button.
        addMonitorFile(id, process, null);
    }

    public void addMonitorFile(long id, TextProgressBar process, Button button)
    {
        // Only the text bar is filled in, so onEvent updates this entry only while that bar is
        // visible.
        MonitoringFile file = new MonitoringFile();
        file.setId(id);
        file.setTextProgress(process);
        file.setButton(button);
        this.mFiles.add(file);
    }

    /**
     * True if any registered entry has this DownloadManager id.
     */
    public boolean isContained(long downloadId)
    {
        for (MonitoringFile file : this.mFiles)
        {
            if (downloadId == file.getId())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * ダウンロードIDを監視対象リストに追加する
     *
     * @param id      ダウンロードID
     * @param process プログレスバー
     * @param button  ボタン
     */
    public void addMonitorFile(long id, ProgressBar process, Button button)
    {
        MonitoringFile file = new MonitoringFile();
        file.setId(id);
        file.setProgress(process);
        file.setButton(button);
        this.mFiles.add(file);
    }

    /**
     * ダウンロードIDを監視対象リストから削除する
     *
     * @param id
     */
    public void removeMonitorFile(long id)
    {
        // Removes only the first entry with the id; the break right after the removal stops the
        // for-each from iterating the changed list.
        for (MonitoringFile file : this.mFiles)
        {
            if (file.getId() == id)
            {
                this.mFiles.remove(file);
                break;
            }
        }
    }

    /**
     * すべての監視できるリストを削除する
     */
    public void removeAllMonitorFile()
    {
        this.mFiles.clear();
    }

    /**
     * 監視ファイルリストを取得する
     *
     * @return ArrayList<MonitoringFile>
     */
    public ArrayList<MonitoringFile> getMonitorFiles()
    {
        // Returns the live list, not a copy.
        return this.mFiles;
    }

    public Context getmContext()
    {
        return mContext;
    }

    public String getmContentId()
    {
        return mContentId;
    }

    /**
     * One tracked download: its DownloadManager id and the views that display it. Which bar is set
     * depends on the addMonitorFile overload used.
     */
    public class MonitoringFile
    {
        private long id;
        private ProgressBar progress;
        private TextProgressBar textProgress;
        private Button button;

        public void setId(long id)
        {
            this.id = id;
        }

        public void setProgress(ProgressBar progress)
        {
            this.progress = progress;
        }

        public void setButton(Button button)
        {
            this.button = button;
        }

        public long getId()
        {
            return id;
        }

        public ProgressBar getProgress()
        {
            return progress;
        }

        public Button getButton()
        {
            return button;
        }

        public TextProgressBar getTextProgress() {
            return textProgress;
        }

        public void setTextProgress(TextProgressBar textProgress) {
            this.textProgress = textProgress;
        }
    }
}

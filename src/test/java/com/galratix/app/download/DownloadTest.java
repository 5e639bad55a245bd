/*
 * Robolectric tests for DownloadClient, which queues DownloadRequests in Android's
 * DownloadManager, and for DownloadObserver, which writes download progress into progress bars.
 * The client comes from getInstance, so reset clears its request list, allows one download and
 * turns mobile data off before each test. A test completes a download in three steps: it sets the
 * status on Robolectric's shadow request, broadcasts ACTION_DOWNLOAD_COMPLETE and idles the main
 * looper so the receiver runs. The results list records each success or failure callback in order.
 */
package com.galratix.app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.galratix.app.common.TextProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Gets "ok name" or "ng name" from the request callbacks, in the order they fire.
     */
    private final List<String> results = new ArrayList<String>();
    private DownloadClient client;

    @Before
    public void reset() {
        client = DownloadClient.getInstance(context);
        client.getAllDownloadRequests().clear();
        // A single slot: in limitFailureAndCancel the second request made while the first still
        // runs is refused.
        client.setDownloadMaxCount(1);
        // Wi-Fi only to start with; limitFailureAndCancel later allows mobile data too.
        client.set3g(false);
        // Robolectric's DownloadManager counts ids from 0, which the client reads as "refused": take it first.
        client.getDownloadManager().enqueue(new DownloadManager.Request(Uri.parse("http://dl.example/none"))
                .setDestinationUri(Uri.fromFile(new File(context.getCacheDir(), "none"))));
    }

    private DownloadRequest request(String name) {
        return new DownloadRequest("動画" + name, name + ".mp4", "http://dl.example/" + name,
                Collections.singletonMap("Cookie", "k=v"), "cid-" + name) {
            @Override
            public void downloadSuccess(DownloadRequest request) {
                results.add("ok " + request.getFileName());
            }

            @Override
            public void downloadFailed(DownloadRequest request) {
                results.add("ng " + request.getFileName());
            }
        };
    }

    /**
     * Looks up Robolectric's shadow of the DownloadManager request with this id, so a test can
     * read what the client enqueued and set its status or size.
     */
    private ShadowDownloadManager.ShadowRequest enqueued(long id) {
        return shadowOf(shadowOf(client.getDownloadManager()).getRequest(id));
    }

    private void complete(long id, int status) {
        // The status is set before the broadcast because the completion handling reads it:
        // SUCCESSFUL leads to downloadSuccess, FAILED to downloadFailed.
        enqueued(id).setStatus(status);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The broadcast receiver runs on the main looper, so idling here lets it finish before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadFromRequestToCompletion() {
        DownloadRequest request = request("a");
        // A positive id means the client accepted the request; 0 means it was refused, as the
        // limit test shows.
        long id = client.addDownloadRequest(context, request, false);
        assertTrue(id > 0);
        ShadowDownloadManager.ShadowRequest queued = enqueued(id);
        assertEquals(Uri.parse("http://dl.example/a"), queued.getUri());
        // The file lands in the app's external "download" folder under the request's file name.
        assertEquals(Uri.fromFile(new File(context.getExternalFilesDir("download"), "a.mp4")), queued.getDestination());
        assertEquals("動画a", queued.getTitle().toString());
        // With set3g(false) only the Wi-Fi bit is set.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, queued.getAllowedNetworkTypes());
        assertEquals("Cookie", queued.getRequestHeaders().get(0).first);
        assertEquals("動画aのダウンロードを開始しました。", ShadowToast.getTextOfLatestToast());
        // The same request object can be found by download id, by file name and by content id.
        assertSame(request, client.getDownloadRequest(id));
        assertSame(request, client.getDownloadRequest("a.mp4"));
        assertSame(request, client.getDownloadRequestWithContentId("cid-a"));

        // Success fires downloadSuccess once, and the request then leaves the client, so the
        // lookup by id gives null.
        complete(id, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(Collections.singletonList("ok a.mp4"), results);
        assertNull(client.getDownloadRequest(id));
    }

    @Test
    public void limitFailureAndCancel() {
        long first = client.addDownloadRequest(context, request("a"), false);
        // a still holds the only slot, so b gets 0 and a toast about the limit.
        assertEquals(0, client.addDownloadRequest(context, request("b"), false));
        assertEquals("ダウンロードできるコンテンツの上限数を超えています", ShadowToast.getTextOfLatestToast());

        // A failed download calls downloadFailed and frees the slot, which leaves the client
        // empty.
        complete(first, DownloadManager.STATUS_FAILED);
        assertEquals(Collections.singletonList("ng a.mp4"), results);
        assertTrue(client.getAllDownloadRequests().isEmpty());

        // Mobile data now allowed: the request gets the mobile and Wi-Fi bits together.
        client.set3g(true);
        long second = client.addDownloadRequest(context, request("b"), false);
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI,
                enqueued(second).getAllowedNetworkTypes());
        // Cancelling by id removes the request from the client.
        client.cancel(context, second);
        assertTrue(client.getAllDownloadRequests().isEmpty());
    }

    @Test
    public void fileOnDiskIsReusedOrDownloadedAgain() throws Exception {
        // a.mp4 already exists, and a finished DownloadManager entry points at it.
        File dir = context.getExternalFilesDir("download");
        File known = new File(dir, "a.mp4");
        assertTrue(known.createNewFile());
        DownloadManager manager = client.getDownloadManager();
        long knownId = manager.enqueue(new DownloadManager.Request(Uri.parse("http://dl.example/a"))
                .setDestinationUri(Uri.fromFile(known)));
        enqueued(knownId).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The client returns that entry's id and reports success at once instead of handing out
        // another id.
        assertEquals(knownId, client.addDownloadRequest(context, request("a"), false));
        assertEquals(Collections.singletonList("ok a.mp4"), results);

        // b.mp4 exists on disk but has no finished entry.
        File leftover = new File(dir, "b.mp4");
        assertTrue(leftover.createNewFile());
        long id = client.addDownloadRequest(context, request("b"), false);
        // The client deletes the leftover file and downloads it again under a new positive id.
        assertFalse(leftover.exists());
        assertTrue(id != knownId && id > 0);
    }

    @Test
    public void observerWritesTheProgress() {
        long id = client.addDownloadRequest(context, request("a"), false);
        // A total of 5 × 1024 × 1024 bytes is 5.00 MB, so both bars get max 5; with nothing
        // written yet the text reads 0.00 / 5.00 MB.
        enqueued(id).setTotalSize(5 * 1024 * 1024);
        DownloadObserver observer = new DownloadObserver(context, context.getExternalFilesDir("download").getPath(),
                "cid-a");
        TextProgressBar text = new TextProgressBar(context);
        // The text bar and the plain bar both watch the same download id, each through its own
        // overload.
        observer.addMonitorFile(id, text, null);
        ProgressBar plain = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        observer.addMonitorFile(id, plain);

        // A MODIFY event for the watched file name makes the observer read the download's progress
        // and update its bars.
        observer.onEvent(FileObserver.MODIFY, "a.mp4");
        assertEquals("0.00 / 5.00 MB", text.getText());
        assertEquals(5, text.getMax());
        assertEquals(5, plain.getMax());

        // A hidden text bar with no plain bar, then a download that the manager no longer holds.
        DownloadObserver hidden = new DownloadObserver(context, context.getExternalFilesDir("download").getPath(),
                "cid-a");
        // hidden only has to get through its event without throwing: its one text bar is GONE and
        // it has no plain bar.
        TextProgressBar gone = new TextProgressBar(context);
        gone.setVisibility(View.GONE);
        hidden.addMonitorFile(id, gone, null);
        hidden.onEvent(FileObserver.MODIFY, "a.mp4");
        // Once the manager no longer holds the id, an event leaves the bars as they were, so plain
        // keeps max 5.
        client.getDownloadManager().remove(id);
        observer.onEvent(FileObserver.MODIFY, "a.mp4");
        assertEquals(5, plain.getMax());
    }
}

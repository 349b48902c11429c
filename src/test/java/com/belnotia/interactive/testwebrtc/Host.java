package com.belnotia.interactive.testwebrtc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcJobService;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcService;

import childtablet.ChildTablet;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import signaling.SignalingServer;

/**
 * The host's part, which Robolectric leaves to the caller: it starts the signalling replacement
 * and a child tablet stand-in on this machine, points the app at them, builds WebRtcService,
 * answers bindService with its binder, hands each recorded start intent to onStartCommand and
 * runs each scheduled job. Shared by the start (AppStart) and the tests.
 */
public class Host {

    public static final String CHILD_UID = "child-tablet-uid";

    public final SignalingServer server;
    public final ChildTablet child;
    public final WebRtcService service;
    private final Application app = RuntimeEnvironment.getApplication();

    public Host() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new SignalingServer(port);
        server.start();
        String url = "http://127.0.0.1:" + port;
        System.setProperty("webrtc.signaling.url", url);
        child = new ChildTablet(url, CHILD_UID);
        // the tablet is on and known to the server before the app starts
        until("the child tablet to connect", () -> server.isChildConnected(CHILD_UID), () -> { });

        // the QR code reader needs a camera
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        service = Robolectric.buildService(WebRtcService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WebRtcService.class), service.onBind(null));
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs what the main thread has queued, then the service starts and jobs that were asked for. */
    public void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            jobScheduler.cancel(job.getId());
            Robolectric.buildService(WebRtcJobService.class).create().get().onStartJob(new JobParameters(
                    null, null, job.getId(), job.getExtras(), job.getTransientExtras(), job.getClipData(),
                    job.getClipGrantFlags(), false, false, false, null, null, null));
            pump();
        }
    }

    /** Pumps until the condition holds, for up to thirty seconds. */
    public void await(String what, BooleanSupplier condition) throws InterruptedException {
        until(what, condition, this::pump);
    }

    private static void until(String what, BooleanSupplier condition, Runnable step) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            step.run();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public void stop() {
        child.close();
        service.getWebRtcClient().getSocketClient().close();
        server.stop();
    }
}

/*
 * Drives request classes through RequestManager and waits for their callbacks, which all land in
 * one shared slot. respose() clears the done flag, and either callback then stores its value,
 * records whether it ran on the main thread and sets done. await() waits for that flag and checks
 * the thread. Because the slot is shared, each request must be awaited before the next one starts.
 */
package com.telvetia.znjj.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.telvetia.znjj.StandIns;
import com.telvetia.znjj.net.bean.LoginBean;
import com.telvetia.znjj.net.bean.RegisterBean;
import com.telvetia.znjj.net.download.DownloadCallBack;
import com.telvetia.znjj.net.download.GetFileRequest;
import com.telvetia.znjj.net.impl.LoginRequest;
import com.telvetia.znjj.net.impl.RegisterRequest;
import com.telvetia.znjj.util.ControllerURLUtil;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests made as the screens make them, against the cloud server's stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private Object answer;
    private boolean done, onMain;

    /**
     * Must be called before its request starts, since clearing done here is what keeps await from
     * returning the previous answer.
     */
    private <T> IRespose<T> respose() {
        done = false;
        return new IRespose<T>() {
            public void doResult(T t, int id) {
                answer(t);
            }

            public void doException(Exception e) {
                answer(e);
            }
        };
    }

    private void answer(Object o) {
        answer = o;
        // Taken on the callback's own thread, so await fails the test if the callback ran anywhere
        // other than the main looper.
        onMain = Looper.myLooper() == Looper.getMainLooper();
        done = true;
    }

    private Object await() throws Exception {
        StandIns.until(() -> done);
        assertTrue(onMain);
        return answer;
    }

    /**
     * Wraps any URL in an ABRequest with no context and id 0, so a test can post a bean where no
     * request class points; the unchecked cast hands back whatever HttpConnection returned.
     */
    private <T> ABRequest<T> post(final String url, final T bean) {
        return new ABRequest<T>(null, this.<T>respose(), 0, true) {
            @SuppressWarnings("unchecked")
            protected T connection() throws Exception {
                return (T) new HttpConnection().connection(url, bean, null);
            }
        };
    }

    @Test
    public void registeredUserLogsIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // nanoTime gives each run a user name that no earlier run registered.
        String name = "u" + System.nanoTime();
        RegisterBean register = new RegisterBean();
        register.setUserName(name);
        register.setPassword("p1");
        register.setEmail(name + "@example.com");
        RequestManager.connection(new RegisterRequest(context, this.<RegisterBean>respose(), 0, true, register));
        RegisterBean registered = (RegisterBean) await();
        assertEquals(1, registered.getResult());

        LoginBean login = new LoginBean();
        login.setUserName(name);
        login.setPassword("p1");
        RequestManager.connection(new LoginRequest(context, this.<LoginBean>respose(), 0, true, login));
        LoginBean in = (LoginBean) await();
        assertEquals(1, in.getResult());
        // The id returned by login must match the one that registration returned.
        assertEquals(registered.getUserId(), in.getUserId());
    }

    @Test
    public void unusableReplyIsNullAndRefusedConnectionIsAnException() throws Exception {
        // This path has no handler, and the test expects a null result through doResult, not an
        // exception.
        RequestManager.connection(post(ControllerURLUtil.BASE_URL + "/none", new LoginBean()));
        assertNull(await());

        // Binding port 0 takes a free port, and closing it at once leaves a port with no listener,
        // so the connect below is refused and a ConnectException must reach doException.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        RequestManager.connection(post("http://127.0.0.1:" + closed.getLocalPort() + "/sync/login", new LoginBean()));
        assertTrue(await() instanceof ConnectException);
    }

    @Test
    public void cancelledDownloadLeavesTheFileItWouldHaveReplaced() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // A previous copy with known content, so the test can show that the cancelled download
        // does not replace it.
        Files.write(new File(dir, "znjj.apk").toPath(), "old".getBytes());
        final ServerSocket server = new ServerSocket(0); // sends the first bytes, then the rest is slow to come
        new Thread(() -> {
            try (Socket s = server.accept()) {
                // There is no Content-Length, so the client gets the three body bytes "new" and
                // then waits for more; reading until end of stream keeps the socket open until the
                // client closes it.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\nnew".getBytes());
                while (s.getInputStream().read() != -1) ;
            } catch (Exception e) {
            }
        }).start();
        // One-element arrays, because the anonymous callback can capture only effectively final
        // locals yet must update these values.
        final long[] loaded = { 0 };
        final boolean[] failed = { false };
        GetFileRequest download = new GetFileRequest(new DownloadCallBack() {
            public void doResult(File result) {
            }

            public void doError(String massage) {
                failed[0] = true;
            }

            public void doLoadSize(long all, long already) {
                loaded[0] = already;
            }
        }, dir.getPath(), "http://127.0.0.1:" + server.getLocalPort() + "/app/znjj.apk", "znjj.apk");
        new Thread(download).start();
        // Cancels only after all three sent bytes are counted, so the download is stopped
        // mid-stream.
        StandIns.until(() -> loaded[0] == 3);
        download.cacel(); // the user cancels while the rest is on its way
        StandIns.until(() -> failed[0]);
        assertEquals("old", new String(Files.readAllBytes(new File(dir, "znjj.apk").toPath())));
        server.close();
    }
}

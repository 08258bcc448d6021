/*
 * Tests BluetoothService against Robolectric's shadow socket and the in-memory database. On
 * connecting, the service should broadcast its result, show a toast and write the poll string,
 * then write it again each minute. A closed socket should give a failure. Only complete,
 * all-numeric replies should become readings. Destroy should disconnect and remove the alarm
 * group. Each test uses its own MAC and database keys, so its checks look only at its own paths.
 */
package zct.sistemas.coopermaq.prime_mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import zct.sistemas.coopermaq.prime_mobile.Module;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {

    /**
     * Gives CONNECT_RESULT of the latest broadcast after asserting that it is CONNECT_ACTION; with
     * no broadcast at all, get(-1) throws.
     */
    private static String lastConnectResult() {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = intents.get(intents.size() - 1);
        assertEquals(BluetoothService.CONNECT_ACTION, last.getAction());
        return last.getStringExtra(BluetoothService.CONNECT_RESULT);
    }

    @Test
    public void connectsAndPollsEveryMinute() throws Exception {
        Intent start = Module.bluetoothIntent("pConnect", "iConnect", "00:11:22:33:44:01");
        // The service is created but not started, so onStartCommand can be called while the test
        // holds the service's lock.
        BluetoothService service = Robolectric.buildService(BluetoothService.class, start).create().get();
        // The connection is made on another thread, which waits while the main thread holds the
        // service, and a restart after a kill gets the start intent again.
        synchronized (service) {
            assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 1));
            // No broadcast exists while the lock is held, which shows that the connection runs off
            // the main thread and waits on that lock.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        }
        // connected waits up to 5 s (500 × 10 ms) for a broadcast, takes and releases the lock
        // once the toast is posted, and idles the main looper.
        Module.connected(service);
        BluetoothSocket socket = Module.socket("00:11:22:33:44:01");

        assertEquals("SUCCESS", lastConnectResult());
        assertTrue(BluetoothService.isConnected());
        assertEquals("Conectado: 00:11:22:33:44:01", ShadowToast.getTextOfLatestToast());
        // The binder from onBind must hand back this very service instance.
        assertSame(service, ((BluetoothService.LocalBinder) service.onBind(new Intent())).getService());
        // Android starts only the services that the manifest registers.
        for (Class<?> registered : new Class<?>[] {BluetoothService.class, AlarmService.class}) {
            // resolveService gives null for a service that the manifest does not register.
            assertNotNull(service.getPackageManager().resolveService(new Intent(service, registered), 0));
        }
        // The poll string is written once on connecting.
        assertEquals("AAA000", Module.sent(socket));

        // After 60 simulated seconds the same string must appear exactly once more, since sent
        // drains the sink on each call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("AAA000", Module.sent(socket));
    }

    @Test
    public void failedConnectionIsBroadcast() throws Exception {
        // The shadow socket's connect throws once the socket is closed.
        Module.socket("00:11:22:33:44:02").close();
        // The connect fails, yet connected still returns, because the FAILED broadcast ends its
        // wait.
        Module.startBluetooth("pFailed", "iFailed", "00:11:22:33:44:02");

        assertEquals("FAILED", lastConnectResult());
        assertFalse(BluetoothService.isConnected());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro ao conectar: "));
    }

    @Test
    public void storesOnlyFullNumericReplies() throws Exception {
        Module.startBluetooth("pRead", "iRead", "00:11:22:33:44:03");
        BluetoothSocket socket = Module.socket("00:11:22:33:44:03");

        // This reply has 23 fields, with the minute field missing, so it must not be stored.
        Module.send(socket, "0#0#0#0#0#0#0#253#221#240#655#600#1234#1500#0#0#0#0#0#00000#0#0#7");
        // A non-numeric reading, "2x3" in field 7, is rejected as well.
        Module.send(socket, Module.reply("00000").replace("#253#", "#2x3#"));
        // The whole vehicle node is checked, so neither rejected reply may have written anything
        // under it.
        assertTrue(Module.read("Prime/veiculos/iRead").isEmpty());

        // A reply that arrives over two reads is put together.
        OutputStream module = shadowOf(socket).getInputStreamFeeder();
        // The first 30 characters are flushed, and the 200 ms pause lets the reader take them as
        // one read before the rest arrives.
        module.write(Module.reply("00000").substring(0, 30).getBytes());
        module.flush();
        Thread.sleep(200);
        Module.send(socket, Module.reply("00000").substring(30));
        Map<String, Object> leituras = Module.read("Prime/veiculos/iRead/leituras");
        // Fields 7 to 13 (253, 221, 240, 655, 600, 1234, 1500) become tempExt 25.3, tempInt 22.1,
        // spTemp 24.0, umid 65.5, spUmid 60.0, co2 12.34 and spCo2 15.0. Hour 7 and minute 5
        // become "07:05".
        assertEquals("07:05", leituras.get("horario"));
        assertEquals("25.3", leituras.get("tempExt"));
        assertEquals("22.1", leituras.get("tempInt"));
        assertEquals("24.0", leituras.get("spTemp"));
        assertEquals("65.5", leituras.get("umid"));
        assertEquals("60.0", leituras.get("spUmid"));
        assertEquals("12.34", leituras.get("co2"));
        assertEquals("15.0", leituras.get("spCo2"));
        // Flags "00000" push no alarm record.
        assertTrue(Module.read("Prime/alarmes/pRead").isEmpty());
    }

    @Test
    public void destroyDisconnectsAndRemovesTheAlarmGroup() throws Exception {
        // An alarm record is seeded so that destroy has something to remove.
        FirebaseDatabase.getInstance().getReference("Prime/alarmes/pStop/iStop/a/description").setValue("CO2 alto");
        Module.startBluetooth("pStop", "iStop", "00:11:22:33:44:04").onDestroy();

        // Reading the parent group checks that the seeded record and its empty parents are all
        // gone.
        assertTrue(Module.read("Prime/alarmes/pStop").isEmpty());
        assertFalse(BluetoothService.isConnected());
        // The last toast must be the disconnect message, shown after the connect toast.
        assertEquals("Bluetooth desconectado.", ShadowToast.getTextOfLatestToast());
    }
}

package zct.sistemas.coopermaq.prime_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import zct.sistemas.coopermaq.prime_mobile.service.AlarmService;
import zct.sistemas.coopermaq.prime_mobile.service.BluetoothService;

/**
 * Does Android's part and the vehicle module's part for the tests and AppRun: starts the services
 * by Intent, talks through Robolectric's shadow socket and reads the in-memory database.
 */
public class Module {

    /** A full reply: readings 7 to 13, alarm flags at 19, 07:05 at 22 and 23. */
    public static String reply(String flags) {
        // Going by BluetoothServiceTest, these readings store as 25.3, 22.1, 24.0, 65.5, 60.0,
        // 12.34 and 15.0, and 7 and 5 as "07:05"; the reply has 24 fields, and the same reply with
        // one fewer is not stored.
        return "0#0#0#0#0#0#0#253#221#240#655#600#1234#1500#0#0#0#0#0#" + flags + "#0#0#7#5";
    }

    /** The intent that starts BluetoothService for the vehicle itemKey of parentKey at mac. */
    public static Intent bluetoothIntent(String parentKey, String itemKey, String mac) {
        return new Intent(RuntimeEnvironment.getApplication(), BluetoothService.class)
                .putExtra("userKey", "user").putExtra("itemKey", itemKey)
                .putExtra("parentKey", parentKey).putExtra("MAC", mac);
    }

    public static BluetoothService startBluetooth(String parentKey, String itemKey, String mac) throws InterruptedException {
        Intent intent = bluetoothIntent(parentKey, itemKey, mac);
        return connected(Robolectric.buildService(BluetoothService.class, intent).create().startCommand(0, 1).get());
    }

    /** Waits for the connection attempt that a start begins, and lets the main thread show its result. */
    public static BluetoothService connected(BluetoothService service) throws InterruptedException {
        // The broadcast of the connection result ends the wait; after 500 tries of 10 ms, 5 s in
        // all, it goes on regardless.
        for (int i = 0; i < 500 && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty(); i++) {
            Thread.sleep(10);
        }
        synchronized (service) {
            // connectToDevice holds this lock until it has posted its toast.
        }
        // Runs the toast and whatever else the service posted to the main thread, so callers can
        // check it.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    public static void startAlarms(String parentKey, String itemKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmService.class)
                .putExtra("parentKey", parentKey).putExtra("itemKey", itemKey);
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
    }

    /** The socket that the app gets for mac. */
    public static BluetoothSocket socket(String mac) throws IOException {
        // The Serial Port Profile UUID; callers read and write the result as the app's own socket.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
    }

    /** What the app has written to the module since the last call. */
    public static String sent(BluetoothSocket socket) throws IOException {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // With nothing written, bytes is empty and read gives 0, so the result is "".
        byte[] bytes = new byte[sink.available()];
        return new String(bytes, 0, sink.read(bytes));
    }

    /** Sends line as the module, with its line break, and lets the main thread handle what the app's reader posts. */
    public static void send(BluetoothSocket socket, String line) throws Exception {
        // The line break ends the reply for the app's reader; getBytes uses the platform's default
        // charset.
        shadowOf(socket).getInputStreamFeeder().write((line + "\r\n").getBytes());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Waits up to 5 s for the reader thread to post something; if nothing comes, it idles
        // anyway.
        for (int i = 0; i < 500 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        looper.idle();
    }

    /** The notifications that the app has posted and not cancelled. */
    public static List<Notification> notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The children of path, read with the database's own listener calls. */
    public static Map<String, Object> read(String path) {
        final Map<String, Object> children = new TreeMap<>();
        // The stub database reports every present child as added within this call, so children is
        // complete when it returns.
        FirebaseDatabase.getInstance().getReference(path).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                children.put(snapshot.getKey(), snapshot.getValue());
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener stays registered and later writes still add to children; the copy keeps the
        // result fixed.
        return new TreeMap<>(children);
    }
}

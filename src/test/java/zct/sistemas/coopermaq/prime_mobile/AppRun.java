/*
 * Runs the app against a scripted module and prints what it does. It starts the alarm service and
 * then the Bluetooth service, and feeds each line of the replies file through the shadow socket.
 * Before every line but the first, it lets 60 simulated seconds pass. After each step, print shows
 * only what changed: bytes the app wrote, new broadcasts, a new toast, changed database nodes and
 * new notifications. The fields remember what has already been shown, so a single instance must
 * make every print call in order. The run ends by destroying the service and printing the alarm
 * group and the connection state.
 */
package zct.sistemas.coopermaq.prime_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zct.sistemas.coopermaq.prime_mobile.service.BluetoothService;

/**
 * Starts the app's two services as Android would and stands in for the vehicle's module, feeding
 * it the replies of a file, one a line: mvn test -Dtest=AppRun -Dreplies=FILE
 * (-DitemKey, -DparentKey and -Dmac set the start extras). Prints all that the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    private final String itemKey = System.getProperty("itemKey", "veiculo1");
    private final String parentKey = System.getProperty("parentKey", "frota1");
    private final String mac = System.getProperty("mac", "00:11:22:33:44:55");
    /**
     * broadcasts is the index of the first broadcast intent not yet printed, and toasts is the
     * toast count seen at the last print.
     */
    private int broadcasts, toasts;
    /** What was last printed of each database path. */
    private final Map<String, String> shown = new HashMap<>();
    /**
     * Notifications already printed, so each one is shown only once.
     */
    private final List<Notification> notifications = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // The replies property is required. Without it, Paths.get gets null and the run fails
        // before any service starts.
        List<String> replies = Files.readAllLines(Paths.get(System.getProperty("replies")), StandardCharsets.UTF_8);
        // AlarmService is started first, so it is already running when the connection's first
        // reply is handled.
        Module.startAlarms(parentKey, itemKey);
        BluetoothService service = Module.startBluetooth(parentKey, itemKey, mac);
        BluetoothSocket socket = Module.socket(mac);
        // This first print shows the outcome of connecting: the result broadcast, the toast and
        // anything the app wrote on connecting.
        print(socket);

        for (int i = 0; i < replies.size(); i++) {
            // Each later reply comes after a simulated minute on the main looper, which runs
            // whatever was posted to be due in that time; print then shows what it sent.
            if (i > 0) {
                System.out.println("-- 60 s later");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
                print(socket);
            }
            System.out.println("module replies: " + replies.get(i));
            // send waits for the app's reader to post, then idles the main looper, so the reply's
            // effects are in place before printing.
            Module.send(socket, replies.get(i));
            print(socket);
        }

        System.out.println("-- Android destroys BluetoothService");
        // onDestroy is called directly, as Android does when it stops the service.
        service.onDestroy();
        print(socket);
        // Prints the alarm group of parentKey after destroy; BluetoothServiceTest expects that
        // group to be empty by then.
        System.out.println("alarm group Prime/alarmes/" + parentKey + ": " + Module.read("Prime/alarmes/" + parentKey));
        System.out.println("isConnected(): " + BluetoothService.isConnected());
    }

    /** Prints what the app did since the last call. */
    private void print(BluetoothSocket socket) throws Exception {
        String sent = Module.sent(socket);
        // nothing stays true only if no section below prints anything.
        boolean nothing = sent.isEmpty();
        if (!sent.isEmpty()) {
            System.out.println("app sends: " + sent);
        }
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The loop moves broadcasts past each intent it prints, so the next call starts at the
        // first new intent.
        for (; broadcasts < intents.size(); broadcasts++, nothing = false) {
            Intent intent = intents.get(broadcasts);
            System.out.println("broadcast " + intent.getAction() + ": " + intent.getStringExtra(BluetoothService.CONNECT_RESULT));
        }
        // Only the latest toast's text is printed, so when two toasts came between calls the
        // earlier one is not shown.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            nothing = false;
        }
        // Each path is compared with its last printed text. The default "{}" is what an empty
        // TreeMap prints, so an empty node is not printed at first.
        for (String path : new String[] {"Prime/veiculos/" + itemKey + "/leituras", "Prime/alarmes/" + parentKey}) {
            String now = Module.read(path).toString();
            if (!now.equals(shown.getOrDefault(path, "{}"))) {
                shown.put(path, now);
                System.out.println(path + ": " + now);
                nothing = false;
            }
        }
        // Module.notifications lists posted, uncancelled notifications; any entry not yet in the
        // list is printed once.
        for (Notification notification : Module.notifications()) {
            if (!notifications.contains(notification)) {
                notifications.add(notification);
                System.out.println("notification: " + shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
                nothing = false;
            }
        }
        if (nothing) {
            System.out.println("(nothing new)");
        }
    }
}

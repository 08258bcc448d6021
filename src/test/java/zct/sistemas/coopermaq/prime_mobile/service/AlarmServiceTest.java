/*
 * Drives AlarmService through the Bluetooth path. Module replies with active flags should push one
 * record per alarm under Prime/alarmes/parentKey/itemKey and one notification with the last
 * description. A record pushed to another vehicle's group should post nothing.
 */
package zct.sistemas.coopermaq.prime_mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zct.sistemas.coopermaq.prime_mobile.Module.notifications;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import zct.sistemas.coopermaq.prime_mobile.Module;
import zct.sistemas.coopermaq.prime_mobile.R;
import zct.sistemas.coopermaq.prime_mobile.model.Alarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    @Test
    public void activeFlagsPushEachDescriptionAndNotifyTheLast() throws Exception {
        Module.startAlarms("pAlarm", "iAlarm");
        Module.startBluetooth("pAlarm", "iAlarm", "00:11:22:33:44:05");
        BluetoothSocket socket = Module.socket("00:11:22:33:44:05");

        // All-zero flags raise no alarm, so no notification appears.
        Module.send(socket, Module.reply("00000"));
        assertTrue(notifications().isEmpty());

        // "00101" sits at field 19 and marks alarms 3 and 5. Records come back sorted by their
        // pushed keys, so "Umidade alta" precedes "CO2 alto".
        Module.send(socket, Module.reply("00101"));
        Map<String, Object> alarms = Module.read("Prime/alarmes/pAlarm/iAlarm");
        assertEquals(2, alarms.size());
        Iterator<Object> alarm = alarms.values().iterator();
        assertEquals("Umidade alta", ((Map<?, ?>) alarm.next()).get("description"));
        Map<?, ?> last = (Map<?, ?>) alarm.next();
        assertEquals("CO2 alto", last.get("description"));
        // horario comes back as a map because the database keeps any value other than a string,
        // number or boolean as a map of its getters.
        assertTrue(last.get("horario") instanceof Map);

        // There is exactly one notification, and it carries the description of the last record
        // pushed.
        Notification notification = notifications().get(0);
        assertEquals(1, notifications().size());
        assertEquals("Alarme Prime", shadowOf(notification).getContentTitle());
        assertEquals("CO2 alto", shadowOf(notification).getContentText());
        assertEquals(R.drawable.warning, notification.getSmallIcon().getResId());

        // A second alarm changes the group, and its notification replaces the first.
        Module.send(socket, Module.reply("11000"));
        // "11000" marks alarms 1 and 2, pushed in that order, so the expected text is that of
        // alarm 2.
        assertEquals("Temperatura baixa", shadowOf(notifications().get(0)).getContentText());
    }

    @Test
    public void otherGroupsPostNothing() {
        // The service is built without a start intent, and onStartCommand is called by hand so its
        // return value can be checked.
        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        // A restart after a kill gets the start intent again.
        assertEquals(Service.START_REDELIVER_INTENT,
                service.onStartCommand(new Intent().putExtra("parentKey", "pMine").putExtra("itemKey", "iMine"), 0, 1));
        // This pushes into pOther/iOther, not the pMine/iMine group that the service was started
        // for.
        FirebaseDatabase.getInstance().getReference("Prime/alarmes/pOther/iOther").push()
                .setValue(new Alarm(new Date(), "Umidade alta"));

        assertTrue(notifications().isEmpty());
    }
}

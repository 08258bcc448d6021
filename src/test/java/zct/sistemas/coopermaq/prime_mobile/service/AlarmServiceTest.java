package zct.sistemas.coopermaq.prime_mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zct.sistemas.coopermaq.prime_mobile.Module.notifications;

import android.app.Notification;
import android.bluetooth.BluetoothSocket;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Map;

import zct.sistemas.coopermaq.prime_mobile.Module;
import zct.sistemas.coopermaq.prime_mobile.R;
import zct.sistemas.coopermaq.prime_mobile.model.Alarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    @Test
    public void activeFlagsPushTheLastDescriptionAndNotify() throws Exception {
        Module.startAlarms("pAlarm", "iAlarm");
        Module.startBluetooth("pAlarm", "iAlarm", "00:11:22:33:44:05");
        BluetoothSocket socket = Module.socket("00:11:22:33:44:05");

        Module.send(socket, Module.reply("00000"));
        assertTrue(notifications().isEmpty());

        Module.send(socket, Module.reply("00101"));
        Map<String, Object> alarms = Module.read("Prime/alarmes/pAlarm/iAlarm");
        assertEquals(1, alarms.size());
        Map<?, ?> alarm = (Map<?, ?>) alarms.values().iterator().next();
        assertEquals("CO2 alto", alarm.get("description"));
        assertTrue(alarm.get("horario") instanceof Map);

        Notification notification = notifications().get(0);
        assertEquals(1, notifications().size());
        assertEquals("Alarme Prime", shadowOf(notification).getContentTitle());
        assertEquals("CO2 alto", shadowOf(notification).getContentText());
        assertEquals(R.drawable.warning, notification.getSmallIcon().getResId());

        // A second alarm changes the group, and its notification replaces the first.
        Module.send(socket, Module.reply("11000"));
        assertEquals("Temperatura baixa", shadowOf(notifications().get(0)).getContentText());
    }

    @Test
    public void otherGroupsPostNothing() {
        Module.startAlarms("pMine", "iMine");
        FirebaseDatabase.getInstance().getReference("Prime/alarmes/pOther/iOther").push()
                .setValue(new Alarm(new Date(), "Umidade alta"));

        assertTrue(notifications().isEmpty());
    }
}

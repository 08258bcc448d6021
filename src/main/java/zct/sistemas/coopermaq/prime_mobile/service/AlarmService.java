/*
 * Watches the alarmes node in Firebase and raises a phone notification when alarms change for the
 * parent key given in the start intent. onStartCommand reads the keys and attaches one child
 * listener to Prime/alarmes. Each added or changed child goes to makeNotification, which ignores
 * every child except the one keyed by parentKey. For that child it shows the description of the
 * last alarm stored under it.
 */
package zct.sistemas.coopermaq.prime_mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import zct.sistemas.coopermaq.prime_mobile.R;

public class AlarmService extends Service {

    //FIREBASE
    private FirebaseAuth mAuth;
    /**
     * These refer to Prime/alarmes, Prime and Prime/veiculos, and are rebuilt on each start
     * command.
     */
    private DatabaseReference alarmesRef;
    private DatabaseReference baseRef;
    private DatabaseReference veiculosRef;

    private String parentKey;
    private String itemKey;
    /**
     * Kept so that it can later be detached from alarmesRef.
     */
    private ChildEventListener alarmesListener;

    public AlarmService(Context applicationContext) {
        super();
        Log.i("INIT", "Monitorando variáveis...");
    }

    /**
     * Android creates services through this no-argument constructor.
     */
    public AlarmService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        super.onStartCommand(intent, flags, startId);

        // Both extras come from the start intent, which START_REDELIVER_INTENT hands on again when
        // the service is restarted. parentKey must be non-null, or makeNotification throws on the
        // first event.
        parentKey = intent.getStringExtra("parentKey");
        itemKey = intent.getStringExtra("itemKey");

        mAuth = FirebaseAuth.getInstance();
        baseRef = FirebaseDatabase.getInstance().getReference("Prime");
        veiculosRef = baseRef.child("veiculos").getRef();
        alarmesRef = baseRef.child("alarmes").getRef();

        // Each start command replaces the listener of the one before; onDestroy removes it.
        if(alarmesListener != null){
            alarmesRef.removeEventListener(alarmesListener);
        }
        // Firebase fires onChildAdded once for each child already under alarmes when the listener
        // attaches, then for each new one. A start command can therefore notify again about an
        // alarm that was already shown.
        alarmesListener = alarmesRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                makeNotification(dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                makeNotification(dataSnapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        return START_REDELIVER_INTENT;
    }

    /**
     * The snapshot is one parentKey child holding a node per item key, each with its pushed
     * alarms. Alarms are gathered item by item in the snapshot's key order, and the last one
     * supplies the text. For example, item A with a1 and a2 and item B with b1 give the list a1,
     * a2, b1, so b1's description is shown.
     */
    private void makeNotification(DataSnapshot snapshot){
        if(!parentKey.equals(snapshot.getKey())){
            return;
        }

        List<DataSnapshot> list = new ArrayList<>();

        for(DataSnapshot itemSnapshot : snapshot.getChildren()){
            for(DataSnapshot alarmSnapshot : itemSnapshot.getChildren()){
                list.add(alarmSnapshot);
            }
        }

        String description = list.get(list.size()-1).child("description").getValue().toString();

        // The vibration pattern waits one second, vibrates one second, then pauses one second.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), "")
                .setSmallIcon(R.drawable.warning)
                .setContentTitle("Alarme Prime")
                .setContentText(description)
                .setVibrate(new long[] { 1000, 1000, 1000 })
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getBaseContext());
        // Id 0 is reused for every alarm, so each notification replaces the one before instead of
        // stacking.
        notificationManagerCompat.notify(0, builder.build());
    }

    @Override
    public void onDestroy() {
        if(alarmesListener != null){
            alarmesRef.removeEventListener(alarmesListener);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: it offers no binding.
        return null;
    }
}

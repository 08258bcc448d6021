/*
 * Keeps a Bluetooth serial link to one vehicle unit, polls it every minute and copies each reply
 * into Firebase. onStartCommand takes the keys and MAC address from the intent and connects on a
 * worker thread. On success, ConnectedThread reads the socket, the bluetoothRequest runnable sends
 * the poll on the main thread, and messageHandler passes each complete line to getFields there.
 * getFields writes scaled readings into the vehicle's leituras node and pushes active alarms under
 * alarmes/parentKey/itemKey, where AlarmService watches. Connect results go out as CONNECT_ACTION
 * broadcasts.
 */
package zct.sistemas.coopermaq.prime_mobile.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import zct.sistemas.coopermaq.prime_mobile.AlarmsUtil;
import zct.sistemas.coopermaq.prime_mobile.model.Alarm;

public class BluetoothService extends Service {

    //INTENT CHECK CONNECT
    public static final String CONNECT_ACTION = "CONNECT_ACTION";
    /**
     * Receivers listen for CONNECT_ACTION and read CONNECT_RESULT, which holds "SUCCESS" or
     * "FAILED".
     */
    public static final String CONNECT_RESULT = "CONNECT_RESULT";

    // REQUESTS //
    private static final int IS_BLUETOOTH_ACTIVE = 1;
    private static final int REQUEST_CONNECTION = 2;

    //BLUETOOTH//
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice device = null;
    private BluetoothSocket socket = null;
    private static final int MESSAGE_READ = 3;
    private ConnectedThread connectedThread;
    private Handler requestHandler;
    private Handler messageHandler;
    /**
     * Fixed service-record UUID the RFCOMM socket is opened with; the remote device must offer a
     * service under it.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    //PARAMETROS ENVIADOS DA ACTIVITY
    private static String userKey = null; //vindo diretamente da activity, sem necessidade de chamar o auth novamente.
    /**
     * These keys are static, so they outlive the service instance and are overwritten by each
     * start command.
     */
    private static String itemKey = null; //Referencia para o item especifico no firebase.
    private static String parentKey = null; //Referencia para o item anterior no firebase
    private static String MAC = null; //MAC para conexão com o módulo.

    //FIREBASE
    private FirebaseAuth mAuth;
    private DatabaseReference alarmesRef;
    private DatabaseReference baseRef;
    private DatabaseReference veiculosRef;

    //CONTROLE DE VARIAVEIS
    private static boolean isConnected = false;

    //INDEX PARA RECEBIMENTO DE VARIAVEIS
    private static final int POS_TEMP_EXTERNA = 7;
    /**
     * Indexes of fields in a reply split on '#': readings sit at 7 to 13, the alarm field at 19,
     * and the hour and minute at 22 and 23.
     */
    private static final int POS_TEMP_INTERNA = 8;
    private static final int POS_SP_TEMP = 9;
    private static final int POS_UMIDADE = 10;
    private static final int POS_SP_UMIDADE = 11;
    private static final int POS_CO2 = 12;
    private static final int POS_SP_CO2 = 13;

    private static final int POS_ALARMES = 19;

    private static final int POS_HORA = 22;
    /**
     * POS_MINUTO is the highest index read, so getFields needs at least 24 fields.
     */
    private static final int POS_MINUTO = 23;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients bound in the same process get the instance through LocalBinder and can call
        // stop() on it.
        return mBinder;
    }

    // LOCAL BINDER //
    private final IBinder mBinder = new LocalBinder();
    public class LocalBinder extends Binder {
        public BluetoothService getService(){
            return BluetoothService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Relies on a non-null intent. START_REDELIVER_INTENT restarts a killed service with the
        // intent it was started with, never with null.
        userKey = intent.getStringExtra("userKey");
        itemKey = intent.getStringExtra("itemKey");
        parentKey = intent.getStringExtra("parentKey");
        MAC = intent.getStringExtra("MAC");

        mAuth = FirebaseAuth.getInstance();
        baseRef = FirebaseDatabase.getInstance().getReference("Prime");
        // Readings go to Prime/veiculos/itemKey; alarms go under Prime/alarmes.
        veiculosRef = baseRef.child("veiculos").child(itemKey).getRef();
        alarmesRef = baseRef.child("alarmes").getRef();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // socket.connect() blocks, so the connection is made off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectToDevice();
            }
        }).start();

        return START_REDELIVER_INTENT;
    }

    /**
     * Runs socket.connect() on the calling thread, which onStartCommand starts for it, so it blocks
     * until the connection succeeds or fails. The handlers run on the main thread.
     */
    private synchronized void connectToDevice(){
        // Because this method and stop() are both synchronized, a stop() call made while connect()
        // blocks waits until connect() returns.
        device = bluetoothAdapter.getRemoteDevice(MAC);

        try {
            socket = device.createRfcommSocketToServiceRecord(MY_UUID);
            socket.connect();
            isConnected = true;

            connectedThread = new ConnectedThread(socket);
            connectedThread.start();

            requestHandler = new Handler(Looper.getMainLooper());
            // The first poll runs as soon as the main thread picks it up; the runnable then
            // reposts itself.
            requestHandler.post(bluetoothRequest);

            // Moves received text to the main thread so getFields runs there.
            messageHandler = new Handler(Looper.getMainLooper()){

                @Override
                public void handleMessage(Message msg){
                    if(msg.what == MESSAGE_READ){
                        String msgRecebida = (String) msg.obj;
                        getFields(msgRecebida);
                    }
                }

            };

            // Tells registered receivers the outcome; the failure branch sends the same action
            // with "FAILED".
            Intent checkConnect = new Intent();
            checkConnect.setAction(CONNECT_ACTION);
            checkConnect.putExtra(CONNECT_RESULT, "SUCCESS");
            sendBroadcast(checkConnect);
            toast("Conectado: " + MAC);


        } catch (IOException error){
            // Cleared so isConnected() reports the link as down, even if an earlier success had
            // set it.
            isConnected = false;
            // The failed socket is closed so that it holds no channel.
            if(socket != null){
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Intent checkConnect = new Intent();
            checkConnect.setAction(CONNECT_ACTION);
            checkConnect.putExtra(CONNECT_RESULT, "FAILED");
            sendBroadcast(checkConnect);

            toast("Erro ao conectar: " + error);
        }
    }

    // A toast is shown from the main thread.
    private void toast(final String text){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Owns the socket streams for one connection: run() reads until the stream ends or fails, and
     * send() writes requests coming from the main thread.
     */
    private class ConnectedThread extends Thread{
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        /**
         * The streams come from the service's socket field; if fetching them fails, they stay
         * null.
         */
        public ConnectedThread(BluetoothSocket socket) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = BluetoothService.this.socket.getInputStream();
                tmpOut = BluetoothService.this.socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            // Each read takes up to 1024 bytes; an unfinished line stays in received between
            // reads.
            byte[] buffer = new byte[1024];
            int bytes;
            String readMessage;
            StringBuilder received = new StringBuilder();

            while(true){
                try {
                    // A reply ends with a line break and can arrive over several reads, so reads
                    // are kept until a line is whole, and each line is handed on as one message.
                    bytes = mmInStream.read(buffer);
                    if(bytes < 0){
                        break;
                    }
                    received.append(new String(buffer, 0, bytes));
                    for(int end = received.indexOf("\n"); end >= 0; end = received.indexOf("\n")){
                        readMessage = received.substring(0, end);
                        received.delete(0, end + 1);
                        messageHandler.obtainMessage(MESSAGE_READ, bytes, -1, readMessage).sendToTarget();
                    }
                } catch (IOException error){
                    // A closed socket, as after stop(), makes the blocking read throw IOException
                    // and so ends the thread.
                    break;
                }
            }

        }

        public void send(String strToSend){
            byte[] bytesToSend = strToSend.getBytes();
            try {
                mmOutStream.write(bytesToSend);
            } catch (IOException e) {
                // The connection is gone, so the next request shows it.
                isConnected = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread. It sends the poll request while connected and toasts otherwise.
     * Either way it reschedules itself 60000 ms later, so polling goes on until stop() removes it.
     */
    private Runnable bluetoothRequest = new Runnable() {
        @Override
        public void run() {
            if(isConnected){
                connectedThread.send("AAA000");
            } else{
                Toast.makeText(getApplicationContext(), "Bluetooth desconectado.", Toast.LENGTH_LONG).show();
            }
            requestHandler.postDelayed(this, 60000);
        }
    };

    /**
     * Cancels any running device discovery before passing the stop request on.
     */
    @Override
    public boolean stopService(Intent name) {
        bluetoothAdapter.cancelDiscovery();
        return super.stopService(name);
    }

    /**
     * Closes the socket, marks the link down, cancels the pending poll and stops the service;
     * closing the socket also ends ConnectedThread's blocking read. Without a socket only stopSelf
     * runs.
     */
    public synchronized void stop(){
        if(socket != null){
            try {
                socket.close();
                isConnected = false;
                // requestHandler only exists after a successful connection
                if(requestHandler != null){
                    requestHandler.removeCallbacks(bluetoothRequest);
                }
                stopSelf();
                Toast.makeText(getApplicationContext(), "Bluetooth desconectado.", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "Ocorreu um erro: " + e, Toast.LENGTH_LONG).show();
            }
        }

        stopSelf();
    }

    public static boolean isConnected(){
        return isConnected;
    }

    /**
     * Deletes the whole alarmes/parentKey node, removing the stored alarms of every item key under
     * that parent, before stop() closes the link.
     */
    @Override
    public void onDestroy(){
        alarmesRef = baseRef.child("alarmes").getRef();
        alarmesRef.child(parentKey).removeValue();
        stop();
        super.onDestroy();
    }

    /**
     * Parses one reply line into readings and alarms on the main thread. A reply with fewer than
     * 24 fields, or with any reading, hour or minute that fails to parse, is dropped whole and
     * nothing is written.
     */
    private void getFields(String fields){
        String aux[] = fields.split("#");

        if(aux.length <= POS_MINUTO){
            return;
        }

        String horario, tempExt, tempInt, spTemp, umid, spUmid, co2, spCo2;
        try {
            horario = formatHorario(aux[POS_HORA].trim(), aux[POS_MINUTO].trim());
            // Raw values are fixed-point: temperatures and humidity are divided by 10, so "235"
            // becomes "23.5", and CO2 values by 100, so "4500" becomes "45.0".
            tempExt = adjustDecimalPlace(aux[POS_TEMP_EXTERNA].trim(), 10);
            tempInt = adjustDecimalPlace(aux[POS_TEMP_INTERNA].trim(), 10);
            spTemp = adjustDecimalPlace(aux[POS_SP_TEMP].trim(), 10);
            umid = adjustDecimalPlace(aux[POS_UMIDADE].trim(), 10);
            spUmid = adjustDecimalPlace(aux[POS_SP_UMIDADE].trim(), 10);
            co2 = adjustDecimalPlace(aux[POS_CO2].trim(), 100);
            spCo2 = adjustDecimalPlace(aux[POS_SP_CO2].trim(), 100);
        } catch (NumberFormatException e) {
            return;
        }

        // Each value goes out in its own setValue call, so the eight children of leituras update
        // as separate writes; their names match the Leituras fields.
        veiculosRef.child("leituras").child("horario").setValue(horario);
        veiculosRef.child("leituras").child("tempExt").setValue(tempExt);
        veiculosRef.child("leituras").child("tempInt").setValue(tempInt);
        veiculosRef.child("leituras").child("spTemp").setValue(spTemp);
        veiculosRef.child("leituras").child("umid").setValue(umid);
        veiculosRef.child("leituras").child("spUmid").setValue(spUmid);
        veiculosRef.child("leituras").child("co2").setValue(co2);
        veiculosRef.child("leituras").child("spCo2").setValue(spCo2);

        // AlarmsUtil.checkAlarms turns the alarm field into a list, which is then turned into
        // descriptions; an empty description list pushes nothing.
        String alarmes = aux[POS_ALARMES].trim();
        List<String> listAlarme = AlarmsUtil.checkAlarms(alarmes);
        List<String> list = AlarmsUtil.getAlarmsDescriptionList(listAlarme);

        if(list.size() > 0){
            List<Alarm> alarmList = new ArrayList<>();

            for(String str : list){
                alarmList.add(new Alarm(new Date(), str));
            }

            // push() adds a new child under a generated key each time, one for each active alarm,
            // so a repeated alarm adds a new entry on every poll.
            for(Alarm alarm : alarmList){
                alarmesRef.child(parentKey).child(itemKey).getRef().push().setValue(alarm);
            }
        }


    }

    /**
     * Parses the text as a double and divides it; the result prints in Java's double format, so
     * "5" over 10 gives "0.5" and "100" over 100 gives "1.0". Non-numeric text throws
     * NumberFormatException, which getFields catches.
     */
    private String adjustDecimalPlace(String var, int divide){
        double aux = Double.parseDouble(var);
        aux = aux/divide;

        return String.valueOf(aux);
    }

    /**
     * Pads hour and minute to two digits each: 7 and 5 give "07:05", and 14 and 30 give "14:30".
     */
    private String formatHorario(String _hora, String _minuto){
        int hora = Integer.parseInt(_hora.trim()), minuto = Integer.parseInt(_minuto.trim());
        String auxHora = hora < 10 ? "0" + hora : String.valueOf(hora);
        String auxMinuto = minuto < 10 ? "0" + minuto : String.valueOf(minuto);

        return auxHora + ":" + auxMinuto;
    }
}

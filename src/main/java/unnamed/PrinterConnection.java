package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.fentalix.printer.P25ConnectionException;

import java.io.IOException;
import java.util.UUID;

/** Bluetooth SPP (RFCOMM) connection to a P25 receipt printer; connects on a worker thread and reports on the main thread. */
public class PrinterConnection {
    public interface Callback {
        void onConnected();
        void onDisconnected();
        void onCancelled();
        void onError(String message);
        void onReady();
    }

    static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    final Callback callback;
    final Handler main = new Handler(Looper.getMainLooper());
    volatile BluetoothSocket socket;
    volatile boolean connecting;

    public PrinterConnection(Callback callback) {
        this.callback = callback;
    }

    public boolean isConnected() {
        return socket != null && !connecting;
    }

    public synchronized void connect(BluetoothDevice device) throws P25ConnectionException {
        if (connecting || socket != null) throw new P25ConnectionException("Printer connection already open");
        final BluetoothSocket s;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP);
        } catch (IOException | SecurityException e) {
            throw new P25ConnectionException("Cannot open printer socket: " + e.getMessage());
        }
        socket = s;
        connecting = true;
        new Thread(() -> {
            try {
                s.connect();
                connecting = false;
                main.post(() -> { if (socket == s) { callback.onReady(); callback.onConnected(); } });
            } catch (IOException | SecurityException e) {
                boolean cancelled = socket != s;
                close(s);
                if (!cancelled) { socket = null; connecting = false; }
                main.post(() -> { if (cancelled) callback.onCancelled(); else callback.onError(e.getMessage()); });
            }
        }, "printer-connect").start();
    }

    public synchronized void disconnect() throws P25ConnectionException {
        BluetoothSocket s = socket;
        if (s == null) throw new P25ConnectionException("Printer not connected");
        boolean wasConnecting = connecting;
        socket = null;
        connecting = false;
        close(s);
        if (!wasConnecting) main.post(callback::onDisconnected);
    }

    public void printBytes(byte[] bytes) throws P25ConnectionException {
        BluetoothSocket s = socket;
        if (s == null || connecting) throw new P25ConnectionException("Printer not connected");
        try {
            s.getOutputStream().write(bytes);
            s.getOutputStream().flush();
        } catch (IOException e) {
            throw new P25ConnectionException("Print failed: " + e.getMessage());
        }
    }

    static void close(BluetoothSocket s) {
        try { s.close(); } catch (IOException ignored) { }
    }
}

package com.elvalio.itelmobiledialer.topup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The top-up screens' one connection to the top-up service: TCP to R.string.topup_host and the
 * port in preference topup_port (default R.integer.topup_port), one line per message, fields
 * split by tabs. The service greets with HELLO and the session's token; each reply is applied to
 * options, numbers and details on the main thread and then handed to the screen that is the
 * context, if it listens.
 */
final class ConnectionHolder {

    interface Listener {
        void onReply(String[] reply);
    }

    /** Operators (names) and, at the same index, the list of their amounts (values). */
    static final class Options {
        final ArrayList names = new ArrayList();
        final ArrayList values = new ArrayList();
    }

    /** The prefix put before the subscriber's number and the number options. */
    static final class Numbers {
        String prefix = "";
        final ArrayList numberOptions = new ArrayList();
    }

    /** The top-up the service detailed for confirmation: its code, amount and text. */
    static final class Details {
        long code;
        String value;
        String text;
    }

    private static ConnectionHolder instance;

    Context context;
    final Options options = new Options();
    final Numbers numbers = new Numbers();
    final Details details = new Details();
    private final Context application;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Socket socket;
    private PrintWriter writer;
    private String token;
    /** The replies to the subscriber told again on a reconnect, up to its READY: no screen asked for them. */
    private volatile boolean retelling;

    private ConnectionHolder(Context context) {
        this.application = context.getApplicationContext();
    }

    /** The application's connection, now serving the given screen. */
    static synchronized ConnectionHolder get(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new ConnectionHolder(context);
        }
        instance.context = context;
        return instance;
    }

    static synchronized ConnectionHolder get() {
        return instance;
    }

    /**
     * Opens a new connection (closing an open one) and waits for the service's greeting. After an
     * earlier session, a subscriber already known is told to the new session.
     */
    synchronized void connect() {
        boolean reconnect = token != null && TopUpSharedState.subscriberNumber.length() > 0;
        close();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(context.getString(R.string.topup_host), context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE)
                    .getInt("topup_port", context.getResources().getInteger(R.integer.topup_port))), 5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String[] hello = String.valueOf(in.readLine()).split("\t");
            if (!hello[0].equals("HELLO") || hello.length < 2) {
                throw new IOException("no greeting");
            }
            token = hello[1];
            writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
            socket = s;
            if (reconnect) {
                retelling = true;
                TopUpRequestSender.send(token, TopUpSharedState.subscriberNumber);
            }
            new Thread(() -> read(s, in), "topup-connection").start();
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Clears what an earlier request brought, before the operators are asked anew. */
    void prepare() {
        options.names.clear();
        options.values.clear();
        numbers.prefix = "";
        numbers.numberOptions.clear();
    }

    synchronized boolean isConnected() {
        return socket != null;
    }

    synchronized String getToken() {
        return token;
    }

    synchronized void write(String line) {
        if (writer != null) {
            writer.println(line);
        }
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            writer = null;
        }
    }

    private void read(Socket s, BufferedReader in) {
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] reply = line.split("\t", -1);
                handler.post(() -> deliver(reply));
            }
        } catch (IOException ignored) {
        }
        synchronized (this) {
            // A socket this side closed (connect again) is no news.
            if (socket != s) {
                return;
            }
            close();
        }
        handler.post(new ConnectionClosedToast(this));
    }

    private void deliver(String[] reply) {
        if (retelling) {
            retelling = !reply[0].equals("READY");
            return;
        }
        if (reply[0].equals("NUMBERS")) {
            numbers.prefix = reply[1];
            TopUpSharedState.numberSuffix = reply[2];
            numbers.numberOptions.addAll(parse(reply[3]));
        } else if (reply[0].equals("OPERATOR")) {
            options.names.add(new NamedOption(reply[1], reply[2]));
            options.values.add(parse(reply[3]));
        } else if (reply[0].equals("DETAILS")) {
            details.code = Long.parseLong(reply[1]);
            details.value = reply[2];
            details.text = reply[3];
        }
        if (context instanceof Listener) {
            ((Listener) context).onReply(reply);
        }
    }

    /** "name=value|name=value" to NamedOptions. */
    private static ArrayList parse(String list) {
        ArrayList parsed = new ArrayList();
        for (String option : list.split("\\|")) {
            if (option.length() > 0) {
                String[] pair = option.split("=", 2);
                parsed.add(new NamedOption(pair[0], pair[1]));
            }
        }
        return parsed;
    }
}

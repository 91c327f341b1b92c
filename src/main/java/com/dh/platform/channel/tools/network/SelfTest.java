/*
 * Runs one network diagnostic per enum constant against the host named in params, writes what it
 * found into the response object, and returns whether the check passed. TCP opens a socket, WS
 * opens a WebSocket, DNS resolves the name, MTR runs a shell loop of pings with rising TTL and
 * parses the output into a per-hop table, and HTTP performs a GET. All of them share the static
 * OkHttpClient and its timeouts; TCP reads a trailing ":port" as the port, while DNS and MTR drop
 * it. Each call blocks until its check ends, and several let network errors escape as exceptions.
 */
package com.dh.platform.channel.tools.network;

import android.os.Build;

import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

import plus.kat.sdk.ws.WebSocketCall;

public enum SelfTest {

    TCP {
        @Override
        public boolean test(JSONObject params, JSONObject response) throws Exception {
            // 58 is the char code of ':'. A host such as "example.com:8443" becomes host
            // "example.com" and port 8443, while a host with no colon takes its port from params
            // or defaults to 80. A colon at index 0 is not treated as a separator.
            int defport = params.optInt("port", 80);
            String host = params.getString("host");
            int i = host.lastIndexOf(58);
            if(i>0){
                defport = Integer.parseInt(host.substring(i+1));
                host = host.substring(0, i);
            }
            Socket socket = new Socket();
            try{
                // Reuses the shared client's connect timeout of 10000 ms; a refused or timed-out
                // connect throws to the caller instead of returning false.
                socket.connect(new InetSocketAddress(host, defport), client.connectTimeoutMillis());
                // The connected remote address is recorded as the result.
                response.put("result", socket.getInetAddress());
                return true;
            }finally {
                socket.close();
            }
        }
    },
    WS {
        @Override
        public boolean test(JSONObject params, JSONObject response) throws Exception {
            String host = params.getString("host");
            int i = host.indexOf("://");
            if(i<0) host = "wss://"+host;
            final JSONObject result = response;
            // One-slot queue that hands the outcome from the listener thread to this thread, which
            // waits in take below until onOpen or onFailure adds a value.
            final BlockingQueue<Boolean> queue = new ArrayBlockingQueue<Boolean>(1);
            Request request = new Request.Builder().get().url(host).build();
            WebSocketCall call = WebSocketCall.create(client, request);
            call.enqueue(new WebSocketListener(){
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    queue.add(true);
                    // The check only needs the handshake, so the socket is closed at once with the
                    // normal-closure code 1000.
                    webSocket.close(1000, "normal");
                }
                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    try {
                        // On failure the error text is stored and, when there was an HTTP
                        // response, its status code and body too, so the caller can see why the
                        // upgrade was refused.
                        result.put("result", t == null ? "" : String.valueOf(t));
                        if(response != null){
                            result.put("code", response.code());
                            ResponseBody body = response.body();
                            if(body!=null){
                                result.put("body", body.string());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Added after the details are written, so the waiting caller reads a filled
                    // response.
                    queue.add(false);
                }
            });
            Boolean r = queue.take();
            return r != null && r;
        }
    },
    DNS {
        @Override
        public boolean test(JSONObject params, JSONObject response) throws Exception {
            String host = params.getString("host");
            StringBuilder sb = new StringBuilder();
            int i = host.lastIndexOf(58);
            // The port is dropped, since only the name is resolved.
            if(i>0) host = host.substring(0, i);
            // Dns.SYSTEM uses the platform resolver; an unknown name throws UnknownHostException
            // to the caller.
            List<InetAddress> addrs = Dns.SYSTEM.lookup(host);
            for(InetAddress addr : addrs){
                if(sb.length() > 0){
                    sb.append("\r\n");
                }
                // Addresses are joined with CRLF, so two addresses give "addr1\r\naddr2" in
                // InetAddress text form.
                sb.append(addr);
            }
            response.put("result", sb.toString());
            return true;
        }
    },
    MTR {
        @Override
        public boolean test(JSONObject params, JSONObject response) throws Exception {
            String host = params.getString("host");
            Boolean success = null;
            int i = host.lastIndexOf(58);
            if(i>0) host = host.substring(0, i);
            // Up to 30 TTL steps, each sending 2 pings under a 3-second deadline, so a full run
            // can take up to about 90 seconds.
            final int maxttl = 30;
            final int timeout = 3;
            final int count = 2;
            StringBuilder sb = new StringBuilder();
            // Resolution happens outside the try, so an unknown host throws to the caller without
            // writing a result.
            InetAddress addr = InetAddress.getByName(host);
            try {
                boolean isV6 = addr instanceof Inet6Address;
                // the resolved literal address goes into the shell command, never the raw host text
                String target = addr.getHostAddress();
                StringBuilder cmdbuf = new StringBuilder(64);
                List<String> cmdparts = new ArrayList<String>();
                cmdparts.add("/system/bin/sh");
                cmdparts.add("-c");
                // For an IPv4 target the script reads: for s in $(seq 1 30); do echo "STEP $s";
                // ping -c2 -w3 -t$s <target>; done;
                cmdbuf.append("for s in $(seq 1 ").append(maxttl).append("); do ");
                cmdbuf.append("echo \"STEP $s\"; ");
                // The IPv6 path runs ping6 through su, as one quoted command, and sets the hop
                // limit with -h instead of -t.
                if(isV6) cmdbuf.append("su -c \"ping6 ");
                else cmdbuf.append("ping ");
                cmdbuf.append("-c").append(count);
                cmdbuf.append(" -w").append(timeout);
                if(isV6) cmdbuf.append(" -h$s ").append(target).append("\"; ");
                else cmdbuf.append(" -t$s ").append(target).append("; ");
                cmdbuf.append("done; ");
                cmdparts.add(cmdbuf.toString());
                // Error output is merged into stdout so ping's messages land in the same buffer.
                Process pro = new ProcessBuilder(cmdparts).redirectErrorStream(true).start();

                // where counts the bytes read so far, and the buffer grows by 4096 bytes each time
                // it fills (8192 to 12288, for instance), so the whole output is kept for parsing
                // after the process ends.
                int where = 0;
                byte[] buffer = new byte[8192];
                //rtt min avg max, then min avg max of mdev
                double[] stats = new double[]{Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN};
                try (InputStream is = pro.getInputStream()) {
                    for(;;){
                        int c = is.read(buffer, where, buffer.length - where);
                        if(c == - 1) break;
                        if(c < 1) continue;
                        where += c;
                        if (where == buffer.length) {
                            buffer = Arrays.copyOf(buffer, where + 4096);
                        }
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
                // destroyForcibly exists only from API 26, so older devices use destroy.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    pro.destroy();
                } else {
                    pro.destroyForcibly();
                }
                sb.append("序号 地址 延迟 波动");
                // pos walks the buffer line by line, hop counts the printed rows, and last holds
                // the hash of the latest hop address.
                int pos = 0, hop = 0, last = 0;
                while (pos < where) {
                    int start = pos;
                    while (pos < where) {
                        if (buffer[pos++] == '\n') break;
                    }
                    // end is the index of the newline, so the line spans buffer[start, end).
                    int end = pos - 1;
                    LINE:
                    for (int a = start; a < end; ) {
                        byte w = buffer[a++];
                        if (w == 'r') {
                            // "rtt min/avg/max/mdev = x/x/x/x ms"
                            if (a + 3 <= end && buffer[a] == 't' && buffer[a + 1] == 't' && buffer[a + 2] == ' ') {
                                // Skips to just past "= ", where the numbers begin.
                                int p = a + 3;
                                while (p < end) {
                                    if (buffer[p++] == '=') {
                                        if (buffer[p] == ' ') p++;
                                        break;
                                    }
                                }
                                int from = p, idx = 0;
                                for (; p < end; p++) {
                                    byte b = buffer[p];
                                    // Each ' ' or '/' ends one number, and idx counts them, so
                                    // min, avg, max and mdev arrive as idx 1 to 4; the trailing
                                    // "ms" has no delimiter after it and is never parsed.
                                    if (b != ' ' && b != '/') continue;
                                    int slot = idx++;
                                    try {
                                        double statsVal = stats[slot];
                                        // The bytes become chars one to one, which suits ASCII
                                        // digits; a bad number is printed and skipped, and its
                                        // slot keeps its old value.
                                        double val = Double.parseDouble(new String(buffer, 0, from, p - from));
                                        if (Double.isNaN(statsVal)) statsVal = val;
                                        // Several rtt lines for one row are merged: min keeps the
                                        // smaller, max the larger, and avg the pair mean (avgs 2.0
                                        // then 3.0 give 2.5); mdev values go into slots 3 to 5 as
                                        // their own min, pair mean and max.
                                        switch (idx) {
                                            case 1:
                                                stats[0] = Math.min(statsVal, val);
                                                break;
                                            case 2:
                                                stats[1] = (statsVal + val) / 2;
                                                break;
                                            case 3:
                                                stats[2] = Math.max(statsVal, val);
                                                break;
                                            default:
                                                if (Double.isNaN(stats[4])) {
                                                    stats[3] = stats[4] = stats[5] = val;
                                                } else {
                                                    stats[3] = Math.min(stats[3], val);
                                                    stats[4] = (stats[4] + val) / 2;
                                                    stats[5] = Math.max(stats[5], val);
                                                }
                                                break;
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    from = p + 1;
                                }
                                break LINE;
                            }
                            continue;
                        }
                        if (w == 'f' || w == 'F') {
                            // "from <address>:" starts a new hop
                            if (a + 4 <= end && buffer[a] == 'r' && buffer[a + 1] == 'o' && buffer[a + 2] == 'm' && buffer[a + 3] == ' ') {
                                int addrStart = a + 4;
                                int p = addrStart;
                                while (p < end) {
                                    if (buffer[p++] == ':') break;
                                }
                                int addrEnd = p - 1;
                                // FNV-1a hash of the address, repeated lines of the same hop are skipped
                                int hash = -2128831035;
                                for (int n = addrStart; n < addrEnd; n++) {
                                    hash = (buffer[n] ^ hash) * 16777619;
                                }
                                // When the address matches the previous hop, for instance the
                                // target answering again at a higher TTL, no new row is added; the
                                // scan resumes after the colon, and later rtt figures merge into
                                // the current row.
                                if (hash == last) {
                                    a = p;
                                    continue;
                                }
                                last = hash;
                                if (hop > 0) {
                                    // Before a new row starts, the previous row gets its stats as
                                    // " min/avg/max mdevmin/mdevavg/mdevmax" rounded to three
                                    // decimals (12.34567 becomes 12.346), and the slots are reset
                                    // to NaN.
                                    for (int n = 0; n < 6; n++) {
                                        sb.append(n == 0 || n == 3 ? ' ' : '/');
                                        sb.append(Math.round(stats[n] * 1000.0) / 1000.0);
                                    }
                                    Arrays.fill(stats, Double.NaN);
                                }
                                // success turns true on the first hop found; with none it stays
                                // null and the method returns false.
                                if (success == null) success = true;
                                sb.append("\r\n").append(++hop).append(": ");
                                for (int n = addrStart; n < addrEnd; n++) sb.append((char) buffer[n]);
                                break LINE;
                            }
                        }
                    }
                }
                // The last row's stats are appended after the loop; a NaN slot, left by a hop with
                // no rtt line, prints as 0.0 because Math.round(NaN) is 0.
                for (int n = 0; n < 6; n++) {
                    sb.append(n == 0 || n == 3 ? ' ' : '/');
                    sb.append(Math.round(stats[n] * 1000.0) / 1000.0);
                }
            }catch (Throwable e){
                success = false;
                e.printStackTrace();
            } finally {
                response.put("result", sb.toString());
            }
            return success != null && success;
        }
    },
    HTTP {
        @Override
        public boolean test(JSONObject params, JSONObject response) throws Exception {
            String host = params.getString("host");
            int i = host.indexOf("://");
            // A host without a scheme is fetched over HTTPS.
            if(i<0) host = "https://"+host;
            Request request = new Request.Builder().get().url(host).build();
            // execute blocks, and any status code counts as a pass once a response arrives, with
            // the code and body text stored; transport errors throw to the caller.
            Response r = client.newCall(request).execute();
            try {
                response.put("code", r.code());
                response.put("result", r.body().string());
            }finally {
                if(r != null) r.close();
            }
            return true;
        }
    }
    ;
    /**
     * Shared by all constants: 5-second read and write timeouts and a 10-second connect timeout,
     * which TCP also reuses for its plain socket.
     */
    final static OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS).build();

    /**
     * Default body, which each of the five constants overrides.
     */
    public boolean test(JSONObject params, JSONObject response) throws Exception{
        return true;
    }
}

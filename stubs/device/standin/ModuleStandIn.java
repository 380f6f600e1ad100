/*
 * Stand-in for an I/O module (the devices themselves are not rebuilt). It holds one module's
 * state and computes every reply from it, speaking the protocol that Rhea uses:
 *
 *   serial  - commands end in '\r'; the module echoes the command, then "\n\r<reply>\n\r>" at once.
 *             Started behind socat, it talks over its standard input and output:
 *             socat pty,link=/dev/ttyACM0,raw,echo=0 EXEC:'java stubs/device/standin/ModuleStandIn.java serial'
 *   net IP  - telnet on IP:23 (login "User Name: ", "Password: "; replies "<reply>\r\n" at once,
 *             the ">" prompt about 100 ms later, at once after a command with no reply line; the
 *             next command is read after the prompt) and
 *             HTTP on IP:80 answering GET /status.xml (Basic auth) with <relayN>0|1</relayN>.
 *
 * Options, after the mode: id=ABCD1234 ver=00000008 user=admin pass=admin channels=32
 * adc=0:512,1:1023 (ADC values by channel). Commands: id get|set, ver, usr set, pass set,
 * gpio set|clear|read N, adc read N, relay on|off|read N; N is decimal, zero-padded, or a
 * letter for 10 and up.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleStandIn {

    public volatile String id = "MODULE01";
    public volatile String version = "00000008";
    public volatile String user = "admin";
    public volatile String password = "admin";
    public int channels = 32;
    public final Map<Integer, Integer> gpio = new ConcurrentHashMap<>();
    public final Map<Integer, Integer> adc = new ConcurrentHashMap<>();
    public final Map<Integer, Boolean> relays = new ConcurrentHashMap<>();
    /** Every command received, as sent, in order. */
    public final List<String> commands = java.util.Collections.synchronizedList(new ArrayList<>());
    private final List<java.io.Closeable> servers = new ArrayList<>();
    private HttpServer http;

    public ModuleStandIn(String... options) {
        for (String option : options) {
            String[] kv = option.split("=", 2);
            switch (kv[0]) {
                case "id": id = kv[1]; break;
                case "ver": version = kv[1]; break;
                case "user": user = kv[1]; break;
                case "pass": password = kv[1]; break;
                case "channels": channels = Integer.parseInt(kv[1]); break;
                case "adc":
                    for (String pair : kv[1].split(",")) {
                        String[] cv = pair.split(":");
                        adc.put(Integer.parseInt(cv[0]), Integer.parseInt(cv[1]));
                    }
                    break;
                default: throw new IllegalArgumentException("unknown option " + option);
            }
        }
    }

    /** A channel argument: decimal (zero-padded or not), or a letter for 10 and up. */
    static int channel(String arg) {
        if (arg.length() == 1 && Character.isLetter(arg.charAt(0))) {
            return Character.toUpperCase(arg.charAt(0)) - 55;
        }
        return Integer.parseInt(arg);
    }

    /** Applies one command to the state; returns its reply line, or null when it has none. */
    public String execute(String command) {
        commands.add(command);
        String[] w = command.trim().split("\\s+");
        try {
            switch (w[0] + (w.length > 1 ? " " + w[1] : "")) {
                case "id get": return id;
                case "id set": id = w[2]; return null;
                case "ver": return version;
                case "usr set": user = w[2]; return null;
                case "pass set": password = w[2]; return null;
                case "gpio set": gpio.put(channel(w[2]), 1); return null;
                case "gpio clear": gpio.put(channel(w[2]), 0); return null;
                case "gpio read": return String.valueOf(gpio.getOrDefault(channel(w[2]), 0));
                case "adc read": return String.valueOf(adc.getOrDefault(channel(w[2]), 0));
                case "relay on": relays.put(channel(w[2]), true); return null;
                case "relay off": relays.put(channel(w[2]), false); return null;
                case "relay read": return relays.getOrDefault(channel(w[2]), false) ? "on" : "off";
                default: return w[0].isEmpty() ? null : "Invalid command";
            }
        } catch (RuntimeException e) {
            return "Invalid command";
        }
    }

    /** Serial side: each command ends in '\r'; echo, then "\n\r<reply>\n\r>" in one write. */
    public void serveSerial(InputStream in, OutputStream out) throws IOException {
        // A throwaway module runs the reply path once, so the first command is answered as
        // promptly as the rest and stays out of this module's record.
        new ModuleStandIn().serialReply("gpio read 1");
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                continue;
            }
            if (b != '\r') {
                line.append((char) b);
                continue;
            }
            String command = line.toString();
            line.setLength(0);
            out.write(serialReply(command));
            out.flush();
        }
    }

    /** A serial command's echo, then "\n\r<reply>\n\r>". */
    byte[] serialReply(String command) {
        String reply = execute(command);
        return (command + "\n\r" + (reply == null ? "" : reply + "\n\r") + ">").getBytes(StandardCharsets.UTF_8);
    }

    /** Network side: telnet on address:23 and HTTP on address:80, each served on its own threads. */
    public void serveNetwork(String address) throws IOException {
        InetAddress ip = InetAddress.getByName(address);
        ServerSocket telnet = new ServerSocket(23, 5, ip);
        servers.add(telnet);
        Thread acceptor = new Thread(() -> {
            while (!telnet.isClosed()) {
                try {
                    Socket client = telnet.accept();
                    Thread session = new Thread(() -> telnetSession(client));
                    session.setDaemon(true);
                    session.start();
                } catch (IOException closed) {
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();

        http = HttpServer.create(new InetSocketAddress(ip, 80), 5);
        http.createContext("/status.xml", exchange -> {
            String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            byte[] body;
            if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                StringBuilder xml = new StringBuilder("<response>");
                for (int n = 0; n < channels; n++) {
                    xml.append("<relay").append(n).append('>').append(relays.getOrDefault(n, false) ? 1 : 0).append("</relay").append(n).append('>');
                }
                body = xml.append("</response>").toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
            } else {
                body = "Unauthorized".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(401, body.length);
            }
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
    }

    public void stop() throws IOException {
        for (java.io.Closeable server : servers) {
            server.close();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    private void telnetSession(Socket client) {
        try (Socket socket = client) {
            PushbackInputStream in = new PushbackInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            send(out, "User Name: ");
            String name;
            while (!user.equals(name = readLine(in))) {
                if (name == null) {
                    return;
                }
                send(out, "Bad User Name\r\nUser Name: ");
            }
            send(out, "Password: ");
            if (!password.equals(readLine(in))) {
                send(out, "Access Denied\r\n");
                return;
            }
            send(out, "Logged in successfully\r\n>");
            String command;
            while ((command = readLine(in)) != null) {
                String reply = execute(command);
                if (reply != null) {
                    send(out, reply + "\r\n");
                    Thread.sleep(100);
                }
                send(out, ">");
            }
        } catch (IOException | InterruptedException e) {
        }
    }

    private static void send(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** A line ends in "\r\n", "\r\0", "\r" or "\n"; null at the end of the stream. */
    private static String readLine(PushbackInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n' || b == '\r') {
                if (b == '\r' && in.available() > 0) {
                    int next = in.read();
                    if (next != '\n' && next != 0) {
                        in.unread(next);
                    }
                }
                return line.toString();
            }
            line.append((char) b);
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        String[] options = java.util.Arrays.copyOfRange(args, args[0].equals("net") ? 2 : 1, args.length);
        ModuleStandIn module = new ModuleStandIn(options);
        if (args[0].equals("serial")) {
            module.serveSerial(System.in, System.out);
        } else {
            module.serveNetwork(args[1]);
            System.err.println("Module stand-in on " + args[1] + ": telnet port 23, HTTP port 80");
            Thread.currentThread().join();
        }
    }
}

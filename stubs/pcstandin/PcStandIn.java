// Stand-in for the PC program (the Windows companion of QuickControl), written for this project's tests and runs.
package pcstandin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDN;

/**
 * A plain stand-in for the PC program the app remote-controls. It answers from what it is sent
 * and its own state (volume, cursor size, windows, front window, screen mode), prints one readable
 * line per command to stdout and records it for {@link #awaitLine}.
 *
 * <p>API: settings (fluent, set them before start) {@code address(String)} (a loopback address,
 * default 127.0.0.2), {@code port(int)} (5366), {@code name(String)} ("Lenovo-PC"),
 * {@code password(String)} ("abcd123", the app's default), {@code machineType(int)} (2, a laptop),
 * {@code replyDelay(int)} (0 ms), {@code window(title, handle, Kind)} (the first call replaces the
 * three default windows: Notepad, a slideshow, an Adobe slideshow; the first window is in front). Then {@link #start()} (TCP server
 * and UDP socket on address:port, daemon threads), {@link #advertise()} (optional, after start),
 * {@link #serveStreams} (Bluetooth), {@link #setFront(int)}, {@link #closeClients()},
 * {@link #awaitLine(String, long)}, {@link #lines()}, {@link #stop()}; state: {@code front()},
 * {@code volume()}, {@code cursorSize()}. Example: {@code PcStandIn pc = new PcStandIn().name("Office-PC")
 * .window("Deck - PowerPoint Slide Show", 0x2002, Kind.SLIDESHOW).start(); ...
 * assertNotNull(pc.awaitLine("move", 5000)); pc.stop();}
 *
 * <p>Wire format (from the app's code): frame = 0x1C, control code, 4-byte little-endian length,
 * data. TCP on the port: every frame is answered (the app reads after each write): 9 handshake
 * (answer 9 with the PC name, length at byte 2, name from byte 6; code 0 on a wrong password),
 * 15 foreground kind at byte 6,
 * 23 cursor size, 21 machine type, 16/17 volume query/set (volume at byte 6), 20 text, 10 window
 * list (packets of a 23-byte head, total at 6..9, this packet's length at 19..22, up to 457 data
 * bytes; entries handle, name length, UTF-8 name), 11 bring to front, 12 screen mode. UDP on the
 * same port, never answered: 5 mouse, 6 key, 13 key code, 22 cursor size. Bluetooth
 * ({@link #serveStreams}): the same frames, each from the app behind a 4-byte big-endian length;
 * the same answers go back as bare frames, as the app's Bluetooth reader takes them.
 *
 * <p>Lines: "listening ADDRESS:PORT as NAME", "link from IP", "handshake ok DEVICE" /
 * "handshake refused DEVICE", "query foreground other|slideshow|adobe slideshow",
 * "query cursor size Normal|Medium|Large", "query machine type T", "query volume N", "volume N",
 * "text T", "window list N", "front TITLE", "screen Pc Screen Only|Duplicate|Extend|Second Screen Only",
 * "move DX DY", "left down|up", "right down|up", "scroll up|down|left|right", "key windows",
 * "key ctrl+L", "media play/pause|next|previous", "slide start|next|previous|end", "backspace",
 * "newline", "cursor size Normal|Medium|Large", "peer connected IP", "bluetooth link closed",
 * "unknown code N".
 */
public class PcStandIn {
    /** What kind of window is in front, as the foreground answer codes it. */
    public enum Kind {
        OTHER(0, "other"), SLIDESHOW(1, "slideshow"), ADOBE(2, "adobe slideshow");
        final int code;
        final String text;
        Kind(int code, String text) { this.code = code; this.text = text; }
    }

    /** One window of the PC. */
    public static final class Window {
        public final String title;
        public final int handle;
        public final Kind kind;
        public Window(String title, int handle, Kind kind) { this.title = title; this.handle = handle; this.kind = kind; }
    }

    public static final int QUICKCAST_PORT = 13636;
    private static final String[] SCREENS = {"Pc Screen Only", "Duplicate", "Extend", "Second Screen Only"};
    private static final String[] CURSORS = {"Normal", "Medium", "Large"};

    private String address = "127.0.0.2", name = "Lenovo-PC", password = "abcd123";
    private int port = 5366, machineType = 2, volume = 50, cursorSize = 0, replyDelay = 0;
    private final List<Window> windows = new ArrayList<>(Arrays.asList(
            new Window("Untitled - Notepad", 0x2001, Kind.OTHER),
            new Window("Deck - PowerPoint Slide Show", 0x2002, Kind.SLIDESHOW),
            new Window("Guide.pdf - Adobe Reader", 0x2003, Kind.ADOBE)));
    private boolean defaultWindows = true;
    private Window front = windows.get(0);

    private final List<String> all = new ArrayList<>(), pending = new ArrayList<>();
    private final List<AutoCloseable> open = new ArrayList<>(), clients = new ArrayList<>();
    private volatile boolean stopped;

    public PcStandIn address(String a) { address = a; return this; }
    public PcStandIn port(int p) { port = p; return this; }
    public PcStandIn name(String n) { name = n; return this; }
    public PcStandIn password(String p) { password = p; return this; }
    public PcStandIn machineType(int t) { machineType = t; return this; }
    /** Each TCP answer goes out this many ms after its frame has come, as from a slow PC. */
    public PcStandIn replyDelay(int ms) { replyDelay = ms; return this; }
    public int port() { return port; }
    public String name() { return name; }

    /** Adds a window; the first call drops the default windows, and the first window is in front. */
    public synchronized PcStandIn window(String title, int handle, Kind kind) {
        if (defaultWindows) { windows.clear(); defaultWindows = false; }
        windows.add(new Window(title, handle, kind));
        front = windows.get(0);
        return this;
    }

    /** Puts the window with this handle in front (the next foreground answer reports its kind). */
    public synchronized void setFront(int handle) {
        for (Window w : windows) if (w.handle == handle) front = w;
    }

    public synchronized Window front() { return front; }
    public synchronized int volume() { return volume; }
    public synchronized int cursorSize() { return cursorSize; }

    /** Opens the TCP server and the UDP socket on address:port (daemon threads). */
    public PcStandIn start() throws IOException {
        stopped = false;
        InetAddress bind = loopback(address);
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(bind, port), 50);
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(bind, port));
        keep(open, server);
        keep(open, udp);
        daemon(() -> acceptLoop(server, false), "pc-tcp");
        daemon(() -> udpLoop(udp), "pc-udp");
        line("listening " + address + ":" + port + " as " + name);
        return this;
    }

    /** Advertises the PC over UPnP as an LnvConnect device and accepts peers on port 13636. */
    public PcStandIn advertise() throws Exception {
        InetAddress bind = loopback(address);
        ServerSocket quickCast = new ServerSocket();
        quickCast.setReuseAddress(true);
        quickCast.bind(new InetSocketAddress(bind, QUICKCAST_PORT), 50);
        keep(open, quickCast);
        daemon(() -> acceptLoop(quickCast, true), "pc-quickcast");
        UpnpService upnp = new UpnpServiceImpl(bind);
        keep(open, upnp::shutdown);
        LocalDevice device = new LocalDevice(
                new DeviceIdentity(UDN.uniqueSystemIdentifier("PcStandIn " + name + " " + address)),
                new DeviceType("microsoft-com", "LnvConnectDevice", 1),
                new DeviceDetails(name.toUpperCase(), new ManufacturerDetails("Lenovo"),
                        new ModelDetails("LnvCon1.0", "Lenovo LnvCon1.0", "1-00-00")),
                new AnnotationLocalServiceBinder().read(PcStandIn.class));
        upnp.getRegistry().addDevice(device);
        return this;
    }

    /** Closes every socket and the UPnP service; serving threads end. */
    public void stop() {
        stopped = true;
        closeClients();
        closeAll(open);
    }

    /** Drops every open TCP link and QuickCast peer, as when the PC goes away. */
    public void closeClients() { closeAll(clients); }

    /**
     * Serves the Bluetooth framing on a pair of streams (e.g. a ShadowBluetoothSocket's
     * getOutputStreamSink() and getInputStreamFeeder()) in a daemon thread, which it returns.
     */
    public Thread serveStreams(InputStream fromApp, OutputStream toApp) {
        InputStream patient = new FilterInputStream(fromApp) {
            // A pipe whose last writer thread has ended throws until the app writes again.
            @Override public int read() throws IOException {
                while (true) try { return super.read(); } catch (IOException e) { waitFor(e); }
            }
            @Override public int read(byte[] b, int off, int len) throws IOException {
                while (true) try { return super.read(b, off, len); } catch (IOException e) { waitFor(e); }
            }
        };
        return daemon(() -> {
            DataInputStream in = new DataInputStream(patient);
            try {
                while (!stopped) {
                    byte[] packet = new byte[in.readInt()];
                    in.readFully(packet);
                    if (packet.length < 2) continue;
                    byte[] data = packet.length > 6 ? Arrays.copyOfRange(packet, 6, packet.length) : new byte[0];
                    for (byte[] answer : handle(packet[1], data)) { toApp.write(answer); toApp.flush(); }
                }
            } catch (IOException e) {
                line("bluetooth link closed");
            }
        }, "pc-bluetooth");
    }

    private void waitFor(IOException e) throws IOException {
        String m = String.valueOf(e.getMessage());
        if (stopped || !(m.equals("Write end dead") || m.equals("Pipe broken"))) throw e;
        try { Thread.sleep(20); } catch (InterruptedException ie) { throw e; }
    }

    /**
     * Returns the first recorded line starting with prefix that no earlier call returned, waiting
     * up to timeoutMs for it; null when none comes.
     */
    public String awaitLine(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (pending) {
            while (true) {
                for (String l : pending) if (l.startsWith(prefix)) { pending.remove(l); return l; }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                pending.wait(left);
            }
        }
    }

    /** Every line recorded so far. */
    public List<String> lines() {
        synchronized (pending) { return new ArrayList<>(all); }
    }

    private void line(String l) {
        System.out.println(l);
        synchronized (pending) { all.add(l); pending.add(l); pending.notifyAll(); }
    }

    private void acceptLoop(ServerSocket server, boolean peers) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                keep(clients, s);
                String ip = s.getInetAddress().getHostAddress();
                line((peers ? "peer connected " : "link from ") + ip);
                daemon(() -> {
                    if (peers) drain(s); else serveTcp(s);
                    synchronized (clients) { clients.remove(s); }
                }, "pc-link");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void drain(Socket s) {
        try (InputStream in = s.getInputStream()) {
            while (in.read(new byte[512]) >= 0) { }
        } catch (IOException ignored) { }
    }

    private void serveTcp(Socket s) {
        try (Socket sock = s) {
            InputStream in = new java.io.BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            DataInputStream din = new DataInputStream(in);
            int b;
            while ((b = in.read()) >= 0) {
                if (b != 0x1C) continue; // between frames the stand-in skips to the next head
                int code = din.readUnsignedByte();
                int len = Integer.reverseBytes(din.readInt());
                byte[] data = new byte[len < 0 || len > 65536 ? 0 : len];
                din.readFully(data);
                List<byte[]> answers = handle((byte) code, data);
                if (replyDelay > 0) try { Thread.sleep(replyDelay); } catch (InterruptedException e) { return; }
                for (byte[] answer : answers) out.write(answer);
                out.flush();
            }
        } catch (EOFException e) {
            // the app closed the link
        } catch (IOException e) {
            // the link was dropped
        }
    }

    private void udpLoop(DatagramSocket udp) {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                if (p.getLength() >= 2 && buf[0] == 0x1C)
                    handle(buf[1], Arrays.copyOfRange(buf, Math.min(6, p.getLength()), p.getLength()));
                else
                    line("unknown datagram " + new String(buf, 0, p.getLength(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Acts on one frame and returns the frames to answer with (none for 5, 6, 13 and 22). */
    synchronized List<byte[]> handle(byte code, byte[] d) {
        List<byte[]> out = new ArrayList<>();
        ByteBuffer in = ByteBuffer.wrap(Arrays.copyOf(d, Math.max(d.length, 24))).order(ByteOrder.LITTLE_ENDIAN);
        switch (code) {
            case 9: {
                int pl = in.getInt(0), dl = in.getInt(4);
                String pass = text(d, 8, pl), device = text(d, 8 + Math.max(pl, 0), dl);
                boolean ok = pass.equals(password);
                line("handshake " + (ok ? "ok " : "refused ") + device);
                out.add(ok ? frame(9, name.getBytes(StandardCharsets.UTF_8)) : frame(0, new byte[0]));
                break;
            }
            case 15:
                line("query foreground " + front.kind.text);
                out.add(frame(15, le(front.kind.code)));
                break;
            case 23:
                line("query cursor size " + CURSORS[cursorSize]);
                out.add(frame(23, le(cursorSize)));
                break;
            case 21:
                line("query machine type " + machineType);
                out.add(frame(21, le(machineType)));
                break;
            case 16:
                line("query volume " + volume);
                out.add(frame(16, le(volume)));
                break;
            case 17:
                volume = in.getInt(0);
                line("volume " + volume);
                out.add(frame(17, le(volume)));
                break;
            case 20:
                line("text " + new String(d, StandardCharsets.UTF_8));
                out.add(frame(20, le(d.length)));
                break;
            case 10:
                line("window list " + windows.size());
                out.addAll(windowList());
                break;
            case 11: {
                int handle = in.getInt(0);
                Window w = null;
                for (Window x : windows) if (x.handle == handle) w = x;
                if (w != null) front = w;
                line(w != null ? "front " + w.title : "front unknown " + handle);
                out.add(frame(11, le(w != null ? handle : 0)));
                break;
            }
            case 12: {
                int mode = (in.get(0) & 0xFF) - 0xA3;
                line("screen " + (mode >= 0 && mode < 4 ? SCREENS[mode] : "unknown " + mode));
                out.add(frame(12, Arrays.copyOf(d, 2)));
                break;
            }
            case 5: mouse(in.getInt(0), in.getInt(4), in.getInt(8), in.getInt(12)); break;
            case 6: {
                int key = in.getShort(0) & 0xFFFF;
                line(key == 0xA1 ? "key windows" : key == 0xA3 ? "key ctrl+L" : "key " + key);
                break;
            }
            case 13: keyCode(in.getInt(0)); break;
            case 22: {
                int size = in.getInt(0);
                if (size >= 0 && size < 3) cursorSize = size;
                line("cursor size " + (size >= 0 && size < 3 ? CURSORS[size] : "unknown " + size));
                break;
            }
            default:
                line("unknown code " + (code & 0xFF));
                out.add(frame(code & 0xFF, new byte[0]));
        }
        return out;
    }

    private void mouse(int dx, int dy, int wheel, int flags) {
        switch (flags) {
            case 1: line("move " + dx + " " + dy); break;
            case 2: line("left down"); break;
            case 4: line("left up"); break;
            case 8: line("right down"); break;
            case 16: line("right up"); break;
            case 0x800: line(wheel > 0 ? "scroll up" : "scroll down"); break;
            case 0x1000: line(wheel > 0 ? "scroll right" : "scroll left"); break;
            default: line("mouse " + dx + " " + dy + " " + wheel + " flags " + flags);
        }
    }

    private void keyCode(int k) {
        switch (k) {
            case 179: line("media play/pause"); break;
            case 176: line("media next"); break;
            case 177: line("media previous"); break;
            case 116: line("slide start"); break;
            case 34: line("slide next"); break;
            case 33: line("slide previous"); break;
            case 27: line("slide end"); break;
            case 8: line("backspace"); break;
            case 13: line("newline"); break;
            default: line("key code " + k);
        }
    }

    /** The window list as OpenApps reads it: 480-byte packets of a 23-byte head and 457 data bytes. */
    private List<byte[]> windowList() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (Window w : windows) {
            byte[] t = w.title.getBytes(StandardCharsets.UTF_8);
            all.writeBytes(le(w.handle));
            all.writeBytes(le(t.length));
            all.writeBytes(t);
        }
        byte[] data = all.toByteArray();
        List<byte[]> packets = new ArrayList<>();
        int at = 0;
        do {
            int n = Math.min(457, data.length - at);
            ByteBuffer p = ByteBuffer.allocate(23 + n).order(ByteOrder.LITTLE_ENDIAN);
            p.put((byte) 0x1C).put((byte) 10).putInt(17 + n).putInt(data.length);
            p.position(19);
            p.putInt(n).put(data, at, n);
            packets.add(p.array());
            at += n;
        } while (at < data.length);
        return packets;
    }

    static byte[] frame(int code, byte[] data) {
        return ByteBuffer.allocate(6 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x1C).put((byte) code).putInt(data.length).put(data).array();
    }

    private static byte[] le(int v) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }

    private static String text(byte[] d, int from, int len) {
        if (from < 0 || len <= 0 || from >= d.length) return "";
        return new String(d, from, Math.min(len, d.length - from), StandardCharsets.UTF_8);
    }

    private static InetAddress loopback(String a) throws IOException {
        InetAddress bind = InetAddress.getByName(a);
        if (!bind.isLoopbackAddress()) throw new IOException("the stand-in binds loopback addresses only: " + a);
        return bind;
    }

    private static void keep(List<AutoCloseable> list, AutoCloseable c) {
        synchronized (list) { list.add(c); }
    }

    private static void closeAll(List<AutoCloseable> list) {
        List<AutoCloseable> copy;
        synchronized (list) { copy = new ArrayList<>(list); list.clear(); }
        for (AutoCloseable c : copy) try { c.close(); } catch (Exception ignored) { }
    }

    private static Thread daemon(Runnable r, String threadName) {
        Thread t = new Thread(r, threadName);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * Runs the stand-in for a person: --address A --port P --name N --password W --machine-type T
     * --window "title:handle:kind" (repeatable; kind slideshow, adobe or other; the first is in
     * front) --advertise (UPnP and QuickCast).
     */
    public static void main(String[] args) throws Exception {
        PcStandIn pc = new PcStandIn();
        boolean advertise = false;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--advertise")) { advertise = true; continue; }
            String v = args[++i];
            switch (a) {
                case "--address": pc.address(v); break;
                case "--port": pc.port(Integer.parseInt(v)); break;
                case "--name": pc.name(v); break;
                case "--password": pc.password(v); break;
                case "--machine-type": pc.machineType(Integer.parseInt(v)); break;
                case "--window": {
                    int k = v.lastIndexOf(':'), h = v.lastIndexOf(':', k - 1);
                    String kind = v.substring(k + 1).toLowerCase();
                    pc.window(v.substring(0, h), Integer.decode(v.substring(h + 1, k)),
                            kind.startsWith("adobe") ? Kind.ADOBE : kind.startsWith("slide") ? Kind.SLIDESHOW : Kind.OTHER);
                    break;
                }
                default: throw new IllegalArgumentException("unknown option " + a);
            }
        }
        pc.start();
        if (advertise) pc.advertise();
        Thread.sleep(Long.MAX_VALUE);
    }
}

/*
 * Stand-in for the Devo NG relay, which can't be had here: a small server on 127.0.0.1 that answers the
 * client's actions (one object in, one object out per connection, over Java object streams) from a relay
 * state it keeps in memory while it runs. It is not the relay: it sends nothing to Devo.
 */
package relay;

import com.sellalix.madurocom.net.action.GetConfigAction;
import com.sellalix.madurocom.net.action.MaduritoResponse;
import com.sellalix.madurocom.net.action.MirrorAction;
import com.sellalix.madurocom.net.action.SetUpAction;
import com.sellalix.madurocom.net.action.StatusAction;
import com.sellalix.madurocom.net.action.SyslogForwardingAction;
import com.sellalix.madurocom.net.action.TestSendAction;
import com.sellalix.madurocom.net.command.CommandType;
import com.sellalix.madurocom.net.response.MaduritoGenericResponse;
import com.sellalix.madurocom.relay.dto.payload.ConfigurationInfo;
import com.sellalix.madurocom.relay.dto.payload.RelayConfig;
import com.sellalix.madurocom.relay.dto.payload.SyslogFwdOption;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInRelay implements Closeable {

    private static final String VERSION = "stand-in";
    private static final String NOT_CONFIGURED = "The relay is not configured yet. Run 'setup' first.";

    private final ServerSocket server;
    private final List<CommandType> unsupported;
    private final Map<String, RelayConfig> relays = new HashMap<>();
    private final long testWaitMillis;
    private RelayConfig current;
    private ConfigurationInfo.Certificate certificate;
    private boolean syslogForwarding;

    /**
     * Starts listening on 127.0.0.1 (port 0: a free one) and serves the connections in a background thread.
     */
    public StandInRelay(int port, List<CommandType> unsupported, long testWaitMillis) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.unsupported = unsupported;
        this.testWaitMillis = testWaitMillis;
        Thread thread = new Thread(this::serve, "stand-in-relay");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Usage: StandInRelay [--port PORT] [--unsupported COMMAND[,COMMAND...]]
     */
    public static void main(String[] args) throws Exception {
        int port = 12998;
        List<CommandType> unsupported = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--unsupported".equals(args[i])) {
                for (String command : args[i + 1].split(",")) {
                    unsupported.add(CommandType.valueOf(command.trim().toUpperCase()));
                }
            }
        }
        StandInRelay relay = new StandInRelay(port, unsupported, 2000);
        System.out.printf("Relay stand-in listening on 127.0.0.1:%d, unsupported commands: %s%n", relay.getPort(), unsupported);
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized RelayConfig getCurrent() {
        return current;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
                Object answer = answer(in.readObject());
                ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                out.writeObject(answer);
                out.flush();
            } catch (IOException | ClassNotFoundException e) {
                if (!server.isClosed()) {
                    System.err.println("Stand-in relay: " + e);
                }
            }
        }
    }

    private synchronized Object answer(Object request) {
        if (request == CommandType.INFO) {
            return new ArrayList<>(unsupported);
        } else if (request instanceof SetUpAction action) {
            return setUp(action.getParams());
        } else if (request instanceof GetConfigAction) {
            if (current == null) {
                return new MaduritoResponse(NOT_CONFIGURED, true);
            }
            ConfigurationInfo info = ConfigurationInfo.from(current);
            info.setVersion(VERSION);
            info.setCertificate(certificate);
            return new MaduritoGenericResponse<>("Current configuration", info);
        } else if (request instanceof StatusAction) {
            return status();
        } else if (request instanceof TestSendAction) {
            return testSend();
        } else if (request instanceof MirrorAction action) {
            RelayConfig source = relays.get(action.getParams().getName());
            if (source == null) {
                return new MaduritoResponse("There is no relay with the name " + action.getParams().getName(), true);
            }
            configure(source);
            return new MaduritoResponse("The configuration of the relay " + source.getName() + " was mirrored into this relay", false);
        } else if (request instanceof SyslogForwardingAction action) {
            return syslogForwarding(action.getParams().getOption());
        }
        return new MaduritoResponse("Unknown request " + request, true);
    }

    private MaduritoResponse setUp(RelayConfig config) {
        if (relays.containsKey(config.getName()) && !config.isOverride()) {
            return new MaduritoResponse("A relay with the name " + config.getName() + " already exists", true, 601);
        }
        configure(config);
        return new MaduritoResponse("The relay " + config.getName() + " was configured successfully", false);
    }

    private void configure(RelayConfig config) {
        relays.put(config.getName(), config);
        current = config;
        LocalDate today = LocalDate.now();
        certificate = new ConfigurationInfo.Certificate(config.getName(), today, today.plusYears(1));
    }

    private MaduritoResponse status() {
        if (current == null) {
            return new MaduritoResponse("Relay status: NOT CONFIGURED. " + NOT_CONFIGURED, true);
        }
        String endpoint = current.getCollectorEndpoint() != null
                ? current.getCollectorEndpoint() + ":" + current.getPort()
                : "default ELB of " + current.getCloud();
        return new MaduritoResponse(String.format(
                "Relay status: CONFIGURED%n  Relay name: %s%n  Cloud: %s%n  Sending to: %s%n  Local syslog forwarding: %s",
                current.getName(), current.getCloud(), endpoint, syslogForwarding ? "enabled" : "disabled"), false);
    }

    private MaduritoResponse testSend() {
        if (current == null) {
            return new MaduritoResponse(NOT_CONFIGURED, true);
        }
        try {
            Thread.sleep(testWaitMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new MaduritoResponse("Test data was sent by the relay " + current.getName()
                + " and read back using the query API", false);
    }

    private MaduritoResponse syslogForwarding(SyslogFwdOption.Option option) {
        switch (option) {
            case ENABLE -> {
                if (current == null) {
                    return new MaduritoResponse(NOT_CONFIGURED, true);
                }
                syslogForwarding = true;
            }
            case DISABLE -> syslogForwarding = false;
            default -> {
            }
        }
        return new MaduritoResponse("Local syslog forwarding is " + (syslogForwarding ? "enabled" : "disabled"), false);
    }
}

/*
 * Sends one serialized request per fresh socket to the configured host and port and reads back one
 * serialized reply. connect() sends the INFO command type and copies the returned collection into
 * a list of command types. call() sends an action and turns connection failures and unexpected
 * replies into an error response instead of throwing. callAsync wraps call in a future. setHost
 * and setPort must run first, because both request methods read those fields each time they open a
 * socket.
 */
package com.sellalix.madurito.client;

import com.sellalix.madurocom.net.action.Action;
import com.sellalix.madurocom.net.action.MaduritoResponse;
import com.sellalix.madurocom.net.command.CommandType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MaduroClient {

    private static final Logger log = LoggerFactory.getLogger(MaduroClient.class);

    private static final String ERROR_MSG = "Error executing action %s: %s.";
    /**
     * Unset until the setters run; each connect or call reads them when it opens its socket, so a
     * change affects only later requests.
     */
    private String host;
    private int port;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Unlike call, failures here propagate: a refused connection, an I/O error or a reply that is
     * not a collection escapes as an exception, which EntryCommand treats as being unable to
     * connect. A null reply yields an empty list.
     */
    public List<CommandType> connect() throws Exception {

        ObjectInputStream is = null;

        try (Socket sock = new Socket(host, port);
             ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(sock.getOutputStream()))) {

            // Request commands info
            os.writeObject(CommandType.INFO);
            os.flush();

            is = new ObjectInputStream(new BufferedInputStream(sock.getInputStream()));

            Object response = is.readObject();
            if (response != null) {
                List<CommandType> commands = new ArrayList<>();
                ((Collection<?>) response).forEach(ct -> commands.add((CommandType) ct));
                return commands;
            }

        } finally {
            // The input stream is opened inside the try body, so it cannot be a try resource and
            // is closed here by hand; a failure to close is only logged.
            try {
                if (is != null)
                    is.close();

            } catch (IOException ioe) {
                log.error(ioe.getMessage(), ioe);
            }
        }

        return Collections.emptyList();
    }

    /**
     * Executes the given action and waits until response is available
     */
    public MaduritoResponse call(Action<?> action) {

        MaduritoResponse response;
        ObjectInputStream is = null;

        try (Socket sock = new Socket(host, port);
             ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(sock.getOutputStream()))) {

            // Send command to server
            os.writeObject(action);
            os.flush();

            log.debug("Command sent {}", action);

            is = new ObjectInputStream(new BufferedInputStream(sock.getInputStream()));

            // Read response
            Object resp = is.readObject();
            // Any other reply, including null, becomes an error response rather than an exception.
            if (resp instanceof MaduritoResponse) {
                response = (MaduritoResponse) resp;

            } else {
                String msg = String.format(ERROR_MSG, action.getName(), "Unknown response from server");
                log.error(msg);
                response = errorResponse(msg);
            }

        } catch (IOException e) {
            String msg = String.format(ERROR_MSG, action.getName(), "Connection refused");
            log.error(msg, e);
            response = errorResponse(msg);
        } catch (Exception e) {
            String msg = String.format(ERROR_MSG, action.getName(), e.getMessage());
            log.error(msg, e);
            response = errorResponse(msg);
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException ioe) {
                log.error(ioe.getMessage(), ioe);
            }
        }

        return response;
    }

    /**
     * Runs the blocking call on CompletableFuture's default async executor. Because call catches
     * every Exception, failures arrive as an error response in a normally completed future.
     */
    public CompletableFuture<MaduritoResponse> callAsync(Action<?> action) {
        return CompletableFuture.supplyAsync(() -> call(action));
    }

    /**
     * Appends a support hint on a new line to msg and wraps it in a MaduritoResponse with the flag
     * true; every failure path of call builds its response here.
     */
    private static MaduritoResponse errorResponse(String msg) {
        String message = msg + "\n" + "Please, try again or contact to support if the problem persists.";
        return new MaduritoResponse(message, true);
    }
}

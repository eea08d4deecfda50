package msh.lib.base.io;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

import lombok.RequiredArgsConstructor;

/**
 * Opens RMI server sockets asked for "any port" (0) on a fixed port, so that a firewall needs only
 * known ports.
 */
@RequiredArgsConstructor
public class SettingsSocketFactory extends RMISocketFactory {
    private final int portOut;

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // Client sockets are opened as asked; only server ports are remapped.
        return new Socket(host, port);
    }

    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        // Example: with portOut 4000, a request for 0 opens 4000 and a request for 5000 opens
        // 5000.
        return new ServerSocket(port == 0 ? portOut : port);
    }
}

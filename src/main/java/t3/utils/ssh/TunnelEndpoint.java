/*
 * Local port of the SOCKS5 proxy; acquire returns it as a lambda.
 */
package t3.utils.ssh;

/**
 * The local end of an SSH tunnel: a SOCKS5 proxy on 127.0.0.1 whose connections go through the
 * SSH server.
 */
public interface TunnelEndpoint {

	int getLocalPort();
}

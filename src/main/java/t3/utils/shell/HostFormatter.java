/*
 * Builds host:port text from a server address, bracketing IPv6 literals so the port's colon stays
 * distinct; for example ::1 with 27017 gives [::1]:27017.
 */
package t3.utils.shell;

import com.mongodb.ServerAddress;

import inet.ipaddr.HostName;
import inet.ipaddr.IPAddress;

import org.pmw.tinylog.Logger;

public class HostFormatter
{
    public static String formatHost( final ServerAddress serverAddress )
    {
        Logger.warn( "Incoming params: serverAddress [" + serverAddress + "]" );

        String host = serverAddress.getHost( );
        try
        {
            // IPv6 addresses are bracketed so the port suffix stays unambiguous.
            if ( new HostName( host ).isAddress( IPAddress.IPVersion.IPV6 ) )
            {
                host = "[" + host + "]";
            }
        } catch ( Exception e )
        {
            // A parse failure is only logged, and the host is then used without brackets.
            Logger.error( e );
        }

        return host + ":" + serverAddress.getPort( );
    }
}

/*
 * Turns a connection's authentication settings into a one-line shell script, and turns a failed
 * authentication reply into a readable message. buildAuthScript picks a builder by mechanism. Each
 * builder puts the user name, password or service name into a fixed script template after passing
 * it through the JS string escaper, so a quote inside a credential cannot end the string literal.
 * formatAuthError takes the shell's reply after a failed attempt and picks one of four
 * explanations.
 */
package t3.utils.shell;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.utils.FeatureFlags;
import app.utils.connman.ConnectionInfo;
import t3.utils.text.Escapes;

/**
 * Builds authentication scripts for different MongoDB authentication mechanisms.
 */
class AuthCommands {

    /**
     * Builds authentication script based on the connection info.
     *
     * @param connectionInfo connection info
     * @return authentication script
     */
    public static String buildAuthScript(ConnectionInfo connectionInfo) {
        // SHA1 and SHA256 share the plain db.auth(user, pwd) form. Any mechanism not listed here,
        // including NONE, reaches default and gets that same password script.
        switch (connectionInfo.getAuthMechanism()) {
            case SHA1:
            case SHA256:
                return passwordAuthScript(connectionInfo);
            case LDAP:
                return plainAuthScript(connectionInfo);
            case KERBEROS:
                return gssapiAuthScript(connectionInfo);
            case X509:
                return x509AuthScript(connectionInfo);
            case MONGODB_AWS:
                return awsAuthScript(connectionInfo);
            // OIDC puts no user or password into the script, only the mechanism, run against the
            // $external database.
            case OIDC:
                // MongoDB-OIDC.
                return "db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-OIDC\"});";
            default:
                // classic password authentication.
                return passwordAuthScript(connectionInfo);
        }
    }

    /**
     * Produces db.auth("user", "pwd"); against whatever database the shell is on at that moment.
     * That is why MongoShell switches to the authentication database before running it.
     */
    private static String passwordAuthScript(ConnectionInfo connectionInfo) {
        return String.format("db.auth(\"%s\", \"%s\");",
                Escapes.JS_STRING_ESCAPER.escape(connectionInfo.getUsername()),
                Escapes.JS_STRING_ESCAPER.escape(connectionInfo.getPassword().getValue()));
    }

    /**
     * LDAP uses the PLAIN mechanism on $external, with both the user and the password embedded.
     */
    private static String plainAuthScript(ConnectionInfo connectionInfo) {
        return String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"PLAIN\", user: \"%s\", pwd: \"%s\"});",
                Escapes.JS_STRING_ESCAPER.escape(connectionInfo.getUsername()),
                Escapes.JS_STRING_ESCAPER.escape(connectionInfo.getPassword().getValue()));
    }

    /**
     * Builds the GSSAPI arguments as a list so the pwd entry can be left out. The order is
     * mechanism, user, optional pwd, then serviceName. For example, an empty password yields
     * {mechanism, user, serviceName} only.
     */
    private static String gssapiAuthScript(ConnectionInfo connectionInfo) {
        List<String> parameterList = new ArrayList<>(4);
        parameterList.add("mechanism: \"GSSAPI\"");
        parameterList.add(String.format("user: \"%s\"", Escapes.JS_STRING_ESCAPER.escape(connectionInfo.getUsername())));
        // useChars hands over the raw char array, and a String is made from it only when it is
        // non-null and non-empty.
        connectionInfo.getPassword().useChars((Consumer<char[]>) (input) -> {
            if (input != null && input.length > 0) {
                parameterList.add(String.format("pwd: \"%s\"", Escapes.JS_STRING_ESCAPER.escape(new String(input))));
            }
        });
        parameterList.add(String.format("serviceName: \"%s\"", Escapes.JS_STRING_ESCAPER.escape(connectionInfo.getKerberosServiceName())));
        return String.format("db.getSiblingDB(\"$external\").auth({%s})", String.join(", ", parameterList));
    }

    /**
     * An empty user name gives a script with only the mechanism. Otherwise the escaped name is
     * added as user.
     */
    private static String x509AuthScript(ConnectionInfo connectionInfo) {
        if (connectionInfo.getUsername().isEmpty()) {
            return "db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\"});";
        } else {
            return String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\", user: \"%s\"});",
                    Escapes.JS_STRING_ESCAPER.escape(connectionInfo.getUsername()));
        }
    }

    /**
     * AWS credentials go into user and pwd, and this script is run on the current database rather
     * than through getSiblingDB("$external").
     */
    private static String awsAuthScript(ConnectionInfo connectionInfo) {
        return String.format("db.auth({mechanism: \"MONGODB-AWS\", user: \"%s\", pwd: \"%s\"});",
                Escapes.JS_STRING_ESCAPER.escape(connectionInfo.getUsername()),
                Escapes.JS_STRING_ESCAPER.escape(connectionInfo.getPassword().getValue()));
    }

    /**
     * Formats authentication error results
     *
     * @param connectionInfo original connection info record
     * @param error original authentication error
     * @return user-legible authentication error
     */
    public static String formatAuthError(ConnectionInfo connectionInfo, String error) {
        // Every message begins with the "Authentication Failed." header and a blank line, followed
        // by exactly one explanation chosen below.
        StringBuilder messageBuilder = new StringBuilder("Authentication Failed.\n\n");

        boolean isKerberos = false;
        boolean isEnterpriseOnly = false;

        // KERBEROS has no break, so it falls into LDAP and sets both isKerberos and
        // isEnterpriseOnly. LDAP sets only isEnterpriseOnly, and every other mechanism leaves both
        // flags false.
        switch (connectionInfo.getAuthMechanism()) {
            case KERBEROS:
                isKerberos = true;
            case LDAP:
                isEnterpriseOnly = true;
                break;

            case SHA1:
            case SHA256:
            case X509:
            case MONGODB_AWS:
            case OIDC:
            case NONE:
            default:
                break;
        }

        // Branches are tried in order. A Kerberos or LDAP error containing one of the listed
        // phrases explains that the shell lacks these mechanisms. Otherwise, a "Missing expected
        // field "pwd"" error with no stored password asks for one. Otherwise, Kerberos gets the
        // ticket hint, and anything else is shown as the raw error. For example, Kerberos with
        // "Unsupported mechanism" takes the first branch, not the ticket hint.
        if (isEnterpriseOnly && (
                error.contains("Missing expected field \"mechanism\"")
                        || error.contains("Unsupported mechanism")
                        || error.contains("mechanism GSSAPI is not supported")
                        || error.contains("mechanism support not")
        )) {
            messageBuilder.append("KERBEROS and LDAP authentication methods are not supported by the currently configured MongoDB Shell.")
                    .append("\n\nPlease configure ")
                    .append(FeatureFlags.productName())
                    .append(" to use the Enterprise shell:")
                    .append("\n\nYou can download it at:")
                    .append("\nhttps://www.mongodb.com/download-center/enterprise");

        } else if (!connectionInfo.hasPassword() && error.contains("Missing expected field \"pwd\"")) {
            messageBuilder.append("Password is explicitly required for an IntelliShell connection with the given authentication method  and configuration.");
        } else if (isKerberos) {
            // Shows the raw error, then sets the configured user against the local account name
            // read from the user.name system property.
            messageBuilder.append(String.format("%s%n%nYou are attempting to authenticate as '%s' but are logged in as '%s'.%n" +
                            "This mode is not supported in some configurations.%n%nYou may need to explicitly obtain the Kerberos ticket for '%s'." +
                            "%nKerberos tickets can be obtained by using the 'kinit' or the 'klist' program from your shell or command line.",
                    error, connectionInfo.getUsername(), System.getProperty("user.name"), connectionInfo.getUsername()));
        } else {
            messageBuilder.append(error);
        }
        return messageBuilder.toString();
    }
}

package t3.utils.connman.auth;

import com.google.common.base.Strings;
import com.mongodb.AuthenticationMechanism;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import app.utils.connman.ConnectionInfo;

public class AwsOptions implements AuthOptionsAppender {
    @Override
    public void appendOptions(ConnectionInfo connectionInfo, Set<String> options) {
        options.add("authSource=" + connectionInfo.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.MONGODB_AWS.getMechanismName());
        // The session token is added only when it is non-empty; otherwise plain AWS credentials
        // are used. The token is URL-encoded: session tokens hold '+', '/' and '=', and the
        // driver URL-decodes option values ('+' would become a space).
        if (!Strings.isNullOrEmpty(connectionInfo.getAwsSessionToken())) {
            options.add("authMechanismProperties=AWS_SESSION_TOKEN:"
                    + URLEncoder.encode(connectionInfo.getAwsSessionToken(), StandardCharsets.UTF_8));
        }
    }
}

/*
 * Builds the OIDC discovery URL by appending the well-known path to the issuer exactly as given.
 */
package t3.common.oidc;

public class OidcUrls {

    public static String wellKnownUrl(String issuerUrl){
        return issuerUrl + "/.well-known/openid-configuration";
    }

}

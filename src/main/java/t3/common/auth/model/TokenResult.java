/*
 * Mutable token set from a token request, or an error when the request failed; hasError tells the
 * two apart by whether error is non-null.
 */
package t3.common.auth.model;

public class TokenResult {
   private String accessToken;
   private int expiresIn;
   /**
    * Both lifetimes are raw integers; nothing here converts them into times.
    */
   private int extExpiresIn;
   private String refreshToken;
   private String idToken;
   private String error;

   public TokenResult() {
   }
   /**
    * Error form: tokens stay null and both lifetimes stay 0.
    */
   public TokenResult(String error) {
      this.error = error;
   }

   public String getError() {
      return error;
   }
   public void setError(String error) {
      this.error = error;
   }

   public String getAccessToken() {
      return accessToken;
   }

   public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
   }

   public int getExpiresIn() {
      return expiresIn;
   }

   public void setExpiresIn(int expiresIn) {
      this.expiresIn = expiresIn;
   }

   public int getExtExpiresIn() {
      return extExpiresIn;
   }

   public void setExtExpiresIn(int extExpiresIn) {
      this.extExpiresIn = extExpiresIn;
   }

   public String getRefreshToken() {
      return refreshToken;
   }

   public void setRefreshToken(String refreshToken) {
      this.refreshToken = refreshToken;
   }

   public String getIdToken() {
      return idToken;
   }

   public void setIdToken(String idToken) {
      this.idToken = idToken;
   }

   /**
    * Only error is checked, so a result with tokens and an error set through setError still counts
    * as failed.
    */
   public boolean hasError() {
      return error != null;
   }
}

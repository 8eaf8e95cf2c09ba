/*
 * Mutable proxy configuration holding a protocol, host, port, an enabled flag, and an optional
 * separate proxy for the license manager. toMap and fromMap convert it to and from a map under
 * fixed key names, and diff with hasChangedKeys lets callers tell whether an edit touched any
 * proxy setting. Defaults are an empty protocol and host, port 0, disabled, and a new ProxyConfig.
 */
package t3.utils.store;

import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.common.net.proxy.ProxyConfig;
import t3.utils.proxy.ProxyEndpoint;
import t3.utils.proxy.ProxyProtocol;

public class ProxySettings {

   private String proxyProtocol = "";

   private String proxyHost = "";

   private int proxyPort = 0;

   private boolean proxyEnabled = false;

   private boolean differentLicenseProxy = false;

   private ProxyConfig licenseProxy = new ProxyConfig();

   public ProxyEndpoint getProxyEndpoint() {
      // Builds a new endpoint from the stored values on each call, so changes to the returned
      // object do not alter these fields.
      return new ProxyEndpoint(ProxyProtocol.fromString(this.proxyProtocol), this.proxyHost, this.proxyPort);
   }

   public void setProxyEndpoint(ProxyEndpoint proxyEndpoint) {
      // A null endpoint is ignored and the current values stay.
      if (proxyEndpoint != null) {
         this.proxyProtocol = proxyEndpoint.getProtocol().toString();
         this.proxyHost = proxyEndpoint.getHost();
         this.proxyPort = proxyEndpoint.getPort();
      }
   }

   public boolean isProxyEnabled() {
      return this.proxyEnabled;
   }

   public void setProxyEnabled(boolean useProxy) {
      this.proxyEnabled = useProxy;
   }

   public Proxy getProxy() {
      // Ignores proxyEnabled; the endpoint is converted whether or not the proxy is on.
      return this.getProxyEndpoint().toProxy();
   }

   public boolean isDifferentLicenseProxy() {
      return this.differentLicenseProxy;
   }

   public void setDifferentLicenseProxy(boolean differentLicenseProxy) {
      this.differentLicenseProxy = differentLicenseProxy;
   }

   public ProxyConfig getLicenseProxy() {
      return this.licenseProxy;
   }

   public void setLicenseProxy(ProxyConfig licenseProxy) {
      this.licenseProxy = licenseProxy;
   }

   public Map toMap() {
      Map map = new HashMap();
      map.put("proxyProtocol", this.proxyProtocol);
      map.put("proxyHost", this.proxyHost);
      map.put("proxyPort", this.proxyPort);
      map.put("proxyEnabled", this.proxyEnabled);
      map.put("useDifferentProxyConfigForLicenseManager", this.differentLicenseProxy);
      // The license proxy is nested as its own map and is read back through ProxyConfig.fromMap.
      map.put("proxyConfigForLicenseManager", this.licenseProxy.toMap());
      return map;
   }

   public void fromMap(Map map) {
      // Only keys present in the map overwrite fields, so a partial map updates just those values.
      if (map.containsKey("proxyProtocol")) {
         this.proxyProtocol = (String)map.get("proxyProtocol");
      }

      if (map.containsKey("proxyHost")) {
         this.proxyHost = (String)map.get("proxyHost");
      }

      if (map.containsKey("proxyPort")) {
         // Requires an Integer: another number type throws ClassCastException, and a null value
         // throws NullPointerException on unboxing.
         this.proxyPort = (Integer)map.get("proxyPort");
      }

      if (map.containsKey("proxyEnabled")) {
         this.proxyEnabled = (Boolean)map.get("proxyEnabled");
      }

      if (map.containsKey("useDifferentProxyConfigForLicenseManager")) {
         this.differentLicenseProxy = (Boolean)map.get("useDifferentProxyConfigForLicenseManager");
      }

      if (map.containsKey("proxyConfigForLicenseManager")) {
         this.licenseProxy = ProxyConfig.fromMap((Map)map.get("proxyConfigForLicenseManager"));
      }

   }

   /**
    * Appends the key name of each field that differs from oldSettings; if only the port changed
    * from 8080 to 3128, keys gains proxyPort.
    */
   public void diff(ProxySettings oldSettings, List keys) {
      if (this.proxyEnabled != oldSettings.proxyEnabled) {
         keys.add("proxyEnabled");
      }

      if (!Objects.equals(this.proxyProtocol, oldSettings.proxyProtocol)) {
         keys.add("proxyProtocol");
      }

      if (!Objects.equals(this.proxyHost, oldSettings.proxyHost)) {
         keys.add("proxyHost");
      }

      if (this.proxyPort != oldSettings.proxyPort) {
         keys.add("proxyPort");
      }

      if (this.differentLicenseProxy != oldSettings.differentLicenseProxy) {
         keys.add("useDifferentProxyConfigForLicenseManager");
      }

      // Relies on ProxyConfig's equals to decide whether the license proxy changed.
      if (!Objects.equals(this.licenseProxy, oldSettings.licenseProxy)) {
         keys.add("proxyConfigForLicenseManager");
      }

   }

   public static boolean hasChangedKeys(List keys) {
      // True if keys holds any of the six names diff can append.
      return keys.contains("proxyEnabled") || keys.contains("proxyProtocol") || keys.contains("proxyHost") || keys.contains("proxyPort") || keys.contains("useDifferentProxyConfigForLicenseManager") || keys.contains("proxyConfigForLicenseManager");
   }
}

/*
 * Describes one scanned Wi-Fi network: SSID, MAC address, security, signal level, and vendor
 * fields that WifiAdapter fills in from a MAC lookup. It is Serializable so it can travel as an
 * intent extra to the information and password screens.
 */
package nohi.wifi.password.secure.models;

import java.io.Serializable;

public class WifiModel implements Serializable {
    private String ssid;
    private String mac;
    private String security;
    /**
     * WifiAdapter shows levels 3 to 5 with their own icons and everything else with the low signal
     * icon.
     */
    private int strength;
    /**
     * These stay null until a vendor lookup succeeds, which then sets each of them, using empty
     * strings for keys the response lacks.
     */
    private String brandName, startHex, endHex, address1, country, type, macPrefix;

    public void setStartHex(String startHex) {
        this.startHex = startHex;
    }
    public void setEndHex(String endHex) {
        this.endHex = endHex;
    }
    public String getAddress1() {
        return address1;
    }
    public void setAddress1(String address1) {
        this.address1 = address1;
    }
    public String getCountry() {
        return country;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setMacPrefix(String macPrefix) {
        this.macPrefix = macPrefix;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }
}

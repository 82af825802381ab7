/*
 * Holds the device's internal and external IP addresses and the place data looked up for the
 * external one, all as plain strings. IpJsonParser fills every field except the internal IP, and
 * AppUtils keeps one instance in a static field. Fields stay null until their setter runs, and
 * several of them have setters only.
 */
package nohi.wifi.password.secure.models;

public class IpInfo {
    /**
     * Latitude and longitude are kept as text, as read from the JSON, and are not parsed into
     * numbers.
     */
    private String internalIp, externalIp, countryCode, countryName, regionCode, regionName, city, zipCode, timeZone, latitude, longitude, metroCode;

    public String getInternalIP() {
        return internalIp;
    }

    /**
     * IpJsonParser leaves this field unset, so it stays null unless this setter is called.
     */
    public void setInternalIP(String internalIP) {
        this.internalIp = internalIP;
    }

    public String getExternalIP() {
        return externalIp;
    }

    public void setExternalIP(String externalIP) {
        this.externalIp = externalIP;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMetroCode(String metroCode) {
        this.metroCode = metroCode;
    }
}

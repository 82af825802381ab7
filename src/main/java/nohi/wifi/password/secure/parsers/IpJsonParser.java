/*
 * Turns the JSON text of an IP lookup response into an IpInfo, reading eleven string keys and
 * copying them across. It never returns null.
 */
package nohi.wifi.password.secure.parsers;

import nohi.wifi.password.secure.models.IpInfo;

import org.json.JSONObject;

public class IpJsonParser {
    public static IpInfo parseJsonIpModel(String info) {
        IpInfo ipInfo = new IpInfo();
        try {
            JSONObject obj = new JSONObject(info);
            // getString throws for a missing key, and all setters run only after every read has
            // succeeded, so bad JSON or one absent key returns an IpInfo with every field still
            // null instead of a partly filled one.
            String ip = obj.getString("ip");
            String country_code = obj.getString("country_code");
            String country_name = obj.getString("country_name");
            String region_code = obj.getString("region_code");
            String region_name = obj.getString("region_name");
            String city = obj.getString("city");
            String zip_code = obj.getString("zip_code");
            String timezone = obj.getString("time_zone");
            String latitude = obj.getString("latitude");
            String longitude = obj.getString("longitude");
            String metro_code = obj.getString("metro_code");
            ipInfo.setExternalIP(ip);
            ipInfo.setCountryCode(country_code);
            ipInfo.setCountryName(country_name);
            ipInfo.setCity(city);
            ipInfo.setRegionCode(region_code);
            ipInfo.setRegionName(region_name);
            ipInfo.setZipCode(zip_code);
            ipInfo.setTimeZone(timezone);
            ipInfo.setLatitude(latitude);
            ipInfo.setLongitude(longitude);
            ipInfo.setMetroCode(metro_code);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ipInfo;
    }
}

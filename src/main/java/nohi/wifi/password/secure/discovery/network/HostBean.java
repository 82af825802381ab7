package nohi.wifi.password.secure.discovery.network;

/**
 * One host found by the network scan. deviceType 0 is the gateway, 1 any other host.
 */
public class HostBean {
    public int deviceType = 1;
    public int isAlive = 0;
    public String ipAddress;
    public String hostname;
    public String hardwareAddress = "00:00:00:00:00:00";
    private String companyName;

    public String getIpAddress() {
        return ipAddress;
    }

    public String getHardwareAddress() {
        return hardwareAddress;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}

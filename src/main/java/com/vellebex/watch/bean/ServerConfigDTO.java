/*
 * Read-only server settings (ip, port, channel, SMS channel and device type) that are sent to a
 * feature phone by SMS at binding; every value is text, the port included.
 */
package com.vellebex.watch.bean;

/**
 * Server settings that a feature phone is sent by SMS when it is bound.
 */
public class ServerConfigDTO {

    private String ip;
    private String port;
    private String channel;
    private String channel_sms;
    private String devicetype;

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannel_sms() {
        return channel_sms;
    }

    public String getDevicetype() {
        return devicetype;
    }
}

/*
 * Plain mutable record of one observed network packet: addresses, ports, owning uid, protocol
 * number, TLS details and an allowed flag. It also has protocol test helpers and a short log
 * string.
 */
package com.galdalia.external.localvpn;

public class Packet {

    public long time;
    public String daddr;
    public String saddr;
    public int uid;
    public int dport;
    public int sport;
    public String data;
    public int protocol;
    public String flags;
    public int version;
    public String domainName;
    public int tlsMinorVersion;
    public int tlsCipherSuiteId;
    public int tlsCipherSuiteClass;
    public boolean allowed;

    public boolean isTCP() {
        // 6 is the IP protocol number for TCP and 17 for UDP; any other value makes both checks
        // false.
        return protocol == 6;
    }

    public boolean isUDP() {
        return protocol == 17;
    }

    @Override
    public String toString() {
        return "uid=" + uid + " v" + version + " p" + protocol + " " + daddr + "/" + dport;
    }
}

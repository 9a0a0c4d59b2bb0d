/*
 * Lookup tables for a network connection listing: names for six well-known ports, the names of TCP
 * state codes, and the four proc tables to read. Both lookups return null for a key they do not
 * hold.
 */
package com.bramenex.ApkInstaller.provider;

import com.bramenex.ApkInstaller.model.ProtocolEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetTables {
	HashMap<String, String> tcpStates;

	HashMap<Integer, String> portNames = new HashMap<Integer, String>();

	public NetTables() {
		portNames.put(21, "ftp");
		portNames.put(22, "ssh");
		portNames.put(23, "telnet");
		portNames.put(43, "whois");
		portNames.put(80, "http");
		portNames.put(443, "https");

		tcpStates = new HashMap<String, String>();
		tcpStates.put("01", "ESTABLISHED");
		tcpStates.put("02", "SYN_SENT");
		tcpStates.put("03", "SYN_RECV");
		tcpStates.put("04", "FIN_WAIT1");
		tcpStates.put("05", "FIN_WAIT2");
		tcpStates.put("06", "TIME_WAIT");
		tcpStates.put("07", "CLOSE");
		tcpStates.put("08", "CLOSE_WAIT");
		tcpStates.put("09", "LAST_ACK");
		// Keys are two-character uppercase hex, so tcpState("0A") gives LISTEN while "0a" or "A"
		// gives null.
		tcpStates.put("0A", "LISTEN");
		tcpStates.put("0B", "CLOSING");
	}

	/**
	 * Returns null for any port other than the six listed, for example portName(8080).
	 */
	public String portName(int port) {
		return portNames.get(port);
	}

	/**
	 * The match is exact and case-sensitive on the string key.
	 */
	public String tcpState(String state) {
		return tcpStates.get(state);
	}

	/**
	 * Builds a new list on each call, ordered TCP before UDP and IPv4 before IPv6.
	 */
	public List<ProtocolEntry> protocols() {
		List<ProtocolEntry> entries = new ArrayList<ProtocolEntry>();

		ProtocolEntry protocol = new ProtocolEntry(true, "TCP IPv4", "/proc/net/tcp");
		entries.add(protocol);
		protocol = new ProtocolEntry(true, "TCP IPv6", "/proc/net/tcp6");
		entries.add(protocol);

		protocol = new ProtocolEntry(false, "UDP IPv4", "/proc/net/udp");
		entries.add(protocol);
		protocol = new ProtocolEntry(false, "UDP IPv6", "/proc/net/udp6");
		entries.add(protocol);

		return entries;
	}
}

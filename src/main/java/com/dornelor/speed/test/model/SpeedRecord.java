/*
 * Holds the results of one speed test as a Serializable bean: address, server, ping text, download
 * and upload rates, their sample lists, save time, elapsed time, network type and provider.
 * Several setters are aliases that write the same field as another setter. setPing writes
 * pingResult, setDownloadRate writes downloadSpeed, setUploadRate writes uploadSpeed, setIpAddress
 * writes ip and setNetworkName writes server, so whichever setter was called last wins. The time
 * field holds epoch milliseconds, which getDate turns into text.
 */
package com.dornelor.speed.test.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every field is a String, a primitive or an ArrayList of Double, so a whole record can go through
 * Java serialization.
 */
public class SpeedRecord implements Serializable{
	private String ip;
	private String location;
	private String server;
	/**
	 * getDate reads this value; 0 formats as the start of 1970, shifted by the device's time zone.
	 */
	private long time;
	private double downloadSpeed;
	private double uploadSpeed;
	private String pingResult;
	private String downloadText;
	private String uploadText;
	private ArrayList<Double> downloadSamples;
	private ArrayList<Double> uploadSamples;
	/**
	 * Milliseconds the whole test took.
	 */
	private long elapsedTime;
	private String netType;
	private String provider;

	public SpeedRecord() {
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getDownloadSpeed() {
		return downloadSpeed;
	}

	public void setDownloadSpeed(double downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public double getUploadSpeed() {
		return uploadSpeed;
	}

	public void setUploadSpeed(double uploadSpeed) {
		this.uploadSpeed = uploadSpeed;
	}

	public String getPingResult() {
		return pingResult;
	}

	public void setPingResult(String pingResult) {
		this.pingResult = pingResult;
	}

	public String getDownloadText() {
		return downloadText;
	}

	public void setDownloadText(String downloadText) {
		this.downloadText = downloadText;
	}

	public String getUploadText() {
		return uploadText;
	}

	public void setUploadText(String uploadText) {
		this.uploadText = uploadText;
	}

	public ArrayList<Double> getDownloadSamples() {
		return downloadSamples;
	}

	public void setDownloadSamples(ArrayList<Double> downloadSamples) {
		this.downloadSamples = downloadSamples;
	}

	public ArrayList<Double> getUploadSamples() {
		return uploadSamples;
	}

	public void setUploadSamples(ArrayList<Double> uploadSamples) {
		this.uploadSamples = uploadSamples;
	}

	public void setPing(String ping) {
		this.pingResult = ping;
	}

	public void setDownloadRate(double rate) {
		this.downloadSpeed = rate;
	}

	public void setUploadRate(double rate) {
		this.uploadSpeed = rate;
	}

	public void setTimeUsed(long timeUsed) {
		this.elapsedTime = timeUsed;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setIpAddress(String ipAddress) {
		this.ip = ipAddress;
	}

	/**
	 * getExternalIp and getInternalIp both return the single ip field, so the record keeps one
	 * address whichever setter wrote it.
	 */
	public String getExternalIp() {
		return ip;
	}

	public String getInternalIp() {
		return ip;
	}

	/**
	 * Writes the server field, so getServer returns the network name after this call.
	 */
	public void setNetworkName(String networkName) {
		this.server = networkName;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	/**
	 * The saved time, in milliseconds, as a date text.
	 */
	public String getDate() {
		// A new SimpleDateFormat is built on each call with the default locale and time zone, so
		// no formatter state is shared between calls.
		return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(time));
	}

	/**
	 * Returns the same list object as getDownloadSamples, so changes made through either getter
	 * are seen by both.
	 */
	public ArrayList<Double> getDownloadList() {
		return downloadSamples;
	}

	public ArrayList<Double> getUploadList() {
		return uploadSamples;
	}
}

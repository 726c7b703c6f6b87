/*
 * Holds a configuration tree that Gson reads from JSON: server endpoints as ip/port string pairs,
 * failover endpoint lists, the latest Android version record and a few int flags. Each endpoint
 * getter reads through server. Of those getters, only the two tcps ones check for a missing
 * endpoint and return null instead of throwing.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ConfigInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * One endpoint, with the port kept as a String rather than a number.
     */
    public static class IpPortConfig implements Serializable {
		public String ip, port;
		
		public IpPortConfig(String ip, String port) {
			this.ip = ip;
			this.port = port;
		}
	}
    
    public static class FailoverServerConfig implements Serializable {
    	public List<IpPortConfig> http, https, tcp;
        public List<IpPortConfig> tcps;
    }
    
    public static class ServerConfig implements Serializable {
    	public IpPortConfig http, https, tcp;
    	public IpPortConfig website;
    	/**
    	 * Starts as an empty instance, so the holder can be reached without a null check. The
    	 * lists inside it start null.
    	 */
    	public FailoverServerConfig failover_servers = new FailoverServerConfig();
    	public IpPortConfig failover, failover_https;
    	public IpPortConfig tcps;
    	public String qq_bind_ru;
    }
    
    public static class AndroidVersion implements Serializable {
        private static final long serialVersionUID = 1L;
    	public String version;
    	public String feature;
    	public String manualUpdateCode;
    	public String versionCode;
    	public String update_required;
    	public String fileMD5;
    	public String url;

    }

	@SerializedName("android_version_latest")
	public AndroidVersion androidV = new AndroidVersion();

	public ServerConfig server = new ServerConfig();

    public int app_geo = 0;
    public String qq_bind_ru;

    public int nat_interval;
    public int reject_internal;

    /**
     * Returns null when server.tcps is absent, and getTcp_port behaves the same way, so callers
     * must check both results.
     */
    public String getTcp_ip(){
    	if(server.tcps != null)
    		return server.tcps.ip;
    	else
    		return null;
    }

    public String getTcp_port(){
    	if(server.tcps != null)
    		return server.tcps.port;
    	else
    		return null;
    }

    /**
     * Precondition: server.http is non-null. There is no null check, so a config without it throws
     * NullPointerException. The https, website and failover_https getters below follow the same
     * rule.
     */
    public String getHttp_ip() {
    	return server.http.ip;
    }

    public String getHttp_port() {
    	return server.http.port;
    }

    public String getHttps_ip() {
    	return server.https.ip;
    }

    public String getHttps_port() {
    	return server.https.port;
    }

    public AndroidVersion getAndroidV() {
        return androidV;
    }
    
    public int getAppGeo() {
        return app_geo;
    }

    public String getQq_bind_ru() {
        return qq_bind_ru;
    }

    public String getWeb_ip() {
        return server.website.ip;
    }
    
    public String getWeb_port() {
        return server.website.port;
    }
    
    public String getFailover_https_ip() {
    	return server.failover_https.ip;
    }
    
    public String getFailover_https_port() {
    	return server.failover_https.port;
    }
    
    public int getReject_internal() {
        return reject_internal;
    }
}

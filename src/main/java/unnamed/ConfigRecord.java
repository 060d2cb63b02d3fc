/*
 * Abstract ConfigPayload base holding six public string fields for name, version, OS version,
 * device model, app id and token. Each has a plain setter with no checks, so null is stored as
 * given.
 */
package unnamed;

public abstract class ConfigRecord implements ConfigPayload {
	public String name;
	public String version;
	public String osVersion;
	public String deviceModel;
	
	public String appId;
	public String token;
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public void setOsVersion(String osv) {
		this.osVersion = osv;
	}
	
	public void setDeviceModel(String model) {
		this.deviceModel = model;
	}
	
	public void setAppId(String id) {
		this.appId = id;
	}
	
	public void setToken(String tkn) {
		this.token = tkn;
	}
}

/*
 * A Serializable set of firmware details: distribution id, name and release, machine, and current,
 * new and service versions with their notes. The constructor takes nine strings in a fixed order;
 * only the current, service and new version names and the service notes have getters.
 */
package com.bratenor.zhuiju.bean;

public class FirmwareBean implements java.io.Serializable {
	private String distrib_id;
	private String distrib_name;
	private String distrib_release;
	private String machine;
	private String new_firm_info;

	public FirmwareBean(String distrib_id, String distrib_name, String distrib_release, String machine,
			String cur_version_name, String new_version_name, String service_version_name, String service_firm_info,
			String new_firm_info) {
		this.distrib_id = distrib_id;
		this.distrib_name = distrib_name;
		this.distrib_release = distrib_release;
		this.machine = machine;
		this.cur_version_name = cur_version_name;
		this.new_version_name = new_version_name;
		this.service_version_name = service_version_name;
		this.service_firm_info = service_firm_info;
		this.new_firm_info = new_firm_info;
	}

	private String cur_version_name;
	private String service_version_name;
	private String new_version_name;
	private String service_firm_info;

	public String getCur_version_name() {
		return cur_version_name;
	}

	public String getService_version_name() {
		return service_version_name;
	}

	public String getNew_version_name() {
		return new_version_name;
	}

	public String getService_firm_info() {
		return service_firm_info;
	}
}
